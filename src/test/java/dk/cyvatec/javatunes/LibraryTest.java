/*
 * Drives the Load Songs dialog through its menu item and buttons to scan a test folder twice, and
 * round-trips the song store through songs.xml. load clicks through the dialog and treats Start
 * becoming enabled again as the end of the scan. It returns the status labels as one string, which
 * the tests match with regexes. The first test checks what a scan counts, skips and stores, then
 * changes one tag, deletes one file and rescans. The second swaps the static song lists for empty
 * ones, saves, appends a hand-written entry and loads again. Both tests restore the shared static
 * state in finally.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.*;
import java.util.*;

import javax.swing.*;

import org.jaudiotagger.audio.*;
import org.jaudiotagger.tag.*;
import org.junit.Test;

import dk.cyvatec.javatunes.dialogs.*;
import dk.cyvatec.javatunes.media.meta.*;
import dk.cyvatec.javatunes.playlist.*;

/** File > Load Songs… on a folder the test makes; songs.xml read back. */
public class LibraryTest
{
	/**
	 * Writes artist Tb, album Kept and the given title and track, commits, and returns the same
	 * File so calls can be chained.
	 */
	static File tag(File f, String title, int track) throws Exception
	{
		AudioFile a = AudioFileIO.read(f);
		Tag t = a.getTagOrCreateAndSetDefault();
		t.setField(FieldKey.ARTIST, "Tb");
		t.setField(FieldKey.ALBUM, "Kept");
		t.setField(FieldKey.TITLE, title);
		t.setField(FieldKey.TRACK, "" + track);
		a.commit();
		return f;
	}

	static File copy(String media, File dir, String to) throws Exception
	{
		return Files.copy(media(media).toPath(), new File(dir, to).toPath()).toFile();
	}

	/** File > Load Songs… (Browse adds folder), Start, counters, Close. */
	static String load(ProgressListener pl, File folder) throws Exception
	{
		// The click goes through invokeLater so the test thread is not held while the dialog it
		// opens is up.
		SwingUtilities.invokeLater(find(pl.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class,
				i -> i.getText().startsWith("Load Songs"))::doClick);
		Window dlg = window("Load songs");
		// With null the dialog is started as it is, without adding a folder, which the rescan
		// relies on.
		if (folder != null)
		{
			// The path goes onto the system clipboard for the Folders dialog's Add from Clipboard
			// button to pick up.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(folder.getPath()), null);
			SwingUtilities.invokeLater(find(dlg, JButton.class, b -> "Browse".equals(b.getText()))::doClick);
			Window fd = window("Folders");
			click(fd, "Add from Clipboard");
			click(fd, "OK");
		}
		JButton start = find(dlg, JButton.class, b -> "Start".equals(b.getText()));
		click(dlg, "Start");
		// Start is disabled during the scan; the test waits up to 30 s for it to come back.
		waitFor("scan", start::isEnabled, 30000);
		String counts = onEdt(() -> {
			String t = "";
			// Joins the labels of the StatusPanel's second child, each followed by a space, so the
			// result ends in a space as the Removed pattern expects.
			for (Component x : ((Container) find(dlg, StatusPanel.class, p -> true).getComponent(1)).getComponents())
				t += ((JLabel) x).getText() + " ";
			return t;
		});
		click(dlg, "Close");
		// An empty task on the Swing thread, run after the Close click, so the events queued
		// before it are handled before returning.
		onEdt(() -> { });
		return counts;
	}

