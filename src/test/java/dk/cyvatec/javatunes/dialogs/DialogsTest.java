/*
 * Drives the player's menu dialogs the way a user would. Each test clicks a menu item off the
 * event thread, waits for the window by title, edits controls on the EDT, and checks the Settings
 * or static state the dialog changed. The tests share the running player from startPlayer and
 * global statics such as Settings, PlayStatistics and SongLookup. So each test saves those values
 * first and puts them back in a finally block. closeLeftDialogs then disposes any dialog still
 * showing, so the next test starts without stray windows.
 */
package dk.cyvatec.javatunes.dialogs;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import javax.swing.*;

import org.junit.After;
import org.junit.Test;

import dk.cyvatec.javatunes.*;
import dk.cyvatec.javatunes.media.output.VolumeControl;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

/** Genre exception list, Options, Lock, About and Show Log, each opened from the menu. */
public class DialogsTest
{
	/**
	 * Clicks through invokeLater, not on the calling thread, because a modal dialog opened by the
	 * click would block the clicking thread until it closed.
	 */
	static Window open(JMenuItem item, String title) throws Exception
	{
		SwingUtilities.invokeLater(item::doClick);
		return window(title);
	}

	/**
	 * Sends WINDOW_CLOSING, as the title bar's close button does, so the window's own close
	 * handling runs rather than a bare dispose. It then waits up to five seconds for the window to
	 * hide.
	 */
	static void closeWindow(Window w) throws Exception
	{
		onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		waitFor("closed", () -> !w.isShowing(), 5000);
	}

	/**
	 * Takes the dialog's first JList and returns the element whose text matches exactly. Every
	 * element is cast to JCheckBox, and the test fails with the wanted text as message when none
	 * matches.
	 */
	static JCheckBox box(Window d, String text) throws Exception
	{
		JList<?> l = find(d, JList.class, x -> true);
		for (int i = 0; i < l.getModel().getSize(); i++)
			if (((JCheckBox) l.getModel().getElementAt(i)).getText().equals(text))
				return (JCheckBox) l.getModel().getElementAt(i);
		throw new AssertionError(text);
	}

	/**
	 * Runs after every test, passed or failed, so a dialog left open by a failed assertion cannot
	 * be mistaken for the window a later test looks up by title.
	 */
	@After
	public void closeLeftDialogs()
	{
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				w.dispose();
	}

	@Test
	public void genreExceptionListIsSavedWhereRandomPlayReadsIt() throws Exception
	{
		startPlayer();
		String old = Settings.getRawSetting(Settings.exceptGenres);
		try
		{
			// Of the three genres only Jazz ends up ticked. box reads the list model, so it runs
			// inside onEdt.
			Window d = open(startPlayer().genreExceptionsItem, "Genre Exception List");
			onEdt(() -> {
				for (String g : new String[] { "No Genre", "Rock", "Jazz" })
					box(d, g).setSelected(g.equals("Jazz"));
				return null;
			});
			click(d, "Save");
			waitFor("saved", () -> !d.isShowing(), 5000);
			// The raw setting is a quoted list, and splitQuoted must give back exactly the one
			// genre.
			assertArrayEquals(new String[] { "Jazz" }, StringUtils.splitQuoted(Settings.getRawSetting(Settings.exceptGenres)));
			// Draws three times as many shuffled songs as the library holds, so a Jazz song
			// slipping past the filter has many chances to show up.
			for (int i = 0; i < 3 * SongLookup.songs.size(); i++)
				assertFalse(SimilarSongsThread.nextShuffledSong().genre.contains("Jazz"));

			Window again = open(startPlayer().genreExceptionsItem, "Genre Exception List");
			assertTrue(box(again, "Jazz").isSelected());
			assertFalse(box(again, "Rock").isSelected());
			click(again, "Select All");
			assertTrue(box(again, "Rock").isSelected() && box(again, "No Genre").isSelected());
			click(again, "Cancel");
			// Select All ticked every box, but Cancel must not write: the setting is still the
			// single quoted Jazz entry.
			assertEquals("\"Jazz\"", Settings.getRawSetting(Settings.exceptGenres));
		} finally
		{
			// Restores the earlier raw value, then resets the genre filter that random play uses.
			Settings.setString(Settings.exceptGenres, old);
			SimilarSongsThread.resetGenreFilter();
		}
	}

