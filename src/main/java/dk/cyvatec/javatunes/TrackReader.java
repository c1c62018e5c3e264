package dk.cyvatec.javatunes;

import dk.cyvatec.util.Log;
import dk.cyvatec.media.PlaylistParser;
import dk.cyvatec.media.TagReader;
import dk.cyvatec.javatunes.audio.core.TrackFormats;
import dk.cyvatec.javatunes.audio.core.TrackInfo;
import dk.cyvatec.javatunes.model.Song;
import dk.cyvatec.javatunes.net.HttpFetcher;
import dk.cyvatec.javatunes.net.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a playlist and returns a list of tracks
 */
public class TrackReader {
    public ArrayList tracks = new ArrayList();
    /**
     * Read once per reader, so a config change applies only to readers created afterwards.
     */
    boolean updateExisting = Config.isEnabled(Config.UPDATE_EXISTING);

    void addPath(String path) {
		// Known paths reuse the registry song; only new files and URLs get inLibrary false.
		Song song = TrackRegistry.find(path);
		if (song != null) {
			refreshTrack(song, path);
			tracks.add(song);
		} else if (Song.isUrl(path)) {
			song = new Song();
			song.inLibrary = false;
			song.title = path;
			song.path = path;
			tracks.add(song);
		} else {
			// read the track from the file
			File file = new File(path);
			// An unreadable file yields null and is silently dropped.
			song = TagReader.getInstance().read(file, false);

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
			Song temp = TagReader.getInstance().read(file, false);
			temp.stamp = temp.computeStamp();
			// only update if the tags or the stamp differ
			if (!oldSong.sameTags(temp) || oldSong.stamp != temp.stamp) {
				Log.info("Updating: " + oldSong.path);
				// Updates the registry song in place so other holders of it see the new tags.
				oldSong.copyFrom((TrackInfo) temp);
				TrackRegistry.update(oldSong);
			}
		}
	}

	InputStream openStream(String path) throws XmlParser, IOException {
		InputStream is = null;
		if (Song.isUrl(path)) {
			is = new HttpFetcher().openStream(path);
		} else {
			is = new FileInputStream(new File(path));
		}
		return is;
	}

	private void readPlaylist (String path, PlaylistParser p, InputStream is) throws IOException {
		// Relative playlist entries are resolved against the playlist's own directory.
		p.parse(AppPaths.baseDirectory(path), is);
		for (String path2: (ArrayList<String>) p.paths) {
			addPath(path2);
		}
		for (Song song: (ArrayList<Song>) p.songs) {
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
		    Log.info("reading: " + path);
		    
		    // Audio formats are checked before playlists, so a supported path is never parsed as a
		    // playlist.
		    if( TrackFormats.isSupported(path) ) {
    			addPath(path);
	    		return tracks.size();
		    }
		    
		    // is it a playlist?
		    PlaylistParser p = PlaylistParser.forPath(path);
		    if (p != null) {
		    	readPlaylist(path, p, openStream(path));
		    	return tracks.size();
		    } else if(Song.isUrl(path)) {
    			addPath(path);
		    }
		} catch (Exception ex) {
			// Any failure is logged and reported as 0, with tracks kept as read so far.
			Log.error(ex);
		}
        return 0;
    }

}
