/*
 * Tests drops on the library song list and on the queue. Each test calls the component's
 * DropTarget directly on the Swing thread, with a hand-built Transferable and drop event instead
 * of a real drag. The first test drops a folder together with a song already in the library. It
 * then checks the status message, the list shown, the text field and the library size, and
 * afterwards removes the two songs it added. The second test drops a text/uri-list reader and
 * checks the order of the queue.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.datatransfer.*;
import java.awt.dnd.*;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.dialogs.*;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.ui.list.PopupList;

/** Files and folders dropped on a library list or the queue, on their DropTargets. */
public class DropTest
{
	/** Drops data, in that one flavor, on the component's own DropTarget. */
	static void drop(JComponent c, DataFlavor flavor, Object data) throws Exception
	{
		// Offers only the given flavor; a String is handed out as a new StringReader on each call,
		// matching the Reader class named in a uri-list flavor.
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { flavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return data instanceof String ? new StringReader((String) data) : data; }
		};
		DropTarget target = c.getDropTarget();
		// The subclass returns the Transferable directly and makes acceptDrop do nothing, so the
		// drop runs without a drag session; the two 1s are the drop action and the source actions,
		// both copy.
		onEdt(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1), 1, 1) {
			public Transferable getTransferable() { return t; }
			public void acceptDrop(int action) { }
		}));
	}

	@Test
	public void dropOnSongListAddsNewFiles() throws Exception
	{
		ProgressListener pl = startPlayer();
		File dir = new File(library().getParentFile(), "dropped");
		new File(dir, "sub").mkdirs();
		File a = new File(dir, "a.flac"), b = new File(dir, "sub/b.ogg");
		Files.copy(media("eight.flac").toPath(), a.toPath());
		Files.copy(media("two.ogg").toPath(), b.toPath());
		JTextField field = find(pl.getContentPane(), JTextField.class, f -> true);
		int before = SongLookup.songs.size();
		try
		{
			// A folder and a song already in the library
			drop(pl.songsList, DataFlavor.javaFileListFlavor, Arrays.asList(dir, media("one.mp3")));
			// Three files count as dropped: the folder's a.flac and sub/b.ogg plus one.mp3, and
			// only the first two are new.
			waitFor("message", () -> "3 file(s) dropped. 2 new file(s) added".equals(StatusMenuBar.message), 10000);
			// The list shows three songs: the two new files and one.mp3.
			waitFor("view", () -> pl.songsList.getModel().getSize() == 3, 5000);
			assertEquals("drag and drop", field.getText());
			assertEquals(before + 2, SongLookup.songs.size());
		} finally
		{
			// Removes the added songs so that later tests see the library size they expect.
			for (File f : new File[] { a, b })
				SongLookup.removeSong(SongLookup.getSong(f.getPath()));
			onEdt(() -> field.setText(""));
			deleteTree(dir);
		}
	}

	@Test
	public void uriListOnQueueIsQueued() throws Exception
	{
		ProgressListener pl = startPlayer();
		PopupList queue = find(pl.getContentPane(), PopupList.class, q -> true);
		// The returned flag is handed back to stop in finally.
		boolean random = TestSupport.noRandom(pl);
		try
		{
			// The form some desktops send
			drop(queue, new DataFlavor("text/uri-list;class=java.io.Reader"),
					media("five.m4a").toURI() + "\r\n" + media("six.m4a").toURI() + "\r\n");
			// Each URI line becomes one queued song, in the order of the lines.
			waitFor("queued", () -> pl.queueModel.getSize() == 2, 10000);
			assertEquals("Five Six", ((Song) pl.queueModel.getElementAt(0)).title + " " + ((Song) pl.queueModel.getElementAt(1)).title);
		} finally
		{
			TestSupport.stop(pl, random);
		}
	}
}