	@Test
	public void loadSongsScansAFolderAndRescansIt() throws Exception
	{
		ProgressListener pl = startPlayer();
		File dir = new File(library().getParentFile(), "tblib"), sub = new File(dir, "sub");
		// Both settings are saved raw so finally can put them back unchanged.
		String path = Settings.getRawSetting(Settings.songPath), skip = Settings.getRawSetting(Settings.fileExceptFilterStartsWith);
		try
		{
			sub.mkdirs();
			// k0, k1 and k2 carry tracks 1, 2 and 3; k0 and k2 are kept for the rescan.
			File k0 = tag(copy("one.mp3", dir, "k0.mp3"), "K0", 1), k2 = tag(copy("one.mp3", dir, "k2.mp3"), "K2", 3);
			tag(copy("one.mp3", dir, "k1.mp3"), "K1", 2);
			File sing = copy("two.ogg", sub, "sing.ogg");
			Files.write(new File(sub, "sing.cdg").toPath(), new byte[24]);
			copy("three.flac", sub, "lyrics.flac");
			// .hidden.mp3 and x_skip.mp3 must stay out of the counts, the second through the x_
			// prefix set below.
			copy("one.mp3", dir, ".hidden.mp3");
			copy("one.mp3", dir, "x_skip.mp3");
			Settings.setString(Settings.songPath, null);
			Settings.setString(Settings.fileExceptFilterStartsWith, "x_");

			String c = load(pl, dir);
			// Five added: k0, k1, k2, sing.ogg and lyrics.flac; sing.ogg has sing.cdg beside it.
			assertTrue(c, c.matches(".* MP3: 3 FLAC: 1 WavPack: 0 Vorbis: 1 .* Added: 5 Updated: 0 .* Scanned: 5 .* Karaoke: 1 Lyrics: 1 .*"));
			// The stored entry keeps the order file, title, artist, album.
			assertTrue(Files.readString(Paths.get(AppPaths.songsFile))
					.contains("<fi>" + k0 + "</fi>\n<ti>K0</ti>\n<ar>Tb</ar>\n<al>Kept</al>"));
			assertTrue(SongLookup.karaokeSongs.contains(SongLookup.getSong(sing.getPath())));
			assertTrue(find(pl.getContentPane(), JTabbedPane.class, t -> true).indexOfTab(" Karaoke") > 0);
			assertTrue(SongLookup.albums.stream().anyMatch(a -> "Kept".equals(((AlbumBuilder) a).name)));
			// The window title counts songs plus karaoke songs, then albums.
			assertTrue(pl.getTitle(), pl.getTitle().endsWith("Songs : " + (SongLookup.songs.size()
					+ SongLookup.karaokeSongs.size()) + " - Albums : " + SongLookup.albums.size()));

			// Second scan: a tag changed, a file deleted
			Song k = SongLookup.getSong(k0.getPath());
			// The modification time is moved 5 s ahead so the rescan sees k0 as newer.
			tag(k0, "Changed", 1).setLastModified(System.currentTimeMillis() + 5000);
			Files.delete(k2.toPath());
			c = load(pl, null);
			assertTrue(c, c.matches(".* Added: 0 Updated: 1 .* Removed: 1 "));
			// The rescan updates the same Song object rather than replacing it.
			assertTrue(k == SongLookup.getSong(k0.getPath()) && "Changed".equals(k.title));
			assertNull(SongLookup.getSong(k2.getPath()));
		} finally
		{
			// Walks an array copy because removeSong changes the lists.
			for (Object s : SongList.allSongs().toArray())
				if (((Song) s).location.startsWith(dir.getPath()))
					SongLookup.removeSong((Song) s);
			// Loads the library again after the test songs are removed.
			onEdt(() -> pl.loadLibrary(true));
			deleteTree(dir);
			Settings.setString(Settings.songPath, path);
			Settings.setString(Settings.fileExceptFilterStartsWith, skip);
		}
	}

