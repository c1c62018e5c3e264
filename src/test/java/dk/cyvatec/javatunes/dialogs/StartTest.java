/*
 * Checks start-up and closing. The window title must show the song and album counts, and the
 * statistics must be loaded. A second SingleInstanceServer cannot bind the port, and arguments
 * sent by a new instance must play a file or, with -queue, append it. On close, saveBeforeQuit
 * asks before saving songs; it must write the volume, the window geometry and the play counts, and
 * it must report a save that fails.
 */
package dk.cyvatec.javatunes.dialogs;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.*;
import dk.cyvatec.javatunes.playlist.Song;

/** Start (title, statistics, single instance) and exit (what closing the window saves). */
public class StartTest
{
	/** A WavPack header for a track of that many seconds at 8000 Hz (the stand-in plays it). */

	static void clear(ProgressListener p)
	{
		// Stops playback, then removes from the front until the queue is empty.
		p.stopPlayback();
		while (p.queueModel.getSize() > 0)
			p.queueModel.removeAt(0);
	}

	@Test
	public void startsAndHandsArgumentsOn() throws Exception
	{
		ProgressListener p = startPlayer();
		// The title must report at least 8 songs, with one digit 8 or 9 or two or more digits.
		assertTrue(p.getTitle(), p.getTitle().matches("JavaTunes 6\\.1 - Songs : ([89]|\\d\\d+) - Albums : \\d+"));
		assertTrue("stats", PlayStatistics.loaded);

		SingleInstanceServer first = new SingleInstanceServer();
		assertTrue(first.bind());
		// The server thread is a daemon, so it never holds the JVM open after the tests.
		first.setDaemon(true);
		first.start();
		assertFalse("port taken", new SingleInstanceServer().bind());

		boolean random = Settings.getBoolean(Settings.playRandom);
		// Random play is off so nothing else is queued or played while the arguments are checked.
		Settings.setBoolean(Settings.playRandom, false);
		String arg = TestSupport.wv("start", 6).getPath(), one = media("one.mp3").getPath();
		try
		{
			onEdt(() -> clear(p));
			new SingleInstanceServer().sendArguments(new String[] { arg });
			waitFor("argument plays", () -> p.player.playing && p.currentTrack != null
					&& arg.equals(p.currentTrack.location), 10000);
			// -queue must append the file without replacing the track already playing.
			new SingleInstanceServer().sendArguments(new String[] { "-queue", one });
			waitFor("-queue appends", () -> p.queueModel.getSize() == 1
					&& one.equals(((Song) p.queueModel.getElementAt(0)).location), 5000);
			assertEquals(arg, p.currentTrack.location);
		} finally
		{
			Settings.setBoolean(Settings.playRandom, random);
			onEdt(() -> clear(p));
		}
	}

	@Test
	public void closingSavesStateAndAsksToSaveSongs() throws Exception
	{
		ProgressListener p = startPlayer();
		assertEquals(JFrame.DO_NOTHING_ON_CLOSE, p.getDefaultCloseOperation());
		// ExitOnCloseListener saves, then calls System.exit: drive the save (once per JVM)
		assertTrue(Arrays.stream(p.getWindowListeners()).anyMatch(l -> l instanceof ExitOnCloseListener));
		int volume = p.player.getVolume();
		Song s = SongLookup.getSong(media("two.ogg").getPath());
		File songs = new File(AppPaths.songsFile);
		try
		{
			// Volume 37 and a fresh play make sure the saved settings and statistics hold values
			// written by this run.
			onEdt(() -> p.volumeControl.setVolume(37, true));
			new PlayStatistics().recordPlay(s);
			SongLookup.dirty = true;
			// Run through invokeLater because the save question is a modal dialog.
			SwingUtilities.invokeLater(() -> p.saveBeforeQuit(false));
			waitFor("asked", () -> MiniPlayerTest.showing(JDialog.class) != null, 10000);
			click(MiniPlayerTest.showing(JDialog.class), "Yes");
			waitFor("songs.xml saved", () -> !SongLookup.dirty, 10000);

			assertTrue(Files.readAllLines(new File(AppPaths.settingsFile).toPath()).containsAll(Arrays.asList("Volume=37",
					"WinWidth=" + p.getWidth(), "WinX=" + p.getX(), "WinSplit=" + p.splitPane.getDividerLocation())));
			assertTrue(Files.readAllLines(new File(AppPaths.statFile).toPath()).stream()
					.anyMatch(l -> l.startsWith("\"" + s.location + "\",\"" + s.playCount + "\"")));

			// A save that fails says so: songs.xml is a folder for the second close
			java.lang.reflect.Field quitting = ProgressListener.class.getDeclaredField("quitting");
			quitting.setAccessible(true);
			quitting.set(null, false);
			// A folder where songs.xml should be makes the songs save fail.
			songs.delete();
			songs.mkdir();
			SongLookup.dirty = true;
			SwingUtilities.invokeLater(() -> p.saveBeforeQuit(false));
			waitFor("asked again", () -> MiniPlayerTest.showing(JDialog.class) != null, 10000);
			click(MiniPlayerTest.showing(JDialog.class), "Yes");
			waitFor("failure shown", () -> MiniPlayerTest.showing(JDialog.class) != null && find(MiniPlayerTest.showing(JDialog.class),
					JOptionPane.class, o -> String.valueOf(o.getMessage()).contains("could not be saved")) != null, 10000);
			click(MiniPlayerTest.showing(JDialog.class), "OK");
		} finally
		{
			onEdt(() -> p.volumeControl.setVolume(volume, true));
			// The folder is removed and the songs saved again, so songs.xml exists once more.
			songs.delete();
			new SongLookup().saveSongs();
		}
	}
}
