package dk.cyvatec.javatunes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JOptionPane;

import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.media.meta.MediaItem;
import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.ExtendedSong;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongList;
import dk.cyvatec.util.Callback;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

/**
 * Holds the static song collections and loads, saves or prunes them. The instance runs the job
 * named by task, either on its own thread or through a direct run() call.
 */
public class SongLookup extends Thread {
	/**
	 * The {@link #variousArtists} is used to indicate that the album
	 * are by various artists.
	 */
	public static String variousArtists = "Various Artists";

	/**
	 * The listener that will receive the value of the 
	 * loading progress. It must handle types Integer.
	 * 
	 */
	public Callback progressListener = null;
	
	public static ArrayList songList;
	
	/**
	 * The main collection that contain the songs
	 */
	public static SongList songs = new SongList(4096);
	/**
	 * All the karaoke songs
	 */
	public static SongList karaokeSongs = new SongList(128);
	/**
	 * All the remote songs
	 */
	public static SongList radioSongs = new SongList(32);
	/**
	 * The three part playlist which serves
	 * as a song store for JavaTunes.
	 * Contains songs, karaokeSongs and radioSongs.
	 * 
	 * @see #songs
	 * @see #karaokeSongs
	 * @see #radioSongs
	 */ 
	public static ThreePartPlaylist songStore = new ThreePartPlaylist(
			songs, karaokeSongs, radioSongs);
	
	/**
	 * List of AlbumBuilder objects. The objects
	 * contain references to the Song objects which are part 
	 * of the album. Sorted by album name. 
	 */
	public static ArrayList albums = new ArrayList(256);
	
	/* (non Javadoc)
	 * A set of the different years available
	 */
	private static HashSet years = new HashSet(64);

	/* (non Javadoc)
	 * A set of the different genres available
	 */
	private static HashSet genres = new HashSet(64);
	
	/**
	 * The last progress reported
	 */
	private int progress = 0;
	
	/**
	 * Cleared after a successful load or save.
	 */
	public static boolean dirty = false;
	/* (non Javadoc)
	 * To keep track of removed songs
	 */
	public static int removedCount = 0;
	/* (non Javadoc)
	 * What task to perform
	 */
	public String task = "load";

	/* (non Javadoc)
	 * When the Load thread is finished, this boolean is set true
	 */
	public volatile boolean finished = false;
	
	/* (non Javadoc)
	 * Set to false to stop removing missing songs
	 */
	public volatile boolean running = true;
	
	/* (non Javadoc)
	 * Reference to the album currently under construction
	 */
	private static AlbumBuilder albumInProgress;
	
	/**
	 * Called when the thread starts. Performs the
	 * task given by {@link #task}.
	 */
	@Override
	public void run() {
		// Reset so the same instance can be run again.
		progress = 0;
		finished = false;
		try {
			// Check the task
			if (task.equals("load")) {
				loadSongs();
			} else if (task.equals("save")) {
				saveSongs();
			} else if (task.equals("remove")) {
				removeMissingSongs();
			}
		} catch (Exception e) {
			Log.logError("Load/Save thread error", e);
		} finally {
			if (progressListener != null) {
				// The listener always receives 100 at the end, even after an error, so a progress
				// window can close.
				progressListener.onEvent(new Integer(100), null);
			}
			finished = true;
		}
	}
	
	/**
	 * Collect all the years and genres from the Song objects
	 */
	public static void collectYearsAndGenres() {
		years.clear();
		genres.clear();
		synchronized (songs) {
			Iterator iter = songs.iterator();
			while (iter.hasNext()) {
				Song s = (Song) iter.next();
				// Unlike loadSongs, a year of 0 is collected here too.
				years.add(s.year);
				for (Iterator genreIter = s.genre.iterator(); genreIter.hasNext();) {
					genres.add((String) genreIter.next());
				}
			}
		}
	}
	
	/**
	 * Remove all references to Song objects from the {@link #albums}
	 * Songs are then added one by one by {@link #addToAlbums(Song)}
	 */
	public static void rebuildAlbums() {
		long sTime = System.currentTimeMillis();
		// Cleared so an album left over from an earlier build is not appended.
		albumInProgress = null;
		albums.clear();
		synchronized (songs) {
			Iterator sIterator = songs.iterator();
			while (sIterator.hasNext()) {
				Song song = (Song) sIterator.next();
				song.album = null;
				addToAlbums(song);
			}
		}
		// Add a null song to force last album to be added
		addToAlbums(null);
		//Sort albums
		Collections.sort(albums);
		MixAlbumBuilder.buildMixAlbums();
		Log.logTiming("RebuildAlbumsTime", sTime);
	}

