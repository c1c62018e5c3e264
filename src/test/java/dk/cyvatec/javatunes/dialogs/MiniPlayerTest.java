/*
 * Covers the compact player windows and the touch options. The mini player must play, skip, change
 * volume, show a popup on hover, move by dragging and restore on a double click. With minimize to
 * top bar on, iconifying the main window opens the mini player. The virtual keyboard must type
 * into the search field. A released drag must fling a list that a scroll bar press then stops.
 * Larger GUI must enlarge scroll bars, rows and fonts. Synthetic mouse events are sent through
 * mouse, and every setting changed is put back in a finally block.
 */
package dk.cyvatec.javatunes.dialogs;

import static dk.cyvatec.javatunes.TestSupport.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.stream.IntStream;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.LookAndFeelUtil;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.ui.list.AutoScrollInstaller;

/** Minimize (mini player, minimize to top) and the touch options. */
public class MiniPlayerTest
{
	/**
	 * Returns the first showing window of the given type, or null when there is none.
	 */
	static Window showing(Class<?> type)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	static void mouse(Component c, int id, int screenX, int y, int clicks) throws Exception
	{
		// Modifier 1024 is BUTTON1_DOWN_MASK, and the last argument names button 1. Component x is
		// always 100, y serves as both component and screen y, and screenX sets only the screen x.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 1024, 100, y, screenX, y, clicks, false, 1)));
	}

	@Test
	public void miniPlayerPlaysAndRestores() throws Exception
	{
		ProgressListener p = startPlayer();
		boolean random = Settings.getBoolean(Settings.playRandom);
		int volume = p.player.getVolume();
		// Random play is off so the queue holds only a and b.
		Settings.setBoolean(Settings.playRandom, false);
		Song a = p.findTrack(wv("mini-a", 6).getPath()), b = p.findTrack(wv("mini-b", 6).getPath());
		try
		{
			onEdt(() -> {
				StartTest.clear(p);
				p.queueItem(a, false, false);
				p.queueItem(b, false, false);
				p.showMiniPlayer();
			});
			MiniPlayer m = (MiniPlayer) showing(MiniPlayer.class);
			assertFalse(p.isShowing());
			onEdt(() -> m.playPauseButton.doClick());
			waitFor("a plays", () -> p.player.playing && p.currentTrack == a && a.getDisplayName().equals(m.titleLabel.getText()), 10000);
			onEdt(() -> m.nextButton.doClick());
			waitFor("b plays", () -> p.currentTrack == b, 5000);
			onEdt(() -> m.prevButton.doClick());
			waitFor("a again", () -> p.currentTrack == a, 5000);

			onEdt(() -> m.extraButtons.doClick());
			// The slider opens at the player's current volume, and moving it to 33 changes the
			// player at once.
			assertEquals(volume, m.extraButtons.volumeSlider.getValue());
			onEdt(() -> m.extraButtons.volumeSlider.setValue(33));
			assertEquals(33, p.player.getVolume());

			mouse(m, MOUSE_ENTERED, 0, 5, 0);
			assertNotNull(showing(MiniPlayerPopup.class));
			mouse(m, MOUSE_EXITED, 0, 5, 0);
			assertNull(showing(MiniPlayerPopup.class));

			// Pressing at screen x+100 and dragging to x+40 must move the window left by the 60
			// pixel difference, e.g. from 500 to 440, while y stays 0.
			int x = m.getX();
			mouse(m, MOUSE_PRESSED, x + 100, 5, 1);
			mouse(m, MOUSE_DRAGGED, x + 40, 5, 1);
			assertEquals(x - 60 + ",0", m.getX() + "," + m.getY());
			mouse(m, MOUSE_CLICKED, x + 40, 5, 2);
			waitFor("double click restores", () -> p.isShowing() && !m.isDisplayable(), 5000);
			// The restored main window keeps the volume that was set in the mini player.
			assertEquals(33, p.volumeControl.getValue());

			// With minimize to top bar on, iconifying the main window is what opens the mini
			// player.
			Settings.setBoolean(Settings.minimizeToTopBar, true);
			onEdt(() -> p.dispatchEvent(new WindowEvent(p, WindowEvent.WINDOW_ICONIFIED)));
			MiniPlayer top = (MiniPlayer) showing(MiniPlayer.class);
			onEdt(() -> top.restoreButton.doClick());
			assertTrue(p.isShowing() && !top.isDisplayable());
		} finally
		{
			Settings.setBoolean(Settings.minimizeToTopBar, false);
			Settings.setBoolean(Settings.playRandom, random);
			// Empties the queue, restores the volume, disposes every mini player window and shows
			// the main window again, all on the EDT.
			onEdt(() -> {
				StartTest.clear(p);
				p.volumeControl.setVolume(volume, true);
				for (Window w : Window.getWindows())
					if (w instanceof MiniPlayer || w instanceof MiniPlayerPopup)
						w.dispose();
				p.setVisible(true);
			});
		}
	}

