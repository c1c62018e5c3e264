package dk.cyvatec.javatunes;

import dk.cyvatec.util.Log;
import dk.cyvatec.library.PlaylistParser;
import dk.cyvatec.library.TrackReader;
import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.net.HttpFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a playlist and returns a list of tracks
 */
public class SourceReader {
    public ArrayList tracks = new ArrayList();
    /**
     * Read once per reader, so a config change applies only to readers created afterwards.
     */
    boolean updateExisting = Settings.getBoolean(Settings.reReadTagsOnDragAndDrop);

    void addPath(String path) {
		// Known paths reuse the registry song; only new files and URLs get inLibrary false.
		Song song = SongLookup.getSong(path);
		if (song != null) {
			refreshTrack(song, path);
			song.inLibrary = true;
			tracks.add(song);
		} else if (Song.isHttpUrl(path)) {
			song = new Song();
			song.inLibrary = false;
			song.title = path;
			song.artist.setText(path);
			song.location = path;
			tracks.add(song);
		} else {
			// read the track from the file
			File file = new File(path);
			// An unreadable file yields null and is silently dropped.
			song = TrackReader.getInstance().readTrack(file, false);

			if (song != null) {
				song.inLibrary = false;
				tracks.add(song);
			}
		}
	}
	
	/**
	 * refresh track if that option is activated
	 */
	void refreshTrack(Song oldSong, String path) {
		File file = new File(path);
		if (updateExisting && file.exists()) {
			// Assumes the tag reader returns a song for an existing file; null would throw here.
			Song reread = TrackReader.getInstance().readTrack(file, false);
			reread.lastModified = file.lastModified();
			// only update if the tags or the stamp differ
			if (!oldSong.sameAs(reread) || oldSong.lastModified != reread.lastModified) {
				Log.log("Updating: " + oldSong.location);
				// Updates the registry song in place so other holders of it see the new tags.
				oldSong.copyFrom(reread);
				SongLookup.reorderSong(oldSong);
			}
		}
	}

	InputStream openStream(String path) throws IOException {
		InputStream is = null;
		if (Song.isHttpUrl(path)) {
			is = new HttpFetcher().open(path);
		} else {
			is = new FileInputStream(new File(path));
		}
		return is;
	}

	private void readPlaylist (String path, PlaylistParser p, InputStream is) throws IOException {
		// Relative playlist entries are resolved against the playlist's own directory.
		p.parse(AppPaths.parentDirectory(path), is);
		for (String entryPath: (ArrayList<String>) p.paths) {
			addPath(entryPath);
		}
		for (Song song: (ArrayList<Song>) p.tracks) {
			song.inLibrary = false;
			tracks.add(song);
		}
	}
	
	
    /**
     * Populate <tt>tracks</tt> with tracks from a given source. Runs in the current thread.
     * @return the size of <tt>tracks</tt> for a track or playlist source, else 0
     */
    public int readSource(String path) {
    	try {
		    Log.log("reading: " + path);
		    
		    // Audio formats are checked before playlists, so a supported path is never parsed as a
		    // playlist.
		    if( AudioFormat.isSupported(path) ) {
    			addPath(path);
	    		return tracks.size();
		    }
		    
		    // is it a playlist?
		    PlaylistParser p = PlaylistParser.forPath(path);
		    if (p != null) {
		    	readPlaylist(path, p, openStream(path));
		    	return tracks.size();
		    } else if(Song.isHttpUrl(path)) {
    			addPath(path);
		    }
		} catch (Exception ex) {
			// Any failure is logged and reported as 0, with tracks kept as read so far.
			Log.logStackTrace(ex);
		}
        return 0;
    }

}