	/**
	 * Add the given song to an AlbumBuilder object. If no existing object
	 * is found a new is constructed and added to {@link #albums}.
	 * Only call after the songs have been sorted
	 * 
	 * @param song the single song to add
	 */
	private static void addToAlbums(Song song) {
		// Songs without an album name or artist never join an album. A null song passes through as
		// the signal to store the last album.
		if (song != null && (song.albumName.length() == 0 || song.artist.size() == 0)) {
			// Skip this song
			return;
		}
		// Grouping only sees consecutive songs, so an album's songs must be adjacent in the input
		// or the album splits into several builders.
		if (albumInProgress != null) {
			if (albumInProgress.containsSong(song)) {
				albumInProgress.addSong(song);
			} else {
				// An incomplete builder is dropped and never added to albums.
				if (albumInProgress.isComplete()) {
					albumInProgress.prepare(false);
					albums.add(albumInProgress);
				}
				if (song != null) {
					albumInProgress = new AlbumBuilder(song);
					albumInProgress.addSong(song);
				}
			}
		} else if (song != null) {
			albumInProgress = new AlbumBuilder(song);
			albumInProgress.addSong(song);
		}
	}

	/**
	 * Get a sorted list of all the years under which there
	 * are songs
	 * 
	 * @return a sorted array of integers
	 */
	public static Integer[] getYears() {
		Integer[] yearArray = (Integer[]) years.toArray(new Integer[0]);
		// Newest year first.
		Arrays.sort(yearArray, new DescendingIntComparator());
		return yearArray;
	}

	/**
	 * Get a sorted list of all the genres that are in each of the songs.
	 * 
	 * @return a sorted array of strings
	 */
	public static String[] getGenres() {
		String[] genreArray = (String[]) genres.toArray(new String[0]);
		// Natural String order is case-sensitive, so uppercase initials sort before lowercase
		// ones.
		Arrays.sort(genreArray);
		return genreArray;
	}

	/**
	 * The raw text is fed to this method to find the version
	 * 
	 * @param firstLine the line to parse
	 * @return the version number found
	 * @throws Exception
	 */
	private double parseVersion(String firstLine) throws Exception {
		// Find version
		String versionAttribute = "version=\"";
		if (firstLine == null) {
			throw new Exception("No versions found");
		}
		// Parse the version
		try {
			// Exactly three characters after version=" are read, e.g. <items version="1.5"> gives
			// 1.5. A longer version such as 1.10 would read as 1.1.
			int start = firstLine.indexOf(versionAttribute) + versionAttribute.length();
			String versionString = firstLine.substring(start, start + 3);
			return Double.parseDouble(versionString);
		} catch (Exception e) {
			Log.logError("Could not parse version from : " + firstLine, e);
			throw e;
		}
	}

	private void updateProgress(int charsRead, int totalLength) {
		if (progressListener != null) {
			// Example: 500 of 2000 characters gives 25.
			int newProgress = (int) ((((double) charsRead) / totalLength) * 100);
			if (progress < newProgress) {
				// Storing 2 above the reported value means the next event needs a rise of at least
				// 3 percent, e.g. after 25, the next event comes at 28.
				progress = newProgress + 2; // Faster updating percent
				progressListener.onEvent(new Integer(newProgress), null);
			}
		}
	}
	
