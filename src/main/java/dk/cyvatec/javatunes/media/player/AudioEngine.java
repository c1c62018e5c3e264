/*
 * Plays audio sources one at a time, each on its own Playback thread, which decodes the source to
 * 16-bit PCM and writes it to a SourceDataLine. open stops the previous Playback and joins it
 * before starting the next. Volume, replay gain, pause and stop are set from caller threads
 * through volatile fields and a lock held per playback. The thread reports start, progress, stream
 * titles, end and errors to the PlayerListener. The decoder is chosen by the source's AudioFormat;
 * radio streams are read over HTTP with their ICY metadata stripped out.
 */
package dk.cyvatec.javatunes.media.player;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.audio.AudioDevices;
import dk.cyvatec.javatunes.audio.tags.MetaInfo;
import dk.cyvatec.javatunes.media.meta.AudioFormat;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;
import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;
import javazoom.spi.vorbis.sampled.convert.VorbisFormatConversionProvider;
import javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader;
import net.sourceforge.jaad.spi.javasound.AACAudioFileReader;
import net.sourceforge.jaad.spi.javasound.AACFormatConversionProvider;
import org.gagravarr.ogg.OggFile;
import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jflac.sound.spi.FlacAudioFileReader;
import org.jflac.sound.spi.FlacFormatConversionProvider;
import standin.SilentDecoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Plays one AudioSource at a time to a Java Sound line, each on its own thread.
 * The decoder is picked by the source's AudioFormat, not through the AudioSystem chain.
 */
public class AudioEngine
{
    /**
     * Copied to each Playback thread in open; a daemon thread does not keep the JVM alive.
     */
    public boolean daemon;
    private int bufferSize;
    private PlayerListener listener;
    /**
     * Read by the playback thread in applyGain while caller threads set it.
     */
    private volatile int volume = 100;
    private volatile int globalGain = Settings.getInt(Settings.globalReplayGain);
    private Mixer mixer;
    /**
     * The current playback. pause, resume, stop and the setters read it without locking, and only
     * open replaces it.
     */
    private volatile Playback playback;

    /** Line buffer in kB, 0 for the line's default. */
    public void setBufferSize(int kb)
    {
        // For example, 64 gives a 65536-byte line buffer; openLine uses it only when it is
        // positive.
        bufferSize = kb * 1024;
    }

    public void setListener(PlayerListener listener)
    {
        this.listener = listener;
    }

    /** 0..100 */
    public void setVolume(int volume)
    {
        this.volume = volume;
        Playback p = playback;
        // Applies at once to the line that is playing; a later playback picks up the value when
        // its line opens.
        if (p != null) p.applyGain();
    }

    /** The global replay gain in dB, added to each song's gain when replay gain is on. */
    public void setReplayGain(int db)
    {
        globalGain = db;
        Playback p = playback;
        if (p != null) p.applyGain();
    }

    /** Stops what plays and starts the source; throws when it is missing or unreachable. */
    public synchronized void open(AudioSource source, boolean fade) throws IOException, InterruptedException
    {
        // Waiting for the old thread to close its line and streams before the new one starts keeps
        // two playbacks of this engine from writing at once.
        stop();
        awaitEnd();
        // The constructor connects to the URL or checks the file on the caller's thread, so these
        // failures throw from open rather than reaching onError.
        Playback p = new Playback(source);
        p.setDaemon(daemon);
        playback = p;
        p.start();
    }

    public void pause()
    {
        Playback p = playback;
        if (p != null) p.setPaused(true);
    }

    public void resume()
    {
        Playback p = playback;
        if (p != null) p.setPaused(false);
    }

    public void stop()
    {
        Playback p = playback;
        if (p != null) p.finish();
    }

    public void awaitEnd() throws InterruptedException
    {
        Playback p = playback;
        if (p != null) p.join();
    }

    private SourceDataLine openLine(javax.sound.sampled.AudioFormat format) throws LineUnavailableException
    {
        // OptionsDialog sets AudioDevices.mixerChanged when the mixer choice changed; while no
        // mixer matches the setting, look again for each song (the default line meanwhile)
        if (mixer == null || AudioDevices.mixerChanged)
        {
            mixer = AudioDevices.findDevice();
            AudioDevices.mixerChanged = false;
        }
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        // A line that cannot be had for this format throws here, and run reports it through
        // onError.
        SourceDataLine line = (SourceDataLine) (mixer != null ? mixer.getLine(info) : AudioSystem.getLine(info));
        if (bufferSize > 0)
            line.open(format, bufferSize);
        else
            line.open(format);
        return line;
    }

    private static javax.sound.sampled.AudioFormat pcm(float rate, int channels, boolean bigEndian)
    {
        // Signed 16-bit PCM, the target format of every decode path.
        return new javax.sound.sampled.AudioFormat(rate, 16, channels, true, bigEndian);
    }

