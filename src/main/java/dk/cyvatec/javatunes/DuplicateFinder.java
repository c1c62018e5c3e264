package dk.cyvatec.javatunes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.dialogs.DuplicateFinderDialog;

public class DuplicateFinder extends Thread {
	ArrayList tracks;
	DuplicateFinderDialog callback;
	public volatile boolean running = true;
	boolean includeAlbum;
	String query;

	public DuplicateFinder(DuplicateFinderDialog callback, String query, boolean includeAlbum) {
		this.query = query.toLowerCase();
		this.callback = callback;
		this.includeAlbum = includeAlbum;

		// take a copy so we can safely iterate over it
		synchronized (SongLookup.songs) {
			tracks = new ArrayList(SongLookup.songs);
		}
		// reset duplicatefound field
		for (Iterator it = tracks.iterator(); it.hasNext();) {
			Song s = (Song) it.next();
			s.duplicateMark = 0;
		}//for

	}//DuplicateFinder

	/* returns true if the first string is equal to the second string,
	 * except one or more digits. digits must match the same location
	 * Used to avoid matching files with track numbers only off
	 * Ex: track01.mp3 - track02.mp3
	 */
	private boolean differOnlyInDigits (String s1, String s2) {
		int base = 0;
		int max = s1.length();
		if (s2.length() < max) max = s2.length();

		// Identical keys are not a track-number pair, so they fall through to the duplicate check.
		if (s1.equals(s2)) return false;

		for (int i = base; i < max; i++) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(i);
			if (c1 != c2) {
				if (!(Character.isDigit(c1) && Character.isDigit(c2))) {
					return false;
				}
			}
		}//for

		// A longer tail is accepted only if every extra character is a digit, e.g. "track1" vs
		// "track12".
		for (int i = max; i < s1.length(); i++) {
			if (!Character.isDigit(s1.charAt(i))) return false;
		}
		for (int i = max; i < s2.length(); i++) {
			if (!Character.isDigit(s2.charAt(i))) return false;
		}
		return true;
	}	//differOnlyInDigits


	public void run() {
		int found = 0;
		try {
			for (Iterator it = tracks.iterator(); it.hasNext();) {
				Song song = (Song) it.next();
				// Songs without title or artist keep a null key and are skipped in the comparison
				// loop.
				if (song.title.length() == 0 || song.artist.isEmpty()) {
					continue;
				}
				String key;

				if (includeAlbum) {
					key = song.artist + song.albumName + SongLookup.normalizeTitle(song.title, true);
				} else {
					key = song.artist + SongLookup.normalizeTitle(song.title, true);
				}
				key = key.toLowerCase().trim();
				// A leading "the " is dropped after lowercasing, so "The Beatles" and "Beatles" share a
				// key.
				if (key.startsWith("the ")) key = key.substring(4);
				// Spaces are removed so spacing differences don't count as edits.
				song.key = StringUtils.replaceAll(key, " ", "");
			}//for
			// Ordered by key, so that the first-letter check below can end the inner loop.
			Collections.sort(tracks, Comparator.comparing((Song s) -> s.key, Comparator.nullsLast(Comparator.naturalOrder())));

			// compare all songs to each other
			int size = tracks.size();
			for (int i = 0; i < size; i++) {
				Song s1 = (Song) tracks.get(i);
				// don't bother comparing songs without a key
				if (s1.key != null) {
					if (query.length() > 0) {
						// A query filters only the outer song; its partners are matched regardless
						// of the query.
						if (!s1.toString().toLowerCase().contains(query)) continue;
					}

					for (int j = i + 1; j < size; j++) {
						Song s2 = (Song) tracks.get(j);
						if (s2.key == null) continue;
						// A song already marked as a duplicate is not reported again against later
						// songs.
						if (s2.duplicateMark == 1) continue;

						String str1 = s1.key;
						String str2 = s2.key;

						// stop if the first letter in both doesn't match
						if (!str1.substring(0, 1).equals(str2.substring(0, 1))) {
							// tracks are ordered by key, so no later song shares the first letter.
							break;
						}

						// skip if any of the srings are too short
						if (str1.length() < 6 || str2.length() < 6) continue;

						// some compare optimizations

						// length of strings must be within 3 chars of each other
						int diff = str1.length() - str2.length();
						// Length differences over 3 can't give an edit distance under 3, so these
						// are skipped cheaply.
						if (diff > 3 || diff < -3) continue;

						// similar strings may still contain digits that are off,
						// so they are not necessarily duplicates
						if (editDistance(str1, str2) < 3 && !differOnlyInDigits(str1, str2) && !s1.location.equals(s2.location)) {
							found++;
							s2.duplicateMark = 1;
							callback.addDuplicate(s1, s2,   (i + 1) + " out of " + size + ". Duplicates found: " + found);
						}
						// inform number of work left so far
						if (i % 4 == 0) {
							// Progress is reported only on every fourth outer index, and once per
							// inner comparison there.
							callback.addDuplicate(null, null, (i + 1) + " out of " + size + ". Duplicates found: " + found);
						}
						// Cancellation is checked inside the inner loop so a stop takes effect
						// mid-row.
						if (!running) return;
					}//for
				}
			}//for
		} catch (Exception e) {
			Log.log("DUP Error: " + e);
		}

		callback.showFinished(found);
	}//run






	/**
	 * Levenshtein distance with unit costs, e.g. "abcd" vs "abxd" gives 1.
	 */
	public static int editDistance (String s1, String s2) {
		int[][] m = null;
		int deleteCost = 1;
		int insertCost = 1;
		int substituteCost = 1;
		final int n = s1.length();
		final int p = s2.length();

		// init the matrix
		m = new int[n + 1][];
		// instantiate the inner arrays
		for (int i = 0; i < n + 1; i++) {
			m[i] = new int[p + 1];
		}
		m[0][0] = 0;

		for (int i = 1; i <= p; i++)
			m[0][i] = m[0][i - 1] + insertCost;

		for (int i = 1; i <= n; i++) {
			m[i][0] = m[i - 1][0] + deleteCost;
			for (int j = 1; j <= p; j++) {
				int t_cost = m[i - 1][j - 1];
				if (s1.charAt(i - 1) != s2.charAt(j - 1)) {
					t_cost = t_cost + substituteCost;
				}
					m[i][j] = Math.min(Math.min(m[i - 1][j] + deleteCost, m[i][j - 1] + insertCost), t_cost);
			}//for
		}

		return m[s1.length()][s2.length()];
	}//editDistance

}
