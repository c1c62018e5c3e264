/*
 * Modal settings dialog that shows the application's options on four tabs, fills every control
 * from Settings when it is built, and writes them back when Save is pressed. The constructor lays
 * out the tabs, registers itself as the listener for its buttons, and then calls loadSettings
 * before packing. loadSettings records initialMixerName, and saveSettings compares the new
 * selection against it. Two Run buttons start one-off tasks: setting file associations, and
 * re-linking play statistics to songs found in the library.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.Mixer;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.FileAssociations;
import dk.cyvatec.javatunes.LookAndFeelUtil;
import dk.cyvatec.javatunes.PlayStatistics;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.media.output.VolumeControl;
import dk.cyvatec.javatunes.audio.AudioDevices;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Log;

public class OptionsDialog extends BaseDialog implements ActionListener,
		DocumentListener {
	/**
	 * Controls are created on every platform. Ones the add methods leave off the form, such as
	 * minimizeTray where the system tray is unsupported, are still loaded and saved with their
	 * unchanged value.
	 */
	JCheckBox virtualKeyboard = new JCheckBox("Virtual keyboard");
	JCheckBox touchScroll = new JCheckBox(
			"Touch screen scroll (needs restart)");
	JCheckBox largerGui = new JCheckBox(
			"Larger GUI elements (needs restart)");
	JCheckBox randomQueue = new JCheckBox(
			"Add random song when queue is empty");

	JCheckBox albumCovers = new JCheckBox("Display album covers");

	JCheckBox hideKaraoke = new JCheckBox("Hide karaoke tab (needs restart)");
	JCheckBox readTagsOnDrop = new JCheckBox(
			"Always read tags on drag and drop");

	JCheckBox fixId3Utf8 = new JCheckBox(
			"Fix ISO-8859-1 ID3 tags with UTF-8 characters");
	JCheckBox loadCovers = new JCheckBox(" . . Load missing covers from Last.fm");

	JCheckBox volumeControl = new JCheckBox("Volume control (needs restart)");
	JCheckBox replayGain = new JCheckBox("Use replay gain");

	JCheckBox appleRemote = new JCheckBox("Apple infrared remote");

	JCheckBox relativePaths = new JCheckBox("Use relative paths to songs");
	JCheckBox minimizeTray = new JCheckBox("Minimize to System Tray");
	JCheckBox minimizeTop = new JCheckBox("Minimize to Top");
	JCheckBox loadStats = new JCheckBox("Load statistics on start up");
	JCheckBox intelliType = new JCheckBox("Enable IntelliType");
	JCheckBox useProxies = new JCheckBox("Use System Proxies");

	/**
	 * Saved to both soundBuffer and audioBufferSizeInKb.
	 */
	JTextField bufferSizeField = new JTextField();
	JTextField replayGainField = new JTextField(5);

	/**
	 * saveSettings casts the selected item to String, and loadSettings selects by mixer name; a
	 * name not in the list leaves the selection as it was.
	 */
	JComboBox mixerCombo = new JComboBox(AudioDevices.listDevices());
	JComboBox lookAndFeelCombo = new JComboBox(
			LookAndFeelUtil.getLookAndFeelNames());
	JLabel statusLabel = new JLabel();

	JTextField maxQueueField = new JTextField();
	JTextField playedColorField = new JTextField();
	JTextField searchResetField = new JTextField(5);
	JTextField id3v1Field = new JTextField(10);
	JTextField id3v2Field = new JTextField(10);
	JTextField missingBeforeStopField = new JTextField();
	JTextField ignorePrefixField = new JTextField(10);
	JTextField lastFmUserField = new JTextField();
	JPasswordField lastFmPasswordField = new JPasswordField();
	JTextField karaokeDelayField = new JTextField(4);
	JTextField minTrackCountField = new JTextField(5);
	JTextField minTrackPercentField = new JTextField(5);
	JTextField greatestHitsField = new JTextField(5);

	JButton saveButton = new JButton("Save");
	JButton associateButton = new JButton("Run");
	JButton findMissingButton = new JButton("Run");

	JButton cancelButton = new JButton("Cancel");

	/**
	 * Name of the mixer in use when the dialog opened, or null if AudioDevices.findDevice found
	 * none.
	 */
	private String initialMixerName;

	/**
	 * Fills the first tab from top to bottom. The association row is added only on Windows, though
	 * the constructor wires its button on every platform.
	 */
	private void addFileOptions(JPanel panel) {
		JPanel associatePanel = LayoutUtil
				.createLabeledRow(
						"Associate .mp3 .ogg .flac .fla .wv .mp4 .m4a .acc .m3u .pls .m3u8",
						associateButton);
		JPanel findMissingPanel = LayoutUtil.createLabeledRow(
				"Find missing songs in statistic", findMissingButton);
		JPanel lastFmUserPanel = LayoutUtil.createLabeledRow(
				"Last.fm username", lastFmUserField);
		JPanel lastFmPasswordPanel = LayoutUtil.createLabeledRow(
				"Last.fm password", lastFmPasswordField);
		JPanel id3v1Panel = LayoutUtil
				.createLabeledRow(
						"Default id3v1 charset (needs restart)",
						id3v1Field);
		JPanel id3v2Panel = LayoutUtil
				.createLabeledRow(
						"Default id3v2 charset (needs restart)",
						id3v2Field);
		panel.add(LayoutUtil.createLabeledRow(
				"Don't index files starting with", ignorePrefixField));
		panel.add(id3v1Panel);
		panel.add(id3v2Panel);
		panel.add(statusLabel);
		panel.add(lastFmUserPanel);
		panel.add(lastFmPasswordPanel);
		if (AppPaths.isWindows) {
			panel.add(associatePanel);
		}
		panel.add(findMissingPanel);
	}

	/**
	 * The mixer and look-and-feel combos are 220 pixels wide and every other field gets the
	 * default 100. Rows appear in the order of the add calls below, not the order they are
	 * created.
	 */
	private void addPlaybackOptions(JPanel panel) {
		JPanel maxQueuePanel = LayoutUtil.createLabeledRow(
				"Max songs in queue (0 meaning no limit)", maxQueueField);
		JPanel missingBeforeStopPanel = LayoutUtil.createLabeledRow(
				"Missing songs before stop", missingBeforeStopField);
		JPanel maxGreatestHitPanel = LayoutUtil.createLabeledRow(
				"Max songs in greatest hits album", greatestHitsField);
		JPanel soundBufferPanel = LayoutUtil.createLabeledRow(
				"Sound buffer size in KB (needs restart, 0 meaning default)",
				bufferSizeField);
		JPanel replayGainPanel = LayoutUtil.createLabeledRow(
				"Global replay gain (db)", replayGainField);
		JPanel mixerRowPanel = LayoutUtil.createLabeledRow("Audio Mixer",
				mixerCombo, 220);
		JPanel lookAndFeelPanel = LayoutUtil.createLabeledRow(
				"Look and Feel (needs restart)", lookAndFeelCombo, 220);
		JPanel minTrackCountPanel = LayoutUtil.createLabeledRow(
				"Minimum track count before album", minTrackCountField);
		JPanel minTrackPercentPanel = LayoutUtil.createLabeledRow(
				"Minimum track percent before album", minTrackPercentField);
		JPanel searchThresholdPanel = LayoutUtil.createLabeledRow(
				"Search reset threshold in sec. (0 meaning Off)",
				searchResetField);
		JPanel playedColorPanel = LayoutUtil.createLabeledRow(
				"Played songs color (R,G,B)", playedColorField);
		JPanel karaokePanel = LayoutUtil.createLabeledRow(
				"Karaoke text delay (milliseconds)", karaokeDelayField);
		panel.add(minTrackCountPanel);
		panel.add(minTrackPercentPanel);
		panel.add(maxGreatestHitPanel);
		panel.add(maxQueuePanel);
		panel.add(missingBeforeStopPanel);
		panel.add(soundBufferPanel);
		panel.add(mixerRowPanel);
		panel.add(playedColorPanel);
		panel.add(karaokePanel);
		panel.add(replayGainPanel);
		panel.add(lookAndFeelPanel);
		panel.add(searchThresholdPanel);
	}

	/**
	 * The touch tab's GridLayout is set here because the constructor sets layouts only on the
	 * three options tabs.
	 */
	private void addTouchOptions(JPanel panel) {
		panel.setLayout(new GridLayout(0, 1));
		panel.add(virtualKeyboard);
		panel.add(touchScroll);
		panel.add(largerGui);
	}

	/**
	 * The tray option needs both a Mac or Windows host and SystemTray support, while
	 * minimize-to-top needs only the platform check.
	 */
	private void addInterfaceOptions(JPanel panel) {
		panel.setLayout(new GridLayout(0, 1));
		panel.add(randomQueue);
		panel.add(albumCovers);
		panel.add(loadCovers);
		panel.add(hideKaraoke);
		panel.add(fixId3Utf8);
		panel.add(readTagsOnDrop);
		panel.add(volumeControl);
		panel.add(replayGain);
		panel.add(relativePaths);
		panel.add(loadStats);
		panel.add(intelliType);
		panel.add(useProxies);
		if (AppPaths.isMac || AppPaths.isWindows) {
			if (SystemTray.isSupported())
				panel.add(minimizeTray);
			panel.add(minimizeTop);
		}
		if (AppPaths.isMac) {
			panel.add(appleRemote);
		}
	}

	/**
	 * Passing true makes the dialog modal, so showing it blocks the caller until close() disposes
	 * it.
	 */
	public OptionsDialog(Frame owner) {
		super(owner, true);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		JTabbedPane tabs = new JTabbedPane();
		tabs.setBorder(BorderFactory.createEtchedBorder());
		JPanel optionsTab1 = new JPanel();
		JPanel optionsTab2 = new JPanel();
		JPanel optionsTab3 = new JPanel();
		JPanel touchTab = new JPanel();
		this.getContentPane().add(tabs, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		tabs.addTab("Options 1", optionsTab1);
		tabs.addTab("Options 2", optionsTab2);
		tabs.addTab("Options 3", optionsTab3);
		tabs.addTab("Touch Screen", touchTab);
		optionsTab1.setLayout(new java.awt.GridLayout(0, 1));
		optionsTab2.setLayout(new java.awt.GridLayout(0, 1));
		optionsTab3.setLayout(new java.awt.GridLayout(0, 1));
		addFileOptions(optionsTab1);
		addPlaybackOptions(optionsTab2);
		addInterfaceOptions(optionsTab3);
		addTouchOptions(touchTab);
		associateButton.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		findMissingButton.addActionListener(this);
		// Loading comes after the panels are built and before pack(), so the controls hold their
		// saved values before the window is sized.
		loadSettings();
		this.setTitle("Options");
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Changed and removed text events are sent on to insertUpdate, whose body is empty, so none of
	 * the three document callbacks changes anything.
	 */
	@Override
	public void changedUpdate(DocumentEvent arg0) {
		insertUpdate(arg0);
	}

	@Override
	public void removeUpdate(DocumentEvent arg0) {
		insertUpdate(arg0);
	}

	@Override
	public void insertUpdate(DocumentEvent arg0) {
	}

	/**
	 * Copies each stored setting into its control. Booleans and numbers go through getBoolean and
	 * getInt, while charset, prefix, color and look-and-feel values are shown as the raw stored
	 * text.
	 */
	private void loadSettings() {

		// Settings holds a look-and-feel class name and the combo lists display names, so the
		// stored value is converted before it is selected.
		String lookAndFeelName = LookAndFeelUtil.getDisplayName(Settings
				.getRawSetting(Settings.lookAndFeel));

		lookAndFeelCombo.setSelectedItem(lookAndFeelName);
		// If no device is found, initialMixerName stays null and the combo keeps its default
		// selection, which also turns off change detection in saveSettings.
		Mixer usedMixer = AudioDevices.findDevice();
		if (usedMixer != null) {
			initialMixerName = usedMixer.getMixerInfo().getName();
			mixerCombo.setSelectedItem(initialMixerName);
		}
		replayGain.setSelected(Settings.getBoolean(Settings.replayGain));
		relativePaths.setSelected(Settings.getBoolean(Settings.relativPath));
		volumeControl.setSelected(Settings.getBoolean(Settings.volumeControl));
		loadCovers
				.setSelected(Settings.getBoolean(Settings.coverFromGoogle));

		randomQueue.setSelected(Settings.getBoolean(Settings.playRandom));
		albumCovers.setSelected(Settings.getBoolean(Settings.showAlbumCover));
		minimizeTop
				.setSelected(Settings.getBoolean(Settings.minimizeToTopBar));
		minimizeTray.setSelected(Settings
				.getBoolean(Settings.minimizeToSysTray));
		loadStats.setSelected(Settings
				.getBoolean(Settings.loadStatisticsStartUp));
		intelliType.setSelected(Settings.getBoolean(Settings.enableIntelliType));
		useProxies.setSelected(Settings.getBoolean(Settings.useSystemProxies));
		hideKaraoke.setSelected(Settings.getBoolean(Settings.hideKaraokeTab));
		readTagsOnDrop.setSelected(Settings
				.getBoolean(Settings.reReadTagsOnDragAndDrop));
		fixId3Utf8.setSelected(Settings
				.getBoolean(Settings.fixErrorInTextEncoding));

		// Appending an empty string turns the int into field text; for example, a stored limit of
		// 0 shows as "0".
		maxQueueField.setText(Settings.getInt(Settings.queueMaxSize) + "");
		missingBeforeStopField
				.setText(Settings.getInt(Settings.maxMissingSongs) + "");
		bufferSizeField.setText(Settings.getRawSetting(Settings.soundBuffer));
		replayGainField.setText(Settings.getInt(Settings.globalReplayGain) + "");
		searchResetField.setText(Settings.getInt(Settings.resetSearchThreshold)
				+ "");
		id3v1Field.setText(Settings
				.getRawSetting(Settings.id3v1DefaultCharset));
		id3v2Field.setText(Settings
				.getRawSetting(Settings.id3v2DefaultCharset));
		minTrackCountField.setText(Settings
				.getInt(Settings.minimumTracksBeforeAlbum) + "");
		karaokeDelayField.setText(Settings
				.getInt(Settings.karaokeTextDelayInMilliseconds) + "");
		minTrackPercentField.setText(Settings
				.getInt(Settings.minimumPercentTracksBeforeAlbum) + "");
		greatestHitsField.setText(Settings
				.getInt(Settings.maxSongsInGreatestHitsAlbum) + "");
		// Overwrites the soundBuffer text set above, so this value is the one displayed.
		bufferSizeField.setText(Settings
				.getInt(Settings.audioBufferSizeInKb) + "");
		ignorePrefixField.setText(Settings
				.getRawSetting(Settings.fileExceptFilterStartsWith));
		playedColorField.setText(Settings
				.getRawSetting(Settings.playedSongsColor));
		virtualKeyboard.setSelected(Settings
				.getBoolean(Settings.virtualKeyboard));
		touchScroll.setSelected(Settings
				.getBoolean(Settings.touchScreenScoll));
		largerGui
				.setSelected(Settings.getBoolean(Settings.touchScreenZoom));

		// Both decodes run before either setText, so if either throws, the exception is logged and
		// both Last.fm fields stay empty.
		try {
			String lastfmUsername = Settings.decodeText(Settings
					.getRawSetting(Settings.lastFmUsername));
			String lastfmPassword = Settings.decodeText(Settings
					.getRawSetting(Settings.lastFmPassword));

			lastFmUserField.setText(lastfmUsername);
			lastFmPasswordField.setText(lastfmPassword);
		} catch (Exception e) {
			Log.log("decrypt ex: " + e);
		}
	}

	/**
	 * Check boxes go through setBoolean. Text fields are stored with setString exactly as typed,
	 * and only the replay gain and color fields below are checked first.
	 */
	private void saveSettings() {
		// AudioDevices.mixerChanged is set only when a starting mixer was known and the selection
		// differs from it.
		String mixerName = (String) mixerCombo.getSelectedItem();
		if (initialMixerName != null
				&& !initialMixerName.equals(mixerName)) {
			// audio mixer changed
			AudioDevices.mixerChanged = true;
		}
		Settings.setString(Settings.audioMixer, mixerName);
		Settings.setBoolean(Settings.replayGain, replayGain.isSelected());
		// Converts the chosen display name back to the class name that loadSettings expects to
		// find in Settings.
		String lookAndFeelClassName = LookAndFeelUtil
				.getClassName((String) lookAndFeelCombo.getSelectedItem());
		Settings.setString(Settings.lookAndFeel, lookAndFeelClassName);

		// The old value must be read before relativPath is overwritten further down; comparing
		// afterwards would always find the two equal, and SongLookup would never be marked dirty.
		boolean prev = Settings.getBoolean(Settings.relativPath);
		if (prev != relativePaths.isSelected()) {
			SongLookup.dirty = true;
		}
		Settings.setBoolean(Settings.loadStatisticsStartUp,
				loadStats.isSelected());
		Settings.setBoolean(Settings.enableIntelliType,
				intelliType.isSelected());
		Settings.setBoolean(Settings.useSystemProxies,
				useProxies.isSelected());
		Settings.setBoolean(Settings.relativPath, relativePaths.isSelected());
		Settings.setBoolean(Settings.minimizeToTopBar, minimizeTop.isSelected());
		Settings.setBoolean(Settings.minimizeToSysTray,
				minimizeTray.isSelected());
		Settings.setBoolean(Settings.volumeControl, volumeControl.isSelected());
		Settings.setBoolean(Settings.coverFromGoogle,
				loadCovers.isSelected());
		Settings.setBoolean(Settings.playRandom, randomQueue.isSelected());
		Settings.setBoolean(Settings.showAlbumCover, albumCovers.isSelected());
		Settings.setBoolean(Settings.hideKaraokeTab, hideKaraoke.isSelected());
		Settings.setBoolean(Settings.reReadTagsOnDragAndDrop,
				readTagsOnDrop.isSelected());
		Settings.setBoolean(Settings.fixErrorInTextEncoding,
				fixId3Utf8.isSelected());
		Settings.setString(Settings.queueMaxSize, maxQueueField.getText());
		Settings.setString(Settings.maxMissingSongs,
				missingBeforeStopField.getText());

		Settings.setString(Settings.soundBuffer, bufferSizeField.getText());
		Settings.setString(Settings.resetSearchThreshold,
				searchResetField.getText());
		Settings.setString(Settings.id3v1DefaultCharset, id3v1Field.getText());
		Settings.setString(Settings.id3v2DefaultCharset, id3v2Field.getText());
		Settings.setString(Settings.minimumTracksBeforeAlbum,
				minTrackCountField.getText());
		Settings.setString(Settings.karaokeTextDelayInMilliseconds,
				karaokeDelayField.getText());
		Settings.setString(Settings.minimumPercentTracksBeforeAlbum,
				minTrackPercentField.getText());
		Settings.setString(Settings.maxSongsInGreatestHitsAlbum,
				greatestHitsField.getText());
		Settings.setString(Settings.audioBufferSizeInKb,
				bufferSizeField.getText());
		Settings.setString(Settings.fileExceptFilterStartsWith,
				ignorePrefixField.getText());
		Settings.setBoolean(Settings.virtualKeyboard,
				virtualKeyboard.isSelected());
		Settings.setBoolean(Settings.touchScreenScoll,
				touchScroll.isSelected());
		Settings.setBoolean(Settings.touchScreenZoom,
				largerGui.isSelected());
		// Parsing comes first, so text such as "2.5" or "" throws before anything changes, and
		// neither the live gain nor the stored value is updated. Text such as "-3" is applied to
		// VolumeControl and then saved.
		try {
			String gainText = replayGainField.getText();
			VolumeControl.setReplayGain(Integer.parseInt(gainText));
			Settings.setString(Settings.globalReplayGain, gainText);
		} catch (Exception e) {
			// do nothing
		}

		// The color is kept only if parsing gives one or the field is blank; when it is blank,
		// highlightColor takes whatever parseColor returned for empty text. Any other text that
		// does not parse leaves both the setting and the live color unchanged.
		Color color = SongRowRenderer.parseColor(playedColorField.getText());
		if (color != null || playedColorField.getText().length() == 0) {
			SongRowRenderer.highlightColor = color;
			Settings.setString(Settings.playedSongsColor,
					playedColorField.getText());
		}

		// Both values are encoded before either is stored, so a failure is logged and neither
		// Last.fm value is written.
		try {
			String lastfmUsername = Settings.encodeText(lastFmUserField
					.getText());
			String lastfmPassword = Settings.encodeText(new String(
					lastFmPasswordField.getPassword()));
			Settings.setString(Settings.lastFmUsername, lastfmUsername);
			Settings.setString(Settings.lastFmPassword, lastfmPassword);
		} catch (Exception e) {
			Log.log("ex: " + e);
		}

	}

	/**
	 * Each branch tests a different button as the source, so at most one runs per event. Save
	 * writes settings before close() disposes the dialog, while Cancel disposes it without
	 * writing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			close();
		}
		if (e.getSource() == saveButton) {
			saveSettings();
			close();
		}
		if (e.getSource() == associateButton) {
			if (FileAssociations.setFileAssociations()) {
				JOptionPane.showMessageDialog(this,"Succes","Associate",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this, "Error", "Associate",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		if (e.getSource() == findMissingButton) {
			int recovered = 0;
			int notRecovered = 0;
			// Tries to re-link stored play counts: each loaded statistic with a nonblank artist
			// and title is looked up by artist, title and album.
			PlayStatistics statistics = new PlayStatistics();
			statistics.load();
			// Walking from the end keeps remove(i) from shifting entries that have not been
			// visited yet.
			for (int i = PlayStatistics.loadedStats.size() - 1; i > -1; i--) {
				Song song = (Song) PlayStatistics.loadedStats.get(i);
				// Entries with an empty artist or title are skipped and counted in neither total.
				if (!song.artist.isEmpty()
						&& song.title.length() > 0) {
					Song s = SongLookup.findSong(song.artist.toString(),
							song.title, song.albumName);
					if (s != null) {
						// A found song gets the old entry's play count, and the old entry is
						// dropped from loadedStats.
						statistics.addPlays(s, song.playCount, false);
						PlayStatistics.loadedStats.remove(i);
						recovered++;
					} else {
						notRecovered++;
					}
				}
			}
			// For example, five entries where three are found, one is not and one has no title
			// report 3 recovered and 1 not recovered, and two entries are left in loadedStats.
			JOptionPane.showMessageDialog(this, recovered
					+ " items recovered. " + notRecovered
					+ " items were not recovered", "Info",
					JOptionPane.INFORMATION_MESSAGE);
			// The message box is modal, so sorting runs only after the user dismisses it.
			statistics.sortByPlays();
		}
	}
}
