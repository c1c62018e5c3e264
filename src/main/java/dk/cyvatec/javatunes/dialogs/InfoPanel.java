package dk.cyvatec.javatunes.dialogs;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import dk.cyvatec.javatunes.playlist.Song;

/**
 * Lines of text about one song: artist, title, album, year and genre, optionally the file location
 * and "position / length".
 */
public class InfoPanel extends JPanel {
	private boolean showLocation;
	private boolean showPosition;
	private JLabel[] labels;

	public InfoPanel(boolean showLocation, boolean showPosition) {
		this.showLocation = showLocation;
		this.showPosition = showPosition;
		labels = new JLabel[5 + (showLocation ? 1 : 0) + (showPosition ? 1 : 0)];
		setLayout(new GridLayout(0, 1));
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new JLabel(" ");
			add(labels[i]);
		}
	}

	/**
	 * Empty lines for null.
	 */
	public void showSong(Song song) {
		ArrayList<String> lines = new ArrayList<String>();
		if (song != null) {
			lines.add("Artist: " + song.artist);
			// A radio stream's current title, when it sends one
			lines.add("Title: " + (song.metaText.length() > 0 ? song.metaText : song.title));
			lines.add("Album: " + song.albumName);
			lines.add("Year: " + song.getYearText());
			lines.add("Genre: " + song.genre);
			if (showLocation)
				lines.add(song.location);
			if (showPosition)
				lines.add(formatTime(song.position) + " / " + formatTime(song.trackLength));
		}
		for (int i = 0; i < labels.length; i++) {
			labels[i].setText(i < lines.size() ? lines.get(i) : " ");
		}
	}

	private static String formatTime(int seconds) {
		int s = seconds % 60;
		return seconds / 60 + ":" + (s < 10 ? "0" : "") + s;
	}
}