	/**
	 * Load songs from the songs.xml file
	 */
	public void loadSongs() {
		TextFileReader tfr = null;
		try {
			long startTime = System.currentTimeMillis();
			tfr = new TextFileReader();
			// A file that cannot be opened leaves the collections empty without any message.
			if (!tfr.openPath(AppPaths.songsFile, Settings.utf8Charset)) {
				return;
			}
			// Version of the songs.xml file
			double version = -1; 
			// The total number of characters to read
			int totalLength = tfr.totalLength;
			String line;
			Song song = null;
			// Read the first line
			tfr.readLine();
			// Read a line and parse the version
			version = parseVersion(tfr.readLine());
			Log.log("songs.xml version is " + version);
			// Read songs
			while ((line = tfr.readLine()) != null) {
				// Parsing is line-based: each element must sit on its own line with the tag at
				// column 0, so indented or wrapped XML is not recognised.
				if (line.startsWith("<so>")) { // New Song
					song = new Song();
				} else if (line.startsWith("<rss>")) { // New extended song, as saveSongs writes it
					song = new ExtendedSong();
				} else if (line.startsWith("</so>") || line.startsWith("</rss>")) {
					// A field tag before any <so> leaves song null. The exception aborts the load
					// through the outer catch.
					if (!song.stream) {
						// Streams skip the year, genre and album indexes. Karaoke songs go to
						// karaokeSongs and are never grouped into albums.
						if (song.year > 0) {
							years.add(song.year);
						}
						for (Iterator iter = song.genre.iterator(); iter.hasNext();) {
							genres.add((String) iter.next());
						}

						if (!song.karaoke) {
							songs.addQuiet(song);
							// Album grouping relies on the order in which songs appear in the
							// file.
							addToAlbums(song);
						} else {
							karaokeSongs.addSong(song);
						}
					} else {
						radioSongs.addQuiet(song);
					}
					updateProgress(tfr.charsRead, totalLength);
				} else if (line.startsWith("<fi>")) { // File name
					// Undoes the relative form written by saveSongs: the first two characters (dot
					// and separator) are replaced by appDir, e.g. ./music/a.mp3 becomes appDir +
					// music/a.mp3.
					song.location = parseTextTag(line);
					if (song.location.startsWith(".")) {
						song.location = AppPaths.appDir + song.location.substring(2);
					}
				} else if (line.startsWith("<ti>")) {
					song.title = parseTextTag(line);
				} else if (line.startsWith("<ar>")) {
					String artist = parseTextTag(line);
					// Interning makes repeated artist, album and genre names share one String
					// across thousands of songs.
					song.artist.add(artist.intern());
				} else if (line.startsWith("<al>")) {
					song.albumName = parseTextTag(line).intern();
				} else if (line.startsWith("<ge>")) {
					song.genre.add(parseTextTag(line).intern());
				} else if (line.startsWith("<ye>")) {
					// A malformed number here aborts the whole load through the outer catch. Only
					// <rg> values are parsed leniently.
					song.year = parseIntTag(line);
				} else if (line.startsWith("<tn>")) {
					song.track = parseIntTag(line);
				} else if (line.startsWith("<dn>")) {
					song.disc = parseIntTag(line);
				} else if (line.startsWith("<ec>")) { // Extended compilation
					song.compilation = true;
				} else if (line.startsWith("<ka>")) { // Karaoke
					song.karaoke = true;
				} else if (line.startsWith("<pi>")) { // Embedded picture
					song.hasEmbeddedPicture = true;
				} else if (line.startsWith("<ra>")) { // Remote stream
					song.stream = true;
				} else if (line.startsWith("<co>")) { // Encoding
					song.setMetaData(AudioFormat.valueOf(parseTextTag(line)));
				} else if (line.startsWith("<lm>")) { // Last modified
					song.lastModified = Long.parseLong(parseTextTag(line));
				} else if (line.startsWith("<rg>")) { // Replay gain
					try {
						String rgValue = parseTextTag(line);
						// Format is "track;album", ";album" when only the album gain is set, or
						// "track" alone, e.g. "-6.5;-7.2".
						int index = rgValue.indexOf(';');
						if (index > -1) {
							if (index != 0) {
								song.replayGainTrack = Double.parseDouble(rgValue.substring(0, index));
							}
							song.replayGainAlbum = Double.parseDouble(rgValue.substring(index + 1));
						} else {
							song.replayGainTrack = Double.parseDouble(rgValue);
						}
					} catch (Exception ex) {
						Log.log("Exception when loading: " + song);
						Log.logStackTrace(ex);
					}
				}
			}
			// Report 100 loaded before proceeding
			if (progressListener != null) {
				// run() sends 100 again in its finally block.
				progressListener.onEvent(new Integer(100), null);
			}			
			// The null song stores the last album still in progress.
			addToAlbums(null);
			// Finally sort the albums
			Collections.sort(albums);
			// Rebuild mix albums from albums list
			MixAlbumBuilder.buildMixAlbums();
			if (version < 1.4) {
				// Sort the songs collections as the version is before ver 1.4
				Collections.sort(songs);
				Collections.sort(karaokeSongs);
				Collections.sort(radioSongs);
			}
			Log.logTiming("Songs loaded", startTime);
			AppPaths.logMemoryUsage();
			dirty = false;
		} catch (Exception ex) {
			// Songs read before the error stay in the collections.
			String msg = "A problem occurred while reading the file " + AppPaths.songsFile;
			msg += "\nDelete the file and load your songs again.";
			JOptionPane.showMessageDialog(null, msg + "\n -> " + ex, "Error",
					JOptionPane.ERROR_MESSAGE);
			Log.logStackTrace(ex);
		} finally {
			if (tfr != null) {
				tfr.closeReader();
			}
		}
	}
	
