package dk.cyvatec.javatunes.dialogs;

import javax.swing.JWindow;

import dk.cyvatec.javatunes.playlist.Song;

/**
 * Undecorated window under the mini player with the playing song.
 */
public class MiniPlayerPopup extends JWindow {
	InfoPanel infoPanel = new InfoPanel(false, true);

	public MiniPlayerPopup() {
		getContentPane().add(infoPanel);
		setAlwaysOnTop(true);
	}

	public void setSong(Song song) {
		infoPanel.showSong(song);
		pack();
	}

	/**
	 * x, y is the mini player's location; the popup goes just below its 18 px bar.
	 */
	public void showAt(int x, int y) {
		setLocation(x, y + 20);
		setVisible(true);
	}
}
