/*
 * The playable, searchable record of one track: it extends MediaItem with library, playback and
 * stream state, acts as the AudioSource the engine plays, and supplies ordering and search for
 * playlists. AudioPlayer writes position, started, trackLength, stream and metaText while the song
 * plays. album links the song to its AlbumBuilder, whose shared RotatingStrings replaces the
 * song's own. Static helpers classify location strings by prefix or extension.
 */
package dk.cyvatec.javatunes.playlist;

import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.RotatingStrings;
import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.media.meta.GenreList;
import dk.cyvatec.javatunes.media.meta.MediaItem;
import dk.cyvatec.javatunes.media.player.AudioSource;

/** Represents a Song and all its metadata. */
public class Song extends MediaItem implements AudioSource, Searchable, Comparable
{
    /** This is the original meta information from streams */
    public String metaText = "";

    public String extra;

    public boolean hidden;
    public boolean karaoke;

    public boolean inLibrary;
    public int playCount;
    public int sampleRate;

    public int duration;

    /**
     * trackLength comes from the engine's start event and position from its progress callbacks,
     * both in seconds.
     */
    public int trackLength;
    public int position;
    public int lengthSeconds;

    public boolean enabled = true;

    public long lastModified;

    /**
     * Set by AudioPlayer when the engine's event reports a positive metadata interval, and read by
     * PlaybackThread to decide whether to reconnect.
     */
    public boolean stream;
    public boolean started;

    public AlbumBuilder album;

    private RotatingStrings display;
    
    public void setMetaData(AudioFormat meta)
    {
        this.format = meta;
    }

    @Override
    public AudioFormat getFormat()
    {
        // The format is detected from the location on first use and then cached; setMetaData
        // replaces it.
        if (format == null)
        {
            format = AudioFormat.forPath(location);
        }
        return format;
    }

    /**
     * For a song in an album, the first song that asks creates album.display and every song of
     * that album then shares it.
     */
    public synchronized RotatingStrings getDisplay()
    {
        if (album != null)
        {
            if (album.display == null)
            {
                album.display = new RotatingStrings(this);
            }
            return album.display;
        } else
        {
            if (display == null)
            {
                display = new RotatingStrings(this);
            }
            return display;
        }
    }

    public void fillDefaults()
    {
        // Only empty values get placeholders; a non-empty title or artist list is left as it is.
        if (title.length() == 0)
        {
            title = "No Title";
        }
        if (artist.size() == 0)
        {
            artist.add("Unknown");
        }
    }

    /** Clear relevant information before playback starts */
    public void resetPlayback()
    {
        this.position = 0;
        this.started = false;
    }

    /**
     * Returns the track or album gain, or 0 if neither is set
     */
    @Override
    public double getGain(boolean preferTrack)
    {
        // Example: with preferTrack true and a track gain set, the track gain is returned;
        // otherwise album gain, then 0. With preferTrack false, the track gain is never used even
        // when album gain is unset.
        if (preferTrack && replayGainTrack != UNSET)
            return replayGainTrack;
        else if (replayGainAlbum != UNSET)
            return replayGainAlbum;
        else
            return 0;
    }

    /***************************************************************************
     ** Satisfy interface methods
     **************************************************************************/

    @Override
    public boolean matches(String sKey, boolean addAlbumStuff)
    {
        // The album name only counts when addAlbumStuff is true; artist and title always count,
        // the title ignoring case.
        if (artist.matches(sKey) || StringUtils.indexOfIgnoreCase(title, sKey) != -1
                || (StringUtils.indexOfIgnoreCase(albumName, sKey) != -1 && addAlbumStuff))
        {
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        return "Artist: " + artist + "\nAlbum: " + albumName + "\nSong: " + title + "\nTrack: " + this.getTrack()
                + "\nYear: " + this.getYear() + "\nGenre: " + genre + "\nLocation: " + location + "\n";
    }

    /***************************************************************************
     ** static methods
     **************************************************************************/

    public static boolean isHttpUrl(String location)
    {
        return StringUtils.startsWith(location, "http");
    }

    public static boolean isAbsolutePath(String location)
    {
        // Examples that pass: "C:\music" has ':' at index 1, "/home/x" starts at the root, a path
        // starting with two backslashes is a network share, and an http URL.
        if (location.indexOf(":") == 1 || location.startsWith("/") || location.startsWith("\\\\")
                || location.startsWith("http"))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static boolean isUnsupportedFormat(String location)
    {
        // Trimmed and lower-cased before the test, so "Song.WMA " counts as unsupported.
        String lower = location.trim().toLowerCase();
        for (String test : new String[] { ".wma", ".ape", ".rm", ".wav" })
        {
            if (lower.endsWith(test))
            {
                return true;
            }
        }
        return false;
    }

    /***************************************************************************
     ** instance methods
     **************************************************************************/

    public boolean isRemote()
    {
        return isHttpUrl(location);
    }

    public String getDisplayName()
    {
        String artistText = artist.toString();
        // The separator is added only when both parts are present, e.g. "Artist : Title", or just
        // "Title" when there is no artist text.
        if (artistText.length() > 0 && title.length() > 0)
        {
            artistText += " : ";
        }
        return artistText + title;
    }

    /***************************************************************************
     ** Comparable implementation
     **************************************************************************/
    public int compareSong(Song other)
    {
        // Order is artist, album name ignoring case, disc, track, then title ignoring case.
        int i = artist.compareTo(other.artist);

        if (i == 0)
        {
            i = albumName.compareToIgnoreCase(other.albumName);

            if (i == 0)
            {
                i = this.disc - other.disc;

                if (i == 0)
                {
                    i = this.track - other.track;

                    if (i == 0)
                    {
                        i = title.compareToIgnoreCase(other.title);
                    }
                }
            }
        }
        return i;
    }

    public boolean hasKaraokeFile()
    {
        // Same .cdg lookup as AudioPlayer.startKaraoke uses.
        String cdgPath = AppPaths.stripExtension(this.location) + ".cdg";
        return AppPaths.fileExists(cdgPath);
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
        return year;
    }

    @Override
    public int compareTo(Object other)
    {
        return compareSong((Song)other);
    }
}
