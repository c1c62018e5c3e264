package dk.cyvatec.javatunes.media.meta;

/** The bytes of a picture embedded in a track. */
public class CoverArt
{
    public final byte[] data;

    public CoverArt(byte[] data)
    {
        this.data = data;
    }
}