	private final int parseIntTag(String line) {
		// The tags are exactly 4 and 5 characters, e.g. <ye>1999</ye> gives "1999". Trailing
		// spaces or a line under 9 characters break this.
		String val = line.substring(4, line.length() - 5);
		return Integer.parseInt(val);
	}
	
	private final String parseTextTag(String line) {
		String val = line.substring(4, line.length() - 5);
		// Only &amp; is decoded; any other entity stays as written.
		return StringUtils.replaceAll(val, "&amp;", "&");
	}
	
	/**
	 * Clear the marks on all the songs in the song store.
	 */
	public static void clearMarks() {
		Song song;
		// Covers all three lists through songStore.
		int sSize = songStore.size();
		for (int i = 0; i < sSize; i++) {
			song = songStore.songAt(i);
			song.hidden = false;
		}
	}

	/*
	 * Remove the local songs whose files no longer exist
	 */
	private void removeMissingSongs() {
		// Reset so an earlier stop does not cancel this run. Another thread sets running to false
		// to stop early.
		running = true;
		removedCount = 0;
		int songCount = songStore.size();
		for (int i = 0; i < songCount && running; i++) {
			Song song = songStore.songAt(i);
			// Hidden and remote songs are never removed.
			if (!song.hidden && !song.isRemote() && !AppPaths.fileExists(song.location)) {
				removedCount++;
				// After a removal, the next song shifts into slot i. Decrementing i and songCount
				// re-examines that slot and keeps the bound correct.
				songStore.removeSongAt(i);
				songCount--;
				i--;
			}
			updateProgress(i, songCount);
		}
	}

	/**
	 * Save all the songs to the songs.xml file
	 * @throws IOException 
	 */
	public void saveSongs() throws IOException {
		Song song;
		Log.log("Save()");
		File dataPath = new File(AppPaths.dataDir);
		// Creates the data directory so the first save works.
		dataPath.mkdirs();
		Log.log("Creating new songs.xml");
		boolean saveWithRelativePath = Settings.getBoolean(Settings.relativPath);
		XmlWriter xml = new XmlWriter();
		// loadSongs reads only the three characters of this version string.
		xml.openTagWithAttribute("items", "version", "1.5");
		int songCount = songStore.size();
		for (int i = 0; i < songCount; i++) {
			song = songStore.songAt(i);
			if (song instanceof ExtendedSong) {
				xml.openTag("rss");
			} else {
				xml.openTag("so");
			}
			String filePath = song.location;
			if (saveWithRelativePath) {
				String appDir = AppPaths.appDir;
				if (AppPaths.isWindows) {
					// On Windows both paths are lower-cased so the prefix test ignores case; the
					// saved path is then lower case. Example: appDir C:\JT\ and C:\JT\music\a.mp3
					// give .\music\a.mp3.
					appDir = appDir.toLowerCase();
					filePath = filePath.toLowerCase();
				}
				if (filePath.startsWith(appDir)) {
					filePath = "." + AppPaths.fileSeparator
							+ StringUtils.replaceAll(filePath, appDir, "");
				}
				xml.writeTextElement("fi", filePath);
			} else {
				xml.writeTextElement("fi", song.location);
			}
			// Empty or zero fields are omitted, and the loader then keeps the Song defaults.
			if (song.title.length() != 0) {
				xml.writeTextElement("ti", song.title);
			}
			// Save all the artists
			Iterator iter = song.artist.iterator();
			while (iter.hasNext()) {
				String artist = (String) iter.next();
				xml.writeTextElement("ar", artist);
			}
			if (song.albumName.length() != 0) {
				xml.writeTextElement("al", song.albumName);
			}
			// Save all the genres
			iter = song.genre.iterator();
			while (iter.hasNext()) {
				String genre = (String) iter.next();
				xml.writeTextElement("ge", genre);
			}
			
			if (song.year > 0) {
				xml.writeIntElement("ye", song.year);
			}
			if (song.track > 0) {
				xml.writeIntElement("tn", song.track);
			}
			if (song.disc > 0) {
				xml.writeIntElement("dn", song.disc);
			}
			if (song.compilation) {
				xml.writeTextElement("ec", "1");
			}
			if (song.karaoke) {
				xml.writeTextElement("ka", "1");
			}
			if (song.hasEmbeddedPicture) {
				xml.writeTextElement("pi", "1");
			}
			if (song.stream) {
				xml.writeTextElement("ra", "1");
			}
			// Always written, so every saved entry has a value to parse on load.
			xml.writeTextElement("lm", "" + song.lastModified);
			String rgTrack = "";
			// Written in the same "track;album" form that loadSongs splits on ';'.
			if (song.replayGainTrack != MediaItem.UNSET) {
				rgTrack += song.replayGainTrack;
			}
			if (song.replayGainAlbum != MediaItem.UNSET) {
				rgTrack += ";" + song.replayGainAlbum;
			}
			if (rgTrack.length() > 0) {
				xml.writeTextElement("rg", rgTrack);
			}
			xml.writeTextElement("co", "" + song.getFormat());
			xml.closeTag();
			updateProgress(i, songCount);
		}
		xml.closeTag();
		Log.log("Closing new songs.xml");
		xml.close();
		// Not reached if writing throws. The exception propagates to run(), which logs it.
		dirty = false;
	}
	
