/*
 * Asks for a file path and closes on Open, on Open and add, or on Enter; only Open and add sets
 * addRequested. The last path returned by getPath is kept in a static field and prefilled, fully
 * selected, in the next instance, so typing replaces it. Callers read getPath and addRequested
 * after the dialog is disposed.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A dialog which allows the user to type in a path of a file to open.
 * 
 */
public class OpenFileDialog extends BaseDialog implements ActionListener,
		KeyListener
{
	public volatile boolean addRequested;

	/**
	 * Shared by all instances and updated only by getPath.
	 */
	private static String lastPath;

	JTextField pathField = new JTextField(60);
	JButton openButton = new JButton("Open");
	JButton openAddButton = new JButton("Open and add");

	public OpenFileDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle("Open file");

		pathField.addKeyListener(this);
		if (lastPath != null)
		{
			pathField.setText(lastPath);
			pathField.setSelectionStart(0);
			pathField.setSelectionEnd(lastPath.length());
		}

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
		getContentPane().add(pathField);
		getContentPane().add(openButton);
		getContentPane().add(openAddButton);

		openAddButton.addActionListener(this);
		openButton.addActionListener(this);

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Returns the trimmed text, or null when the field is empty, e.g. " /a.mp3 " gives "/a.mp3". A
	 * field holding only spaces gives an empty string, because the length check runs before
	 * trimming. The result also overwrites lastPath.
	 */
	public String getPath()
	{
		lastPath = null;
		if (pathField.getText().length() > 0)
		{
			lastPath = pathField.getText().trim();
		}
		return lastPath;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == openAddButton)
			addRequested = true;
		dispose();
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		int c = Character.toLowerCase(e.getKeyChar());
		// The character typed by Enter has the same code as VK_ENTER; closing this way leaves
		// addRequested false.
		if (c == KeyEvent.VK_ENTER)
			dispose();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}
}
