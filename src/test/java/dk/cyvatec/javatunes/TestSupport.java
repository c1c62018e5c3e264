package dk.cyvatec.javatunes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongList;
import dk.cyvatec.library.FolderScanner;

/**
 * Shared by the tests: one player per JVM, started as JavaTunes.main starts it, on a library
 * scanned from the files in src/test/resources/media (copied to target/testlib).
 */
public class TestSupport
{
	private static ProgressListener player;
	private static File library;

	/** A fresh copy of the test media, made once per JVM. */
	public static synchronized File library() throws Exception
	{
		if (library == null)
		{
			File dir = new File(AppPaths.dataDir).getParentFile();
			library = new File(dir, "testlib");
			deleteTree(library);
			deleteTree(new File(AppPaths.dataDir));
			library.mkdirs();
			for (File f : new File(TestSupport.class.getResource("/media").toURI()).listFiles())
			{
				Files.copy(f.toPath(), new File(library, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return library;
	}

	public static File media(String name) throws Exception
	{
		return new File(library(), name);
	}

	/** Scans the test library into songs.xml, then starts the player on it. */
	public static synchronized ProgressListener startPlayer() throws Exception
	{
		if (player == null)
		{
			File lib = library();
			Settings.setBoolean(Settings.onlyOneInstance, false);
			FolderScanner scanner = new FolderScanner((progress, message) -> { }, new File[] { lib });
			scanner.checkExisting = true;
			scanner.scan();
			// Start from songs.xml alone, as a new start of the program does.
			for (Object song : SongList.allSongs().toArray())
			{
				SongLookup.removeSong((Song) song);
			}
			JavaTunes.main(new String[0]);
			player = ProgressListener.getInstance();
			waitFor("main window", () -> player.isShowing(), 10000);
		}
		return player;
	}

	public static void deleteTree(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File c : children)
			{
				deleteTree(c);
			}
		}
		f.delete();
	}

	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T onEdt(Callable<T> c) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(c.call());
			} catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
		{
			throw error.get();
		}
		return result.get();
	}

	/** Polls until cond holds; fails with what was awaited after ms. */
	public static void waitFor(String what, BooleanSupplier cond, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The showing window whose title contains text, waiting up to 10 s for it. */
	public static Window window(String text) throws Exception
	{
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor("window " + text, () -> {
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && title(w).contains(text))
				{
					found.set(w);
					return true;
				}
			}
			return false;
		}, 10000);
		return found.get();
	}

	private static String title(Window w)
	{
		if (w instanceof java.awt.Frame)
		{
			return String.valueOf(((java.awt.Frame) w).getTitle());
		}
		if (w instanceof java.awt.Dialog)
		{
			return String.valueOf(((java.awt.Dialog) w).getTitle());
		}
		return "";
	}

	/** The first component of that type below root that matches, or null. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && match.test(type.cast(c)))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				T t = find((Container) c, type, match);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	/** Clicks the button with that text below root, on the EDT. */
	public static void click(Container root, String text) throws Exception
	{
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
		if (b == null)
		{
			throw new AssertionError("no button " + text);
		}
		onEdt(() -> b.doClick());
	}

	/** A WavPack header of that length; the stand-in decoder plays it as silence. */
	public static File wv(String name, int seconds) throws Exception
	{
		File f = new File(new File(AppPaths.dataDir).getParentFile(), "tf-media/" + name + ".wv");
		f.getParentFile().mkdirs();
		ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).put("wvpk".getBytes());
		b.putInt(24).putInt(0x410).putInt(8000 * seconds).putInt(0).putInt(0).putInt(1 << 23);
		Files.write(f.toPath(), b.array());
		return f;
	}

	/** Turns random play off and empties the queue; returns the old random setting. */
	public static boolean noRandom(ProgressListener pl) throws Exception
	{
		boolean random = Settings.getBoolean(Settings.playRandom);
		Settings.setBoolean(Settings.playRandom, false);
		onEdt(() -> pl.queueModel.setItems(new ArrayList()));
		return random;
	}

	/** Empties the queue, stops playback and restores random play. */
	public static void stop(ProgressListener pl, boolean random) throws Exception
	{
		onEdt(() -> {
			pl.queueModel.setItems(new ArrayList());
			pl.stopPlayback();
		});
		Settings.setBoolean(Settings.playRandom, random);
	}
}
