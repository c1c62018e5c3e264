/*
 * Plays real files through AudioPlayer and its engine, logging every PlayerListener callback
 * through a proxy that still forwards each call to AudioPlayer. record(true) clears the log, saves
 * the random play setting, turns random play off and installs the proxy. record(false) puts back
 * the plain listener and the saved setting, so each test pairs the two calls in try and finally.
 * The first test queues a missing file, a broken file and one file of each format, checks the
 * callback order, and checks with a parec recording of the null sink's monitor that sound came
 * out. The second test checks that pause holds and how volume and replay gain set the line gain.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;

import javax.sound.sampled.*;

import org.junit.Test;

import dk.cyvatec.javatunes.audio.AudioPlayer;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.media.output.VolumeControl;
import dk.cyvatec.javatunes.media.player.*;
import dk.cyvatec.javatunes.playlist.Song;

/** Sound through AudioPlayer, AudioEngine and PlaybackThread as JavaTunes.main joins them. */
public class SoundTest
{
	/**
	 * Synchronized because callbacks arrive from the playback thread while the test reads the log.
	 */
	static final List<String> log = Collections.synchronizedList(new ArrayList<>());
	static final AudioPlayer ap = AudioPlayer.getInstance();

	static boolean random;

	/** Records callbacks as "name:file" or "name:value", passed on to AudioPlayer; no random play. */
	static void record(boolean on)
	{
		if (on)
			log.clear();
		// The setting is saved only when recording starts; stopping keeps the saved value and
		// restores it on the next line.
		random = on ? Settings.getBoolean(Settings.playRandom) : random;
		Settings.setBoolean(Settings.playRandom, !on && random);
		ap.getEngine().setListener(!on ? ap : (PlayerListener) Proxy.newProxyInstance(
				PlayerListener.class.getClassLoader(), new Class[] { PlayerListener.class }, (p, m, a) -> {
					Object x = a[0];
					// Sources are logged by file name and playback events by seconds, so
					// "onEnded:seven.wv" or "onProgress:1" can be matched.
					log.add(m.getName() + ":" + (x instanceof AudioSource ? new File(((AudioSource) x).getLocation()).getName()
							: x instanceof PlaybackEvent ? ((PlaybackEvent) x).seconds : x));
					// Every call is still passed to AudioPlayer, so playback behaves as without
					// the log.
					return m.invoke(ap, a);
				}));
	}

	static Song song(String name) throws Exception
	{
		return SongLookup.getSong(media(name).getPath());
	}

	@Test
	public void eachFormatPlaysQueueMovesOnPastMissingAndBroken() throws Exception
	{
		ProgressListener pl = startPlayer();
		File dir = library().getParentFile();
		// 3000 zero bytes under a FLAC name, so decoding must report an error.
		Files.write(new File(dir, "bad.flac").toPath(), new byte[3000]);
		String[] names = { "gone.mp3", "bad.flac", "one.mp3", "two.ogg", "four.opus", "three.flac", "five.m4a",
				"six.m4a", "seven.wv" };
		File raw = new File(dir, "monitor.raw");
		// Records the null sink's monitor as signed 16-bit little-endian mono at 8000 Hz into
		// monitor.raw for the loudness check.
		Process parec = new ProcessBuilder("parec", "-d", "null.monitor", "--format=s16le", "--rate=8000",
				"--channels=1").redirectOutput(raw).start();
		record(true);
		try
		{
			for (String n : names)
			{
				// Files the library knows are queued as their library song, the others as a bare
				// Song holding only the location.
				Song s = new Song(), known = song(n);
				s.location = new File(dir, n).getPath();
				onEdt(() -> pl.queueModel.addItem(known != null ? known : s));
			}
			onEdt(() -> pl.playQueue(true, true));
			// seven.wv is the last entry, so its end means the whole queue was tried.
			waitFor("queue played", () -> log.contains("onEnded:seven.wv"), 60000);
		} finally
		{
			record(false);
			parec.destroy();
		}
		String l = log.toString();
		assertFalse(l, log.contains("onStarted:gone.mp3") || log.contains("onEvent:0"));
		assertTrue(l, log.contains("onError:bad.flac"));
		int last = -1;
		// From index 2 only real files remain; each must start after the previous one ended, right
		// after an event, and end right after progress 1.
		for (int i = 2; i < names.length; i++)
		{
			int start = log.indexOf("onStarted:" + names[i]);
			assertTrue(l, start > last && log.get(start - 1).startsWith("onEvent:"));
			last = log.indexOf("onEnded:" + names[i]);
			assertTrue(l, last > start && log.get(last - 1).equals("onProgress:1"));
		}
		assertEquals(1, song("one.mp3").position);
		assertTrue(song("one.mp3").trackLength > 0);
		assertEquals(0, pl.queueModel.getSize());
		waitFor("stopped", () -> !ap.playing, 5000);
		int max = 0;
		byte[] b = Files.readAllBytes(raw.toPath());
		for (int i = 0; i + 1 < b.length; i += 2)
			max = Math.max(max, Math.abs(b[i] & 0xff | b[i + 1] << 8));
		// 1000 out of a 32767 peak tells sound from silence.
		assertTrue("silent monitor", max > 1000);
	}

	@Test
	public void pauseHoldsVolumeAndReplayGainSetLineGain() throws Exception
	{
		ProgressListener pl = startPlayer();
		Song s = song("three.flac");
		record(true);
		try
		{
			onEdt(() -> pl.queueItem(s, true, true));
			// The "| |" button shows only while a song plays.
			waitFor("playing", () -> find(pl, javax.swing.JButton.class, b -> b.getText().equals("| |")) != null, 5000);
			click(pl, "| |");
			assertTrue(ap.paused);
			Thread.sleep(2500);
			assertFalse(log.toString(), log.contains("onEnded:three.flac"));
			FloatControl gain = null;
			// The gain control of the last source line found on any mixer is the one checked.
			for (Mixer.Info i : AudioSystem.getMixerInfo())
				for (Line l : AudioSystem.getMixer(i).getSourceLines())
					gain = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
			onEdt(() -> pl.volumeControl.setValue(50));
			// Volume 50 of 100 is 20 * log10(0.5) = -6.02 dB.
			assertEquals(-6.02, gain.getValue(), 0.05);
			VolumeControl.setReplayGain(-4);
			// Replay gain adds to the volume gain: -6.02 - 4 = -10.02 dB.
			assertEquals(-10.02, gain.getValue(), 0.05);
			click(pl, ">");
			waitFor("song ended after resume", () -> log.contains("onEnded:three.flac"), 5000);
		} finally
		{
			record(false);
			VolumeControl.setReplayGain(Settings.getInt(Settings.globalReplayGain));
			onEdt(() -> pl.volumeControl.setValue(100));
			onEdt(() -> pl.stopPlayback());
		}
	}
}
