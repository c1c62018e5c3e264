package dk.cyvatec.javatunes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongList;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

public class MixAlbumBuilder {

    // Groups local songs without an album by folder and builds mix albums from them
    static void buildMixAlbums() {
        try {
            String lastLocation = null;
            String location;
            ArrayList possibleMixAlbum = new ArrayList();

            // Grouping relies on songs from one folder arriving consecutively. A folder seen again
            // later starts a new group.
            for (Song song : (Collection<Song>) SongList.allSongs()) {
                // Skips remote songs, songs that already have an album, songs without an album
                // name, and karaoke songs.
                if (song.isRemote() || song.album != null || song.albumName.length() == 0 || song.karaoke) {
                    continue;
                }
                location = StringUtils.parentPath(song.location);
                if (location == null) {
                    continue;
                }

                if (lastLocation != null && !location.equals(lastLocation)) {
                    // Only folders with at least two qualifying songs are turned into albums.
                    if (possibleMixAlbum.size() > 1) {
                        createAlbumsFrom(possibleMixAlbum);
                    }
                    possibleMixAlbum.clear();
                    possibleMixAlbum.add(song);
                }
                else {
                    possibleMixAlbum.add(song);
                }
                lastLocation = location;
            }
            if (possibleMixAlbum.size() > 1) {
                createAlbumsFrom(possibleMixAlbum);
            }

        } catch (Exception e) {
            Log.logStackTrace(e);
        }

    }

    /**
     * Sorting by album name ignoring case makes equal album names adjacent. Each run of equal album
     * names becomes one various-artists album of that name. It is inserted only if isComplete().
     */
    private static void createAlbumsFrom(ArrayList songs) {
        Collections.sort(songs, new TitleComparator());

        AlbumBuilder album = newAlbum((Song) songs.get(0));

        for (Song song : (ArrayList<Song>) songs) {

            if (!song.albumName.equalsIgnoreCase(album.name)) {
                if (album.isComplete()) {
                    album.prepare(true);
                    SongLookup.insertAlbum(album);
                }
                album = newAlbum(song);
            }
            album.genre.addGenres(song.genre);
            album.addSong(song);
        }
        if (album.isComplete()) {
            album.prepare(true);
            SongLookup.insertAlbum(album);

        }
    }

    private static AlbumBuilder newAlbum(Song song) {
        AlbumBuilder album = new AlbumBuilder();
        album.name = song.albumName;
        album.number = song.year;
        album.artist.setText(SongLookup.variousArtists);
        return album;
    }

}
