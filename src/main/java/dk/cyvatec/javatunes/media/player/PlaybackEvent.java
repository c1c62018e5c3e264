package dk.cyvatec.javatunes.media.player;

/** Sent once a source starts playing. */
public class PlaybackEvent
{
    /** hashCode of the source */
    public final int sourceId;
    /** the stream's metadata interval in bytes, 0 when it carries no stream titles */
    public final int metaInterval;
    /** playing time, 0 when unknown */
    public final int seconds;

    public PlaybackEvent(int sourceId, int metaInterval, int seconds)
    {
        this.sourceId = sourceId;
        this.metaInterval = metaInterval;
        this.seconds = seconds;
    }

    @Override
    public String toString()
    {
        return "source " + sourceId + ", " + seconds + " s, metadata interval " + metaInterval;
    }
}
