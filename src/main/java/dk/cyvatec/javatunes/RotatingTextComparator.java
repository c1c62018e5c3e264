package dk.cyvatec.javatunes;

import java.util.Comparator;

import dk.cyvatec.javatunes.playlist.Song;

/**
 * Compares songs by their artist.
 */
class RotatingTextComparator implements Comparator {

    /**
     * Order is defined entirely by the artists' compareTo. The list must hold only Songs, because
     * compare casts.
     */
    public int compareByArtist(Song a, Song b) {
        return a.artist.compareTo(b.artist);

    }

    @Override
    public int compare(Object a, Object b) {
        return compareByArtist((Song) a, (Song) b);
    }
}
