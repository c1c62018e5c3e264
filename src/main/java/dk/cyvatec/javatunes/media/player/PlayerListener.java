/*
 * Lists what a listener learns about playback: a source starting, failing or ending, its
 * PlaybackEvent, cover art by id, stream title text and elapsed seconds.
 */
package dk.cyvatec.javatunes.media.player;

import dk.cyvatec.javatunes.media.meta.CoverArt;

/** Callbacks from AudioEngine, called on its playback thread. */
public interface PlayerListener
{
    void onStarted(AudioSource source);

    void onError(AudioSource source, Exception e);

    void onEnded(AudioSource source);

    void onEvent(PlaybackEvent event);

    void onCover(int id, CoverArt art);

    void onMetaDataChanged(String text);

    void onProgress(int seconds);
}
