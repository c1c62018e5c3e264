/*
 * Static helpers that announce player events by name; each creates a new EdtRunner and hands it a
 * payload and an event name. Most use postEvent, fireRepaint uses dispatch with true, and
 * logMessage writes straight to the status bar instead. Boolean arguments are boxed into the
 * payload.
 */
package dk.cyvatec.javatunes;

import java.util.ArrayList;

import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import dk.cyvatec.util.Callback;

public class PlaylistManager {

    public static Callback eventBus = ProgressListener.getInstance();

    public static void fireMetaDataChanged() {
        new EdtRunner().postEvent(null, "MetaDataChanged");
    }

    public static void fireAudioStarted(boolean start) {
        new EdtRunner().postEvent(start, "AudioStarted");
    }

    public static void fireAudioMediaNotFound() {
        new EdtRunner().postEvent(null, "AudioMediaNotFound");
    }

    public static void fireAudioEnded(boolean reset) {
        new EdtRunner().postEvent(reset, "AudioEnded");
    }

    public static void fireRepaint() {
        new EdtRunner().dispatch(null, "Repaint", true);
    }

    public static void fireLyricsLoaded(Song song) {
        new EdtRunner().postEvent(song, "LyricsLoaded");
    }

    public static void fireSimilarLoaded(String status) {
        new EdtRunner().postEvent(status, "SimilarLoaded");
    }

    public static void logMessage(String msg) {
        StatusMenuBar.showMessage(msg);
    }

    public static void fireDragAndDrop() {
        new EdtRunner().postEvent(null, "DragAndDrop");
    }

    public static void fireTopTracksFinished(ArrayList songs, String artist) {
        // The artist becomes part of the event name, for example "Queen" gives
        // "TopTracksFinished:Queen".
        new EdtRunner().postEvent(songs, "TopTracksFinished:" + artist);
    }

    public static void fireSearchSimilarArtistsFinished(ArrayList songs, String search) {
        // Likewise the search text follows the colon in the event name.
        new EdtRunner().postEvent(songs, "SearchSimilarArtistsSongsFinished:" + search);
    }
    
    /**
     * Posts the MixAlbumCreated event for the given album.
     */
    public static void fireMixAlbumCreated(AlbumBuilder album) {
        new EdtRunner().postEvent(album, "MixAlbumCreated");
    }
}
