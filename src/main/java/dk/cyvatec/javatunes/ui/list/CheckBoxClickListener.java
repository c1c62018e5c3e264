/*
 * Toggles the checkbox of the row under a mouse press and repaints the list, since the checkbox is
 * only used as a paint stamp. An index of -1, as on an empty list, is ignored.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

class CheckBoxClickListener extends MouseAdapter
{
	final CheckBoxList list;
	
	CheckBoxClickListener(CheckBoxList list)
	{
		this.list = list;
	}

	public void mousePressed(MouseEvent e)
	{
		int index = list.locationToIndex(e.getPoint());
		if (index != -1)
		{
			JCheckBox checkbox = (JCheckBox) list.getModel().getElementAt(index);
			checkbox.setSelected(!checkbox.isSelected());
			list.repaint();
		}
	}
}
