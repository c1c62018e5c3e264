/*
 * Window adapter that turns a window-closing request into a call to the owning dialog's close().
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {
	final BaseDialog parent;

	CloseListener(BaseDialog parent) {
		this.parent = parent;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		parent.close();
	}
}
