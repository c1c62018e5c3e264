/*
 * Shows a table of duplicate song pairs found by a background DuplicateFinder, which calls back
 * into addDuplicate and showFinished while it runs. Selecting a row fills the two info panels and
 * enables the play and delete buttons for each side of the pair. A one-second Swing timer calls
 * refreshLists, which redraws the panel of the song that is playing while it still belongs to the
 * selected pair. Delete moves the chosen file into the deleted folder, drops the row and selects
 * the row that takes its place.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.DuplicateFinder;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.audio.AudioPlayer;
import dk.cyvatec.javatunes.audio.PlaybackThread;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongPair;
import dk.cyvatec.util.Log;

/**
 * Dialog that lists duplicate songs and lets the user play them or move one
 * of them away.
 */
public class DuplicateFinderDialog extends BaseDialog implements ActionListener {

	/**
	 * The song started from this dialog; it is cleared together with selectedPair whenever the
	 * buttons are disabled, so it is only non-null while a pair is selected.
	 */
	Song playingSong = null;
	SongPair selectedPair = null;
	/**
	 * Which side the playing song was started from: true for the first song (panel A), false for
	 * the second (panel B).
	 */
	boolean isA = true;
	AudioPlayer player = AudioPlayer.getInstance();
	/**
	 * Volatile because the dialog replaces or clears it while the finder thread it refers to may
	 * still be running.
	 */
	private volatile DuplicateFinder searchThread;
	private Timer timer;
	private ActionListener timerListener;
	JLabel statusLabel = new JLabel();
	JButton startButton = new JButton("Start");
	JButton exitButton = new JButton("Exit");
	JLabel filterLabel = new JLabel("Filter");
	JTextField filterField = new JTextField(20);
	JCheckBox includeAlbumCheck = new JCheckBox("Include Album Title");
	JButton playButtonA = new JButton("Play");
	JButton deleteButtonA = new JButton("Delete");
	JButton playButtonB = new JButton("Play");
	JButton deleteButtonB = new JButton("Delete");
	InfoPanel listA = new InfoPanel(true, true);
	InfoPanel listB = new InfoPanel(true, true);
	FileTableModel tableModel = new FileTableModel(new Vector());
	JTable resultTable = new JTable(tableModel);
	JScrollPane tablePane = new JScrollPane(resultTable);
	/**
	 * Index of the last selected row, kept so that selectNextRow can pick its neighbour after the
	 * row is removed.
	 */
	private int selectedRow = -1;

