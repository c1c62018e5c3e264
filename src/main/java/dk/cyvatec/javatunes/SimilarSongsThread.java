/*
 * Provides two sources of next songs: a shuffled walk over the whole library that skips excluded
 * genres, and a list of similar songs fetched from Last.fm in the background. All state is static
 * and shared. Each new thread takes a fresh id and stores its song; when its fetch finishes, the
 * result is kept only if no later thread has been created. pollSimilarSong then hands out the kept
 * songs one at a time.
 */
package dk.cyvatec.javatunes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import dk.cyvatec.javatunes.media.meta.GenreList;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.dialogs.GenreExceptionDialog;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import dk.cyvatec.javatunes.lastfm.LastFmClient;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

public class SimilarSongsThread extends Thread {
    private static volatile AtomicInteger idCounter = new AtomicInteger();

    /**
     * Taken at construction, so the most recently constructed thread is the current one, whatever
     * the start order.
     */
    private int threadId = idCounter.incrementAndGet();

    private static HashSet excludedGenres = new HashSet();

    private static volatile boolean genresLoaded = false;

    private static ArrayList similarSongs = null;

    private static volatile Song song;

    public SimilarSongsThread(Song song) {
        SimilarSongsThread.song = song;
    }

    @SuppressWarnings("boxing")
    private boolean isCurrent() {
        return (threadId == idCounter.get());
    }

    private static int shuffleVersion = -1;

    private static ArrayList shuffledSongs;

    private static int shuffleIndex;

    public static Song nextShuffledSong() {
        // The shuffled copy is rebuilt whenever the library's modCount differs from the one
        // recorded; the initial -1 forces a shuffle on first use.
        if (shuffleVersion != SongLookup.songs.modCount) {
            long time = System.currentTimeMillis();
            shuffleIndex = 0;

            // Copying under the collection's lock keeps the copy and the recorded modCount
            // consistent.
            synchronized (SongLookup.songs) {
                shuffledSongs = new ArrayList(SongLookup.songs);
                shuffleVersion = SongLookup.songs.modCount;
            }
            Collections.shuffle(shuffledSongs);

            Log.logTiming("Shuffel Songs", time);
        }
        if (shuffledSongs.size() == 0) {
            return null;
        }

        int to = shuffledSongs.size();
        loadExcludedGenres();

        // Tries at most one full cycle from the saved position, so it returns null only if every
        // song has an excluded genre; the position carries over between calls.
        for (int i = 0; i < to; i++) {
            Song randomSong = (Song) shuffledSongs.get(shuffleIndex);

            shuffleIndex++;
            if (shuffleIndex == shuffledSongs.size()) {
                shuffleIndex = 0;
            }
            if (!hasExcludedGenre(randomSong.genre)) {
                return randomSong;
            }
        }
        return null;
    }

    public static void resetGenreFilter() {
        genresLoaded = false;
    }

    /**
     * Reads the setting once until resetGenreFilter is called; a null setting leaves the current
     * set as it is.
     */
    private static void loadExcludedGenres() {
        if (genresLoaded) {
            return;
        }
        genresLoaded = true;
        String exception = Settings.getRawSetting(Settings.exceptGenres);
        Log.log("loadExceptGenres: " + exception);
        if (exception == null) {
            return;
        }

        excludedGenres.clear();
        String[] genres = StringUtils.splitQuoted(exception);
        for (String genre : genres) {
            // Stored in lower case to match the lower-cased names checked in hasExcludedGenre.
            excludedGenres.add(genre.toLowerCase());
        }
    }

    public static void clearSimilarSongs() {
        similarSongs = null;
    }

    private static boolean hasExcludedGenre(GenreList genres) {
        // Songs without genres are matched against the "no genre" entry
        if (genres.size() == 0) {
            // A new list is built so the song's own genre list is not changed.
            genres = new GenreList();
            genres.add(GenreExceptionDialog.NO_GENRE);
        }
        for (Object genre : genres) {
            String name = ((String) genre).toLowerCase();
            if (excludedGenres.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static Song pollSimilarSong() {
        // A local copy keeps the loop on one list even if clearSimilarSongs runs meanwhile.
        ArrayList similar = similarSongs;

        if (similar == null) {
            return null;
        }
        for (int i = 0; i < similar.size(); i++) {
            if (similar.get(i) != null) {
                Song ret = (Song) similar.get(i);
                // Nulling the slot marks the song as handed out, so each one is returned once; the
                // scan restarts from the front every call.
                similar.set(i, null);
                return ret;
            }
        }

        return null;
    }

    @Override
    public void run() {
        try {
            LastFmClient ws = new LastFmClient();

            // Any failure here is swallowed and leaves the previous result in place.
            ArrayList similarSongs = ws.getSimilarSongs(song);

            Collections.shuffle(similarSongs);

            // A thread constructed later than this one makes this result stale, and it is dropped.
            if (isCurrent()) {
                SimilarSongsThread.similarSongs = similarSongs;
                StatusMenuBar.showMessage("Similar songs found : " + similarSongs.size());

                PlaylistManager.fireSimilarLoaded(song.artist + " (" + similarSongs.size() + ")");
            }

        } catch (Exception e) {
        }

    }
}