	@Test
	public void optionsLoadSaveAndTakeEffect() throws Exception
	{
		startPlayer();
		// Settings keeps its values in a private static Properties. A clone taken here lets the
		// finally block put back every key that Save overwrites.
		Field f = Settings.class.getDeclaredField("properties");
		f.setAccessible(true);
		Properties props = (Properties) f.get(null), saved = (Properties) props.clone();
		Color color = SongRowRenderer.highlightColor;
		boolean dirty = SongLookup.dirty;
		Map<String, String> texts = new HashMap<>();
		Map<String, Boolean> ticks = new HashMap<>();
		try
		{
			Window d = open(startPlayer().optionsItem, "Options");
			assertNull("file association is Windows only", find(d, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Associate")));
			onEdt(() -> {
				// The predicate never matches. It only records each box it is given under its
				// text, with the opposite of the box's current tick.
				find(d, JCheckBox.class, b -> ticks.put(b.getText(), !b.isSelected()) == null && false);
				// Each field is named by the first label in its parent. Color fields get 1,2,3,
				// gain fields get -3, and any other field gets 20 plus the number of fields
				// recorded so far; e.g. with only a color field recorded before it, a plain field
				// gets 21.
				find(d, JTextField.class, t -> {
					String label = find(t.getParent(), JLabel.class, x -> true).getText();
					t.setText(label.contains("color") ? "1,2,3" : label.contains("gain") ? "-3" : "" + (20 + texts.size()));
					// Returns true only when two fields share a label, so distinct labels never
					// match and every field is filled.
					return texts.put(label, t.getText()) != null;
				});
				// The ticks are flipped in a second pass, after every box's text and wanted state
				// has been recorded.
				for (String b : ticks.keySet())
					find(d, JCheckBox.class, x -> x.getText().equals(b)).setSelected(ticks.get(b));
			});
			click(d, "Save");
			waitFor("saved", () -> !d.isShowing(), 5000);
			// Lookups use the label's full text, so a renamed label makes texts.get return null
			// and parseInt fail.
			assertEquals(Integer.parseInt(texts.get("Max songs in queue (0 meaning no limit)")), Settings.getInt(Settings.queueMaxSize));
			assertEquals(Integer.parseInt(texts.get("Search reset threshold in sec. (0 meaning Off)")), Settings.getInt(Settings.resetSearchThreshold));
			// The username is stored encoded; decodeText turns it back into the text that was
			// typed.
			assertEquals(texts.get("Last.fm username"), Settings.decodeText(Settings.getString(Settings.lastFmUsername)));
			assertEquals(new Color(1, 2, 3), SongRowRenderer.highlightColor);
			assertEquals(-3, Settings.getInt(Settings.globalReplayGain));
			assertEquals(ticks.get("Add random song when queue is empty"), Settings.getBoolean(Settings.playRandom));

			// Reopening must show every flipped tick and typed text, which proves the dialog loads
			// what it saved.
			Window again = open(startPlayer().optionsItem, "Options");
			onEdt(() -> {
				find(again, JCheckBox.class, b -> { assertEquals(b.getText(), ticks.get(b.getText()), b.isSelected()); return false; });
				find(again, JTextField.class, t -> { assertEquals(texts.get(find(t.getParent(), JLabel.class, x -> true).getText()), t.getText()); return false; });
			});
			click(again, "Cancel");
			waitFor("closed", () -> !again.isShowing(), 5000);
			// Off Windows, setFileAssociations must still report success without writing a .reg
			// file into the data folder. The bundled .reg resource must list a key for each
			// extension the Options label names.
			if (!AppPaths.isWindows)
			{
				assertTrue(FileAssociations.setFileAssociations());
				assertFalse(new File(AppPaths.dataDir, "fileassociations.reg").exists());
				String reg = new String(FileAssociations.class.getResourceAsStream("/fileassociations.reg").readAllBytes());
				for (String ext : ".mp3 .ogg .flac .fla .wv .mp4 .m4a .acc .m3u .pls .m3u8".split(" "))
					assertTrue("the Options label names " + ext, reg.contains("[HKEY_CLASSES_ROOT\\" + ext + "]"));
			}
		} finally
		{
			// Clearing and refilling the same Properties object, rather than replacing it, puts
			// back exactly the saved keys and drops any that Save added.
			props.clear();
			props.putAll(saved);
			SongRowRenderer.highlightColor = color;
			// The -3 gain took effect live, so the gain is set again from the restored setting.
			VolumeControl.setReplayGain(Settings.getInt(Settings.globalReplayGain));
			SongLookup.dirty = dirty;
			// Also disposes every FocusOverlay window, showing or not.
			for (Window w : Window.getWindows())
				if (w instanceof FocusOverlay)
					w.dispose();
		}
	}

	@Test
	public void findMissingSongsInStatistic() throws Exception
	{
		startPlayer();
		// lost carries the tags Alpha / One / First under a path that does not exist, and 4 plays;
		// unknown matches no library song.
		Song one = SongLookup.getSong(media("one.mp3").getPath()), lost = new Song(), unknown = new Song();
		int plays = one.playCount;
		lost.location = "/gone/one.mp3";
		lost.artist.add("Alpha");
		lost.title = "One";
		lost.albumName = "First";
		lost.playCount = 4;
		unknown.location = "/gone/x.mp3";
		unknown.artist.add("Nobody");
		unknown.title = "Nothing";
		PlayStatistics.loadedStats.add(lost);
		PlayStatistics.loadedStats.add(unknown);
		Window d = open(startPlayer().optionsItem, "Options");
		try
		{
			// Run is clicked through invokeLater because it opens the modal Info message.
			SwingUtilities.invokeLater(find(d, JButton.class, b -> "Run".equals(b.getText()))::doClick);
			Window info = window("Info");
			assertTrue(String.valueOf(find(info, JOptionPane.class, x -> true).getMessage()).startsWith("1 items recovered."));
			click(info, "OK");
			// The recovered entry's 4 plays are added to the library song, e.g. 2 earlier plays
			// become 6. The entry then leaves the loaded statistics, while the unmatched one
			// stays.
			assertEquals(plays + 4, one.playCount);
			assertFalse(PlayStatistics.loadedStats.contains(lost));
			assertTrue(PlayStatistics.loadedStats.contains(unknown));
		} finally
		{
			PlayStatistics.loadedStats.remove(unknown);
			PlayStatistics.loadedStats.remove(lost);
			// Undoes the merge only if it happened: the 4 plays come off both the song and the
			// total. A song that had no plays before is also taken out of the ranking.
			if (one.playCount > plays)
			{
				one.playCount = plays;
				PlayStatistics.totalPlays -= 4;
				if (plays == 0)
					PlayStatistics.rankedSongs.remove(one);
			}
			click(d, "Cancel");
		}
	}

	/** Types the password's last key as the user does; the dialog closes on a match. */
	static void login(boolean remember) throws Exception
	{
		Window w = window("Login");
		JPasswordField p = find(w, JPasswordField.class, x -> true);
		// Waits for focus so the typed key goes to the password field.
		waitFor("focus", p::isFocusOwner, 5000);
		onEdt(() -> {
			find(w, JCheckBox.class, x -> true).setSelected(remember);
			String password = Settings.getRawSetting(Settings.lockPassword);
			// Sets all but the last character, then types the last one as a KEY_TYPED event, so
			// the dialog's key handling sees the password complete. For example, changeme is set
			// as changem and then e is typed.
			p.setText(password.substring(0, password.length() - 1));
			p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, password.charAt(password.length() - 1)));
		});
		waitFor("login closed", () -> !w.isShowing(), 5000);
	}

