/*
 * Connects a ListSelectionHandler to a list: mouse releases go through ListClickListener and
 * selection changes through ListValueChangeListener.
 */
package dk.cyvatec.javatunes.ui.list;

import javax.swing.JList;

class ListListenerInstaller
{
	public static void install(ListSelectionHandler handler, JList list)
	{
		list.addMouseListener(new ListClickListener(handler));

		list.addListSelectionListener(new ListValueChangeListener(list, handler));
	}
}
