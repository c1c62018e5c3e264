/*
 * Tests the main window's queue and play controls by clicking buttons and dispatching mouse and
 * key events on the Swing thread, then polling AudioPlayer until the expected song plays. One
 * player and four minute-long .wv songs are set up once; playback is stopped and the queue emptied
 * before and after every test. Other tests change settings such as excepted genres and the queue
 * limit and reset them in finally.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;

import javax.swing.*;
import javax.swing.event.*;

import org.junit.*;

import dk.cyvatec.javatunes.audio.AudioPlayer;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.dialogs.StartTest;
import dk.cyvatec.javatunes.playlist.*;
import dk.cyvatec.javatunes.ui.list.PopupList;

/** The queue and the play buttons of the main window. */
public class PlayTest
{
	/**
	 * This value is used both as the event modifiers and to pick button 1 instead of button 3 in
	 * mouse().
	 */
	static final int B1 = InputEvent.BUTTON1_MASK;
	static ProgressListener pl;
	static final AudioPlayer ap = AudioPlayer.getInstance();
	/**
	 * The array is filled once in start() and shared by all tests.
	 */
	static Song[] s = new Song[4];

	/** Songs a minute long: WavPack headers the stand-in plays as silence. */
	@BeforeClass
	public static void start() throws Exception
	{
		pl = startPlayer();
		for (int i = 0; i < s.length; i++)
		{
			s[i] = new Song();
			s[i].location = TestSupport.wv("long" + i, 60).getPath();
		}
	}

	@Before
	@After
	public void stop() throws Exception
	{
		onEdt(() -> pl.stopPlayback());
		queue();
	}

	static void queue(Object... items) throws Exception
	{
		// The items go into a mutable ArrayList copy, so the model can change its list.
		onEdt(() -> pl.queueModel.setItems(new ArrayList<>(List.of(items))));
	}

	static List<Object> queued() throws Exception
	{
		List<Object> r = new ArrayList<>();
		onEdt(() -> {
			for (int i = 0; i < pl.queueModel.getSize(); i++)
				r.add(pl.queueModel.getElementAt(i));
		});
		return r;
	}

	static void playing(Song song) throws Exception
	{
		// The check is by identity on the Song instance, so a different object for the same file
		// does not count.
		waitFor("playing " + song, () -> ap.playing && ap.getCurrentSong() == song, 8000);
	}

