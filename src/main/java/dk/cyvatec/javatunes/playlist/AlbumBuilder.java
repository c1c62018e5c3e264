/*
 * Groups songs that share artist, album name and disc into one album, judges whether enough of the
 * album is present to count as one, and then walks its songs in order. A builder is seeded from a
 * first Song, and callers use containsSong to decide which later songs belong before calling
 * addSong. prepare links the songs back to the builder and can sort them by track number; next and
 * hasNext then iterate using currentIndex. count is kept equal to the list size by addSong. The
 * class also serves search and sorting by artist, year and name.
 */
package dk.cyvatec.javatunes.playlist;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.RotatingStrings;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.media.meta.GenreList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class AlbumBuilder implements Searchable, Comparable
{
    ArrayList songs = new ArrayList();

    public int number;
    public String name;

    public GenreList artist = new GenreList();
    public GenreList genre = new GenreList();

    public int count;
    public int disc;
    public String tag = null;

    /**
     * -1 means before the first song, because next increments before it reads.
     */
    public int currentIndex = -1;
    public RotatingStrings display;

    /** Minimum tracks to be an album */
    private static int minTracks;
    private static double minRatio;
    /**
     * Both thresholds are read once, when the class loads, and the percentage becomes a fraction,
     * e.g. 60 gives 0.6; later changes to those settings are not seen here.
     */
    static
    {
        minTracks = Settings.getInt(Settings.minimumTracksBeforeAlbum);
        minRatio = (double)Settings.getInt(Settings.minimumPercentTracksBeforeAlbum) / 100;
    }
    
    public AlbumBuilder(Song firstSong)
    {
        super();
        // The artist is wrapped in a new GenreList, while genre keeps the first song's own list
        // object.
        artist = new GenreList(firstSong.artist);
        name = firstSong.albumName;
        number = firstSong.year;
        genre = firstSong.genre;
        disc = firstSong.disc;
    }

    public AlbumBuilder()
    {
        super();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return artist + ", " + name + ", " + number;
    }

    public boolean containsSong(Song song)
    {
        // Artist must compare equal through GenreList.compareTo, the album name is compared
        // ignoring case, and the disc must be equal; a null song gives false.
        if (song != null && artist.compareTo(song.artist) == 0 && name.equalsIgnoreCase(song.albumName)
                && disc == song.disc)
        {
            return true;
        }
        return false;
    }

    /** An album is complete if it match the conditions for being a album */
    public boolean isComplete()
    {
        if (count < minTracks)
        {
            return false;
        }

        try
        {
            // logic to determine if the album is actually complete
            int highestTrack = -1, tracksWithoutNumber = 0;

            for (Iterator iter = songs.iterator(); iter.hasNext();)
            {
                Song song = (Song)iter.next();
    
                if (song.track > 0)
                {
                    if (song.track > highestTrack)
                    {
                        highestTrack = song.track;
                    }
                } else
                {
                    tracksWithoutNumber++;
                }
            }
            // The denominator is at least count, so the ratio never exceeds 1. Example: 8 songs
            // whose highest track is 12 give 8/12 ≈ 0.67, complete if minRatio ≤ 0.67; 12 songs
            // whose highest track is 10 give 12/12.
            if (highestTrack < count)
            {
                highestTrack = count;
            }
    
            // some albums have no album order
            if (tracksWithoutNumber == count)
            {
                return true;
                
            // probably a partial album
            } else if ((double) count / (double) highestTrack >= minRatio)
            {
                return true;
            } else
            {
                return false;
            }
            
        } catch (Exception e)
        {
            Log.logStackTrace(e);
            return false;
        }
    }

    public void prepare(boolean sortAlbum)
    {
        linkSongs();
        if (sortAlbum)
            sortSongs();
    }

    private void linkSongs()
    {
        for (Iterator iter = songs.iterator(); iter.hasNext();)
        {
            Song song = (Song)iter.next();
            // A song already linked to an album keeps that link; only unlinked songs point here.
            if (song.album == null)
            {
                song.album = this;
            }
        }
    }

    private void sortSongs()
    {
        // Ascending track number; Collections.sort is stable, so equal numbers keep the order they
        // were added in.
        Collections.sort(songs, new TrackComparator());
    }

    public void shuffle()
    {
        Collections.shuffle(songs);
    }

    public void addSong(Song song)
    {
        // The duplicate test looks only at the last added song, ignoring case, so a title repeated
        // further apart is kept.
        if (songs.size() > 0)
        {
            // skip a song whose title repeats the previous one
            Song lastSong = (Song) songs.get(songs.size() - 1);
            if (lastSong.title.toLowerCase().equals(song.title.toLowerCase()))
            {
                return;
            }
        } else if (song.albumName.equals("[SINGLE]"))
        {
            return;
        }
        songs.add(song);
        count++;
    }

    public Song first()
    {
        return  (Song) songs.get(0);
    }

    
    public Song next()
    {
        currentIndex++;
        // Past the end this returns null and leaves currentIndex beyond count; hasNext is what
        // rewinds it.
        if (currentIndex < count)
        {
            return (Song) songs.get(currentIndex);
        } else
        {
            return null;
        }
    }

    public boolean hasNext()
    {
        // When no song remains, hasNext also resets currentIndex to -1, so the next call to next
        // starts again at the first song. Example: with count 3, after next has returned index 2,
        // hasNext returns false and rewinds.
        boolean hasNext = currentIndex < count - 1;
        if (hasNext == false)
        {
            currentIndex = -1;
        }
        return hasNext;
    }

    @Override
    public boolean matches(String sKey, boolean addAlbumStuff)
    {
        // addAlbumStuff is not consulted: an album matches on artist or on a case-insensitive
        // substring of its name.
        if (artist.matches(sKey) || StringUtils.indexOfIgnoreCase(name, sKey) != -1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public int compareWith(AlbumBuilder other)
    {
        // Order is artist, then number ascending, then name ignoring case.
        int i = artist.compareTo(other.artist);
        if (i == 0)
        {
            i = number - other.number;
        }
        if (i == 0)
        {
            i = name.compareToIgnoreCase(other.name);
        }
        return i;
    }

    /** Returns string value if album has a number */
    public String getNumberText()
    {
        // A number of 0 is shown as an empty string rather than "0".
        if (number == 0)
        {
            return "";
        } else
        {
            return number + "";
        }
    }

    @Override
    public GenreList getArtist()
    {
        return artist;
    }

    @Override
    public GenreList getGenre()
    {
        return genre;
    }

    @Override
    public int getNumber()
    {
        return number;
    }

    @Override
    public int compareTo(Object other)
    {
        return compareWith((AlbumBuilder)other);
    }
}
