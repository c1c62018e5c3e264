/*
 * JList wired to Enter/Delete keys, drag selection, type-ahead and mouse listeners. Enter and
 * double clicks both go to the handler's queueSelected with this list, and each settled selection
 * goes to showItem. Right-click and Delete do nothing here.
 */
package dk.cyvatec.javatunes.ui.list;

import dk.cyvatec.javatunes.dialogs.ProgressListener;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

public class ActionList extends JList implements ListActionListener, ListSelectionHandler
{
	public ProgressListener handler;

	public ActionList(ProgressListener handler, ListModel model)
	{
		super(model);
		ListEnterDeleteListener.install(this, this);
		DragSelectionListener.install(this);
		TypeAheadKeyListener.install(this);
		ListListenerInstaller.install(this, this);
		this.handler = handler;
	}

	/**
	 * Returning -1 turns off JList's own prefix search on typed keys, so only TypeAheadKeyListener
	 * moves the selection by letter.
	 */
	public int getNextMatch(String text, int startIndex, Position.Bias bias)
	{
		return -1;
	}

	@Override
	public void onPopup(MouseEvent e)
	{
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
	public void onEnter()
	{
		handler.queueSelected(this);
	}
	
	@Override
	public void onDelete()
	{
	}
}