	@Test
	public void songsXmlKeepsEveryField() throws Exception
	{
		startPlayer();
		// The real static stores are kept here so finally can restore them.
		SongList s = SongLookup.songs, k = SongLookup.karaokeSongs, r = SongLookup.radioSongs;
		ThreePartPlaylist store = SongLookup.songStore;
		ArrayList albums = SongLookup.albums;
		String file = AppPaths.songsFile, rel = Settings.getRawSetting(Settings.relativPath);
		SongList s2 = new SongList(4), k2 = new SongList(4), r2 = new SongList(4);
		try
		{
			// Empty replacements so that saving and loading touch only the four test songs.
			SongLookup.songs = s2; SongLookup.karaokeSongs = k2; SongLookup.radioSongs = r2;
			SongLookup.songStore = new ThreePartPlaylist(s2, k2, r2);
			SongLookup.albums = new ArrayList();
			AppPaths.songsFile = new File(library().getParentFile(), "kept.xml").getPath();
			// With relative paths on, a's location under appDir is written as ./rt/a.flac.
			Settings.setBoolean(Settings.relativPath, true);
			Song a = new Song(), ka = new Song(), st = new Song();
			a.location = AppPaths.appDir + "rt/a.flac";
			ka.location = "/rt/k.ogg";
			st.location = "http://rt/s";
			a.title = "A & B";
			a.artist.addAll(Arrays.asList("X", "Y"));
			a.genre.addAll(Arrays.asList("G1", "G2"));
			a.albumName = "Al";
			a.lyrics = "not kept";
			a.year = 1999; a.track = 4; a.disc = 2; a.lastModified = 1234;
			// The chained assignment sets all four flags to true.
			a.compilation = a.hasEmbeddedPicture = ka.karaoke = st.stream = true;
			a.replayGainTrack = -6.5; a.replayGainAlbum = -7.25; ka.replayGainAlbum = 1.5; st.replayGainTrack = 2;
			Song e = new ExtendedSong();
			e.location = "/rt/e.mp3";
			e.artist.add("Z");
			Song[] all = { a, ka, st, e };
			for (Song x : all)
				SongLookup.addSong(x);
			// Saved and then removed, so loadSongs has to build new objects, which the a2 != a
			// check proves.
			new SongLookup().saveSongs();
			for (Song x : all)
				SongLookup.removeSong(x);
			Path p = Paths.get(AppPaths.songsFile);
			String xml = Files.readString(p);
			assertTrue(xml.contains("<fi>./rt/a.flac</fi>"));
			// A broken gain and an unknown encoding name
			Files.writeString(p, xml.replace("</items>", "<so>\n<fi>/rt/c.opus</fi>\n<rg>bad</rg>\n<co>wma</co>\n</so>\n</items>"));

			// The appended entry must still load: its bad gain ends up UNSET and its format comes
			// out as opus despite the wma name.
			new SongLookup().loadSongs();
			Song a2 = SongLookup.getSong(a.location), c = SongLookup.getSong("/rt/c.opus");
			assertTrue(a2 != a && a2.sameAs(a) && a2.lastModified == 1234 && "A & B".equals(a2.title));
			Song e2 = SongLookup.getSong(e.location);
			assertTrue("extended song kept", e2 instanceof ExtendedSong && e2.sameAs(e));
			// The main list holds a, e and then the appended c; the karaoke song and the stream go
			// to their own lists.
			assertEquals(Arrays.asList(a2, e2, c), new ArrayList<>(s2));
			Song k3 = (Song) k2.get(0), r3 = (Song) r2.get(0);
			assertTrue(k3.sameAs(ka) && k3.karaoke && r3.sameAs(st) && r3.stream);
			assertTrue(c.replayGainTrack == MediaItem.UNSET && c.getFormat() == AudioFormat.opus);
		} finally
		{
			// Removes every loaded song before the original lists are put back.
			for (Object x : SongList.allSongs().toArray())
				SongLookup.removeSong((Song) x);
			SongLookup.songs = s; SongLookup.karaokeSongs = k; SongLookup.radioSongs = r;
			SongLookup.songStore = store; SongLookup.albums = albums;
			AppPaths.songsFile = file;
			Settings.setString(Settings.relativPath, rel);
		}
	}
}