	/**
	 * Matches on a substring of the title, and only among dialogs that are showing.
	 */
	static boolean showing(String title)
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle().contains(title))
				return true;
		return false;
	}

	@Test
	public void lockAsksForThePasswordOnGuardedActions() throws Exception
	{
		// Locking asks for the password, after which guarded menu items show Login before their
		// dialog. A login with remember ticked stops further asks, and unlocking needs the
		// password currently in the settings.
		JCheckBoxMenuItem lock = startPlayer().lockItem;
		try
		{
			SwingUtilities.invokeLater(lock::doClick);
			login(false);
			waitFor("locked", () -> Dialogs.nagEnabled && lock.isSelected(), 5000);

			// While locked, Options brings up Login instead, and closing Login without a password
			// must not open Options.
			closeWindow(open(startPlayer().optionsItem, "Login"));
			onEdt(() -> { }); // past the menu action: Options would be showing had it opened
			assertFalse("refused without password", showing("Options"));

			// The same item with a correct login and remember ticked opens Options, and the next
			// guarded item opens without asking again.
			SwingUtilities.invokeLater(startPlayer().optionsItem::doClick);
			login(true);
			click(window("Options"), "Cancel");
			Window g = open(startPlayer().genreExceptionsItem, "Genre Exception List");
			assertFalse("remembered login asks no more", showing("Login"));
			click(g, "Cancel");

			Settings.setString(Settings.lockPassword, "s3cret"); // the password is a setting
			SwingUtilities.invokeLater(lock::doClick);
			// login reads the password from the setting, so this unlock types s3cret.
			login(false);
			waitFor("unlocked", () -> !Dialogs.nagEnabled && !lock.isSelected(), 5000);
		} finally
		{
			// Clears the lock, the remembered login and the password by hand, so a failure midway
			// cannot leave later tests locked.
			Dialogs.nagEnabled = false;
			LoginDialog.loginExpiry = -1;
			lock.setSelected(false);
			Settings.setString(Settings.lockPassword, "changeme");
		}
	}

	@Test
	public void aboutAndShowLog() throws Exception
	{
		Window about = open(startPlayer().aboutItem, "About");
		// The About message must name the version, and the log window must contain a line just
		// written through Log.
		assertTrue(String.valueOf(find(about, JOptionPane.class, x -> true).getMessage()).contains("JavaTunes version 6.1"));
		click(about, "OK");
		Log.log("log-marker-42");
		Window log = open(startPlayer().showLogItem, "Log");
		assertTrue(find(log, JTextArea.class, x -> true).getText().contains("log-marker-42"));
		closeWindow(log);
	}
}