	public DuplicateFinderDialog(Frame parent) {
		super(parent, true);
		LayoutUtil.setFixedWidth(playButtonA, 80);
		LayoutUtil.setFixedWidth(deleteButtonA, 80);
		LayoutUtil.setFixedWidth(playButtonB, 80);
		LayoutUtil.setFixedWidth(deleteButtonB, 80);
		LayoutUtil.setFixedWidth(startButton, 80);
		LayoutUtil.setFixedWidth(exitButton, 80);
		setSize(700, 500);
		setTitle("Finding duplicates...");
		setLocationRelativeTo(null);
		// Fires every 1000 ms on the event thread and keeps running until close stops it.
		timerListener = new DuplicateFinderTimerListener(this);
		timer = new Timer(1000, timerListener);
		timer.start();
		resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		int yCount = 0;
		getContentPane().setLayout(new GridBagLayout());
		// The grid has five rows: status, table, the two info panels side by side, their button
		// panels, and the bottom controls. Only the table row has a vertical weight, so it takes
		// all extra height.
		GridBagConstraints con = new GridBagConstraints();
		con.fill = GridBagConstraints.BOTH;
		con.gridx = 0;
		con.gridy = yCount;
		con.gridwidth = 2;
		con.weighty = 0d;
		getContentPane().add(statusLabel, con);
		con.gridx = 0;
		yCount++;
		con.gridy = yCount;
		con.gridwidth = 2;
		con.weighty = 1d;
		con.weightx = 1d;
		getContentPane().add(tablePane, con);
		con.gridx = 0;
		yCount++;
		con.gridy = yCount;
		con.gridwidth = 1;
		con.weighty = 0d;
		con.weightx = .5d;
		getContentPane().add(listA, con);
		con.gridx = 1;
		getContentPane().add(listB, con);
		JPanel buttonPanelA = new JPanel();
		buttonPanelA.add(playButtonA);
		buttonPanelA.add(deleteButtonA);
		JPanel buttonPanelB = new JPanel();
		buttonPanelB.add(playButtonB);
		buttonPanelB.add(deleteButtonB);
		con.gridx = 0;
		yCount++;
		con.gridy = yCount;
		con.gridwidth = 1;
		con.weighty = 0d;
		getContentPane().add(buttonPanelA, con);
		con.gridx = 1;
		getContentPane().add(buttonPanelB, con);
		JPanel bottomPanel = new JPanel();
		bottomPanel.add(startButton);
		bottomPanel.add(exitButton);
		bottomPanel.add(filterLabel);
		bottomPanel.add(filterField);
		bottomPanel.add(includeAlbumCheck);
		con.gridx = 0;
		yCount++;
		con.gridy = yCount;
		con.gridwidth = 2;
		con.weighty = 0d;
		getContentPane().add(bottomPanel, con);
		startButton.addActionListener(this);
		exitButton.addActionListener(this);
		playButtonA.addActionListener(this);
		deleteButtonA.addActionListener(this);
		playButtonB.addActionListener(this);
		deleteButtonB.addActionListener(this);
		// Play and delete stay disabled until a row is selected, because their handlers read
		// selectedPair.
		setButtonsEnabled(false);
		resultTable.getSelectionModel().addListSelectionListener(new DuplicateSelectionListener(this));
	}

	/**
	 * Returns early if the user has since selected a pair that does not contain the playing song,
	 * so the panels keep showing the current selection. The identity check relies on the same Song
	 * objects being held in the table rows.
	 */
	final void refreshLists() {
		if (playingSong != null) {
			if (isA) {
				if (selectedPair.getFirst() != playingSong) {
					return;
				}
			} else {
				if (selectedPair.getSecond() != playingSong) {
					return;
				}
			}
			if (isA) {
				listA.showSong(playingSong);
			} else {
				listB.showSong(playingSong);
			}
		}
	}

	/**
	 * Stops the search by clearing the finder's running flag, so the thread ends at its next check
	 * of the flag rather than at once. Forgetting the reference means a later start always creates
	 * a new finder.
	 */
	public void stopSearch() {
		if (searchThread != null) {
			searchThread.running = false;
		}
		searchThread = null;
	}

