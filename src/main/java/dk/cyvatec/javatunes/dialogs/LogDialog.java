/*
 * Shows the log as it stood when the dialog was built: the buffer's text is copied into the area
 * once and is not refreshed. Edits in the area change only the displayed text, not the log buffer.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dk.cyvatec.util.Log;

/**
 * A dialog displaying all messages currently in the log.
 * 
 */
public class LogDialog extends BaseDialog
{
	JTextArea logArea = new JTextArea(30, 50);

	public LogDialog(Frame parent)
	{
		super(parent, true);

		logArea.setEditable(true);
		logArea.setText(Log.logBuffer.toString());

		JScrollPane scroll = new JScrollPane(logArea);

		getContentPane().add(scroll, BorderLayout.PAGE_START);

		pack();
		setTitle("Log");
		setLocationRelativeTo(null);
	}
}
