package dk.cyvatec.javatunes.ui.list;

import javax.swing.JList;

class ListListenerInstaller
{
	/**
	 * Hooks both the click listener and the selection listener to the same handler.
	 */
	public static void install(ListSelectionHandler handler, JList list)
	{
		final ListSelectionHandler listener = handler;
		final JList theList = list;

		theList.addMouseListener(new ListClickListener(listener));

		theList.addListSelectionListener(new ListValueChangeListener(theList, listener));
	}
}