    private class Playback extends Thread
    {
        private final AudioSource source;
        /**
         * Guards paused against the waits in holdWhilePaused; setPaused and finish notify it.
         */
        private final Object lock = new Object();
        private File file;
        private InputStream in;
        private String contentType;
        /**
         * Bytes of audio between ICY metadata blocks, 0 when the server sends none.
         */
        private int metaInterval;
        private int seconds;
        /**
         * Set by run once the line is open. setPaused, finish and applyGain may read it from other
         * threads before then and find null.
         */
        private volatile SourceDataLine line;
        private volatile boolean paused, stopped;

        Playback(AudioSource source) throws IOException
        {
            this.source = source;
            String location = source.getLocation();
            // Any location that starts with http is read as a network stream; every other location
            // is a local file.
            if (location.startsWith("http"))
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                // Asks the server to interleave stream titles; icy-metaint in the reply gives the
                // interval between them.
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream raw = connection.getInputStream();
                metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
                contentType = String.valueOf(connection.getContentType());
                in = new BufferedInputStream(metaInterval > 0 ? new IcyStream(raw) : raw);
            } else
            {
                file = new File(location);
                if (!file.isFile()) throw new FileNotFoundException(location);
            }
        }

        @Override
        public void run()
        {
            AudioInputStream pcm = null;
            try
            {
                pcm = decode();
                javax.sound.sampled.AudioFormat format = pcm.getFormat();
                if (seconds == 0 && file != null)
                {
                    try
                    {
                        // decode already sets seconds for Opus files and for alac and wavpack;
                        // other files take it from their header, and streams keep 0.
                        seconds = AudioFileIO.read(file).getAudioHeader().getTrackLength();
                    } catch (Exception e)
                    {
                        // length unknown
                    }
                }
                // Sent before the line opens, with seconds 0 when the length is unknown.
                listener.onEvent(new PlaybackEvent(source.hashCode(), metaInterval, seconds));
                line = openLine(format);
                applyGain();
                // A pause requested before the line existed leaves it stopped, and holdWhilePaused
                // then blocks the first write.
                if (!paused) line.start();
                listener.onStarted(source);

                // Reads 4096 frames at a time, so the buffer holds whole frames.
                byte[] buffer = new byte[format.getFrameSize() * 4096];
                long bytesPerSecond = (long) (format.getFrameRate() * format.getFrameSize());
                long written = 0;
                int n;
                while (!stopped && (n = pcm.read(buffer)) >= 0)
                {
                    holdWhilePaused();
                    line.write(buffer, 0, n);
                    written += n;
                    // Reports only when the total crosses a whole second. At 44.1 kHz stereo there
                    // are 176400 bytes per second, so a write taking written from 170000 to 186384
                    // reports 1, and the later writes within that second report nothing.
                    if (!stopped && written / bytesPerSecond > (written - n) / bytesPerSecond)
                    {
                        listener.onProgress((int) (written / bytesPerSecond));
                    }
                }
                // a pause stops the line and so ends drain early: wait and drain again
                do
                {
                    holdWhilePaused();
                    if (!stopped) line.drain();
                } while (paused && !stopped);
                // No end is reported after finish. An exception raised by finish closing the
                // streams is also kept silent below.
                if (!stopped) listener.onEnded(source);
            } catch (Exception e)
            {
                if (!stopped) listener.onError(source, e);
            } finally
            {
                // Runs on every exit, so the line and streams are closed after a stop or an error
                // too; the next open relies on this through awaitEnd.
                if (line != null) line.close();
                AppPaths.closeQuietly(pcm);
                AppPaths.closeQuietly(in);
            }
        }

        private void holdWhilePaused() throws InterruptedException
        {
            // Loops because a wake-up may come without a change; finish ends the wait through
            // stopped.
            synchronized (lock)
            {
                while (paused && !stopped) lock.wait();
            }
        }

