/*
 * Tests the song model by building songs in memory, adding them to the shared SongLookup library
 * on the event thread and checking the rebuilt albums, the sort order, findSong lookups and the
 * TrackMatcher search rules. Each test records its songs in one list, and restore() removes
 * exactly those songs and puts back the dirty flag, because the library is static and shared
 * across tests. A two-thread race helper checks that the static SongList location index and
 * StringUtils.splitQuoted stay correct under contention.
 */
package dk.cyvatec.javatunes;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongList;
import dk.cyvatec.util.StringUtils;

/** The song model's rules: albums, artist order and findSong, search rules, empty lists, two threads. */
public class ModelTest
{
	/**
	 * Every song made by song() is collected here so that load() adds, and restore() removes,
	 * exactly these songs; its size also numbers the file names.
	 */
	private final List<Song> added = new ArrayList<>();
	/**
	 * Holds the dirty flag as it was before load(), so restore() leaves the flag as the test found
	 * it.
	 */
	private boolean dirty;

	@BeforeClass
	public static void start() throws Exception
	{
		// Runs once per class; the search test depends on the player's test media, such as one.mp3
		// and the album "First", already being in the library.
		TestSupport.startPlayer();
	}

	/** A song in a folder that need not exist; artists split on ';'. */
	private Song song(String dir, String artists, String album, int track, String title, int year)
	{
		Song s = new Song();
		// The first song in folder Z gets "/tgmodel/Z/0.mp3"; numbering by the list size keeps
		// locations unique even for equal folders and tracks.
		s.location = "/tgmodel/" + dir + "/" + added.size() + ".mp3";
		// "Zed;Yan" gives two artists, while empty pieces are skipped, so "" leaves the song with
		// no artist at all.
		for (String a : artists.split(";"))
			if (a.length() > 0)
				s.artist.add(a);
		s.albumName = album;
		s.track = track;
		s.title = title;
		s.year = year;
		added.add(s);
		return s;
	}

	/** Adds the songs to the library as a scan does and rebuilds the albums. */
	private void load() throws Exception
	{
		dirty = SongLookup.dirty;
		// The songs are added first and the albums rebuilt afterwards, so the rebuild sees the
		// whole set.
		TestSupport.onEdt(() -> {
			added.forEach(SongLookup::addSong);
			SongLookup.rebuildAlbums();
		});
	}

	@After
	public void restore() throws Exception
	{
		TestSupport.onEdt(() -> {
			// Removing before the rebuild makes the albums formed from test songs disappear again.
			added.forEach(SongLookup::removeSong);
			SongLookup.rebuildAlbums();
		});
		SongLookup.dirty = dirty;
	}

	private static AlbumBuilder album(String name)
	{
		// This is a case-sensitive match on the exact name and returns the first hit; null means
		// no album was formed, and the negative checks rely on that.
		for (Object o : SongLookup.albums)
			if (((AlbumBuilder) o).name.equals(name))
				return (AlbumBuilder) o;
		return null;
	}

	@Test
	public void albumsFollowThresholdsAndFolderMixes() throws Exception
	{
		// The name "FULL" differs only in case, and two track-3 songs differ only in title case;
		// the test expects one album of count 3 with exactly one of the duplicates linked.
		Song[] full = { song("Z", "Zed", "Full", 1, "F1", 1990), song("Z", "Zed", "FULL", 2, "F2", 1990),
				song("Z", "Zed", "Full", 3, "F3", 1990), song("Z", "Zed", "Full", 3, "f3", 1990) };
		for (int t : new int[] { 1, 2, 3, 5 })
			song("E", "Ed", "Edge", t, "E" + t, 0); // 4 of 5 tracks: 80 %
		// 4 of 6 tracks is 67 %, which is expected to form no album, while Edge at 80 % does.
		for (int t : new int[] { 1, 2, 3, 6 })
			song("E", "Ed", "Gap", t, "G" + t, 0); // 4 of 6
		song("V", "Vi", "Two", 1, "T1", 0);
		song("V", "Vi", "Two", 2, "T2", 0);
		// With no track numbers at all, these three still form an album of count 3.
		for (String t : new String[] { "L1", "L2", "L3" })
			song("W", "Wu", "Loose", 0, t, 0);
		// One folder, three artists and case-varied names give a single "Various Artists" album
		// that merges both genres.
		Song[] hits = { song("H", "R", "Hits", 3, "H3", 2005), song("H", "P", "HITS", 1, "H1", 2005),
				song("H", "Q", "Hits", 2, "H2", 2005) };
		hits[0].genre.add("Pop");
		hits[1].genre.add("Dance");
		// The same album name across folders SA and SB with mixed artists is expected to form no
		// album.
		song("SA", "S", "Split", 1, "S1", 0);
		song("SA", "T", "Split", 2, "S2", 0);
		song("SB", "U", "Split", 3, "S3", 0);
		load();

		AlbumBuilder a = album("Full");
		assertEquals("Zed, Full, 1990", a.toString());
		assertEquals("the repeated title is left out", 3, a.count);
		assertTrue(a == full[0].album && a == full[1].album && (full[2].album == null) != (full[3].album == null));
		assertEquals(4, album("Edge").count);
		assertEquals(3, album("Loose").count);
		for (String no : new String[] { "Gap", "Two", "Split" })
			assertNull(no, album(no));
		assertNotNull("test media album", album("First"));

		AlbumBuilder mix = album("Hits");
		assertEquals("Various Artists, Hits, 2005", mix.toString());
		assertTrue(mix.genre.size() == 2 && mix.genre.contains("Dance") && mix.genre.contains("Pop"));
		// next() follows track numbers rather than insertion order: hits[1] is track 1, hits[2]
		// track 2, and hits[0] track 3.
		assertSame(hits[1], mix.next());
		assertSame(hits[2], mix.next());
		assertSame(hits[0], mix.next());
		// The rebuilt album list must be sorted by AlbumBuilder.compareTo.
		for (int i = 1; i < SongLookup.albums.size(); i++)
			assertTrue(((AlbumBuilder) SongLookup.albums.get(i - 1)).compareTo(SongLookup.albums.get(i)) <= 0);
	}

