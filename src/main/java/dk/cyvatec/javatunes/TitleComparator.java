package dk.cyvatec.javatunes;

import java.util.Comparator;

import dk.cyvatec.javatunes.playlist.Song;

class TitleComparator implements Comparator {

    public int compareByTitle(Song a, Song b) {
        // Case-insensitive title order. MixAlbumBuilder relies on it to make equal titles
        // adjacent.
        return a.title.compareToIgnoreCase(b.title);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByTitle((Song) a, (Song) b);
    }
}
