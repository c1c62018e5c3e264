package dk.cyvatec.javatunes.dialogs;

import javax.swing.JList;

/**
 * Runs on the event thread to reapply a saved scroll position and selection.
 */
class ScrollRestoreTask implements Runnable
{
    final SongTabPane tabPane;

	ScrollRestoreTask(SongTabPane tabPane, int value, JList list, int state)
	{
		this.tabPane = tabPane;
		this.scrollValue = value;
		this.list = list;
		this.selection = state;
	}

	private final int scrollValue;
	private final JList list;
	private final int selection;
	
	public void run()
	{
	    // Uses the pane selected when the task runs, which may differ from the one the list came
	    // from if tabs changed meanwhile.
	    tabPane.currentScrollPane().getVerticalScrollBar().setValue(scrollValue);
		list.setSelectedIndex(selection);
	}
}
