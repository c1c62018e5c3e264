/*
 * Builds last.fm requests, answers them from XML files cached on disk when present, and turns the
 * replies into an image URL or a list of library songs. Every request goes through fetchCachedXml,
 * which reads the cache, falls back to fetchUrl and stores any non-empty reply. The cache key can
 * differ from the query, for example artist plus album. Progress is reported by writing the static
 * StatusMenuBar.state.
 */
package dk.cyvatec.javatunes.lastfm;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import dk.cyvatec.javatunes.net.HttpFetcher;
import xml.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches artist images and similar artists from last.fm. The xml responses
 * are cached on disk.
 */
public class LastFmClient {
	private static String tagTopTracksMethod = "tag.gettoptracks";
	private static String artistTopTracksMethod = "artist.gettoptracks";
	private static String artistSimilarMethod = "artist.getsimilar";
	private static String albumInfoMethod = "album.getinfo";
	private static String artistInfoMethod = "artist.getinfo";
	
	static {
		// Creates one cache subdirectory per method name when the class loads, because cacheFile
		// writes inside these directories and FileOutputStream cannot create them; errors are only
		// logged.
		try {
			(new File(AppPaths.lastFmCacheDir, artistTopTracksMethod)).mkdirs();
			(new File(AppPaths.lastFmCacheDir, artistSimilarMethod)).mkdirs();
			(new File(AppPaths.lastFmCacheDir, tagTopTracksMethod)).mkdirs();
			(new File(AppPaths.lastFmCacheDir, albumInfoMethod)).mkdirs();
			(new File(AppPaths.lastFmCacheDir, artistInfoMethod)).mkdirs();
		}
		catch (Exception e) {
			Log.log("LastFmNew ex:" + e);
		}
	}

	/** In similar mode, number of similar artists to search for */
	private static int maxSimilarArtists = 200;
	/** In similar mode, Number of songs/artist */
	private static int maxTracksPerArtist = 5;

	/**
	 * Ampersands become "and", slashes are removed, and the result is trimmed and URL-encoded as
	 * UTF-8, so "AC/DC & Co " becomes "ACDC+and+Co".
	 */
	private String encodeParam(String name) throws UnsupportedEncodingException {
		return URLEncoder.encode(name.replaceAll("&", "and").replaceAll("/", "").trim(), Settings.utf8Charset);
	}

	private void deleteCache(String artist, String type) {
		File cached = cacheFile(artist, type);
		Log.log("deleteCache: " + cached.getName());
		cached.delete();
	}

	/**
	 * Maps a key to <method dir>/<key>.xml with each of \ / : * ? " < > | turned into an
	 * underscore, so "AC/DC" is stored as AC_DC.xml.
	 */
	private File cacheFile(String artist, String typ) {
		artist = artist.replaceAll("[\\\\/:*?\"<>|]", "_");
		File dir = new File(AppPaths.lastFmCacheDir, typ);
		return new File(dir, artist + ".xml");
	}

