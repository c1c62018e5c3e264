/*
 * Shows the login dialog and reports whether the entered password checks out. checkRegistration
 * only prompts when nagEnabled is set, and skips the prompt when the dialog reports a remembered
 * login.
 */
package dk.cyvatec.javatunes;

import javax.swing.JFrame;

import dk.cyvatec.javatunes.dialogs.LoginDialog;

/**
 * Static helpers for showing the login dialog
 */
public class Dialogs {
	/**
	 * Off by default, so checkRegistration returns true without building any dialog.
	 */
	public static boolean nagEnabled = false;
	
	public static boolean showRegistration(JFrame frame) {
		LoginDialog loginDialog = new LoginDialog(frame, true);
		loginDialog.setVisible(true);
		return loginDialog.checkPassword();
	}
	
	public static boolean checkRegistration(JFrame frame) {
		if (nagEnabled) {
			LoginDialog loginDialog = new LoginDialog(frame, true);
			if (loginDialog.isRemembered()) return true;
			
			loginDialog.setVisible(true);
			return loginDialog.checkPassword();
		}
		return true;
	}

}
