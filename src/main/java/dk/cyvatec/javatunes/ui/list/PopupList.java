/*
 * Editable queue list over a PlaylistListModel. Right-click shows a QueuePopupMenu built on first
 * use, and Delete removes the selected rows. A press within 15 pixels of the left edge drags one
 * row to the release position through DragReorderListener. Enter, double click and selection do
 * nothing here.
 */
package dk.cyvatec.javatunes.ui.list;

import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.Dialogs;
import dk.cyvatec.javatunes.dialogs.PlaylistListModel;
import dk.cyvatec.javatunes.dialogs.QueuePopupMenu;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

public class PopupList extends JList implements ListActionListener, ListSelectionHandler
{
	ProgressListener owner;
	QueuePopupMenu popupMenu;

	public PopupList(ProgressListener owner, ListModel model)
	{
		super(model);
		this.owner = owner;
		ListEnterDeleteListener.install(this, this);
		DragSelectionListener.install(this);
		ListListenerInstaller.install(this, this);

		DragReorderListener reorder = new DragReorderListener(this);
		this.addMouseListener(reorder);
		this.addMouseMotionListener(reorder);
	}

	@Override
	public void onPopup(MouseEvent e)
	{
		if (popupMenu == null)
		{
			// The model must be a PlaylistListModel, which the popup menu and removal both rely on.
			popupMenu = new QueuePopupMenu((PlaylistListModel) getModel());
		}
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	@Override
	public void onDoubleClick(MouseEvent e)
	{
	}
	
	@Override
	public void onSelect(Object obj)
	{
	}
	
	/**
	 * Returning -1 turns off JList's own prefix search on typed keys.
	 */
	public int getNextMatch(String text, int startIndex, Position.Bias bias)
	{
		return -1;
	}

	@Override
	public void onEnter()
	{
	}
	
	@Override
	public void onDelete()
	{
		removeSelected();
	}
	
	public void removeSelected()
	{
		// Removal happens only when Dialogs.checkRegistration returns true.
		if (!Dialogs.checkRegistration(null))
			return;

		PlaylistListModel model = (PlaylistListModel) getModel();
		if (model.getSize() > 0)
		{
			int[] indices = getSelectedIndices();
			// The lowest selected index, used to keep the selection near the removed rows.
			int selectedIndex = getSelectedIndex();
			if (indices.length > 0)
			{
				model.removeIndices(indices);
				// Example: 5 rows with 3 and 4 removed leaves 3 rows, so index 3 is pulled back to
				// 2, the new last row.
				if (selectedIndex > model.getSize() - 1)
					selectedIndex = model.getSize() - 1;
				if (selectedIndex >= 0)
				{
					setSelectedIndex(selectedIndex);
					ensureIndexIsVisible(selectedIndex);
				}
			}
		}
		// An empty model gets its selection cleared, since no row is left to hold it.
		if (model.getSize() == 0)
		{
			clearSelection();
		}
	}
}