	/**
	 * Any read error, a missing file included, yields null, which fetchCachedXml treats as a cache
	 * miss.
	 */
	private byte[] readCache(String artist, String type) {
		File cached = cacheFile(artist, type);
		try {
			return Files.readAllBytes(cached.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A 404 or a timeout sets a status message or state and returns null; other I/O errors
	 * propagate. The stream is closed in the finally block.
	 */
	private byte[] fetchUrl(String param, String type) throws IOException {
		byte[] bytes = null;
		InputStream is = null;
		try {
			StatusMenuBar.state = StatusMenuBar.stateLoadingData;
			String url = "http://ws.audioscrobbler.com/2.0/?method=" + type + "&" + param + "&api_key=YOUR_API_KEY";
			HttpFetcher fetcher = new HttpFetcher(20);
			is = fetcher.open(url);

			bytes = fetcher.readBytes(is);
			StatusMenuBar.state = StatusMenuBar.stateIdle;

		} catch (FileNotFoundException ex) {
			StatusMenuBar.showMessage("Last.fm 404");
		} catch (SocketTimeoutException ex) {
			StatusMenuBar.state = StatusMenuBar.stateNoInternet;
		} finally {
			AppPaths.closeQuietly(is);
		}
		return bytes;
	}

	/**
	 * cacheName names the file while param forms the query. Only non-empty replies are written,
	 * and empty or missing data gives null rather than an empty string.
	 */
	private String fetchCachedXml(String cacheName, String param, String type) throws IOException {
		byte[] bytes = readCache(cacheName, type);
		if (bytes == null) {
			bytes = fetchUrl(param, type);
			if (bytes != null && bytes.length > 0) {
				File file = cacheFile(cacheName, type);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(bytes);
				} finally {
					AppPaths.closeQuietly(fos);
				}
			}
		}

		if (bytes != null && bytes.length != 0) {
			return new String(bytes, Settings.utf8Charset);
		}
		return null;
	}


	/**
	 * Asks album.getinfo when the song has an album name and artist.getinfo otherwise. Returns
	 * null when there is no artist, no reply or no extralarge image.
	 */
	public String getArtistImageUrl(Song song) throws IOException {
		String artist = artistName(song);
		if(StringUtils.isEmpty(artist)) {
			return null;
		}
		Log.log("artist is " + artist);
		String xml;
		if(song.albumName.length() > 0) {
			xml = fetchAlbumInfo(artist, song.albumName);
		} else {
			xml = fetchArtistInfo(artist);
		}
		if (xml == null) {
			return null;
		}
		ArtistImageHandler h = new ArtistImageHandler();
		XmlParser.parse(h, new StringReader(xml));
		return h.imageUrl;
	}
	
	/**
	 * Streams use the metadata text up to the first hyphen, so "Band - Song" gives "Band"; text
	 * without a hyphen is returned whole.
	 */
	private String artistName(Song song) {
		if (!song.stream) {
			return song.artist.toString();
		}
		
		if(song.metaText == null) {
			return null;
		}
		if (song.metaText.indexOf("-") == -1) {
			return song.metaText;
		}
		return song.metaText.substring(0, song.metaText.indexOf("-")).trim();
	}

	private String fetchArtistInfo(String artist) throws IOException {
		return fetchCachedXml(artist, "artist=" + encodeParam(artist), artistInfoMethod);		
	}
	
	private String fetchAlbumInfo(String artist, String album) throws IOException {
		return fetchCachedXml(artist + " - " + album, "artist=" + encodeParam(artist) + "&album=" + encodeParam(album), albumInfoMethod);		
	}
	
	public ArrayList getSimilarSongs(Song song) throws IOException {
		StatusMenuBar.state = StatusMenuBar.stateLoadingData;
		String originalArtist = song.artist.toString();
		// The query uses the normalized name, but the cache file is keyed by the name as it
		// appears on the song.
		String lookupArtist = SongLookup.normalizeTitle(originalArtist, false);
		String param = "artist=" + encodeParam(lookupArtist);
		StatusMenuBar.state = StatusMenuBar.stateSearchingLocal;
		String xml = fetchCachedXml(originalArtist, param, artistSimilarMethod);
		return parseSimilarTracks(xml, song);
	}


	private ArrayList parseSimilarTracks(String xml, Song song) {
		ArrayList range = new ArrayList();
		if (xml != null) {
			ArtistNameHandler h = new ArtistNameHandler();
			try {
				XmlParser.parse(h, new StringReader(xml));
			} catch (Exception ex) {
				Log.logStackTrace(ex);
				// A reply that fails to parse is deleted so the next call fetches it again; names
				// read before the failure are still used.
				deleteCache(song.artist.toString(), artistSimilarMethod);
			}
			ArrayList names = h.names;
			// The original artist is appended only when at least one similar name was found.
			// Because the cap below is applied after the append, 200 or more parsed names push it
			// out of the loop.
			if (names.size() > 0) {
				// add the original artist to the list
				names.add(song.artist.toString());
			}
			int maxArtists = names.size();
			if (maxArtists > maxSimilarArtists) {
				maxArtists = maxSimilarArtists;
			}

			Hashtable used = new Hashtable();
			for (int i = 0; i < maxArtists; i++) {
				// Titles are deduplicated only within one artist, and the seed song is skipped by
				// reference. At most 5 songs are taken per artist, so 200 artists give at most
				// 1000 songs.
				used.clear();

				String name = (String) names.get(i);
				int count = 0;
				ArrayList songs = SongLookup.getSongsByArtist(name);
				for (int n = 0; n < songs.size() && count < maxTracksPerArtist; n++) {
					Song aSong = (Song) songs.get(n);
					// avoid dup
					if (aSong != song && !used.containsKey(aSong.title)) {
						used.put(aSong.title, "");
						range.add(aSong);
						count++;
					}
				}
				AppPaths.sleep(2);
			}
		}
		return range;
	}
}
