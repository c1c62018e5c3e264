package dk.cyvatec.javatunes.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dk.cyvatec.javatunes.CoverLoader;
import dk.cyvatec.javatunes.RotatingStrings;
import dk.cyvatec.javatunes.playlist.Song;

/**
 * The cover of the shown song above its lyrics. A click on the cover shows the next one.
 */
public class DetailPanel extends JPanel {
	CoverView coverView = new CoverView();
	JTextArea lyricsArea = new JTextArea();
	private CoverLoader coverLoader = new CoverLoader(coverView);
	private Song song;

	/**
	 * The owner and the flag are the caller's; the panel itself needs neither.
	 */
	public DetailPanel(ProgressListener owner, boolean flag) {
		setLayout(new BorderLayout());
		coverView.setPreferredSize(new Dimension(200, 200));
		coverView.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (song != null) {
					RotatingStrings display = song.getDisplay();
					display.next();
					coverLoader.coverQueue.add(display);
				}
			}
		});
		add(coverView, BorderLayout.NORTH);
		lyricsArea.setEditable(false);
		lyricsArea.setLineWrap(true);
		lyricsArea.setWrapStyleWord(true);
		JScrollPane lyricsScroll = new JScrollPane(lyricsArea);
		lyricsScroll.setPreferredSize(new Dimension(200, 150));
		add(lyricsScroll, BorderLayout.CENTER);
		// The main window lays its right side out at minimum sizes when it is small.
		setMinimumSize(new Dimension(200, 250));
		coverLoader.setDaemon(true);
		coverLoader.start();
	}

	/**
	 * Looks up the song's cover; null keeps what is shown.
	 */
	public void showSong(Song s) {
		if (s == null)
			return;
		song = s;
		coverLoader.coverQueue.add(s.getDisplay());
	}

	/**
	 * Looks the cover up again, after the caller reset the song's display.
	 */
	public void refresh(Song s) {
		showSong(s);
	}

	public void showLyrics(String text) {
		lyricsArea.setText(text);
		lyricsArea.setCaretPosition(0);
	}
}
