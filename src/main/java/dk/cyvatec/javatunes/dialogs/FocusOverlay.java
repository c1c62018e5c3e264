/*
 * An on-screen keyboard window that types into whatever text component holds the permanent focus.
 * The constructor lays the keys out ten to a row. Each key click goes to actionPerformed, which
 * looks up the focused field at that moment and edits it there, so no field has to be registered
 * with the keyboard.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import dk.cyvatec.javatunes.Settings;

/**
 * Virtual keyboard. The window never takes the focus, so its keys type into the focused text
 * field.
 */
public class FocusOverlay extends JWindow implements ActionListener {
	private static final String BACKSPACE = "<-";
	private static final String SPACE = "Space";

	public FocusOverlay(Frame owner) {
		super(owner);
		// Ten columns give rows of digits, QWERTYUIOP, ASDFGHJKL plus backspace, then ZXCVBNM plus
		// space.
		JPanel keys = new JPanel(new GridLayout(0, 10));
		for (char c : "1234567890QWERTYUIOPASDFGHJKL".toCharArray())
			addKey(keys, String.valueOf(c));
		addKey(keys, BACKSPACE);
		for (char c : "ZXCVBNM".toCharArray())
			addKey(keys, String.valueOf(c));
		addKey(keys, SPACE);
		getContentPane().add(keys);
		pack();
		setFocusableWindowState(false);
		setAlwaysOnTop(true);
		setLocation(Settings.getInt(Settings.keyboardWinX), Settings.getInt(Settings.keyboardWinY));
	}

	private void addKey(JPanel keys, String text) {
		JButton key = new JButton(text);
		// A focusable key would take the focus from the text field it is meant to type into.
		key.setFocusable(false);
		key.setMargin(new Insets(2, 2, 2, 2));
		key.addActionListener(this);
		keys.add(key);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (!(focused instanceof JTextComponent))
			return;
		JTextComponent field = (JTextComponent) focused;
		String key = e.getActionCommand();
		if (key.equals(BACKSPACE)) {
			// Runs the field's own delete-previous action, so a selection is removed the same way
			// the Backspace key removes it.
			field.getActionMap().get(DefaultEditorKit.deletePrevCharAction)
					.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, key));
		} else if (key.equals(SPACE)) {
			field.replaceSelection(" ");
		} else {
			// Key labels are upper case, but the letters are typed in lower case.
			field.replaceSelection(key.toLowerCase());
		}
	}
}
