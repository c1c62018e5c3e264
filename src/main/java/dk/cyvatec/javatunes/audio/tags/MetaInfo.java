package dk.cyvatec.javatunes.audio.tags;

import java.io.InputStream;

import dk.cyvatec.javatunes.media.meta.AudioFormat;

/**
 * Format of a stream entry described by the text after '#' in its address. Its name is that
 * text, so songs.xml writes it back.
 */
public class MetaInfo extends AudioFormat
{
    public String query;
    /** The format settled by load, from the query's file name; null when unknown. */
    public AudioFormat format;

    /** The URL-encoded text after '#' in the location, or "" when none. */
    public static String lookupInfo(String location)
    {
        int hash = location.indexOf('#');
        return hash < 0 ? "" : location.substring(hash + 1);
    }

    /** Settles the format from the query; the stream is not read. */
    public void load(InputStream in, boolean grab)
    {
        format = AudioFormat.forPath(query);
        name = query;
    }
}
