/*
 * Mutable link from one song to a text label.
 */
package dk.cyvatec.javatunes.playlist;

public class SongRef {
    
    public Song song;
    public String label;
}