        private AudioInputStream decode() throws Exception
        {
            AudioFormat format = source.getFormat();
            // a playlist's stream entry carries a MetaInfo: the format its load settled, or null
            if (format instanceof MetaInfo) format = ((MetaInfo) format).format;
            // Falls back to mp3 when the content type names neither ogg nor aac.
            if (format == null)
            {
                // a stream without a file name: go by its content type
                format = contentType.contains("ogg") ? AudioFormat.vorbis
                        : contentType.contains("aac") ? AudioFormat.aac : AudioFormat.mp3;
            }
            // Opus is decoded by concentus rather than by a Java Sound reader.
            if (format == AudioFormat.opus) return opus();
            if (format == AudioFormat.alac || format == AudioFormat.wavpack)
            {
                AudioInputStream silence = SilentDecoder.open(file);
                // The length is the frame count over the frame rate; for example, 441000 frames at
                // 44100 Hz give 10 seconds.
                seconds = (int) (silence.getFrameLength() / silence.getFormat().getFrameRate());
                return silence;
            }
            AudioFileReader reader;
            FormatConversionProvider converter;
            if (format == AudioFormat.vorbis)
            {
                reader = new VorbisAudioFileReader();
                converter = new VorbisFormatConversionProvider();
            } else if (format == AudioFormat.flac)
            {
                reader = new FlacAudioFileReader();
                converter = new FlacFormatConversionProvider();
            } else if (format == AudioFormat.aac)
            {
                reader = new AACAudioFileReader();
                converter = new AACFormatConversionProvider();
            } else
            {
                reader = new MpegAudioFileReader();
                converter = new MpegFormatConversionProvider();
            }
            // Local files are read by path; streams are read from the buffered connection input.
            AudioInputStream encoded = file != null ? reader.getAudioInputStream(file) : reader.getAudioInputStream(in);
            javax.sound.sampled.AudioFormat f = encoded.getFormat();
            // Vorbis input is wrapped in OggTail so that its last pages are decoded; its length
            // becomes NOT_SPECIFIED.
            if (format == AudioFormat.vorbis)
                encoded = new AudioInputStream(new OggTail(encoded), f, AudioSystem.NOT_SPECIFIED);
            // the AAC decoder gives big-endian samples only
            return converter.getAudioInputStream(pcm(f.getSampleRate(), f.getChannels(), format == AudioFormat.aac), encoded);
        }

        private AudioInputStream opus() throws IOException
        {
            OpusFile opus = file != null ? new OpusFile(file) : new OpusFile(new OggFile(in));
            OpusStream stream = new OpusStream(opus);
            if (file != null)
            {
                // For example, a last granule of 480312 with a pre-skip of 312 gives 10 s, and
                // negative counts become 0. Streams keep 0.
                seconds = (int) Math.max(0, (lastGranule(file) - opus.getInfo().getPreSkip()) / 48000);
            }
            // Little-endian 16-bit at 48 kHz, the same layout OpusStream produces.
            return new AudioInputStream(stream, pcm(48000, stream.channels, false), AudioSystem.NOT_SPECIFIED);
        }

        void applyGain()
        {
            SourceDataLine l = line;
            if (l == null || !l.isControlSupported(FloatControl.Type.MASTER_GAIN)) return;
            FloatControl control = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
            // Turns volume into attenuation: 100 gives 0 dB, 50 about -6 dB, and 0 minus infinity,
            // which the clamp below turns into the control's minimum.
            double db = 20 * Math.log10(volume / 100.0);
            // The setting is read on each call, so a change takes effect at the next volume or
            // gain change.
            if (Settings.getBoolean(Settings.replayGain)) db += source.getGain(true) + globalGain;
            // Clamped to the control's range, since FloatControl.setValue rejects values outside
            // it.
            control.setValue((float) Math.max(control.getMinimum(), Math.min(control.getMaximum(), db)));
        }

        void setPaused(boolean pause)
        {
            synchronized (lock)
            {
                paused = pause;
                SourceDataLine l = line;
                if (l != null)
                {
                    // Stopping the line halts output at once; the playback thread then blocks in
                    // holdWhilePaused before its next write.
                    if (pause) l.stop();
                    else l.start();
                }
                // Wakes the playback thread so that a resume lets it write again.
                lock.notifyAll();
            }
        }

        void finish()
        {
            // Set before the notify so the woken thread sees it and leaves its wait.
            stopped = true;
            synchronized (lock)
            {
                lock.notifyAll();
            }
            SourceDataLine l = line;
            // Discards the audio still queued in the line so that it stops sounding at once.
            if (l != null) l.flush();
            // unblocks a stream read
            AppPaths.closeQuietly(in);
        }

        /** Strips the ICY metadata blocks of a radio stream and reports each StreamTitle. */
        private class IcyStream extends FilterInputStream
        {
            /**
             * Counts the audio bytes left before the next metadata block.
             */
            private int remaining = metaInterval;

            IcyStream(InputStream in)
            {
                super(in);
            }

