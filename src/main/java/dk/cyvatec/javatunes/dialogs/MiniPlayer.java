/*
 * Small undecorated bar, 400 by 18 pixels, at the top of the screen that controls playback of the
 * main window. The bar can be dragged sideways only, and its x position is static, so a new bar
 * opens where the last one was left. Hovering over it shows a shared popup with the current track.
 * A double click, the restore button or closing the window brings back the main window and
 * disposes the bar.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.FileDropListener;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Log;

/**
 * Small undecorated player bar with previous, play/pause and next buttons,
 * the current title and a button that restores the main window.
 */
public class MiniPlayer extends JDialog implements ActionListener,
		MouseListener, MouseMotionListener {

	static Icon playIcon = new ImageIcon(ClassLoader.getSystemResource("play.gif"));
	static Icon pauseIcon = new ImageIcon(ClassLoader.getSystemResource("pause.gif"));
	static Icon prevIcon = new ImageIcon(ClassLoader.getSystemResource("prev.gif"));
	static Icon nextIcon = new ImageIcon(ClassLoader.getSystemResource("next.gif"));
	
	JButton prevButton = new JButton(prevIcon);
	JButton playPauseButton = new JButton(playIcon);
	JButton nextButton = new JButton(nextIcon);
	JButton restoreButton = new JButton(new ImageIcon(
			ClassLoader.getSystemResource("restore.gif")));
	JLabel titleLabel = new JLabel();
	MiniPlayerExtraButtons extraButtons = new MiniPlayerExtraButtons();

	ProgressListener mainWindow;
	/**
	 * One popup shared by all instances, so hiding it from any bar hides the same window.
	 */
	private static MiniPlayerPopup popupWindow = new MiniPlayerPopup();
	int playerWidth = 400;
	int playerHeight = 18;
	int yOffset = 0;
	/**
	 * Static, so the position outlives each bar. It stays 0 until the first bar centers itself.
	 */
	static int screenX;
	private int dragOffset = 0;

	public MiniPlayer(ProgressListener mainWindow, boolean playing) {
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE,
				new FileDropListener(mainWindow, true, true, titleLabel));
		this.mainWindow = mainWindow;
		setSize(playerWidth, playerHeight);
		getContentPane().setLayout(null);
		prevButton.setBounds(0, 0, 19, playerHeight);
		playPauseButton.setBounds(19, 0, 19, playerHeight);
		nextButton.setBounds(38, 0, 19, playerHeight);
		// The label starts at x=62 and is 400-57-10-19-19 = 295 pixels wide, so it ends at 357,
		// before the extra buttons at 362 and the restore button at 381.
		titleLabel.setBounds(62, 0, playerWidth - 57 - 10 - 19 - 19,
				playerHeight);
		extraButtons.setBounds(playerWidth - 38, 0, 19, playerHeight);
		restoreButton.setBounds(playerWidth - 19, 0, 19, playerHeight);
		if (playing) {
			playPauseButton.setIcon(pauseIcon);
		}

		getContentPane().add(prevButton);
		getContentPane().add(playPauseButton);
		getContentPane().add(nextButton);
		// The extra buttons are shown only when volume control is enabled, but they are
		// initialized and refreshed either way.
		if (Settings.getBoolean(Settings.volumeControl)) {
			getContentPane().add(extraButtons);
		}
		extraButtons.initialize();
		extraButtons.refresh();
		getContentPane().add(restoreButton);
		getContentPane().add(titleLabel);

		prevButton.addActionListener(this);
		playPauseButton.addActionListener(this);
		nextButton.addActionListener(this);
		restoreButton.addActionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Centers the bar on first use. Example: a 1920-pixel-wide screen gives (1920-400)/2 =
		// 760.
		if (screenX == 0) {
			screenX = (Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2;
		}
		// On macOS the bar is moved 23 pixels down.
		if (AppPaths.isMac) {
			yOffset = 23;
		}
		setLocation(screenX, yOffset);
		setUndecorated(true);
		updateTitle();
		addWindowListener(new MiniPlayerCloseListener(this));
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Records how far the pointer is from the bar's left edge. Example: bar at 500, press at
		// 520, offset -20.
		dragOffset = screenX - e.getXOnScreen();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		popupWindow.setVisible(false);
		// Keeps that offset while dragging. Example: pointer at 600 with offset -20 puts the bar
		// at 580. The y position stays fixed.
		screenX = dragOffset + e.getXOnScreen();
		setLocation(screenX, yOffset);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	public void updateTitle() {
		Song track = mainWindow.currentTrack;
		// With no current track the label keeps its previous text. Otherwise the stream meta text
		// wins over the display name when it is not empty.
		if (track != null) {
			if (track.metaText.length() > 0) {
				titleLabel.setText(track.metaText);
			} else {
				titleLabel.setText(track.getDisplayName());
			}

		}
		repaint();
	}

	public void keepOnTop() {
		setAlwaysOnTop(true);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1) {
			restoreMainWindow();
		}
	}

	/**
	 * Hides the popup and refreshes the main window's volume control before showing it. The main
	 * window is un-minimized first if needed, and the bar is then disposed, so each bar is used
	 * once.
	 */
	final void restoreMainWindow() {
		popupWindow.setVisible(false);
		mainWindow.volumeControl.refresh();
		if ((mainWindow.getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED)
			mainWindow.setExtendedState(JFrame.NORMAL);
		mainWindow.setVisible(true);
		dispose();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		int x = (int) getLocation().getX();
		int y = (int) getLocation().getY();
		popupWindow.setSong(mainWindow.currentTrack);
		popupWindow.showAt(x, y);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		try {
			// On Linux the popup is hidden only after a 300 ms pause. If the sleep is interrupted,
			// the handler returns and the popup stays visible.
			if (AppPaths.isLinux) {
				Log.log("Linux sleep");
				Thread.sleep(300);
			}
			popupWindow.setVisible(false);
		} catch (Exception ex) {
			return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == prevButton) {
			// Previous and next always show the pause icon, since they start playback.
			playPauseButton.setIcon(pauseIcon);
			mainWindow.playPrevious();
			return;
		}
		if (e.getSource() == restoreButton) {
			restoreMainWindow();
			return;
		}
		if (e.getSource() == playPauseButton) {
			// togglePlay's result decides the icon: true means playing, so the pause icon is
			// shown.
			if (mainWindow.togglePlay()) {
				playPauseButton.setIcon(pauseIcon);
			} else {
				playPauseButton.setIcon(playIcon);
			}
			return;
		}
		if (e.getSource() == nextButton) {
			playPauseButton.setIcon(pauseIcon);
			mainWindow.playNext();
			return;
		}
	}
}