	public static Song getSong(String filePath) {
		// Local paths on Windows are looked up in lower case; HTTP URLs keep their case.
		if (AppPaths.isWindows && !Song.isHttpUrl(filePath)) {
			filePath = filePath.toLowerCase();
		}
		return SongList.findByLocation(filePath);
	}

	public static void addSong(Song song) {
		songStore.addSong(song);
	}

	public static boolean removeSong(Song song) {
		// Removes the song from songStore and returns whether it was present.
		return songStore.removeSong(song);
	}

	public static void reorderSong(Song song) {
		// Removing and re-adding lets the store place the song anew.
		if (removeSong(song)) {
			addSong(song);
			Log.log("Song reordered");
		}
	}
	
	static void insertAlbum(AlbumBuilder album) {
		// albums must be sorted. A negative result encodes the insertion point, e.g. -3 gives
		// index 2.
		int index = Collections.binarySearch(albums, album);
		if (index < 0) {
			index = -index - 1;
		}
		albums.add(index, album);
	}

	/**
	 * Strips the bracketed parts from a title, and some
	 * further characters if stripText is true
	 * 
	 * @param title the title to normalize
	 * @param stripText whether to strip punctuation as well
	 * @return the normalized title
	 */
	public static String normalizeTitle(String title, boolean stripText) {
		// Brackets do not nest: the first closing bracket ends skipping. "a (b (c) d) e" gives "a
		// d e", and an unclosed "(" drops the rest of the title.
		boolean insideBracket = false;
		String nTitle = "";
		// Strip of what is in brackets
		for (int c = 0; c < title.length(); c++) {
			if (title.charAt(c) == '(' || title.charAt(c) == '['
					|| title.charAt(c) == '{') {
				insideBracket = true;
			} else if (title.charAt(c) == ')' || title.charAt(c) == ']'
					|| title.charAt(c) == '}') {
				insideBracket = false;
			} else {
				if (!insideBracket) {
					nTitle += title.charAt(c);
				}
			}
		}
		// Strip more chars
		if (stripText) {
			// Hyphens become spaces rather than being deleted, e.g. "Rock-N-Roll!" gives "Rock N
			// Roll".
			nTitle = StringUtils.replaceAll(nTitle, "-", " ");
			nTitle = StringUtils.replaceAll(nTitle, "'", "");
			nTitle = StringUtils.replaceAll(nTitle, "´", "");
			nTitle = StringUtils.replaceAll(nTitle, ",", "");
			nTitle = StringUtils.replaceAll(nTitle, ".", "");
			nTitle = StringUtils.replaceAll(nTitle, "!", "");
			nTitle = StringUtils.replaceAll(nTitle, "  ", " ");
		}
		return nTitle.trim();
	}

