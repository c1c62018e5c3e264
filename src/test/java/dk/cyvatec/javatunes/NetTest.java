/*
 * Tests HttpFetcher against an in-process HttpServer on a free loopback port, then XmlParser
 * feeding the last.fm response handlers. The server's one handler serves fixed text, except that
 * /echo returns the request method and body, /slow delays its answer and /missing answers 404. The
 * parser tests check what each handler collects, including what it ignores and what it keeps after
 * malformed input.
 */
package dk.cyvatec.javatunes;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import dk.cyvatec.javatunes.lastfm.ArtistImageHandler;
import dk.cyvatec.javatunes.lastfm.ArtistNameHandler;
import dk.cyvatec.javatunes.lastfm.TopTracksHandler;
import dk.cyvatec.javatunes.lastfm.TrackListHandler;
import dk.cyvatec.javatunes.net.HttpFetcher;
import xml.XmlParser;

/** HttpFetcher against a local server; the XML parser driving the last.fm handlers. */
public class NetTest
{
	/**
	 * The non-ASCII letters and the mix of \n and \r\n line endings test the UTF-8 decoding and
	 * line splitting together.
	 */
	private static final String TEXT = "æøå\nline two\r\nthree";

	@Test
	public void httpFetcherOpensPostsAndReads() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/echo")
					? (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
					: TEXT.getBytes(StandardCharsets.UTF_8);
			if (path.equals("/slow"))
				try { Thread.sleep(2500); } catch (InterruptedException e) { }
			// The fixed body length is sent even with the 404, so the response is complete.
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpFetcher f = new HttpFetcher(1);
			assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), f.readBytes(f.open(base + "/a")));
			assertEquals(TEXT, f.readText(f.open(base + "/a"), "UTF-8"));
			// Lines are split on both \n and \r\n, with the terminators removed.
			assertEquals(Arrays.asList("æøå", "line two", "three"), Arrays.asList(f.readLines(f.open(base + "/a"), "UTF-8")));
			// The echo proves that post sends a POST whose body keeps its non-ASCII character in
			// UTF-8.
			assertEquals("POST <q a=\"æ\"/>", f.readText(f.post(base + "/echo", "<q a=\"æ\"/>"), "UTF-8"));
			try
			{
				f.open(base + "/missing");
				fail("404 must throw");
			} catch (FileNotFoundException expected) { }
			try
			{
				f.readBytes(f.open(base + "/slow"));
				fail("timeout must throw");
			} catch (SocketTimeoutException expected) { }
		} finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
		// A missing local file gives null rather than an exception.
		assertNull(new HttpFetcher().readFile(new File("/nonexistent/tg.xml")));
	}

	@Test
	public void parserDrivesLastfmHandlers() throws Exception
	{
		TopTracksHandler top = new TopTracksHandler();
		// The &amp; entity is decoded, and the <name> nested in the track's <artist> must not be
		// taken as a track name.
		XmlParser.parse(top, new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">\n"
				+ "<toptracks artist=\"Cher\">\n <track rank=\"1\">\n  <name>Believe &amp; Hope</name>\n"
				+ "  <playcount>1234</playcount>\n  <artist><name>Cher</name></artist>\n </track>\n"
				+ " <track rank=\"2\"><name>Strong</name><playcount>56</playcount></track>\n</toptracks></lfm>"));
		assertEquals(Arrays.asList("Believe & Hope", "Strong"), top.trackNames);
		// Play counts are collected as integers.
		assertEquals(Arrays.asList(1234, 56), top.playCounts);

		TrackListHandler tag = new TrackListHandler();
		XmlParser.parse(tag, new StringReader("<lfm status=\"ok\"><tracks tag=\"rock\">\n"
				+ "<track rank=\"1\"><name>T1</name><duration>200</duration>\n<artist><name>A1</name><url>u</url></artist></track>\n"
				+ "<track rank=\"2\"><name>T2</name><artist><name>A2</name></artist></track></tracks></lfm>"));
		assertEquals(Arrays.asList("T1", "T2"), tag.trackNames);
		assertEquals(Arrays.asList("A1", "A2"), tag.artistNames);

		ArtistNameHandler similar = new ArtistNameHandler();
		XmlParser.parse(similar, new StringReader("<lfm status=\"ok\"><similarartists artist=\"Cher\">\n"
				+ "<artist><name>Sonny &amp; Cher</name><match>1</match></artist>\n"
				+ "<artist><name>Madonna</name><image size=\"small\">x</image></artist></similarartists></lfm>"));
		assertEquals(Arrays.asList("Sonny & Cher", "Madonna"), similar.names);

		ArtistImageHandler image = new ArtistImageHandler();
		// The empty extralarge image is skipped, the later non-empty one wins over large and mega,
		// and the image inside a track is ignored.
		XmlParser.parse(image, new StringReader("<lfm status=\"ok\"><album><name>Believe</name>\n"
				+ "<image size=\"large\">http://img/l.jpg</image>\n<image size=\"extralarge\"></image>\n"
				+ "<image size=\"extralarge\">http://img/xl.jpg</image>\n<image size=\"mega\">http://img/m.jpg</image>\n"
				+ "<tracks><track><image size=\"extralarge\">http://img/other.jpg</image></track></tracks></album></lfm>"));
		assertEquals("http://img/xl.jpg", image.imageUrl);

		ArtistNameHandler broken = new ArtistNameHandler();
		try
		{
			// The truncated document makes parse throw IOException, yet the names read before the
			// error stay in the handler.
			XmlParser.parse(broken, new StringReader("<lfm><artist><name>Kept</name></artist><artist>"));
			fail("malformed XML must throw");
		} catch (IOException expected) { }
		assertEquals(Arrays.asList("Kept"), broken.names);
	}
}
