/*
 * Seven shared instances name the track encodings. forPath maps a file extension to one of them
 * and valueOf maps a stored name back to one, so code compares formats with == rather than equals.
 * Subclasses use the protected constructor and set name themselves.
 */
package dk.cyvatec.javatunes.media.meta;

/** The encoding of a track; the instances are compared by identity. */
public class AudioFormat
{
    public static final AudioFormat mp3 = new AudioFormat("mp3");
    public static final AudioFormat vorbis = new AudioFormat("vorbis");
    public static final AudioFormat aac = new AudioFormat("aac");
    public static final AudioFormat alac = new AudioFormat("alac");
    public static final AudioFormat opus = new AudioFormat("opus");
    public static final AudioFormat flac = new AudioFormat("flac");
    public static final AudioFormat wavpack = new AudioFormat("wavpack");

    /**
     * The lookup set for valueOf. A subclass instance is never in it, so valueOf never returns
     * one.
     */
    private static final AudioFormat[] all = { mp3, vorbis, aac, alac, opus, flac, wavpack };

    protected String name;

    /**
     * Leaves name null for the subclass to fill in; toString returns that name.
     */
    protected AudioFormat()
    {
    }

    private AudioFormat(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /** The format with this name, or null when unknown. */
    public static AudioFormat valueOf(String name)
    {
        for (AudioFormat format : all)
        {
            // The first format whose name matches exactly, case included, is returned; "MP3" gives
            // null.
            if (format.name.equals(name))
            {
                return format;
            }
        }
        return null;
    }

    /**
     * The format by the path's extension, or null. .m4a/.mp4 give aac; the tag reader settles
     * aac or alac.
     */
    public static AudioFormat forPath(String path)
    {
        if (path == null)
        {
            return null;
        }
        // Trimming and lower-casing first make " Song.MP3 " give mp3.
        String lower = path.trim().toLowerCase();
        int dot = lower.lastIndexOf('.');
        // With no dot the extension is empty and the default case gives null. Only the last dot
        // counts, so "a.b.flac" gives flac.
        String ext = dot < 0 ? "" : lower.substring(dot + 1);
        switch (ext)
        {
            case "mp3":
                return mp3;
            case "ogg":
            case "oga":
                return vorbis;
            case "opus":
                return opus;
            case "flac":
            case "fla":
                return flac;
            case "wv":
                return wavpack;
            case "m4a":
            case "mp4":
            case "aac":
            case "acc":
                return aac;
            default:
                return null;
        }
    }

    public static boolean isSupported(String path)
    {
        // True only when the extension names one of the seven formats; a URL without such an
        // extension gives false.
        return forPath(path) != null;
    }
}
