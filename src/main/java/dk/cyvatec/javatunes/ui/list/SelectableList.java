/*
 * Song list that gives its selection as songs through getSongs and shows a SongPopupMenu on
 * right-click. It queues the selection through the handler on Enter or double click and sends each
 * settled selection to showItem. Delete goes to the handler only when the list was built as
 * deletable.
 */
package dk.cyvatec.javatunes.ui.list;

import dk.cyvatec.javatunes.SongSource;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongRef;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.dialogs.SongPopupMenu;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

public class SelectableList extends JList implements SongSource, ListActionListener, ListSelectionHandler
{
	public ProgressListener handler;
	private boolean deletable;
	SongPopupMenu popupMenu;

	@Override
	public Song[] getSongs()
	{
		// Rows may hold either Song or SongRef; a SongRef is returned as its song.
		Object[] selItems = getSelectedValues();
		// getSelectedValues lists rows in ascending index order, so songs come back in list order.
		Song[] retVal = new Song[selItems.length];
		for (int ix = 0; ix < retVal.length; ix++)
		{
			if (selItems[ix] instanceof SongRef)
				retVal[ix] = ((SongRef) selItems[ix]).song;
			else
				retVal[ix] = (Song) selItems[ix];
		}
		return retVal;
	}

	public SelectableList(ProgressListener handler, ListModel model, boolean deletable)
	{
		super(model);
		ListEnterDeleteListener.install(this, this);
		TypeAheadKeyListener.install(this);
		DragSelectionListener.install(this);
		ListListenerInstaller.install(this, this);
		this.deletable = deletable;
		this.handler = handler;
	}

	/**
	 * Returning -1 turns off JList's own prefix search, leaving letter keys to
	 * TypeAheadKeyListener.
	 */
	public int getNextMatch(String text, int startIndex, Position.Bias bias)
	{
		return -1;
	}

	@Override
	public void onPopup(MouseEvent e)
	{
		if (popupMenu == null)
		{
			popupMenu = new SongPopupMenu(SelectableList.this, false);
		}
		// The menu is reused, so its state is refreshed for the current selection before each
		// show.
		popupMenu.updateMenuState();
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	@Override
	public void onDoubleClick(MouseEvent e)
	{
		handler.queueSelected(this);
	}
	
	@Override
	public void onSelect(Object obj)
	{
		handler.showItem(obj);
	}
	
	@Override
	public void onDelete()
	{
		if (!deletable)
			return;

		int firstSelected = getMinSelectionIndex();
		handler.removeSelected();
		setSelectedIndex(firstSelected);
		int size = getModel().getSize();
		if (size > 0)
		{
			// Example: 6 rows with row 5 removed leaves 5 rows, so index 5 is past the end and
			// becomes 4, the new last row.
			if (firstSelected == size)
				--firstSelected;
			setSelectedIndex(firstSelected);
			ensureIndexIsVisible(firstSelected);
		}
	}
	
	@Override
	public void onEnter()
	{
		handler.queueSelected(SelectableList.this);
	}
}
