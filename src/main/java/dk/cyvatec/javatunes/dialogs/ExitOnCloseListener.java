/*
 * On a window-closing request, exits only if Dialogs.checkRegistration returns true; otherwise the
 * event is ignored and the window stays open. Before exiting it calls saveBeforeQuit with false
 * and hides the owner.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import dk.cyvatec.javatunes.Dialogs;

class ExitOnCloseListener extends WindowAdapter
{
	final ProgressListener owner;

	ExitOnCloseListener(ProgressListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		boolean aquired = Dialogs.checkRegistration(null);
		if (!aquired)
			return;
		owner.saveBeforeQuit(false);
		owner.setVisible(false);
		System.exit(0);
	}
}
