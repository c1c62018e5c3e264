/*
 * Song with cover flag and path fields, paths defaulting to empty.
 */
package dk.cyvatec.javatunes.playlist;

public class ExtendedSong extends Song
{
    public boolean hasCover = false;
    public String coverPath = "";
    public String lyricsPath = "";
}