	@Test
	public void virtualKeyboard() throws Exception
	{
		ProgressListener p = startPlayer();
		Settings.setBoolean(Settings.virtualKeyboard, true);
		// keyboardWinX is 30, so the keyboard is expected at (30, 0).
		Settings.setString(Settings.keyboardWinX, "30");
		try
		{
			onEdt(() -> p.searchField.requestFocus());
			waitFor("keyboard", () -> p.overlay != null && p.overlay.isShowing(), 5000);
			FocusOverlay keys = p.overlay;
			assertEquals(new Point(30, 0), keys.getLocation());
			// T types t, 5 is typed and then removed by <-, and Space adds a blank, so the field
			// ends up as "t ".
			for (String k : new String[] { "T", "5", "<-", "Space" })
				click(keys, k);
			assertEquals("t ", p.searchField.getText());
			onEdt(() -> p.songsList.requestFocus());
			waitFor("keyboard closed", () -> !keys.isDisplayable(), 5000);
		} finally
		{
			Settings.setBoolean(Settings.virtualKeyboard, false);
			Settings.setString(Settings.keyboardWinX, null);
			onEdt(() -> p.searchField.setText(""));
		}
	}

	@Test
	public void touchScrollFlings() throws Exception
	{
		JList<Integer> list = new JList<>(IntStream.range(0, 1000).boxed().toArray(Integer[]::new));
		JScrollPane scroll = new JScrollPane(list);
		JViewport v = scroll.getViewport();
		JFrame f = new JFrame("fling");
		try
		{
			onEdt(() -> {
				f.add(scroll);
				f.setSize(200, 300);
				f.setVisible(true);
				AutoScrollInstaller.install(list, scroll);
			});
			// Each y adds the current view offset, because list coordinates shift as the view
			// scrolls. Pressing at 250 and dragging up in steps of 50 down to 50 moves the view by
			// exactly 200.
			mouse(list, MOUSE_PRESSED, 0, 250 + v.getViewPosition().y, 1);
			for (int y = 200; y >= 50; y -= 50)
				mouse(list, MOUSE_DRAGGED, 0, y + v.getViewPosition().y, 1);
			assertEquals(200, v.getViewPosition().y);
			// Releasing after the drag must keep the view moving on its own, past 600.
			mouse(list, MOUSE_RELEASED, 0, 50 + v.getViewPosition().y, 1);
			waitFor("fling", () -> v.getViewPosition().y > 600, 3000);
			// A press and release on the scroll bar stops the fling: the position read at 100 ms
			// must not change over the next 300 ms.
			for (int id : new int[] { MOUSE_PRESSED, MOUSE_RELEASED })
				mouse(scroll.getVerticalScrollBar(), id, 0, 0, 1);
			Thread.sleep(100);
			int y = v.getViewPosition().y;
			Thread.sleep(300);
			assertEquals(y, v.getViewPosition().y);
		} finally
		{
			onEdt(f::dispose);
		}
	}

	@Test
	public void largerGui() throws Exception
	{
		// With touch zoom on, scroll bars are 40 wide, rows 26 high and button fonts 16. The row
		// height is restored by hand as well as by reapplying the look and feel.
		int rows = TrackCellRenderer.rowHeight;
		Settings.setBoolean(Settings.touchScreenZoom, true);
		try
		{
			JScrollPane scroll = new JScrollPane();
			LayoutUtil.setScrollBarSizes(scroll);
			assertEquals(40, scroll.getVerticalScrollBar().getPreferredSize().width);
			onEdt(LookAndFeelUtil::applyLookAndFeel);
			assertEquals(26, TrackCellRenderer.rowHeight);
			assertEquals(16, UIManager.getFont("Button.font").getSize());
		} finally
		{
			Settings.setBoolean(Settings.touchScreenZoom, false);
			onEdt(LookAndFeelUtil::applyLookAndFeel);
			TrackCellRenderer.rowHeight = rows;
		}
	}
}