	static void mouse(Component c, int id, int y, int mods, int clicks) throws Exception
	{
		// x stays at 5 and y picks the row; any modifier other than B1 is sent as button 3, the
		// right button.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, 5, y, clicks, false,
				mods == B1 ? 1 : 3)));
	}

	/** A key press through the event queue, on the focused song list. */
	static void key(int code) throws Exception
	{
		onEdt(() -> pl.songsList.requestFocus());
		// The key goes to whichever component owns focus, so the wait makes sure that is the song
		// list.
		waitFor("focus", () -> pl.songsList.isFocusOwner(), 5000);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(
				pl.getFocusOwner(), KEY_PRESSED, System.currentTimeMillis(), 0, code, CHAR_UNDEFINED));
		// This empty task is queued behind the posted key event, so returning means the key was
		// handled.
		onEdt(() -> { });
	}

	static void listKey(JList list, int code, char c) throws Exception
	{
		onEdt(() -> {
			for (KeyListener k : list.getKeyListeners())
				k.keyPressed(new KeyEvent(list, KEY_PRESSED, 0, 0, code, c));
		});
	}

	@Test
	public void addDoubleClickEnterPlayPauseEscape() throws Exception
	{
		JList songs = pl.songsList;
		onEdt(() -> songs.setSelectedIndex(0));
		Object first = songs.getSelectedValue();
		click(pl, "Add");
		mouse(songs, MOUSE_RELEASED, 5, B1, 2);
		listKey(songs, VK_ENTER, '\n');
		// The Add button, a double-click release and Enter each add the selected song, giving
		// three copies.
		assertEquals(List.of(first, first, first), queued());
		queue(s[0], s[1]);
		click(pl, ">");
		playing(s[0]);
		// Play takes the first queued song off the queue.
		assertEquals(List.of(s[1]), queued());
		click(pl, "| |");
		assertTrue(ap.paused);
		click(pl, ">");
		assertFalse(ap.paused);
		key(VK_ESCAPE);
		waitFor("stopped", () -> !ap.playing, 5000);
	}

	@Test
	public void nextOnClickNotHoldPreviousSpace() throws Exception
	{
		queue(s[0], s[1], s[2], s[3]);
		click(pl, ">");
		playing(s[0]);
		JButton next = find(pl, JButton.class, b -> ">>".equals(b.getText()));
		// A quick click and a 1.5 s hold must each advance exactly one song; the later check shows
		// the hold did not keep skipping.
		for (int hold : new int[] { 0, 1500 })
		{
			mouse(next, MOUSE_PRESSED, 5, B1, 1);
			Thread.sleep(hold);
			mouse(next, MOUSE_RELEASED, 5, B1, 1);
			playing(s[1]);
		}
		Thread.sleep(500);
		assertSame(s[1], ap.getCurrentSong());
		click(pl, "<<");
		playing(s[0]);
		// Previous goes back to s[0] and puts s[1] back at the front of the queue.
		assertEquals(List.of(s[1], s[2], s[3]), queued());
		key(VK_SPACE);
		playing(s[1]);
	}

	/** Records the queue model's events by the listener method that gets them, as a list view does. */
	static class Recorder implements ListDataListener
	{
		final List<String> events = new ArrayList<>();

		public void intervalAdded(ListDataEvent e) { events.add("added " + e.getIndex0() + "-" + e.getIndex1()); }

		public void intervalRemoved(ListDataEvent e) { events.add("removed " + e.getIndex0() + "-" + e.getIndex1()); }

		public void contentsChanged(ListDataEvent e) { events.add("changed " + e.getIndex0() + "-" + e.getIndex1()); }
	}

	@Test
	public void removeDeleteDragShuffle() throws Exception
	{
		PopupList q = find(pl, PopupList.class, x -> true);
		Recorder r = new Recorder();
		List<String> events = r.events;
		pl.queueModel.addListDataListener(r);
		queue(s[0], s[1], s[2], s[3]);
		onEdt(() -> q.clearSelection());
		// From the final queue, this first Remove with nothing selected only selects row 0; the
		// next drops s[0], and Delete at index 1 drops s[2], leaving s[1] and s[3].
		click(pl, "Remove");
		assertEquals(0, q.getSelectedIndex());
		click(pl, "Remove");
		onEdt(() -> q.setSelectedIndex(1));
		listKey(q, VK_DELETE, (char) VK_DELETE);
		assertEquals(List.of(s[1], s[3]), queued());
		events.clear();
		queue(s[0], s[1], s[2], s[3]);
		assertEquals("the old rows go", "removed 0-2", events.get(0));
		// The points are 5 px into rows 3 and 0; the drag moves s[3] to the front and is reported
		// as one change over rows 0-3.
		int y3 = q.getCellBounds(3, 3).y + 5, y0 = q.getCellBounds(0, 0).y + 5;
		mouse(q, MOUSE_PRESSED, y3, B1, 1);
		mouse(q, MOUSE_RELEASED, y0, B1, 1);
		List<Object> order = List.of(s[3], s[0], s[1], s[2]);
		assertEquals(order, queued());
		assertEquals("changed 0-3", events.get(events.size() - 1));
		// A right-button release opens the queue's popup menu, which is searched for across all
		// windows.
		mouse(q, MOUSE_RELEASED, y0, InputEvent.BUTTON3_MASK, 1);
		JMenuItem shuffle = null;
		for (Window w : Window.getWindows())
			shuffle = shuffle != null ? shuffle : find(w, JMenuItem.class, m -> "Shuffle queue".equals(m.getText()));
		// A shuffle can return the same order, so it is tried up to 20 times.
		for (int i = 0; i < 20 && order.equals(queued()); i++)
			click(shuffle.getParent(), "Shuffle queue");
		// This closes the popup menu so it does not stay open for later tests.
		onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		assertNotEquals(order, queued());
		assertEquals("changed 0-3", events.get(events.size() - 1));
		// Inserting one item reports a single added row at its index.
		onEdt(() -> pl.queueModel.insertItem(2, s[0]));
		assertEquals("added 2-2", events.get(events.size() - 1));
		// The model outlives the test, so the recorder is detached.
		pl.queueModel.removeListDataListener(r);
	}

	@Test
	public void randomSkipsExceptedGenresAlbumInOrderQueueLimit() throws Exception
	{
		Song one = SongLookup.getSong(media("one.mp3").getPath());
		Song three = SongLookup.getSong(media("three.flac").getPath());
		// Excepting "No Genre" also rules out songs with no genre, as the check below requires
		// genre.size() > 0.
		Settings.setString(Settings.exceptGenres, "\"Rock\",\"No Genre\"");
		SimilarSongsThread.resetGenreFilter();
		try
		{
			for (int i = 0; i < 3; i++)
			{
				// With an empty queue, play picks a random song.
				click(pl, ">");
				waitFor("random song", () -> ap.playing, 5000);
				Song r = ap.getCurrentSong();
				assertTrue(r.location, r.genre.size() > 0 && !r.genre.contains("Rock"));
				onEdt(() -> pl.stopPlayback());
			}
		} finally
		{
			Settings.setString(Settings.exceptGenres, "");
			SimilarSongsThread.resetGenreFilter();
		}
		AlbumBuilder album = new AlbumBuilder(one);
		album.addSong(one);
		album.addSong(three);
		// The album is one queue item that stays queued while its first song plays and leaves when
		// the second one starts.
		queue(album);
		click(pl, ">");
		playing(one);
		assertEquals(List.of(album), queued());
		playing(three);
		assertEquals(0, queued().size());
		onEdt(() -> pl.stopPlayback());
		// With a limit of 2, adding three selected songs shows a message and only two are queued.
		Settings.setString(Settings.queueMaxSize, "2");
		try
		{
			onEdt(() -> pl.songsList.setSelectionInterval(0, 2));
			// The button is clicked later because the message dialog is modal and would block the
			// call.
			SwingUtilities.invokeLater(() -> find(pl, JButton.class, b -> "Add".equals(b.getText())).doClick());
			Window[] d = new Window[1];
			waitFor("limit message", () -> (d[0] = Arrays.stream(pl.getOwnedWindows())
					.filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null)) != null, 5000);
			click(d[0], "OK");
			assertEquals(2, queued().size());
		} finally
		{
			Settings.setString(Settings.queueMaxSize, "0");
		}
	}
}
