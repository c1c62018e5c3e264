/*
 * Stand-in for an ALAC / WavPack decoder, which no served package provides.
 * It decodes nothing: it yields silence for the track's length (ALAC: the MP4 header read by
 * jaudiotagger; WavPack: the first block header's sample count and rate).
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

public class SilentDecoder
{
	private static final int[] WAVPACK_RATES = { 6000, 8000, 9600, 11025, 12000, 16000, 22050, 24000,
			32000, 44100, 48000, 64000, 88200, 96000, 192000 };

	/** 16 bit stereo silence as long as the ALAC (.m4a) or WavPack (.wv) file plays. */
	public static AudioInputStream open(File file) throws IOException
	{
		int rate;
		long frames;
		if (file.getName().toLowerCase().endsWith(".wv"))
		{
			byte[] h = new byte[32];
			try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
			{
				in.readFully(h);
			}
			if (h[0] != 'w' || h[1] != 'v' || h[2] != 'p' || h[3] != 'k') throw new IOException("Not a WavPack file");
			frames = readInt(h, 12) & 0xffffffffL;
			int index = (readInt(h, 24) >> 23) & 0xf;
			rate = index < WAVPACK_RATES.length ? WAVPACK_RATES[index] : 44100;
		} else
		{
			try
			{
				AudioHeader header = AudioFileIO.read(file).getAudioHeader();
				rate = header.getSampleRateAsNumber();
				frames = (long) (header.getPreciseTrackLength() * rate);
			} catch (Exception e)
			{
				throw new IOException(e);
			}
		}
		InputStream zeros = new InputStream()
		{
			public int read()
			{
				return 0;
			}

			public int read(byte[] b, int off, int len)
			{
				Arrays.fill(b, off, off + len, (byte) 0);
				return len;
			}
		};
		return new AudioInputStream(zeros, new AudioFormat(rate, 16, 2, true, false), frames);
	}

	private static int readInt(byte[] b, int off)
	{
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}
}
