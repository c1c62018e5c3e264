/*
 * Lets the user choose library folders and scan them on a background FolderScanner thread. The
 * folder list comes from the song-path setting, which Browse edits through FolderDialog and then
 * reloads. Start builds a worker from the current folders and check boxes, and disables every
 * button except Stop. The worker reports back through onEvent, where an "end" event restores the
 * buttons. Stop and close only clear the worker's running flag, so the scan finishes on its own.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import dk.cyvatec.library.FolderScanner;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.util.Callback;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.util.Log;

/**
 * A dialog for scanning and loading music folders into a library.
 * 
 */
public class LoadSongsDialog extends BaseDialog implements Callback,
		ActionListener
{
	/**
	 * Set by startScan and cleared by close and resetButtons, so it is non-null only between a
	 * start and either the end event or close.
	 */
	private volatile FolderScanner worker;
	StatusPanel statusPanel = new StatusPanel();
	JPanel checkPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JButton startButton = new JButton("Start");
	JButton stopButton = new JButton("Stop");
	JButton browseButton = new JButton("Browse");
	JButton closeButton = new JButton("Close");
	JCheckBox removeDeletedBox = new JCheckBox("Remove deleted songs");
	JCheckBox searchNewBox = new JCheckBox("Search for new songs");
	JCheckBox forceTagsBox = new JCheckBox("Force read tags");

	/**
	 * Set when Start is pressed; it is never reset here.
	 */
	public boolean startRequested = false;

	/**
	 * Parsed from the song-path setting by loadFolders; an empty array when the setting is
	 * missing.
	 */
	File[] folders = null;

	public LoadSongsDialog(Frame parent, boolean modal)
	{
		super(parent, modal);

		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
		checkPanel.add(removeDeletedBox);
		checkPanel.add(searchNewBox);
		checkPanel.add(forceTagsBox);

		removeDeletedBox.setSelected(true);
		searchNewBox.setSelected(true);
		forceTagsBox.setSelected(false);

		buttonPanel.add(browseButton);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(closeButton);

		LayoutUtil.setFixedWidth(browseButton, 80);
		LayoutUtil.setFixedWidth(startButton, 80);
		LayoutUtil.setFixedWidth(stopButton, 80);
		LayoutUtil.setFixedWidth(closeButton, 80);

		stopButton.setEnabled(false);
		// Start stays disabled until loadFolders finds a stored path.
		startButton.setEnabled(false);

		GridBagLayout grid = new GridBagLayout();
		getContentPane().setLayout(grid);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.33;
		c.weightx = 1.0;

		c.insets = new Insets(2, 2, 0, 0);
		getContentPane().add(statusPanel, c);

		c.gridy = 1;
		getContentPane().add(checkPanel, c);

		c.gridy = 2;
		getContentPane().add(buttonPanel, c);

		loadFolders();

		browseButton.addActionListener(this);
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		closeButton.addActionListener(this);

		pack();
		setLocationRelativeTo(null);
		setTitle("Load songs");
		setResizable(false);
	}

	/**
	 * Asks a running scan to stop before the dialog goes away; the worker reference is dropped
	 * either way.
	 */
	@Override
	protected void close()
	{
		if (worker != null)
			worker.running = false;
		worker = null;
		super.close();
	}

	/**
	 * Reads the song-path setting, splits it into quoted parts and turns each part into a File. A
	 * missing setting leaves no folders and Start disabled. Otherwise the status panel is reset to
	 * zeros, with the first folder path in the ninth of its seventeen fields.
	 */
	private void loadFolders()
	{
		String path = Settings.getString(Settings.songPath);
		if (path == null)
		{
			folders = new File[0];
			startButton.setEnabled(false);
		}
		else
		{
			String[] paths = StringUtils.splitQuoted(path);
			folders = new File[paths.length];

			for (int i = 0; i < paths.length; i++)
			{
				folders[i] = new File(paths[i]);
			}

			statusPanel.update("0", "0", "0", "0", "0", "0", "0", "0", paths[0],
					"0", "0", "0", "0", "0", "0", "0", "0");
			startButton.setEnabled(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == startButton)
		{
			startRequested = true;
			startScan();
		}
		else if (e.getSource() == closeButton)
		{
			close();
		}
		else if (e.getSource() == stopButton)
		{
			// Stop only signals the worker; the buttons stay as they are until the worker's end
			// event calls resetButtons.
			if (worker != null)
				worker.running = false;
		}
		else if (e.getSource() == browseButton)
		{
			FolderDialog fd = new FolderDialog(this, folders);
			fd.setVisible(true);
			// accepted is read as soon as setVisible returns, so this depends on FolderDialog
			// being modal. Saving and reloading joins the chosen paths into one quoted string and
			// splits them back, so folders matches what was stored.
			if (fd.accepted)
			{
				String songPath = StringUtils.joinQuoted(fd.getFolders());
				Log.log("folders: " + songPath);
				Settings.setString(Settings.songPath, songPath);
				loadFolders();
			}
		}
	}

	private void startScan()
	{
		// Disabling Browse, Start and Close keeps the folder list fixed and prevents a second
		// worker, or closing, while this one runs.
		browseButton.setEnabled(false);
		startButton.setEnabled(false);
		closeButton.setEnabled(false);
		stopButton.setEnabled(true);

		worker = new FolderScanner(this, folders);

		// The "Search for new songs" box sets checkExisting, "Remove deleted songs" sets
		// removeDeleted and "Force read tags" sets forceUpdate.
		worker.checkExisting = searchNewBox.isSelected();
		worker.removeDeleted = removeDeletedBox.isSelected();
		worker.forceUpdate = forceTagsBox.isSelected();

		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}

	private void resetButtons()
	{
		browseButton.setEnabled(true);
		startButton.setEnabled(true);
		closeButton.setEnabled(true);
		stopButton.setEnabled(false);
		worker = null;
	}

	/**
	 * An "end" event carries a single summary string and re-enables the controls. Any other event,
	 * including one with a null type, must carry a String array of at least 17 entries, which are
	 * passed to the status panel in order.
	 */
	@Override
	public void onEvent(Object data, String type)
	{
		String[] fields;
		if (type != null && type.equals("end"))
		{
			statusPanel.update((String) data);
			resetButtons();
		}
		else
		{
			fields = (String[]) data;
			statusPanel.update(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5],
					fields[6], fields[7], fields[8], fields[9], fields[10], fields[11], fields[12],
					fields[13], fields[14], fields[15], fields[16]);
		}
	}
}
