package dk.cyvatec.javatunes.media.meta;

/** The tag data of one track; Song extends it with its play state. */
public class MediaItem
{
    /** Marks a replay gain that the tags do not give. */
    public static final double UNSET = -1000;

    public String location;
    public String title = "";
    public GenreList artist = new GenreList();
    public GenreList genre = new GenreList();
    public String albumName = "";
    public int year;
    public int track;
    public int disc;
    public AudioFormat format;
    public double replayGainTrack = UNSET;
    public double replayGainAlbum = UNSET;
    public String lyrics = "";
    public String comment = "";
    public boolean explicit;
    public boolean compilation;
    /** True when the file holds an embedded picture. */
    public boolean hasEmbeddedPicture;

    /** Last.fm play count (TopTracksLoader). */
    public int weight;
    /** Work fields of DuplicateFinder. */
    public String key;
    public int duplicateMark;

    private CoverArt cover;

    public int getTrack()
    {
        return track;
    }

    public int getYear()
    {
        return year;
    }

    public String getYearText()
    {
        return year == 0 ? "" : "" + year;
    }

    public String getLocation()
    {
        return location;
    }

    public boolean hasLyrics()
    {
        return lyrics.length() > 0;
    }

    public void setCover(CoverArt cover)
    {
        this.cover = cover;
    }

    /** Copies the tag fields of other. */
    public void copyFrom(MediaItem other)
    {
        location = other.location;
        title = other.title;
        artist = new GenreList(other.artist);
        genre = new GenreList(other.genre);
        albumName = other.albumName;
        year = other.year;
        track = other.track;
        disc = other.disc;
        format = other.format;
        replayGainTrack = other.replayGainTrack;
        replayGainAlbum = other.replayGainAlbum;
        lyrics = other.lyrics;
        comment = other.comment;
        explicit = other.explicit;
        compilation = other.compilation;
        hasEmbeddedPicture = other.hasEmbeddedPicture;
    }

    /**
     * True when the tag fields that songs.xml keeps equal those of other. Lyrics, comment and
     * explicit are not kept there, so a song read back from songs.xml is not "changed" by them.
     */
    public boolean sameAs(MediaItem other)
    {
        return title.equals(other.title) && artist.equals(other.artist) && genre.equals(other.genre)
                && albumName.equals(other.albumName) && year == other.year && track == other.track
                && disc == other.disc && format == other.format
                && replayGainTrack == other.replayGainTrack && replayGainAlbum == other.replayGainAlbum
                && compilation == other.compilation && hasEmbeddedPicture == other.hasEmbeddedPicture;
    }
}