	public static ArrayList searchByFilename(String name) {
		ArrayList result = new ArrayList();
		Song s;
		synchronized (songs) {
			Iterator iter = songs.iterator();
			while (iter.hasNext()) {
				s = (Song) iter.next();
				// Case-sensitive substring match anywhere in the path.
				if (s.location.indexOf(name) > -1) {
					result.add(s);
				}
			}
		}
		return result;
	}

	/**
	 * Find a Song using rough matching
	 * 
	 * Find a list of songs using the artist and title.
	 * If an album is given, a song from that album is returned
	 * when one is found; otherwise the song with the earliest
	 * year is returned.
	 * 
	 * @param artist
	 * @param title
	 * @param album
	 * @return song or null
	 */
	public static Song findSong(String artist, String title, String album) {
		Song test;
		ArrayList result = new ArrayList();
		String normTitle = normalizeTitle(title, true);
		/*
		 * Find a list of songs using the artist and title
		 */
		synchronized (songs) {
			int songCount = songs.size();
			// Relies on songs being sorted by artist in the order RotatingTextComparator uses. The
			// scan stops at the first song by another artist.
			int pos = findFirstIndex(artist);
			/*
			 * Find the artist using the collection index
			 */
			if (pos > -1) {
				for (; pos < songCount; pos++) {
					test = (Song) songs.get(pos);
					if (test.artist.matches(artist)) {
						if (!test.karaoke
								&& normalizeTitle(test.title, true)
										.equalsIgnoreCase(normTitle)) {
							result.add(test);
						}
					} else {
						// Break loop
						pos = songCount;
					}
				}
			}
		}
		if (result.size() > 0) {
			if (album != null) {
				/*
				 * From the list try to find a song on the same album, 
				 */
				album = normalizeTitle(album, true);
				Iterator iter = result.iterator();
				while (iter.hasNext()) {
					test = (Song) iter.next();
					if (normalizeTitle(test.albumName, true)
							.equalsIgnoreCase(album)) {
						return test;
					}
				}
			}
			test = (Song) result.get(0);
			/* 
			 * Return the one with the earliest year. 
			 */ 
			Song earliestSong = test;
			Iterator iter = result.iterator();
			while (iter.hasNext()) {
				test = (Song) iter.next();
				// Strict comparison keeps the first of equal years. A year of 0 counts as
				// earliest.
				if (earliestSong.year > test.year) {
					earliestSong = test;
				}
			}
			return earliestSong;
		} else {
			return null;
		}
	}

	public static ArrayList getSongsByArtist(String artistStr) {
		ArrayList result = new ArrayList();
		Song test;
		synchronized (songs) {
			// Find the first index
			int songCount = songs.size();
			// Linear scan to the first match, then the contiguous run of that artist; this relies
			// on artist order.
			for (int k = 0; k < songCount; k++) {
				test = (Song) songs.get(k);
				if (test.artist.contains(artistStr)) {
					for (int l = k; l < songCount; l++) {
						test = (Song) songs.get(l);
						if (test.artist.contains(artistStr)) {
							result.add(test);
						} else {
							// No more of artist, no need to run though rest of the collection
							return result;
						}
					}
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Performs a binary search in the songs collection
	 * on the artist created from the given string, the
	 * comparison is performed on the one artist in the artists
	 * set
	 * 
	 * @param artistStr the artist to search for
	 * @return index of the first song by the artist, negative if not found
	 */
	private static int findFirstIndex(String artistStr) {
		// Collection to search
		Song testSong = new Song();
		testSong.artist.add(artistStr);
		// Using binary search find in songs
		int index = -1;
		synchronized (songs) {
			// With equal artists, binarySearch may land on any one of them, hence the walk back. A
			// miss returns a negative insertion code, not necessarily -1.
			index = Collections.binarySearch(songs, testSong,
					new RotatingTextComparator());
			if (index > -1) {
				// Move back to the first song by this artist
				for (; index > 0; index--) {
					Song s = (Song) songs.get(index - 1);
					// This comparison must agree with RotatingTextComparator, or the walk stops at
					// the wrong place.
					if (s.artist.compareTo(artistStr) != 0) {
						break;
					}
				}
			}
		}
		return index;
	}
}
