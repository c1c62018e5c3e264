package dk.cyvatec.javatunes;

import java.util.Comparator;

import dk.cyvatec.javatunes.playlist.Song;

class TitleComparator implements Comparator {

    public int compareByAlbumName(Song a, Song b) {
        // Case-insensitive album name order. MixAlbumBuilder relies on it to make equal album
        // names adjacent.
        return a.albumName.compareToIgnoreCase(b.albumName);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByAlbumName((Song) a, (Song) b);
    }
}
