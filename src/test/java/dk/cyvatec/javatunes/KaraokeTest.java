package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;

import dk.cyvatec.javatunes.audio.AudioPlayer;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.library.TrackReader;
import karaoke.cdg.display.*;

/** The CD+G graphics of a .cdg beside a song, decoded and shown while it plays. */
public class KaraokeTest
{
	static volatile BufferedImage frame;
	static final Observer seen = (o, f) -> frame = (BufferedImage) f;

	static void packet(OutputStream out, int instruction, int... data) throws IOException
	{
		byte[] p = new byte[24];
		p[0] = 9;
		p[1] = (byte) instruction;
		for (int i = 0; i < data.length; i++)
			p[4 + i] = (byte) data[i];
		out.write(p);
	}

	/** Tile block (6, or 38 for xor) at row, column: colour c1 where bits are set, else c0. */
	static void tile(OutputStream out, int instruction, int c0, int c1, int row, int col, int bits) throws IOException
	{
		int[] d = { c0, c1, row, col, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		Arrays.fill(d, 4, 16, bits);
		packet(out, instruction, d);
	}

	/** The colours at the given x, y pairs. */
	static String rgb(BufferedImage i, int... xy)
	{
		String s = "";
		for (int n = 0; n < xy.length; n += 2)
			s += " " + Integer.toHexString(i.getRGB(xy[n], xy[n + 1]) & 0xFFFFFF);
		return s.trim();
	}

	@Test
	public void karaokeSongShowsItsGraphicsWhilePlaying() throws Exception
	{
		ProgressListener pl = startPlayer();
		KaraokeVisualizer vis = find(pl.getContentPane(), KaraokeVisualizer.class, x -> true);
		boolean random = Settings.getBoolean(Settings.playRandom);
		Settings.setBoolean(Settings.playRandom, false);
		File dir = new File(library().getParentFile(), "karaoke");
		dir.mkdirs();
		SmoothedProvider.getInstance().addObserver(seen);
		try (OutputStream cdg = new FileOutputStream(new File(dir, "sing.cdg")))
		{
			packet(cdg, 1, 0);
			// Colours 1 = #ff0000, 2 = #885599 and 9 = #cc9966, in 4-bit red, green and blue
			packet(cdg, 30, 0, 0, 15 << 2, 0, 8 << 2 | 1, 1 << 4 | 9);
			packet(cdg, 31, 0, 0, 12 << 2 | 2, 1 << 4 | 6);
			packet(cdg, 2, 1);
			tile(cdg, 6, 0, 1, 9, 25, 0x3F);
			tile(cdg, 6, 0, 1, 9, 26, 0x38);
			// 1 xor 3 = 2 on the first two pixels; 0 xor 9 = 9
			tile(cdg, 38, 0, 3, 9, 26, 0x30);
			tile(cdg, 38, 0, 9, 2, 2, 0x3F);
			// Ten more seconds keep the decoder busy
			cdg.write(new byte[24 * 3000]);
			cdg.close();
			Files.copy(media("two.ogg").toPath(), new File(dir, "sing.ogg").toPath());
			Song s = TrackReader.getInstance().readTrack(new File(dir, "sing.ogg"), false);
			Song next = TrackReader.getInstance().readTrack(media("one.mp3"), false);
			s.karaoke = true;
			frame = null;
			onEdt(() -> {
				pl.queueItem(next, false, false);
				pl.queueItem(s, true, true);
			});
			waitFor("graphics", () -> frame != null && vis.isShowing() && vis.getWidth() > 0, 10000);
			assertEquals("ff0000 ff0000 885599 ff0000 0 cc9966", rgb(frame, 0, 0, 150, 119, 156, 108, 158, 108, 159, 108, 12, 24));
			BufferedImage shown = onEdt(() -> {
				BufferedImage i = new BufferedImage(vis.getWidth(), vis.getHeight(), BufferedImage.TYPE_INT_RGB);
				vis.paint(i.getGraphics());
				return i;
			});
			assertEquals("ff0000", rgb(shown, vis.getWidth() / 2 + 2, vis.getHeight() / 2 + 3));

			// The next song hides the graphics and stops the decoder
			waitFor("next song", () -> pl.currentTrack == next && !vis.isShowing(), 10000);
			assertFalse(AudioPlayer.getInstance().hasKaraoke());
			frame = null;
			Thread.sleep(300);
			assertNull(frame);
		} finally
		{
			onEdt(pl::stopPlayback);
			SmoothedProvider.getInstance().deleteObserver(seen);
			Settings.setBoolean(Settings.playRandom, random);
			deleteTree(dir);
		}
	}
}
