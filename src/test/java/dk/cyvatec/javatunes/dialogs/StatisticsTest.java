/*
 * Checks play statistics. The timer tick counts a play once a track passes half its length, and a
 * song raised above every ranked song heads the Statistic tab. The highlight color is painted only
 * for songs with plays. The stat file keeps its count order on save, a save without load appends,
 * and quoted fields load back. Every static that PlayStatistics and AppPaths share is saved first
 * and restored afterwards.
 */
package dk.cyvatec.javatunes.dialogs;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;

import dk.cyvatec.javatunes.*;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.StringUtils;

/** Statistics: a play counted by the timer, the ranked tab, the played color, stat.txt. */
public class StatisticsTest
{
	@Test
	public void playIsRecordedRankedAndColored() throws Exception
	{
		ProgressListener p = startPlayer();
		Song s = SongLookup.getSong(media("three.flac").getPath());
		int before = s.playCount;
		Color old = SongRowRenderer.highlightColor;
		try
		{
			// At 10 of 20 seconds, exactly half, the tick adds no play; at 11 the two ticks add
			// exactly one between them.
			onEdt(() -> {
				p.stopPlayback();
				p.currentTrack = s;
				s.started = false;
				s.trackLength = 20;
				s.position = 10;
				p.tick();
			});
			assertEquals(before, s.playCount);
			onEdt(() -> {
				s.position = 11;
				p.tick();
				p.tick();
			});
			assertEquals(before + 1, s.playCount);
			// Finds the plays s needs to pass every ranked song. E.g. the top has 10 and s has 3,
			// so 10 - 3 + 1 = 8 are added and s ends at 11.
			int top = 0;
			for (Object o : PlayStatistics.rankedSongs)
				top = Math.max(top, ((Song) o).playCount - s.playCount + 1);
			new PlayStatistics().addPlays(s, top, true);
			onEdt(() -> p.tabs.setSelectedIndex(p.tabs.indexOfTab(" Statistic ")));
			waitFor("ranked", () -> p.statisticList.getModel().getSize() > 0
					&& p.statisticList.getModel().getElementAt(0) == s, 5000);

			SongRowRenderer.highlightColor = SongRowRenderer.parseColor("255,0,0");
			Song played = song("/x/p.mp3");
			played.title = "Played";
			assertEquals(0, reds(p, played));
			played.playCount = 1;
			assertTrue(reds(p, played) > 0);
		} finally
		{
			SongRowRenderer.highlightColor = old;
			onEdt(() -> {
				p.currentTrack = null;
				p.selectSongsTab();
			});
		}
	}

	@Test
	public void statFileKeepsOrderRoundTripsAndAppends() throws Exception
	{
		startPlayer();
		String file = AppPaths.statFile;
		ArrayList ranked = PlayStatistics.rankedSongs, stats = PlayStatistics.loadedStats;
		boolean loaded = PlayStatistics.loaded;
		File f = new File(new File(file).getParentFile(), "tf-stat.txt");
		try
		{
			AppPaths.statFile = f.getPath();
			// Single quotes become double quotes, so '' is an escaped quote and Ann, ''Q'' is read
			// as Ann, "Q". The w line has an empty second field and 4 in the third, and it loads
			// with 4 plays.
			Files.write(f.toPath(), ("[JavaTunes statistic v2]\n'/x/x.mp3','9','Ann, ''Q''','T','Al'\n'/x/w.mp3','','4'\n"
					+ "'/x/y.mp3','3','B','Y',''\n'/x/z.mp3','1','C','Z',''\n").replace('\'', '"').getBytes());
			// Starts each phase from empty static lists, so only this file and these calls count.
			reset();
			PlayStatistics stat = new PlayStatistics();
			stat.load();
			stat.addPlays(song("/x/a.mp3"), 5, true);
			stat.addPlays(song("/x/b.mp3"), 3, true);
			stat.save();
			// library plays merged into the rest by count; on a tie the library song goes first
			assertEquals("[/x/x.mp3, /x/a.mp3, /x/w.mp3, /x/b.mp3, /x/y.mp3, /x/z.mp3]", locations(f).toString());

			reset();
			// Without a load before it, this save adds the one new line to the six already there.
			stat.recordPlay(song("/x/c.mp3"));
			stat.save();
			assertEquals("appended", 7, locations(f).size());
			reset();
			// A play recorded before load must survive the load and reach the next save.
			stat.recordPlay(song("/x/d.mp3"));
			stat.load();
			Song read = (Song) PlayStatistics.loadedStats.get(0);
			assertEquals("Ann, \"Q\"|T|Al|9", read.artist + "|" + read.title + "|" + read.albumName + "|" + read.playCount);
			assertEquals(4, ((Song) PlayStatistics.loadedStats.get(2)).playCount);
			stat.save();
			assertTrue("kept", locations(f).contains("/x/d.mp3"));
		} finally
		{
			AppPaths.statFile = file;
			PlayStatistics.rankedSongs = ranked;
			PlayStatistics.loadedStats = stats;
			PlayStatistics.loaded = loaded;
			f.delete();
		}
	}

	static void reset()
	{
		PlayStatistics.rankedSongs = new ArrayList();
		PlayStatistics.loadedStats = new ArrayList();
		PlayStatistics.loaded = false;
	}

	static Song song(String location)
	{
		Song s = new Song();
		s.location = location;
		return s;
	}

	/**
	 * Only lines that start with a quote are kept, which skips the header, and the first field of
	 * each is the location.
	 */
	static List<String> locations(File f) throws Exception
	{
		List<String> l = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath()))
			if (line.startsWith("\""))
				l.add(StringUtils.splitQuoted(line)[0]);
		return l;
	}

	/** Red pixels in the Songs list's row for s. */
	static int reds(ProgressListener p, Song s) throws Exception
	{
		// Paints the renderer's row for s into a 400x20 TYPE_INT_RGB image. It counts pixels of
		// pure opaque red, the 255,0,0 highlight.
		return onEdt(() -> {
			BufferedImage img = new BufferedImage(400, 20, 1);
			p.songsList.getCellRenderer().getListCellRendererComponent(p.songsList, s, 0, false, false).paint(img.getGraphics());
			return (int) Arrays.stream(img.getRGB(0, 0, 400, 20, null, 0, 400)).filter(i -> i == 0xffff0000).count();
		});
	}
}
