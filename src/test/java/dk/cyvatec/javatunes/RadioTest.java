/*
 * Plays internet radio from an ICY server the test runs on a loopback socket. The server accepts
 * connections on its own thread and serves each one on another, counting them in conns. Each
 * stream is the bare frames of one.mp3, with a "Song n" title in the first metadata block. The
 * first connection ends after one pass over the audio. The test opens the URL through the open
 * dialog, then waits for the song to join the library, for the first title, for a reconnect
 * carrying "Song 2" and for that title on screen.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;

import org.junit.Test;

import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.playlist.Song;

/** Internet radio from a local ICY server. */
public class RadioTest
{
	@Test
	public void streamPlaysShowsTitlesReconnects() throws Exception
	{
		ProgressListener pl = startPlayer();
		byte[] f = Files.readAllBytes(media("one.mp3").toPath());
		// Skips the 10-byte ID3v2 header and the tag size held in its last two synchsafe size
		// bytes, 7 bits each, so only audio frames are streamed; for bytes 8 and 9 of 1 and 16
		// that is 128 + 16 = 144, so 154 bytes are dropped.
		byte[] mp3 = Arrays.copyOfRange(f, 10 + (f[8] << 7 | f[9]), f.length);
		AtomicInteger conns = new AtomicInteger();
		// Port 0 picks a free port, bound to loopback with a backlog of 5.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket s = server.accept();
					int n = conns.incrementAndGet();
					// Each connection is served on its own thread, so the reconnect is accepted
					// while the first stream may still be closing.
					new Thread(() -> serve(s, n, mp3)).start();
				}
			} catch (IOException closed)
			{
			}
		}).start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/radio";
		try
		{
			OpenFileTest.open(pl, url, "Open and add");
			waitFor("joins the library", () -> SongLookup.getSong(url) != null, 10000);
			Song radio = SongLookup.getSong(url);
			assertEquals("the Radio row paints the artist", url, radio.artist.toString());
			waitFor("first title, song marked stream", () -> radio.metaText.equals("Song 1") && radio.stream, 10000);
			// A second connection exists only after the first one dropped, and its first title is
			// "Song 2".
			waitFor("reconnect after the drop", () -> conns.get() == 2 && radio.metaText.equals("Song 2"), 15000);
			waitFor("title shown", () -> find(pl, JLabel.class, l -> l.getText().equals("Title: Song 2")) != null, 5000);
		} finally
		{
			onEdt(() -> pl.stopPlayback());
			// Removing the radio song keeps the shared library as the other tests expect it.
			SongLookup.removeSong(SongLookup.getSong(url));
			server.close();
		}
	}

	/** Metadata every 1000 bytes, the first "Song n"; connection 1 drops after one pass. */
	static void serve(Socket s, int n, byte[] mp3)
	{
		try (Socket c = s; OutputStream out = c.getOutputStream())
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
			boolean icy = false;
			// Reads request header lines up to the blank line, noting whether the client asked for
			// ICY metadata.
			for (String l; (l = r.readLine()) != null && !l.isEmpty();)
				icy |= l.equalsIgnoreCase("Icy-MetaData: 1");
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n" + (icy ? "icy-metaint: 1000\r\n" : "") + "\r\n").getBytes());
			byte[] title = ("StreamTitle='Song " + n + "';").getBytes();
			byte[] chunk = new byte[1000];
			// Connection 1 stops after a full pass over the audio; any later connection streams
			// without end until a write fails because the client hung up.
			for (int pos = 0; n > 1 || pos < mp3.length; pos += chunk.length)
			{
				for (int i = 0; i < chunk.length; i++)
					chunk[i] = mp3[(pos + i) % mp3.length];
				out.write(chunk);
				if (icy)
				{
					// The length byte counts 16-byte blocks; "StreamTitle='Song 1';" is 21 bytes,
					// giving 21 / 16 + 1 = 2 blocks, and after the first chunk it is 0, meaning no
					// metadata.
					out.write(pos == 0 ? title.length / 16 + 1 : 0);
					// copyOf pads the title with zero bytes to the block count times 16, here 32.
					out.write(Arrays.copyOf(title, pos == 0 ? (title.length / 16 + 1) * 16 : 0));
				}
			}
		} catch (IOException hungUp)
		{
		}
	}
}
