/*
 * Tests File > Open File... through the real dialog, first with an m3u8 playlist whose entries
 * start playing and fill the queue, then with "Open and add", which must put the file into the
 * library once. A separate test feeds playlist text straight to PlaylistParser to check which
 * entries become local paths and which become tracks. The temporary folder and the added library
 * song are removed in finally.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.audio.tags.MetaInfo;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.library.PlaylistParser;

/** File > Open File... with a playlist, "Open and add"; the playlist rules. */
public class OpenFileTest
{
	static void open(ProgressListener pl, String path, String button) throws Exception
	{
		// The Open File item is found by position: menu 0, component 1.
		JMenuItem item = (JMenuItem) pl.getJMenuBar().getMenu(0).getMenuComponent(1);
		// invokeLater is used because the click opens a modal dialog, which would block a
		// synchronous call; window() then waits for the dialog.
		SwingUtilities.invokeLater(item::doClick);
		Window dlg = window("Open file");
		onEdt(() -> find(dlg, JTextField.class, f -> true).setText(path));
		click(dlg, button);
	}

	@Test
	public void openPlaylistThenOpenAndAdd() throws Exception
	{
		ProgressListener pl = startPlayer();
		boolean random = TestSupport.noRandom(pl);
		File dir = new File(library().getParentFile(), "open");
		dir.mkdirs();
		File one = media("one.mp3"), list = new File(dir, "list.m3u8"), added = new File(dir, "new.flac");
		// The playlist holds a web entry with #EXTINF, an absolute file and a relative "rel.ogg"
		// that must resolve against the playlist's folder.
		Files.write(list.toPath(), ("#EXTINF:200,Web - Radio One\nhttp://localhost:1/live\n" + one + "\nrel.ogg").getBytes());
		Files.copy(media("three.flac").toPath(), added.toPath());
		Files.copy(media("two.ogg").toPath(), new File(dir, "rel.ogg").toPath());
		try
		{
			open(pl, list.getPath(), "Open");
			// The local file plays first, and the queue then holds the relative file before the
			// web entry.
			waitFor("first entry", () -> pl.currentTrack != null && pl.currentTrack.location.equals(one.getPath()), 5000);
			Song[] q = onEdt(() -> new Song[] { (Song) pl.queueModel.getElementAt(0), (Song) pl.queueModel.getElementAt(1) });
			assertEquals(new File(dir, "rel.ogg").getPath(), q[0].location);
			// The #EXTINF text "Web - Radio One" becomes the artist "Web" and the title "Radio
			// One".
			assertEquals("Web : Radio One", q[1].getDisplayName());
			TestSupport.stop(pl, false);
			// Open and add: the song joins the library once, however often it plays
			open(pl, added.getPath(), "Open and add");
			waitFor("added", () -> SongLookup.getSong(added.getPath()) != null, 5000);
			Song s = SongLookup.getSong(added.getPath());
			// Clearing the length to -1 lets the wait below detect that the song was played again,
			// since playing sets it.
			s.trackLength = -1;
			onEdt(() -> pl.queueItem(s, true, true));
			waitFor("second play", () -> s.trackLength >= 0, 5000);
			// Counting by identity shows the library holds a single copy after the second play.
			assertEquals(1, SongLookup.songs.stream().filter(x -> x == s).count());
		} finally
		{
			TestSupport.stop(pl, random);
			SongLookup.removeSong(SongLookup.getSong(added.getPath()));
			deleteTree(dir);
		}
	}



	static Song at(PlaylistParser p, int i)
	{
		return (Song) p.tracks.get(i);
	}

	static void parse(PlaylistParser p, String base, String text) throws Exception
	{
		p.parse(base, new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@Test
	public void playlistRules() throws Exception
	{
		// An unknown extension has no parser.
		assertNull(PlaylistParser.forPath("a.txt"));
		// Extensions match regardless of case, as "A.M3U8" shows.
		PlaylistParser m3u = PlaylistParser.forPath("A.M3U8"), pls = PlaylistParser.forPath("x.pls");
		parse(m3u, "/base", "#EXTM3U\n#EXTINF:215,Art - Ti\nhttp://h/a.mp3\n#EXTINF:-1,Only Title\nhttp://h/b\n"
				+ "http://h/c.wma\nsub/x\u00e9.flac\nnotes.txt\nhttp://h/d#A%20B%2C%28C%29.ogg\n");
		// Only the relative local file lands in paths, joined to the base and read as UTF-8;
		// notes.txt and the .wma URL appear in neither list, leaving 3 web tracks.
		assertEquals("UTF-8 for .m3u8", "[/base" + File.separator + "sub/x\u00e9.flac]", m3u.paths.toString());
		assertEquals(3, m3u.tracks.size());
		assertEquals("Art : Ti", at(m3u, 0).getDisplayName());
		assertEquals(215, at(m3u, 0).trackLength);
		assertEquals("Only Title", at(m3u, 1).getDisplayName());
		// No #EXTINF: the text after '#' names the format
		assertEquals("A B,(C).ogg", at(m3u, 2).getFormat().toString());
		assertSame(AudioFormat.vorbis, ((MetaInfo) at(m3u, 2).getFormat()).format);
		parse(pls, "/b", "[playlist]\nFile1=http://h/1.mp3\nTitle1=One\nLength1=9\nFile2=/abs/2.mp3\n"
				+ "File3=http://h/3.mp3\nTitle3=Three\nNumberOfEntries=3\n");
		// The local File2 goes to paths, so tracks 0 and 1 are entries 1 and 3, matched to their
		// Title keys by number.
		assertEquals("[/abs/2.mp3]", pls.paths.toString());
		assertEquals("One", at(pls, 0).title);
		assertEquals("Three", at(pls, 1).title);
	}
}
