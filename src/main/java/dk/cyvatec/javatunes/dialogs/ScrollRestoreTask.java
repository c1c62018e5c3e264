/*
 * Runnable that, when run, applies a saved vertical scroll value to the tab pane's current scroll
 * pane and then a saved selection index to a list.
 */
package dk.cyvatec.javatunes.dialogs;

import javax.swing.JList;

class ScrollRestoreTask implements Runnable
{
    final SongTabPane tabPane;

	ScrollRestoreTask(SongTabPane tabPane, int scrollValue, JList list, int selection)
	{
		this.tabPane = tabPane;
		this.scrollValue = scrollValue;
		this.list = list;
		this.selection = selection;
	}

	private final int scrollValue;
	private final JList list;
	private final int selection;
	
	public void run()
	{
	    // The scroll pane is looked up at run time, so it follows the tab selected at that moment
	    // rather than at construction.
	    tabPane.currentScrollPane().getVerticalScrollBar().setValue(scrollValue);
		list.setSelectedIndex(selection);
	}
}
