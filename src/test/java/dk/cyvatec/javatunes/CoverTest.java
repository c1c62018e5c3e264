package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import dk.cyvatec.javatunes.dialogs.*;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.library.TrackReader;

/** A cover file beside the song or in its Covers/Artwork/Scans folder, else the embedded picture. */
public class CoverTest
{
	static File dir;

	static Song song(String media, String to) throws Exception
	{
		File f = new File(dir, to);
		f.getParentFile().mkdirs();
		Files.copy(media(media).toPath(), f.toPath());
		return TrackReader.getInstance().readTrack(f, false);
	}

	static void png(String to, int rgb) throws Exception
	{
		BufferedImage i = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		i.setRGB(0, 0, rgb);
		ImageIO.write(i, "png", new File(dir, to));
	}

	/** Shows the song (null: keeps the one shown) and waits for the view to paint rgb in its middle. */
	static void expect(DetailPanel p, CoverView v, Song s, int rgb) throws Exception
	{
		if (s != null)
			p.showSong(s);
		waitFor("cover " + Integer.toHexString(rgb), () -> {
			BufferedImage i = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
			v.paint(i.getGraphics());
			return (i.getRGB(i.getWidth() / 2, i.getHeight() / 2) & 0xFFFFFF) == rgb;
		}, 8000);
	}

	@Test
	public void folderCoverThenScansFolderThenEmbeddedPicture() throws Exception
	{
		ProgressListener pl = startPlayer();
		DetailPanel p = find(pl.getContentPane(), DetailPanel.class, x -> true);
		CoverView v = find(p, CoverView.class, x -> true);
		boolean remote = Settings.getBoolean(Settings.coverFromGoogle);
		Settings.setBoolean(Settings.coverFromGoogle, false);
		dir = new File(library().getParentFile(), "covers");
		try
		{
			Song a = song("one.mp3", "a/a.mp3"), b = song("two.ogg", "b/b.ogg");
			Song c = song("eight.flac", "c/c.flac"), d = song("one.mp3", "d/d.mp3");
			png("a/front.png", 0x00FF00);
			new File(dir, "b/Scans").mkdirs();
			png("b/Scans/cover.png", 0x0000FF);
			png("b/Scans/z.png", 0xFFFF00);
			expect(p, v, a, 0x00FF00);
			assertEquals(v.getHeight(), v.getVisibleRect().height);
			expect(p, v, b, 0x0000FF);
			// A click shows the next one
			onEdt(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
			expect(p, v, null, 0xFFFF00);
			// Said to hold a picture but has none: nothing is shown, and the loader goes on
			d.hasEmbeddedPicture = true;
			expect(p, v, d, 0);
			assertTrue(c.hasEmbeddedPicture);
			expect(p, v, c, 0xFD0000);
		} finally
		{
			Settings.setBoolean(Settings.coverFromGoogle, remote);
			deleteTree(dir);
		}
	}
}
