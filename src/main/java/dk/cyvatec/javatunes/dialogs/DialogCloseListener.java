/*
 * Forwards a window-closing event to the owner's close, so closing from the title bar runs the
 * owner's own close handling.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens for window closing events and notifies the owning dialog.
 * 
 */
class DialogCloseListener extends WindowAdapter
{
	final BaseDialog owner;

	DialogCloseListener(BaseDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		owner.close();
	}
}
