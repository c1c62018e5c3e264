package dk.cyvatec.javatunes.media.player;

import dk.cyvatec.javatunes.media.meta.AudioFormat;

/** Something AudioEngine can play. */
public interface AudioSource
{
    AudioFormat getFormat();

    /** Replay gain in dB, 0 when unset. */
    double getGain(boolean preferTrack);

    /** A file path or an http(s) URL. */
    String getLocation();
}