            @Override
            public int read() throws IOException
            {
                byte[] b = new byte[1];
                return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException
            {
                if (remaining == 0)
                {
                    // The first byte times 16 gives the block length. 0 means no title this time,
                    // and the end of input also gives an empty block.
                    byte[] meta = new byte[Math.max(in.read(), 0) * 16];
                    new DataInputStream(in).readFully(meta);
                    String text = new String(meta, StandardCharsets.UTF_8);
                    int start = text.indexOf("StreamTitle='");
                    if (start >= 0)
                    {
                        int end = text.indexOf("';", start);
                        // 13 is the length of StreamTitle=' ; when the closing quote is missing,
                        // the rest of the block is taken.
                        listener.onMetaDataChanged(text.substring(start + 13, end < 0 ? text.length() : end).trim());
                    }
                    remaining = metaInterval;
                }
                // Never reads past the interval, so the next call starts on the metadata length
                // byte.
                int n = in.read(b, off, Math.min(len, remaining));
                if (n > 0) remaining -= n;
                return n;
            }

            @Override
            public long skip(long n) throws IOException
            {
                // Skips through read so that the metadata count stays right, at most 8192 bytes
                // per call.
                return Math.max(read(new byte[(int) Math.min(n, 8192)]), 0);
            }
        }
    }

    /** Opus packets decoded by concentus into 16 bit little-endian PCM at 48 kHz. */
    private static class OpusStream extends InputStream
    {
        final int channels;
        private final OpusFile opus;
        private final OpusDecoder decoder;
        private final byte[] pcm;
        /**
         * skip counts the pre-skip bytes still to drop; pos and end bound the decoded bytes not
         * yet returned.
         */
        private int skip, pos, end;

        OpusStream(OpusFile opus) throws IOException
        {
            this.opus = opus;
            channels = opus.getInfo().getNumChannels();
            // For example, a pre-skip of 312 in stereo drops 1248 bytes from the start.
            skip = opus.getInfo().getPreSkip() * channels * 2;
            // 5760 samples per channel is the longest Opus packet at 48 kHz (120 ms), at two bytes
            // each.
            pcm = new byte[5760 * channels * 2];
            try
            {
                decoder = new OpusDecoder(48000, channels);
            } catch (OpusException e)
            {
                throw new IOException(e);
            }
        }

        @Override
        public int read() throws IOException
        {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            // Decodes packets until one leaves bytes after the pre-skip; a packet shorter than
            // what remains to skip is dropped whole.
            while (pos == end)
            {
                OpusAudioData packet = opus.getNextAudioPacket();
                if (packet == null) return -1;
                byte[] data = packet.getData();
                try
                {
                    // decode returns samples per channel; times channels and two bytes, that gives
                    // the byte count.
                    end = decoder.decode(data, 0, data.length, pcm, 0, 5760, false) * channels * 2;
                } catch (OpusException e)
                {
                    throw new IOException(e);
                }
                pos = Math.min(skip, end);
                skip -= pos;
            }
            // Each call returns at most the remainder of one decoded packet.
            int n = Math.min(len, end - pos);
            System.arraycopy(pcm, pos, b, off, n);
            pos += n;
            return n;
        }

        @Override
        public void close() throws IOException
        {
            opus.close();
        }
    }

    /**
     * vorbisspi takes one Ogg page per read and drops the pages still buffered when the input
     * ends (short files lose their end, or all). Zeros after the end, which hold no page, let it
     * take them, up to the end-of-stream page; a file without one ends after the padding.
     */
    private static class OggTail extends FilterInputStream
    {
        /**
         * Zero bytes still owed after the input ends.
         */
        private long padding;

        OggTail(InputStream in)
        {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            int n = in.read(b, off, len);
            // Each byte read earns 64 bytes of zeros, so a 10000-byte file allows 640000.
            if (n > 0) padding += 64L * n;
            // Real data passes through, and so does an end once the allowance is used up; only an
            // end with allowance left is replaced by zeros.
            if (n >= 0 || padding <= 0) return n;
            n = (int) Math.min(len, padding);
            java.util.Arrays.fill(b, off, off + n, (byte) 0);
            padding -= n;
            return n;
        }
    }

    /** The granule position of the last Ogg page: the length in samples. */
    private static long lastGranule(File file) throws IOException
    {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
        {
            // Only the last 64 kB is searched, or the whole file when it is shorter.
            int size = (int) Math.min(raf.length(), 65536);
            byte[] tail = new byte[size];
            raf.seek(raf.length() - size);
            raf.readFully(tail);
            // Scans backward for the OggS capture pattern. Starting 14 bytes short of the end
            // keeps the granule bytes 6 to 13 inside the buffer.
            for (int i = size - 14; i >= 0; i--)
            {
                if (tail[i] == 'O' && tail[i + 1] == 'g' && tail[i + 2] == 'g' && tail[i + 3] == 'S')
                {
                    long granule = 0;
                    // The granule is little-endian, so the bytes are taken from 13 down to 6, most
                    // significant first.
                    for (int k = 13; k >= 6; k--) granule = (granule << 8) | (tail[i + k] & 0xff);
                    return granule;
                }
            }
            // When no page is found the result is 0, and opus() then gives a length of 0 seconds.
            return 0;
        }
    }
}