	@Test
	public void findSongUsesArtistOrderAndNormalizedTitle() throws Exception
	{
		Song full2 = song("F", "Zed", "Full", 2, "Full 2", 1990);
		// Differing only in artist case, this song's title reduces to the same key as "Full 2",
		// and its year 1985 is earlier than 1990.
		Song live = song("L", "zed", "Live", 1, "Full 2 (Live)", 1985);
		Song duet = song("D", "Zed;Yan", "Duets", 1, "Duet", 2000);
		Song yo = song("Y", "Yan", "", 1, "Yo", 2000);
		load();
		RotatingTextComparator order = new RotatingTextComparator();
		// The library's song list is kept in RotatingTextComparator order.
		for (int i = 1; i < SongLookup.songs.size(); i++)
			assertTrue(order.compare(SongLookup.songs.get(i - 1), SongLookup.songs.get(i)) <= 0);

		assertSame("earliest year", live, SongLookup.findSong("ZED", "full-2!", null));
		// When an album name is given, the song on that album beats the earlier-year one.
		assertSame("same album", full2, SongLookup.findSong("zed", "Full 2", "full"));
		assertSame("second artist after the first", duet, SongLookup.findSong("Zed", "Duet", null));
		assertSame(yo, SongLookup.findSong("yan", "yo", null));
		// Artist and title must match on the same song: Zed and "Yo" each exist, but not together.
		assertNull(SongLookup.findSong("Zed", "Yo", null));
		assertNull(SongLookup.findSong("Nobody", "Full 2", null));
	}

	@Test
	public void searchRulesOverSongsAndAlbums() throws Exception
	{
		// From the assertions, one.mp3 carries text matching "alp", the album "First", the title
		// "one" and the genre Rock, and it passes the year rule for 2001 but not for 1999.
		Song one = SongLookup.getSong(TestSupport.media("one.mp3").getPath());
		AlbumBuilder first = album("First");
		for (String text : new String[] { "alp", "FIRST", "one" })
			assertTrue(text, TrackMatcher.matchesRule(one, text, 0, ""));
		assertFalse(TrackMatcher.matchesRule(one, "beta", 0, ""));
		assertTrue(TrackMatcher.matchesRule(one, "", 0, "Rock"));
		assertFalse(TrackMatcher.matchesRule(one, "", 0, "Jazz"));
		assertTrue(TrackMatcher.matchesRule(one, "", 2001, ""));
		assertFalse(TrackMatcher.matchesRule(one, "", 1999, ""));
		assertFalse("no filter matches nothing", TrackMatcher.matchesRule(one, "", 0, ""));

		assertTrue(TrackMatcher.matchesRule(first, "first", 0, ""));
		assertTrue(TrackMatcher.matchesRule(first, "ALPHA", 0, ""));
		// An album matches its own name and artist, but not the titles of its tracks.
		assertFalse("albums do not match track titles", TrackMatcher.matchesRule(first, "one", 0, ""));
		assertTrue(TrackMatcher.matchesRule(first, "", 0, "Rock"));
		assertTrue(TrackMatcher.matchesRule(first, "", 2001, ""));

		// Any one of the strings matching is enough, and case is ignored, as "ALPHA" shows.
		assertTrue(TrackMatcher.hasAnyString(one, new String[] { "x", "ALPHA" }));
		assertFalse("artist only", TrackMatcher.hasAnyString(one, new String[] { "First", "One" }));
		assertTrue(TrackMatcher.hasAnyString(first, new String[] { "lph" }));
		assertTrue(TrackMatcher.hasChar(one, 'a'));
	}

