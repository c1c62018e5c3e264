/*
 * Action listener bound to the Escape key that forwards each action to the owning dialog's
 * close().
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EscapeListener implements ActionListener {
	final BaseDialog parent;

	EscapeListener(BaseDialog parent) {
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		parent.close();
	}
}
