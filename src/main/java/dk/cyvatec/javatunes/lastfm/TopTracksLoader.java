/*
 * Background thread whose flags, set before start, choose one job for artist: build a
 * greatest-hits album, collect songs of similar artists, or rank the artist's top tracks by play
 * count. Replies come from XML cached per method and name, or from last.fm. Tracks are matched to
 * library songs through SongLookup, and results go out as PlaylistManager events. maxWeight and
 * pendingSongs are static, so each top-tracks run first undoes the weights left by the previous
 * one.
 */
package dk.cyvatec.javatunes.lastfm;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.PlaylistManager;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import dk.cyvatec.javatunes.net.HttpFetcher;
import xml.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Fetches top tracks and similar artists from last.fm, caches the xml on disk
 * and matches the result against the songs in the library.
 */
public class TopTracksLoader extends Thread {
	private static String tagTopTracksMethod = "tag.gettoptracks";
	private static String artistTopTracksMethod = "artist.gettoptracks";
	private static String artistSimilarMethod = "artist.getsimilar";
	private static boolean dirsCreated = false;
	/** Name of the artist to fetch */
	public String artist;
	public boolean createAlbum = false;
	/**
	 * If similarMode is true, we fetch the tracks of similar artists
	 */
	public boolean similarMode = false;
	/**
	 * Largest play count among the songs weighted by the latest top-tracks run; run resets it to 0
	 * first.
	 */
	public static double maxWeight;
	private static ArrayList pendingSongs;

	/**
	 * Sets weight 0 on every song weighted by the previous top-tracks run, so stale weights do not
	 * carry into a new ranking.
	 */
	private static void clearPendingWeights() {	
		// prevent concurrent update of the arraylist
		ArrayList songs = pendingSongs;
		pendingSongs = null;
		if(songs == null) {
			return;
		}
		
		for(int i = 0; i < songs.size(); i++) {
			Song song = (Song)songs.get(i);
			song.weight = 0;
		}
	}
	
	private static void ensureCacheDirs() {
		if(dirsCreated) {
			return;
		}
		try {
			(new File(AppPaths.lastFmCacheDir, artistTopTracksMethod)).mkdirs();
			(new File(AppPaths.lastFmCacheDir, artistSimilarMethod)).mkdirs();
			(new File(AppPaths.lastFmCacheDir, tagTopTracksMethod)).mkdirs();
		}
		catch (Exception e) {
			Log.log("ex:" + e);
		}
		// Set even when creation failed, so creation is tried only once per program run.
		dirsCreated = true;
	}
	
	/**
	 * Replaces backslashes and slashes with underscores
	 */
	private static String sanitize(String name) {
		name = StringUtils.replaceAll(name, "\\", "_");
		name = StringUtils.replaceAll(name, "/", "_");
		return name;
	}
	
	private static void deleteCached(String artist, String method) {
		artist = sanitize(artist);
		File dir = new File(AppPaths.lastFmCacheDir, method);
		File cached = new File(dir, artist + ".xml");
		Log.log("deleting: " + cached.getName());
		cached.delete();
	}
	
	/**
	 * deleteCached builds the same path, so a bad reply can be removed by the name it was cached
	 * under.
	 */
	private static File cacheFile(String artist, String method) {
		ensureCacheDirs();
		artist = sanitize(artist);
		File dir = new File(AppPaths.lastFmCacheDir, method);
		return new File(dir, artist + ".xml");
	}

	private static byte[] readCached(String artist, String method) {		
		File cached = cacheFile(artist, method);
		HttpFetcher fetcher = new HttpFetcher();
		return fetcher.readFile(cached);
	}

	private static byte[] fetchFromNetwork(String artist, String method) {
		byte[] bytes = null;
		try {
			String typ = "tag";
			String origArtist = artist;
			// Artist methods query artist= with the normalized name, while tag methods query tag=
			// with the name as given. The cache file is keyed by origArtist in both cases.
			if (method.equals(artistTopTracksMethod) || method.equals(artistSimilarMethod)) {
				typ = "artist";
				artist = SongLookup.normalizeTitle(artist, false);
			}
			artist = URLEncoder.encode(artist.replaceAll("&", "and").replaceAll("/", "").trim(), Settings.utf8Charset);
			String url = "http://ws.audioscrobbler.com/2.0/?method=" + method + "&" + typ + "=" +artist + "&api_key=YOUR_API_KEY";
			StatusMenuBar.state = StatusMenuBar.stateLoadingData;
			
			Log.log("Loading " + url);
			HttpFetcher fetcher = new HttpFetcher(20);
			bytes = fetcher.readBytes(fetcher.open(url));

			// Only non-empty replies are cached. If writing fails, the catch below logs it and the
			// bytes already read are still returned.
			if (bytes.length > 0) {
				File cached = cacheFile(origArtist, method);
				FileOutputStream fos = new FileOutputStream(cached);
				try {
					fos.write(bytes);
				} finally {
					fos.close();
				}
			}
			StatusMenuBar.state = StatusMenuBar.stateIdle;

		}
		catch (FileNotFoundException ex) {
			Log.logStackTrace(ex);
			StatusMenuBar.showMessage("Last.fm 404");
		}
		catch (SocketTimeoutException ex) {
			Log.logStackTrace(ex);
			StatusMenuBar.state = StatusMenuBar.stateNoInternet;
		}
		catch (Exception ex) {
			Log.logStackTrace(ex);
			StatusMenuBar.showMessage("Unknown Error");
		}
		return bytes;
	}

	/**
	 * A null cache read counts as a miss and triggers a network fetch, which refreshes the cache.
	 */
	private static byte[] fetchOrCached(String artist, String method) {
		byte[] bytes = readCached(artist, method);
		if (bytes == null) {
			bytes = fetchFromNetwork(artist, method);
		}
		return bytes;
	}

