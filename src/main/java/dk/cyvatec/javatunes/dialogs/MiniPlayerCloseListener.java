/*
 * A mini player closed through the window system restores the main window, just as the restore
 * button does.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MiniPlayerCloseListener extends WindowAdapter {

	final MiniPlayer owner;

	MiniPlayerCloseListener(MiniPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.restoreMainWindow();
	}

}