	@Override
	protected void close() {
		timer.stop();
		stopSearch();
		super.close();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == exitButton) {
			close();
		}
		if (e.getSource() == startButton) {
			// The button's own label is the start/stop state; showFinished sets it back to "Start"
			// when a search ends on its own.
			if (startButton.getText().equals("Start")) {
				startButton.setText("Stop");
				resultTable.clearSelection();
				tableModel.clearRows();
				repaint();
				setButtonsEnabled(false);
				listA.showSong(null);
				listB.showSong(null);
				startSearch();
			} else {
				startButton.setText("Start");
				stopSearch();
			}
			return;
		}
		if (e.getSource() == playButtonA) {
			isA = true;
			playingSong = selectedPair.getFirst();
			PlaybackThread.getInstance().enqueue(playingSong, false, true, false);
			listA.showSong(playingSong);
			return;
		}
		if (e.getSource() == playButtonB) {
			isA = false;
			playingSong = selectedPair.getSecond();
			PlaybackThread.getInstance().enqueue(playingSong, false, true, false);
			listB.showSong(playingSong);
			return;
		}
		if (e.getSource() == deleteButtonA || e.getSource() == deleteButtonB) {
			Song song = null;
			if (e.getSource() == deleteButtonA) {
				song = selectedPair.getFirst();
			} else {
				song = selectedPair.getSecond();
			}
			// On cancel or failure the selection and the panels stay as they were.
			if (!deleteFile(song)) {
				return;
			}
			resultTable.clearSelection();
			setButtonsEnabled(false);
			listA.showSong(null);
			listB.showSong(null);
			// Runs after the selection is cleared, so the new selection raises a fresh selection
			// event and onRowSelected refills the panels and re-enables the buttons.
			selectNextRow();
			repaint();
		}
	}

	/**
	 * Moves the song's file to the deleted folder instead of deleting it.
	 */
	private boolean deleteFile(Song song) {
		if (JOptionPane.showConfirmDialog(this, "File is not deleted but is moved to\n" + AppPaths.deletedDir + "\nContinue?", "JavaTunes", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// Playback is stopped first, so the file is not in use while it is being moved.
			player.stop(true, true);
			try {
				int idx;
				String extension = "";
				String name = new File(song.location).getName();
				// The extension is split off only when the dot is not the first character.
				// Example: "song.mp3" gives name "song" and extension "mp3".
				if ((idx = name.lastIndexOf(".")) > 0) {
					extension = name.substring(idx + 1);
					name = name.substring(0, idx);
				}
				new File(AppPaths.deletedDir).mkdirs();
				int attempt = 0;
				File f = null;
				do {
					// The name is appended directly to AppPaths.deletedDir, so that path must
					// already end in a separator.
					String newName = AppPaths.deletedDir + name;
					// Numbers are added until a free name turns up. Example: with "song.mp3"
					// already there, the next try is "song(1).mp3", then "song(2).mp3".
					if (attempt > 0) {
						newName += ("(" + attempt + ")");
					}
					f = new File(newName + "." + extension);
					attempt++;
				} while (f.exists());
				File old = new File(song.location);
				if (!old.exists()) {
					// A missing file is reported but does not count as a failure, so the stale
					// entry is still removed below.
					JOptionPane.showMessageDialog(this, "File not found. Nothing was moved!");
				} else {
					if (!old.renameTo(f)) {
						// File.renameTo reports failure only through its return value, so it is
						// turned into an exception and shown by the handler below.
						throw new Exception("Error moving file");
					}
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Something went wrong \n\n" + e);
				return false;
			}
			SongLookup.removeSong(song);
			tableModel.removeRow(selectedPair);
			return true;
		}
		return false;
	}

	public void addDuplicate(Song s1, Song s2, String statusMessage) {
		// A null first song means a progress update only: the status text changes and no row is
		// added.
		if (s1 != null) {
			tableModel.addRow(new SongPair(s1, s2));
			resultTable.repaint();
			repaint();
		}
		statusLabel.setText(statusMessage);
	}

	public void showFinished(int dupleCount) {
		statusLabel.setText("Process ended. Duplicates found : " + dupleCount);
		startButton.setText("Start");
	}

	public void startSearch() {
		String filter = filterField.getText();
		boolean isIncludeAlbum = includeAlbumCheck.isSelected();
		searchThread = new DuplicateFinder(this, filter, isIncludeAlbum);
		searchThread.start();
	}

	private void setButtonsEnabled(boolean enabled) {
		playButtonA.setEnabled(enabled);
		deleteButtonA.setEnabled(enabled);
		playButtonB.setEnabled(enabled);
		deleteButtonB.setEnabled(enabled);
		if (!enabled) {
			selectedPair = null;
			playingSong = null;
		}
	}

	private void selectNextRow() {
		// After removal the old index already points at the following pair. When the last row was
		// removed it steps back one. Example: 5 rows, row 4 deleted, 4 rows left, so row 3 is
		// selected.
		int targetRow = selectedRow;
		if (targetRow >= tableModel.getRowCount()) {
			targetRow--;
		}
		resultTable.changeSelection(targetRow, 0, false, false);
	}

	public void onRowSelected(int selectedRow) {
		Log.log("Index is " + selectedRow);

		// A negative index means no selection and is ignored, leaving the panels and buttons as
		// they are.
		if (selectedRow < 0) {
			return;
		}
		this.selectedRow = selectedRow;
		selectedPair = tableModel.getPairAt(selectedRow);
		listA.showSong(selectedPair.getFirst());
		listB.showSong(selectedPair.getSecond());
		setButtonsEnabled(true);
	}
}