	@Test
	public void emptyGenreListMatchesNothingAndSortsFirst() throws Exception
	{
		// Three Zed tracks make up "Full"; the fourth song's empty artist string gives it an empty
		// artist list.
		for (int t = 1; t <= 3; t++)
			song("N", "Zed", "Full", t, "N" + t, 0);
		Song none = song("N", "", "Full", 4, "Nameless", 0);
		load();
		// A song with no artist sorts before every other song in the library.
		assertSame(none, SongLookup.songs.get(0));
		assertNull("no album without an artist", none.album);
		assertEquals(3, album("Full").count);
		assertFalse(TrackMatcher.hasAnyString(none, new String[] { "a" }));
		assertFalse(TrackMatcher.hasChar(none, 'n'));
		assertFalse(TrackMatcher.matchesRule(none, "", 0, "Pop"));
		// The title rule still matches when the artist list is empty.
		assertTrue(TrackMatcher.matchesRule(none, "nameless", 0, ""));

		Song blank = new Song();
		blank.fillDefaults();
		// The display name has the form "artist : title" once fillDefaults has filled in the empty
		// fields.
		assertEquals("Unknown : No Title", blank.getDisplayName());
	}

	/** Runs both at once, each many times. */
	private static void race(Runnable a, Runnable b) throws Exception
	{
		// With two parties, neither thread starts its loop until both arrive, so the 20000 runs on
		// each side overlap.
		CyclicBarrier start = new CyclicBarrier(2);
		Thread ta = new Thread(() -> { await(start); for (int i = 0; i < 20000; i++) a.run(); });
		ta.setDaemon(true); // a corrupted map may loop for ever
		ta.start();
		await(start);
		for (int i = 0; i < 20000; i++)
			b.run();
		// join can hang if a shared structure is corrupted; the test's timeout bounds this, and
		// the daemon flag lets the JVM exit.
		ta.join();
	}

	private static void await(CyclicBarrier barrier)
	{
		try
		{
			barrier.await();
		} catch (Exception e)
		{
			// Runnable cannot throw checked exceptions, so an interrupted or broken barrier is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Test(timeout = 60000)
	public void twoThreadsKeepTheLocationIndexAndQuotedSplits() throws Exception
	{
		boolean wasDirty = SongLookup.dirty;
		// findByLocation is static, so the two separate lists share one location index, and the
		// race hits that index from both threads.
		SongList a = new SongList(0), b = new SongList(0);
		Song[][] songs = new Song[2][20000];
		for (int i = 0; i < 20000; i++)
			for (int k = 0; k < 2; k++)
			{
				songs[k][i] = new Song();
				// The suffix 'a' or 'b' keeps the two lists' locations distinct, for example
				// "/tgrace/0a" and "/tgrace/0b".
				songs[k][i].location = "/tgrace/" + i + (char) ('a' + k);
			}
		// Each counter is touched only by its own thread.
		int[] n = new int[2];
		race(() -> a.addSong(songs[0][n[0]++]), () -> b.addSong(songs[1][n[1]++]));
		for (int i = 0; i < 20000; i++)
			assertTrue(SongList.findByLocation(songs[0][i].location) != null && SongList.findByLocation(songs[1][i].location) != null);
		// Removing from the end 20000 times empties each list, after which no location may remain
		// indexed.
		race(() -> a.removeAt(a.size() - 1), () -> b.removeAt(b.size() - 1));
		for (int i = 0; i < 20000; i++)
			assertTrue(SongList.findByLocation(songs[0][i].location) == null && SongList.findByLocation(songs[1][i].location) == null);
		SongLookup.dirty = wasDirty;

		AtomicInteger wrong = new AtomicInteger();
		// A doubled quote inside a quoted field unescapes to one quote, so "c""c" gives c"c;
		// mismatches on either thread are counted atomically.
		race(() -> { if (!Arrays.equals(new String[] { "a", "bb", "c\"c" }, StringUtils.splitQuoted("\"a\",\"bb\",\"c\"\"c\""))) wrong.incrementAndGet(); },
				() -> { if (!Arrays.equals(new String[] { "dddd", "e" }, StringUtils.splitQuoted("\"dddd\",\"e\""))) wrong.incrementAndGet(); });
		assertEquals(0, wrong.get());
	}
}
