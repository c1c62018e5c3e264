/*
 * Checks the duplicate finder. Copies of a library song are added under another path, another
 * album, a numbered title and a "The " artist. The search then runs with and without the album and
 * with filters. One pair's copy is played and deleted, which moves its file to the deleted folder
 * and takes it out of the library. The random-play setting is read before the dialog opens, and
 * after Exit the test waits for it to return to that value.
 */
package dk.cyvatec.javatunes.dialogs;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.*;
import dk.cyvatec.javatunes.audio.AudioPlayer;
import dk.cyvatec.javatunes.playlist.Song;

/** Functions > Find Duplicates: Start, include album, filter, pairs, Play each side, Delete. */
public class DuplicatesTest
{
	/**
	 * Clones of's tags, overrides path, album and title, and adds the clone to the library so the
	 * finder can see it.
	 */
	static Song copy(Song of, String location, String album, String title)
	{
		Song s = new Song();
		s.copyFrom(of);
		s.location = location;
		s.albumName = album;
		s.title = title;
		SongLookup.addSong(s);
		return s;
	}

	/** Runs the search; the pairs listed as "location|location". */
	static List<String> run(DuplicateFinderDialog d, String filter, boolean album) throws Exception
	{
		// The status is cleared first so the wait below cannot match the "Process ended" left by
		// the previous run.
		onEdt(() -> {
			d.filterField.setText(filter);
			d.includeAlbumCheck.setSelected(album);
			d.statusLabel.setText("");
			d.startButton.doClick();
		});
		waitFor("search end", () -> d.statusLabel.getText().startsWith("Process ended"), 20000);
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < d.tableModel.getRowCount(); r++)
			rows.add(d.tableModel.getValueAt(r, 0) + "|" + d.tableModel.getValueAt(r, 1));
		return rows;
	}

	static boolean paired(List<String> rows, Song a, Song b)
	{
		// The finder may list a pair in either column order, so both are accepted.
		return rows.contains(a.location + "|" + b.location) || rows.contains(b.location + "|" + a.location);
	}

	@Test
	public void findsPairsPlaysAndMovesToDeleted() throws Exception
	{
		ProgressListener pl = startPlayer();
		Song one = SongLookup.getSong(media("one.mp3").getPath());
		// The copy is a real file next to the library, since deleting it must move an actual file.
		File dir = new File(library().getParentFile(), "duptest"), copyFile = new File(dir, "one copy.mp3");
		dir.mkdirs();
		Files.copy(media("one.mp3").toPath(), copyFile.toPath());
		Song dup = copy(one, copyFile.getPath(), one.albumName, one.title);
		// otherAlbum differs only in album, and numbered only by " 2" on its title and its path.
		Song otherAlbum = copy(one, "/nowhere/other/one.mp3", "Other", one.title);
		Song numbered = copy(one, "/nowhere/one 2.mp3", one.albumName, one.title + " 2");
		// "The " is left out of the key: the library sorts this one far from the others
		Song the = new Song();
		the.copyFrom(one);
		the.location = "/nowhere/the/one.mp3";
		the.artist.clear();
		the.artist.add("The " + one.artist);
		SongLookup.addSong(the);
		boolean random = Settings.getBoolean(Settings.playRandom);
		SwingUtilities.invokeLater(pl.findDuplicatesItem::doClick);
		DuplicateFinderDialog d = (DuplicateFinderDialog) window("Finding duplicates...");
		try
		{
			// The dialog turns random play off while it is open.
			assertFalse("no random play while open", Settings.getBoolean(Settings.playRandom));
			List<String> rows = run(d, "", false);
			assertTrue(rows.toString(), paired(rows, one, dup));
			assertTrue("other album pairs " + rows, paired(rows, one, otherAlbum) || paired(rows, dup, otherAlbum));
			// A title that differs by a trailing number must not pair.
			assertFalse("track-number variant", rows.toString().contains(numbered.location));
			assertTrue("\"The\" artist " + rows, rows.toString().contains(the.location));
			rows = run(d, "", true);
			assertTrue(paired(rows, one, dup));
			// With the album included, the song on album Other drops out of the results.
			assertFalse("include album", rows.toString().contains(otherAlbum.location));
			assertTrue(run(d, "zzqq", true).isEmpty());
			// The lowercase filter alpha still finds the pair.
			rows = run(d, "alpha", true);
			assertTrue(paired(rows, one, dup));

			// Select the pair, play the copy's side, then delete it.
			int row = rows.indexOf(rows.stream().filter(r -> r.contains("one copy")).findFirst().get());
			onEdt(() -> d.resultTable.changeSelection(row, 0, false, false));
			// Whichever column holds the copy decides whether the A or the B buttons act on it.
			boolean a = d.tableModel.getValueAt(row, 0).equals(dup.location);
			onEdt(() -> (a ? d.playButtonA : d.playButtonB).doClick());
			waitFor("copy plays", () -> AudioPlayer.getInstance().getCurrentSong() == dup, 10000);
			// The delete click goes through invokeLater because it opens a modal confirmation.
			SwingUtilities.invokeLater((a ? d.deleteButtonA : d.deleteButtonB)::doClick);
			Window[] c = new Window[1];
			// The confirmation is the first showing window owned by the dialog; the one-element
			// array carries it out of the lambda.
			waitFor("confirm", () -> (c[0] = Arrays.stream(d.getOwnedWindows()).filter(Window::isShowing).findFirst().orElse(null)) != null, 10000);
			click(c[0], "Yes");
			File moved = new File(AppPaths.deletedDir, "one copy.mp3");
			waitFor("moved", moved::exists, 10000);
			assertFalse(copyFile.exists());
			assertNull("left the library", SongLookup.getSong(dup.location));
			// The deleted song's row leaves the table, so there is exactly one row fewer.
			assertEquals(rows.size() - 1, d.tableModel.getRowCount());
		} finally
		{
			// Playback stops before Exit and before the file cleanup, since the copy was the
			// playing song.
			AudioPlayer.getInstance().stop(false, true);
			click(d, "Exit");
			SongLookup.removeSong(dup);
			SongLookup.removeSong(otherAlbum);
			SongLookup.removeSong(numbered);
			SongLookup.removeSong(the);
			deleteTree(new File(AppPaths.deletedDir));
			deleteTree(dir);
		}
		waitFor("random play restored", () -> Settings.getBoolean(Settings.playRandom) == random, 5000);
	}
}
