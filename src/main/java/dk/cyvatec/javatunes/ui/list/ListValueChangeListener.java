/*
 * Forwards the list's selected value to onSelect once a selection change has settled.
 */
package dk.cyvatec.javatunes.ui.list;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection listener.
 */
class ListValueChangeListener implements ListSelectionListener
{
	private final JList list;
	private final ListSelectionHandler listener;

	ListValueChangeListener(JList list, ListSelectionHandler listener)
	{
		this.list = list;
		this.listener = listener;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Skipping the adjusting events makes onSelect fire once when a mouse-drag selection ends,
		// not at each row.
		if (e.getValueIsAdjusting())
			return;

		ListModel listModel = list.getModel();
		int size = listModel.getSize();
		// With nothing selected the index is -1, which passes this test, so onSelect then receives
		// null.
		if (list.getSelectedIndex() < size)
		{
			listener.onSelect(list.getSelectedValue());
		}
	}
}
