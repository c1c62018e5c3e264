package dk.cyvatec.javatunes.ui.list;

import dk.cyvatec.javatunes.dialogs.PlaylistListModel;

import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Moves one row from the press position to the release position in a PlaylistListModel.
 */
class DragReorderListener extends MouseAdapter
{
	private JList list;
	private int pressIndex = 0;
	private int releaseIndex = 0;
	private boolean armed;

	public DragReorderListener(JList list)
	{
		this.list = list;
	}

	public void mousePressed(MouseEvent e)
	{
		this.pressIndex = list.locationToIndex(e.getPoint());

		// Only a press near the left edge starts a drag
		if (e.getPoint().getX() > 15)
			armed = false;
		else
		{
			// Show user we are going to drag the item with the cursor
			armed = true;
			list.setCursor(DragSource.DefaultMoveDrop);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (!armed)
			return;

		this.releaseIndex = list.locationToIndex(e.getPoint());

		// Releasing on the same row or outside any row moves nothing.
		if (releaseIndex != pressIndex && pressIndex != -1 && releaseIndex != -1)
		{
			moveItem();
		}
		list.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void moveItem()
	{
		if (!armed)
			return;

		((PlaylistListModel) list.getModel()).moveItem(pressIndex, releaseIndex);
		// Clears the selection so it does not stay on the stale press index after the move.
		list.clearSelection();
	}
}