	private static String fetchText(String artist, String method) {
		byte[] bytes = fetchOrCached(artist, method);
		try {
			return bytes == null ? null : new String(bytes, Settings.utf8Charset);
		}
		catch (Exception ex) {
			Log.logStackTrace(ex);
		}
		return null;
	}

	public static ArrayList getTopTracks(String tag) {
		ArrayList found = new ArrayList();
		try {
			Log.log("tag:" + tag);
			String xml = fetchText(tag, tagTopTracksMethod);	
			if(xml == null) {
				Log.log("Nothing found");
				return found;
			}
			StatusMenuBar.state = StatusMenuBar.stateSearchingLocal;
			TrackListHandler h = new TrackListHandler();
			XmlParser.parse(h, new StringReader(xml));
			// Artist and track names are paired by index. If there are more artist names than
			// track names, get throws, and the catch returns the songs found so far.
			for(int i = 0; i < h.artistNames.size(); i++) {
				String artist = (String)h.artistNames.get(i);
				String title = (String)h.trackNames.get(i);
				Log.log("searching artist " + artist + ", with song " + title);
				Song song = SongLookup.findSong(artist, title, null);
				if(song != null) {
					found.add(song);
				}
			}
			StatusMenuBar.showMessage("Songs found : " + found.size());
			return found;	
		}
		catch (Exception ex) {
			Log.logStackTrace(ex);
		}
		return found;
	}

	public void run() {
		if (createAlbum) {	
			ArrayList top = getArtistTopTracks(artist, false);
			// Takes the first min(matches, setting) songs in the returned order and needs at least
			// 3. For example, 12 matches with a setting of 10 give a 10-song album, while 2
			// matches show the too-few message.
			int maxTracks = Settings.getInt(Settings.maxSongsInGreatestHitsAlbum);
			int limit = top.size();
			if(limit > maxTracks) {
				limit = maxTracks;
			}
			if (limit >= 3) {
				Song aSong = (Song) top.get(0);
				AlbumBuilder album = new AlbumBuilder(aSong);
				album.name = artist + " Greatest Hits";
				for (int i = 0; i < limit; i++) {
					aSong = (Song) top.get(i);
					album.addSong(aSong);
				}
				album.prepare(false);
				StatusMenuBar.showMessage("Album created");
				PlaylistManager.fireMixAlbumCreated(album);
			}
			else {
				StatusMenuBar.showMessage("Too few songs to create a greatest hits album");
			}

		}
		else if (similarMode) {
			// Returns every library song of every artist named in the reply, with no per-artist
			// limit.
			String xml = fetchText(artist, artistSimilarMethod);
			ArrayList tracks = getSimilarArtistsTracks(xml, artist);
			PlaylistManager.fireSearchSimilarArtistsFinished(tracks, artist);
		}
		else {
			// Old weights are cleared before new ones are set, and the new list is remembered so
			// the next run can clear it.
			maxWeight = 0;
			clearPendingWeights();
			ArrayList songs = getArtistTopTracks(artist, true);
			pendingSongs = songs;
			PlaylistManager.fireTopTracksFinished(songs, artist);
		}
	}

	/**
	 * Fetch xml from last.fm, parse and match it to songs in your library. We
	 * might have problems caching bad data so we need some way of deleting it.
	 */
	public static ArrayList getArtistTopTracks(String artist, boolean setWeights) {
		ArrayList found = new ArrayList();
		try {
			String xml = fetchText(artist, artistTopTracksMethod);
			if(xml == null) {
				Log.log("Nothing found");
				return found;
			}
			StatusMenuBar.state = StatusMenuBar.stateSearchingLocal;
			TopTracksHandler h = new TopTracksHandler();
			try {
				XmlParser.parse(h, new StringReader(xml));
			}
			catch (Exception ex) {
				Log.logStackTrace(ex);
				deleteCached(artist, artistTopTracksMethod);
				return found;
			}

			// Each title is matched against the requested artist, and playCounts is read at the
			// same index as trackNames. Songs matched again are skipped, so they keep the weight
			// of their first match; for example, counts 900, 400 and 120 give maxWeight 900.
			for (int i = 0; i < h.trackNames.size(); i++) {
				String title = (String) h.trackNames.get(i);
				Song song = SongLookup.findSong(artist, title, null);
				if (song != null && !found.contains(song)) {
					found.add(song);
					if(setWeights) {
						int playCount = ((Integer)h.playCounts.get(i)).intValue();
						if(playCount > maxWeight) {
							maxWeight = playCount;
						}
						song.weight = playCount;
					}
				}
			}
		}
		catch (Exception ex) {
			deleteCached(artist, artistTopTracksMethod);
			Log.logStackTrace(ex);
		}
		// Sorted by descending weight. Without setWeights, the order rests on whatever weights the
		// songs already carry.
		Collections.sort(found, new WeightComparator());
		return found;
	}

	private static ArrayList getSimilarArtistsTracks(String xml, String originalArtist) {
		// traverse tracks for similar artists and create a list of them
		ArrayList range = new ArrayList();
		if (xml != null) {
			ArtistNameHandler h = new ArtistNameHandler();
			try {
				XmlParser.parse(h, new StringReader(xml));
			}
			catch (Exception ex) {
				// A reply that fails to parse is removed from the cache, but names parsed before
				// the failure are still searched.
				Log.logStackTrace(ex);
				deleteCached(originalArtist, artistSimilarMethod);
			}
			ArrayList<String> names = h.names;
			for (String name : names) {
				ArrayList songs = SongLookup.getSongsByArtist(name);
				range.addAll(songs);
			}
		}
		return range;
	}
}
