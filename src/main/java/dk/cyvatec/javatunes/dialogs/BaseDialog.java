/*
 * Base for the app's dialogs that sends both the window's close button and a released Escape key
 * to one overridable close(), which by default disposes the dialog.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog {

	public BaseDialog(Frame owner, boolean modal) {
		this(owner, null, modal);
	}

	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BaseDialog(Dialog owner, boolean modal) {
		this(owner, null, modal);
	}

	public BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	@Override
	protected JRootPane createRootPane() {
		// JDialog calls createRootPane while its own constructor runs, so this setup happens
		// before any subclass field is initialized; with the default close turned off, closing the
		// window goes through CloseListener instead.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		WindowListener closeListener = new CloseListener(this);
		ActionListener escapeListener = new EscapeListener(this);
		this.addWindowListener(closeListener);

		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		rootPane.registerKeyboardAction(escapeListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		return (rootPane);
	}

	protected void close() {
		this.dispose();
	}

}
