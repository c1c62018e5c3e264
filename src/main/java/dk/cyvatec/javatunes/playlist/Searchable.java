/*
 * Common view of songs and albums for search: artist, genre, number, text matching.
 */
package dk.cyvatec.javatunes.playlist;

import dk.cyvatec.javatunes.media.meta.GenreList;

public interface Searchable {

    public GenreList getArtist();
    public GenreList getGenre();
    public int getNumber();
    public boolean matches(String key, boolean useAlbum);
}
