/*
 * Asks for a password and disposes itself as soon as the typed text matches the stored password,
 * with no button to press. If the remember box is ticked at that moment, a static expiry 20
 * seconds ahead is recorded, and isRemembered reports true until it passes, for any instance.
 * checkPassword lets a caller test the field contents after the dialog closes.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

import dk.cyvatec.javatunes.Settings;

/**
 * A dialog which gets the user password and optionally allows the user to stay
 * logged in for a period of time.
 * 
 */
public class LoginDialog extends BaseDialog implements KeyListener
{
	/**
	 * Static so that a remembered login spans dialog instances; -1 means nothing has been
	 * remembered, and it already counts as expired.
	 */
	public static long loginExpiry = -1;
	JPasswordField passwordField = new JPasswordField(20);
	JCheckBox rememberBox = new JCheckBox("Remember login for 20 seconds");
	private String password = Settings.getRawSetting(Settings.lockPassword);

	public LoginDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle("Login");

		passwordField.addKeyListener(this);

		getContentPane().add(passwordField, BorderLayout.PAGE_START);
		getContentPane().add(rememberBox, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo(null);
	}

	public boolean isRemembered()
	{
		// Positive only while the expiry time is still ahead of the current time.
		long tmp = loginExpiry - System.currentTimeMillis();
		if (tmp > 0)
			return true;
		return false;
	}

	private boolean matches(String password)
	{
		if (this.password.equals(password))
			return true;
		return false;
	}

	public boolean checkPassword()
	{
		return matches(new String(passwordField.getPassword()));
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		// Escape clears the whole field instead of being tested as part of the password.
		int c = Character.toLowerCase(e.getKeyChar());
		if (c == KeyEvent.VK_ESCAPE)
		{
			passwordField.setText("");
			return;
		}

		// The typed character is appended because the key listener runs before the field inserts
		// it. For example, with the field holding all but the last character of the password,
		// typing that character gives a match.
		String tmp = new String(passwordField.getPassword());
		if (matches(tmp + (char) c))
		{
			if (rememberBox.isSelected())
				loginExpiry = System.currentTimeMillis() + 20 * 1000;
			dispose();
		}
	}
}
