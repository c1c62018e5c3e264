/*
 * Worker thread that plays queued songs one at a time, so callers of enqueue never wait on file or
 * network access. run takes each PlayRequest, hands it to AudioPlayer.play and reports the outcome
 * to PlaylistManager. A failed stream is retried while nothing newer is queued; other failures are
 * counted across consecutive requests. Creating the singleton does not start the thread.
 */
package dk.cyvatec.javatunes.audio;

import dk.cyvatec.util.Log;
import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.PlaylistManager;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.playlist.Song;

import java.util.concurrent.LinkedBlockingDeque;

public class PlaybackThread extends Thread {

    private LinkedBlockingDeque queue;

    // Singleton
    private static final PlaybackThread instance = new PlaybackThread();
    public static PlaybackThread getInstance() {
        return instance;
    }
    private PlaybackThread() {
        this.queue = new LinkedBlockingDeque();
    }

    public void enqueue(Song song, boolean crossfade, boolean preservePlaylist, boolean restart)
    {
        PlayRequest req = new PlayRequest();
        // Mapping to play's arguments: preservePlaylist travels as clearPending and becomes play's
        // fadeAfter, and crossfade travels as fadeIn and becomes fadeNext.
        req.clearPending = preservePlaylist;
        req.fadeIn = crossfade;
        req.song = song;
        req.restart = restart;

        // The deque is created without a capacity, so offer does not block the caller.
        queue.offer(req);
    }
    
    @Override
    public void run()
    {
        int errors = 0;
        while (true)
        {
            try
            {

                // Blocks this thread until a request arrives.
                PlayRequest req = (PlayRequest) queue.take();
                Log.log("AudioPlayerManager starting " + req.song.location);
                boolean ok = AudioPlayer.getInstance().play(req.song, req.clearPending, req.fadeIn);

                if (!ok)
                {
                    // if streaming, and it's the current request, then keep
                    // trying.
                    if (req.song.stream && queue.isEmpty() == true)
                    {
                        PlaylistManager.logMessage("Lost connection to stream. Reconnecting...");
                        queue.offer(req);
                        AppPaths.sleep(1000);
                        continue;
                    } else
                    {
                        PlaylistManager.logMessage("Could not locate song");
                        errors++;
                    }
                } else
                {
                    errors = 0;
                }

                // if too many consecutive errors, end play
                if (errors > 0 && errors >= Settings.getInt(Settings.maxMissingSongs))
                {
                    PlaylistManager.fireAudioMediaNotFound();
                    errors = 0;
                } else
                {
                    PlaylistManager.fireAudioStarted(ok);
                }

            } catch (Exception e)
            {
                // The exception is logged and the loop goes on, so one bad request does not end
                // the thread.
                Log.logStackTrace(e);
            }
        }
    }
}
