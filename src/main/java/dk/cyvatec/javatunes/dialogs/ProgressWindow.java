/*
 * Borderless 400 by 40 window, centered on screen, that shows a progress bar with a text message
 * and moves the bar when notified through Callback.
 */
package dk.cyvatec.javatunes.dialogs;

import javax.swing.JProgressBar;
import javax.swing.JWindow;

import dk.cyvatec.util.Callback;

public class ProgressWindow extends JWindow implements Callback {
	JProgressBar progressBar = new JProgressBar();

	public ProgressWindow(String message, boolean alwaysOnTop) {
		this.getContentPane().add(progressBar);

		progressBar.setStringPainted(true);
		progressBar.setString(message);
		this.setSize(400, 40);
		this.setLocationRelativeTo(null);
		if (alwaysOnTop)
			this.setAlwaysOnTop(true);
	}

	public void setMessage(String message) {
		progressBar.setString(message);
	}

	@Override
	public void onEvent(Object source, String eventname) {
		// The event source must be an Integer; with the bar's default 0 to 100 range, a source of
		// 42 fills it to 42 percent.
		progressBar.setValue((Integer) source);
	}
}
