/*
 * Runs the web features of the shared player against a local HTTP server, WebStub, that serves
 * answers from files under dir and records posted bodies in ".posted" files beside them. The HTTP
 * proxy properties send every request through that server. Before each test clean() empties the
 * answers and the cache and sets random play and the login. reset() afterwards clears the similar
 * list, queue, playback and search, and restores the saved settings. Each test writes the answers
 * it needs with answer(), triggers a feature by menu, popup or search, and waits on the screen,
 * the queue or the log. The last test points the proxy at a closed port to see each feature fail.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static dk.cyvatec.javatunes.Settings.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.*;

import com.sun.net.httpserver.HttpServer;

import dk.cyvatec.javatunes.dialogs.*;
import dk.cyvatec.javatunes.playlist.*;
import dk.cyvatec.util.Log;
import webstub.WebStub;

/** Play similar, song popup, lyrics, covers, online filters and scrobble through the web stand-in, and without it. */
public class WebTest {
	/**
	 * W prefixes the answer file name of a method request, K ends it, and P holds what was posted
	 * to the service.
	 */
	static final String W = "ws.audioscrobbler.com/2.0/_method=", K = "&api_key=YOUR_API_KEY", P = "ws.audioscrobbler.com/2.0/index.posted";
	static File dir;
	static HttpServer stub;
	static ProgressListener pl;
	static JTextField field;
	boolean random;
	String[] login;

	@BeforeClass
	public static void up() throws Exception {
		pl = startPlayer();
		field = find(pl.getContentPane(), JTextField.class, f -> true);
		dir = new File(library().getParentFile(), "web");
		stub = WebStub.start(0, dir);
		new dk.cyvatec.javatunes.lastfm.LastFmClient(); // cache folders
		// With the proxy set to the local server, requests to any host reach it instead of the
		// network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + stub.getAddress().getPort());
	}

	@AfterClass
	public static void down() {
		stub.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Before
	public void clean() throws Exception {
		deleteTree(dir);
		// Emptying every cache folder makes each test fetch from the server before it can use the
		// cache.
		for (File d : new File(AppPaths.lastFmCacheDir).listFiles())
			for (File f : d.listFiles())
				f.delete();
		random = getBoolean(playRandom);
		setBoolean(playRandom, false);
		// The raw settings are saved so reset() can restore them unchanged.
		login = new String[] { getRawSetting(lastFmUsername), getRawSetting(lastFmPassword) };
		setString(lastFmUsername, encodeText("tester"));
		setString(lastFmPassword, encodeText("secret"));
		onEdt(() -> pl.queueModel.setItems(new ArrayList()));
		// Passing null clears the list selection and the search text.
		select(null);
	}

	@After
	public void reset() throws Exception {
		onEdt(() -> {
			item("Clear Similar").doClick();
			pl.queueModel.setItems(new ArrayList());
			pl.stopPlayback();
			field.setText("");
		});
		setBoolean(playRandom, random);
		setString(lastFmUsername, login[0]);
		setString(lastFmPassword, login[1]);
	}

	static void answer(String name, Object body) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// Byte arrays are written as they are; any other body is wrapped in an lfm envelope with
		// status ok.
		Files.write(f.toPath(), body instanceof byte[] ? (byte[]) body : ("<lfm status=\"ok\">" + body + "</lfm>").getBytes());
	}

	static String read(String name) {
		// A missing file reads as "", so contains() checks fail instead of throwing.
		try { return Files.readString(new File(dir, name).toPath()); } catch (IOException e) { return ""; }
	}

	static void press(AbstractButton b) throws Exception { onEdt(() -> b.doClick()); }

	static Song song(String file) throws Exception { return SongLookup.getSong(media(file).getPath()); }

	static JMenuItem item(String text) {
		// Prefix match, because items such as "Play Similar" add the artist and a count to their
		// label.
		return find(pl.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class, i -> i.getText().startsWith(text));
	}

