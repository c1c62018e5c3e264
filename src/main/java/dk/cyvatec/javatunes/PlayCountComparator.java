/*
 * Orders songs by descending play count, so the most played come first and equal counts compare as
 * equal.
 */
package dk.cyvatec.javatunes;

import java.util.Comparator;

import dk.cyvatec.javatunes.playlist.Song;

class PlayCountComparator implements Comparator {

    /**
     * Returns 1 when a has fewer plays, which puts a after b.
     */
    public int compareByPlays(Song a, Song b) {
        if (a.playCount < b.playCount) {
            return 1;
        }
        if (a.playCount > b.playCount) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByPlays((Song) a, (Song) b);
    }
}
