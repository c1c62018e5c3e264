/*
 * Singleton that plays one Song at a time through an AudioEngine and also acts as that engine's
 * listener. play checks the file, opens the song on the engine and starts a karaoke overlay when a
 * .cdg file sits beside the audio file. stop, togglePause and setVolume forward to the engine and
 * keep the playing, paused and volume fields in step with it. Engine callbacks update currentSong
 * (position, length, stream flag, cover, stream text) and report an end or failure to
 * PlaylistManager. play and stop are synchronized on the instance; the callbacks and togglePause
 * are not.
 */
package dk.cyvatec.javatunes.audio;

import dk.cyvatec.util.Log;
import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.PlaylistManager;
import dk.cyvatec.javatunes.media.meta.CoverArt;
import dk.cyvatec.javatunes.media.player.PlaybackEvent;
import dk.cyvatec.javatunes.media.player.AudioEngine;
import dk.cyvatec.javatunes.media.player.AudioSource;
import dk.cyvatec.javatunes.media.player.PlayerListener;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.playlist.Song;
import karaoke.cdg.player.KaraokePlayer;

public class AudioPlayer implements PlayerListener
{
    private volatile int volume;
    public volatile boolean paused = false;
    public volatile boolean playing = false;
    private volatile Song currentSong;
    private volatile AudioEngine engine;
    private volatile KaraokePlayer karaoke;

    // Singleton
    private static final AudioPlayer instance = new AudioPlayer();
    public static AudioPlayer getInstance() {
        return instance;
    }
    
    /**
     * Runs once, when the class initializes. Buffer size and volume come from Settings before any
     * play, and registering this object as listener routes every engine callback to the methods
     * below.
     */
    private AudioPlayer()
    {
        this.engine = new AudioEngine();
        engine.daemon = true;
        engine.setBufferSize(Settings.getInt(Settings.audioBufferSizeInKb));
        engine.setListener(this);
        setVolume(Settings.getInt(Settings.volume));
    }

    public AudioEngine getEngine()
    {
        return engine;
    }

    public boolean hasKaraoke()
    {
        if (karaoke != null)
        {
            return true;
        }
        return false;
    }

    private void stopKaraoke()
    {
        if (this.karaoke != null)
        {
            this.karaoke.stop();
        }
        this.karaoke = null;
    }

    private void startKaraoke(Song song)
    {
        try
        {
            // Any exception in this method, including one from KaraokePlayer, is logged and
            // swallowed, so a karaoke failure does not make play return false.
            String karaokeFile = AppPaths.stripExtension(song.location) + ".cdg";
            if (AppPaths.fileExists(karaokeFile))
            {
                Log.log("Karaoke start");
                int delay = Settings.getInt(Settings.karaokeTextDelayInMilliseconds);
                // karaoke is only assigned when the .cdg file exists, so hasKaraoke stays false
                // for a karaoke song without one.
                this.karaoke = KaraokePlayer.getInstance();
                karaoke.cdgPath = karaokeFile;
                karaoke.start(delay);
            }
        } catch (Exception e)
        {
            Log.logStackTrace(e);
        }
    }

    /** Stops playing song */
    public synchronized void stop(boolean fade, boolean notify)
    {
        stopKaraoke();

        engine.stop();

        // With notify set, the caller blocks until the engine reports the end, so the flags below
        // are cleared only after playback has finished; without it they are cleared at once.
        if (notify)
        {
            awaitEngine();
        }
        paused = false;
        playing = false;
    }
    
    /** 
     * Waits for the engine to finish.
     */
    private void awaitEngine()
    {
        try
        {
            this.engine.awaitEnd();
        } catch (InterruptedException e)
        {
            // An interrupt ends the wait early; stop still clears the flags, and the caller
            // keeps its interrupt status.
            Thread.currentThread().interrupt();
            return;
        }
    }

    /**
     * Starts playing a song.
     */
    public synchronized boolean play(Song song, boolean fadeAfter, boolean fadeNext)
    {
        try
        {
            // The local file check comes before any state changes, so a missing file leaves the
            // current song, the engine and the flags as they were; remote URLs skip the check.
            if (song.isRemote() == false && AppPaths.fileExists(song.location) == false)
            {
                Log.log("File not found");
                return false;
            }

            // Position and started are cleared before the song becomes current, so progress
            // callbacks for it count from zero.
            song.resetPlayback();

            currentSong = song;
            engine.open(song, fadeNext);

            // The graphics of a karaoke song that ended must not stay on for the next song.
            stopKaraoke();
            if (song.karaoke)
            {
                startKaraoke(song);
            }

            // Set only after open succeeded; any exception returns false instead. The new song
            // plays even when the last one was paused (Next while paused).
            playing = true;
            paused = false;
            return true;

        } catch (Exception e)
        {
            Log.logStackTrace(e);
            return false;
        }
    }

    /**
     * Relies on play having set currentSong first, since the field starts out null.
     */
    public void onProgress(int seconds)
    {
        currentSong.position = seconds;
    }

    public void togglePause()
    {
        // The flag flips before the engine call, so paused always holds the requested state;
        // unlike play and stop, this method holds no lock.
        this.paused = !paused;
        if (paused == true)
        {
            engine.pause();
        } else
        {
            engine.resume();
        }
    }

    /***************************************************************************
     ** public methods
     **************************************************************************/

    public Song getCurrentSong()
    {
        return currentSong;
    }

    public int getVolume()
    {
        return this.volume;
    }

    public void setVolume(int volume)
    {
        // The value is stored and pushed to the engine at once; the constructor relies on this to
        // apply the saved volume.
        this.volume = volume;
        engine.setVolume(volume);
    }
    
    // Callbacks

    @Override
    public void onStarted(AudioSource source)
    { }

    @Override
    public void onError(AudioSource source, Exception e)
    {
        // An engine error is reported as an ended song with the flag true, so the playlist handles
        // failure along the same path as a normal end, which passes false.
        Log.logError("audioFailed", e);
        PlaylistManager.fireAudioEnded(true);
    }

    @Override
    public void onEnded(AudioSource source)
    {
        PlaylistManager.fireAudioEnded(false);
    }
 
    @Override
    public void onEvent(PlaybackEvent event)
    {
        // only react to events for the current song
        if (this.currentSong.hashCode() == event.sourceId)
        {
            Log.log("Starting " + event);
            // The stream flag is set from whether the event reports a positive metadata interval.
            currentSong.stream = event.metaInterval > 0;
            currentSong.trackLength = event.seconds;
            
            // Once its length is known, a library song that SongLookup lacks is added, so it can
            // be found by location afterwards.
            if (currentSong.inLibrary && SongLookup.getSong(currentSong.location) == null) SongLookup.addSong(currentSong);
        }
    }

    @Override
    public void onCover(int id, CoverArt art)
    {
        // Same hashCode check as onEvent, so art arriving for a previous song is not attached to
        // the new one.
        if (currentSong.hashCode() == id)
        {
            currentSong.setCover(art);
        }
    }
    
    @Override
    public void onMetaDataChanged(String text)
    {
        Log.log("MetaDataChanged: " + text);
        // Unlike onEvent and onCover, this applies the text to whatever song is current, with no
        // id check.
        currentSong.metaText = text;
        PlaylistManager.fireMetaDataChanged();
    }
    
}