	static List<Object> shown(ListModel m) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < m.getSize(); i++)
			l.add(m.getElementAt(i));
		return l;
	}

	static List<Object> songs() { return shown(pl.songsList.getModel()); }

	static void waitLog(String text, int mark) throws Exception {
		// The search starts at mark, so messages logged before the step do not count.
		waitFor(text, () -> Log.logBuffer.indexOf("Menu text " + text, mark) >= 0, 10000);
	}

	static void select(Song s) throws Exception {
		onEdt(() -> {
			pl.selectSongsTab();
			field.setText("");
			pl.songsList.clearSelection();
			pl.songsList.setSelectedValue(s, true);
		});
	}

	static void popup(Song s, String text) throws Exception {
		onEdt(() -> {
			JList l = pl.songsList;
			l.setSelectedValue(s, true);
			Point r = l.indexToLocation(l.getSelectedIndex());
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 2, 1, true, MouseEvent.BUTTON3));
			MenuSelectionManager g = MenuSelectionManager.defaultManager();
			// The popup opened by the event is the first element of the selected menu path; the
			// path is cleared to close it before the item is clicked.
			JPopupMenu m = (JPopupMenu) g.getSelectedPath()[0];
			g.clearSelectedPath();
			find(m, JMenuItem.class, i -> text.equals(i.getText())).doClick();
		});
	}

	@Test
	public void playSimilarExpandClear() throws Exception {
		answer(W + "artist.getsimilar&artist=Alpha" + K, "<similarartists><artist><name>Beta</name></artist><artist><name>Gamma</name></artist></similarartists>");
		// These five songs are exactly what the label's count of 5 covers.
		Set<Song> similar = Set.of(song("five.m4a"), song("four.opus"), song("six.m4a"), song("two.ogg"), song("three.flac"));
		pl.currentTrack = song("one.mp3");
		JMenuItem play = item("Play Similar");
		press(play);
		waitFor("similar", () -> play.getText().equals("Play Similar : Alpha (5)"), 10000);
		Set<Object> got = new HashSet<>();
		onEdt(() -> {
			// One similar song becomes the current track and Expand Similar queues the other 4, so
			// together they give the whole set.
			pl.playNext(); // the empty queue takes a similar song first
			got.add(pl.currentTrack);
			item("Expand Similar").doClick();
			got.addAll(shown(pl.queueModel));
			assertEquals(4, pl.queueModel.getSize());
		});
		assertEquals(similar, got);
		// from the cache
		deleteTree(dir);
		pl.currentTrack = song("one.mp3");
		press(play);
		waitFor("cached", () -> play.getText().equals("Play Similar : Alpha (5)"), 10000);
		press(item("Clear Similar"));
		assertEquals("Play Similar", play.getText());
		// After clearing, no similar song is left to poll.
		assertNull(SimilarSongsThread.pollSimilarSong());
	}

	@Test
	public void popupLastfmItemsAndSearchKeys() throws Exception {
		String top = "";
		// "Missing" is not in the library, so three of the four tracks are shown.
		for (String t : new String[] { "One:100", "Three:300", "Missing:50", "Two:200" })
			top += "<track><name>" + t.split(":")[0] + "</name><playcount>" + t.split(":")[1] + "</playcount></track>";
		answer(W + "artist.gettoptracks&artist=Alpha" + K, "<toptracks>" + top + "</toptracks>");
		answer(W + "artist.getsimilar&artist=Alpha" + K, "<similarartists><artist><name>Gamma</name></artist></similarartists>");
		answer(W + "tag.gettoptracks&tag=rock" + K, "<tracks><track><name>Two</name><artist><name>Alpha</name></artist></track>"
				+ "<track><name>Five</name><artist><name>Beta</name></artist></track></tracks>");
		Song one = song("one.mp3"), two = song("two.ogg"), three = song("three.flac");
		popup(one, "Search most popular tracks");
		waitFor("top tracks", () -> field.getText().equals("Alpha toptracks") && songs().size() == 3 && songs().get(0) == three, 10000);
		// Sorted by play count: Three 300, Two 200, One 100.
		assertEquals(List.of(three, two, one), songs());
		popup(one, "Search similar artists");
		waitFor("similar artists", () -> field.getText().equals("Alpha similar artists") && songs().size() == 1, 10000);
		// Only Gamma is similar now, and six.m4a is its only song shown.
		assertEquals(List.of(song("six.m4a")), songs());
		onEdt(() -> pl.setSearchText("rock tag"));
		// The tag answer's order is kept: Two, then Five.
		assertEquals(List.of(two, song("five.m4a")), songs());
		// from lastfmcache2 now
		deleteTree(dir);
		select(null);
		popup(one, "Add greatest hits album");
		waitFor("album", () -> pl.queueModel.getSize() == 1, 10000);
		AlbumBuilder album = (AlbumBuilder) pl.queueModel.getElementAt(0);
		assertEquals("Alpha Greatest Hits", album.name);
		// The album takes the three top tracks found in the library.
		assertEquals(3, album.count);
		popup(one, "Play similar");
		// From the cached Gamma-only answer: six.m4a plus the other two Alpha songs make 3.
		waitFor("play similar", () -> item("Play Similar").getText().equals("Play Similar : Alpha (3)"), 10000);
	}

	@Test
	public void findLyricsTagThenServices() throws Exception {
		JTextArea area = find(find(pl.getContentPane(), DetailPanel.class, d -> true), JTextArea.class, a -> true);
		Song three = song("three.flac"), one = song("one.mp3");
		String kept = three.lyrics;
		try {
			// Empty lyrics make the search start with the file's tag.
			three.lyrics = "";
			pl.currentTrack = three;
			press(item("Find Lyrics"));
			waitFor("tag lyrics", () -> area.getText().equals("la la la"), 10000);
			// The first lyrics service answers; its &amp; must show as "&".
			answer("lyrics.mirkforce.net/cgi-bin/lepserver.cgi", "<lep><text>Mirk &amp; co</text></lep>".getBytes());
			pl.currentTrack = one;
			press(item("Find Lyrics"));
			waitFor("mirkforce", () -> area.getText().equals("Mirk & co"), 10000);
			assertTrue(read("lyrics.mirkforce.net/cgi-bin/lepserver.cgi.posted").contains("artist=\"Alpha\" title=\"One\" album=\"First\""));
			// With the first service unanswered, the second one is asked.
			deleteTree(dir);
			String q = "api.leoslyrics.com/api_%s.php_auth=YOUR_LEOSLYRICS_KEY&";
			answer(String.format(q, "search") + "artist=Alpha&songtitle=One", "<r hid=\"ABCDEFGHIJKL\" exactMatch=\"true\"/>".getBytes());
			// The carriage return followed by a line break must show as one line break.
			answer(String.format(q, "lyrics") + "hid=ABCDEFGHIJKL", "<lyric><text>Leo&#xD;\nline</text></lyric>".getBytes());
			one.lyrics = "";
			press(item("Find Lyrics"));
			waitFor("leoslyrics", () -> area.getText().equals("Leo\nline"), 10000);
			onEdt(() -> pl.queueItem(three, true, true));
			// Starting the next song clears the lyrics shown.
			waitFor("the next song empties them", () -> area.getText().isEmpty(), 10000);
		} finally {
			three.lyrics = kept;
			one.lyrics = "";
		}
	}

	static int center(CoverView v) {
		// -1 while the view has no size, so the wait keeps polling.
		if (v.getWidth() <= 0 || v.getHeight() <= 0)
			return -1;
		BufferedImage i = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		v.paint(i.getGraphics());
		// The center pixel's RGB, with the alpha bits masked off.
		return i.getRGB(v.getWidth() / 2, v.getHeight() / 2) & 0xffffff;
	}

	@Test
	public void lastfmCoverShown() throws Exception {
		CoverView view = find(pl.getContentPane(), CoverView.class, c -> true);
		boolean remote = getBoolean(coverFromGoogle);
		setBoolean(coverFromGoogle, true);
		try {
			// first an image that fails
			for (String[] c : new String[][] { { "six.m4a", "artist.getinfo&artist=Gamma", "-1" }, { "one.mp3", "album.getinfo&artist=Alpha&album=First", "ff0000" }, { "five.m4a", "artist.getinfo&artist=Beta", "ff" } }) {
				int rgb = Integer.parseInt(c[2], 16), mark = Log.logBuffer.length();
				// A new image name each time, so no cached image is reused.
				String img = "img.example/" + System.nanoTime() + ".png";
				BufferedImage i = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				i.setRGB(0, 0, rgb);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(i, "png", png);
				if (rgb > 0)
					answer(img, png.toByteArray());
				answer(W + c[1] + K, "<x><image size=\"extralarge\">http://" + img + "</image></x>");
				Song s = song(c[0]);
				// Resetting the display makes selecting the song look up its cover again.
				s.getDisplay().reset();
				select(s);
				waitFor(c[0], () -> rgb < 0 ? Log.logBuffer.indexOf("setting cover for " + s.location, mark) > 0 : center(view) == rgb, 10000);
				assertTrue("cover visible", view.getVisibleRect().height > 100);
			}
		} finally {
			setBoolean(coverFromGoogle, remote);
		}
	}

	static JButton filters() throws Exception {
		// invokeLater returns at once, so this thread goes on to wait for the dialog rather than
		// for the click.
		SwingUtilities.invokeLater(item("Online Filters")::doClick);
		return find(window("Online filters"), JButton.class, b -> b.getText().equals("Fetch"));
	}

	@Test
	public void onlineFilterShown() throws Exception {
		// Each index line names a filter, its description and its file.
		answer("filters.example/filters/index", "\"Party\" \"Songs for a party\" \"party.inf\"\n\"Calm\" \"Quiet\" \"calm.inf\"\n".getBytes());
		answer("filters.example/filters/party.inf", "# party\n\"Alpha\" \"Two\" \"First\" \"\" \"Dance!\"\n\"Beta\" \"Five\" \"\" \"\" \"Cool\"\n".getBytes());
		JButton fetch = filters();
		Window dlg = SwingUtilities.getWindowAncestor(fetch);
		waitFor("index", fetch::isEnabled, 10000);
		ComboBoxModel c = find(dlg, JComboBox.class, x -> true).getModel();
		assertEquals("Party Calm", c.getElementAt(0) + " " + c.getElementAt(1));
		press(fetch);
		// The filter matches Two by Alpha and Five by Beta, each shown with its label.
		waitFor("online view", () -> field.getText().equals("online: party.inf") && songs().size() == 2, 10000);
		assertFalse(dlg.isShowing());
		assertTrue(new File(AppPaths.filtersDir, "party.inf").isFile());
		SongRef a = (SongRef) songs().get(0), b = (SongRef) songs().get(1);
		assertEquals(List.of(song("two.ogg"), "Dance!", song("five.m4a"), "Cool"), List.of(a.song, a.label, b.song, b.label));
	}

	static String submit() {
		LastfmSubmitter s = new LastfmSubmitter();
		s.artist = s.track = "One";
		// Cleared first so only this run's message is returned.
		StatusMenuBar.message = "";
		s.run();
		return StatusMenuBar.message;
	}

	@Test
	public void scrobblePastHalfThenRefused() throws Exception {
		answer(W + "auth.getMobileSession", "<session><key>SK1</key><subscriber>0</subscriber></session>");
		answer(W + "track.scrobble", "<scrobbles accepted=\"1\" ignored=\"0\"><scrobble><track/><artist/><album/><albumArtist/><timestamp>1</timestamp><ignoredMessage code=\"0\"/></scrobble></scrobbles>");
		Song a = pl.findTrack(TestSupport.wv("scrobble-short", 4).getPath());
		Song s = pl.findTrack(TestSupport.wv("scrobble-long", 31).getPath());
		int mark = Log.logBuffer.length();
		try {
			// the short one counts as played but is not submitted
			onEdt(() -> {
				pl.queueItem(a, false, false);
				pl.queueItem(s, false, false);
				pl.playNext();
			});
			waitFor("scrobble", () -> read(P).contains("track.scrobble"), 30000);
			// The 4 s song played but was too short to submit; the 31 s one went past half, 15 s.
			assertTrue(a.started && s.position >= 15);
			waitLog("Succes submitting to Last.fm", mark);
			String posted = read(P);
			assertTrue(posted.contains("username=tester") && posted.contains("sk=SK1"));
			// Exactly one scrobble: splitting on the name gives one more part than it occurs.
			assertEquals(1, posted.split("track.scrobble").length - 1);
			// The service now refuses the session key, so a new submit reports an error.
			answer(W + "track.scrobble", "<lfm status=\"failed\"><error code=\"9\">Invalid session key</error></lfm>".getBytes());
			assertEquals("Error submitting to Last.fm", submit());
		} finally {
			PlayStatistics.rankedSongs.removeAll(List.of(a, s));
		}
	}

	@Test
	public void withoutStandInEachFails() throws Exception {
		// The port is freed when the socket closes, so nothing listens there and every request
		// fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		Song one = song("one.mp3");
		int mark = Log.logBuffer.length();
		try {
			popup(one, "Search most popular tracks");
			waitLog("Unknown Error", mark);
			one.lyrics = "";
			pl.currentTrack = one;
			press(item("Find Lyrics"));
			waitLog("No lyrics found", mark);
			one.getDisplay().reset();
			select(one);
			waitLog("No covers found remote", mark);
			JButton fetch = filters();
			Window dlg = SwingUtilities.getWindowAncestor(fetch);
			// Waits until no FilterDownloader thread is left, so the failed index request has
			// finished.
			waitFor("index request ended", () -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getSimpleName().equals("FilterDownloader")), 10000);
			assertFalse(fetch.isEnabled());
			assertNotNull("error shown", find(dlg, JLabel.class, l -> String.valueOf(l.getText()).startsWith("<html>Error: ")));
			click(dlg, "Cancel");
			waitFor("closed", () -> !dlg.isShowing(), 5000);
			assertEquals("Error submitting to Last.fm", submit());
		} finally {
			// Points the proxy back at the local server for the other tests.
			System.setProperty("http.proxyPort", "" + stub.getAddress().getPort());
		}
	}
}
