package dk.cyvatec.javatunes.ui.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JList;

/**
 * Right click selects the row under the mouse unless it is already selected
 * and shows the popup; double clicks are passed on.
 */
class ListClickListener extends MouseAdapter
{
	private final ListSelectionHandler listener;

	ListClickListener(ListSelectionHandler listener)
	{
		this.listener = listener;
	}

	public void mouseReleased(MouseEvent e)
	{
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
		{
			JList list = (JList) e.getComponent();
			int index = list.locationToIndex(e.getPoint());
			int[] indices = list.getSelectedIndices();
			// binarySearch works because getSelectedIndices returns indices in ascending order.
			if (indices.length == 0 ||  Arrays.binarySearch(indices, index) < 0)
			{
				list.setSelectedIndex(index);
			}
			listener.onPopup(e);
		}
		else if (e.getClickCount() > 1)
		{
			listener.onDoubleClick(e);
		}
	}
}
