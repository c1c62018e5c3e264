/*
 * Drives the song popup menu as a user would. choose() selects a song in the shown tab's list,
 * sends a right-button release onto its row, finds the SongPopupMenu that opens and clicks an item
 * by its label. songPopupItems runs a chain of such picks on the one shared player, checking each
 * against the queue, clipboard, search field or song list it changes. Its finally block empties
 * the queue, restores random play and removes the extra song, so later tests in the same JVM see
 * the library they expect.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.*;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.dialogs.*;
import dk.cyvatec.javatunes.playlist.*;

/** Song popup menu items that need no web service, by right click on a list row. */
public class PopupMenuTest
{
	/** Right-clicks the song's row in the selected tab's list and picks the item. */
	static void choose(SongTabPane tabs, Song song, String item) throws Exception
	{
		// The whole pick runs in one EDT task, so the popup opened by the dispatched event is
		// already showing when the windows are scanned.
		onEdt(() -> {
			JList list = (JList) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
			list.setSelectedValue(song, false);
			// The cell bounds are only found after the selection, since the row index comes from
			// getSelectedIndex.
			Rectangle r = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
			// A MOUSE_RELEASED with popupTrigger set to true, at a point 5 px right of and 2 px
			// below the row's corner, lands inside that row and opens the menu there.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 2, 1, true, MouseEvent.BUTTON3));
			// The popup may sit in any window, so every window is searched for a showing
			// SongPopupMenu.
			for (Window w : Window.getWindows())
			{
				SongPopupMenu menu = find(w, SongPopupMenu.class, m -> m.isShowing());
				if (menu != null)
				{
					JMenuItem it = find(menu, JMenuItem.class, m -> item.equals(m.getText()));
					// The assertion message is the item label, so a hidden or disabled item is
					// named in the failure.
					assertTrue(item, it.isVisible() && it.isEnabled());
					it.doClick();
					// The menu is hidden after the click so the next choose() finds only its own
					// popup showing.
					menu.setVisible(false);
					return;
				}
			}
			// Reached only when no window holds a showing popup.
			fail("no popup");
		});
	}

	@Test
	public void songPopupItems() throws Exception
	{
		ProgressListener pl = startPlayer();
		SongTabPane tabs = find(pl.getContentPane(), SongTabPane.class, t -> true);
		JTextField field = find(pl.getContentPane(), JTextField.class, f -> true);
		Song three = SongLookup.getSong(media("three.flac").getPath()), one = SongLookup.getSong(media("one.mp3").getPath());
		// A song that is not in the library, used to check that the Statistic tab can add it.
		Song outside = new Song();
		outside.location = library().getParent() + "/outside.ogg";
		// Random play off and an empty queue make the queue positions below fixed.
		boolean random = TestSupport.noRandom(pl);
		try
		{
			onEdt(() -> {
				tabs.setSelectedIndex(0);
				field.setText("");
				// With one.mp3 queued first, "Add in front of queue" can be seen putting
				// three.flac before it.
				pl.queueItem(one, false, false);
			});
			choose(tabs, three, "Add in front of queue");
			assertSame(three, pl.queueModel.getElementAt(0));
			choose(tabs, three, "Add album");
			// The queue now holds three.flac and one.mp3, so the album lands at index 2.
			assertEquals("First", ((AlbumBuilder) pl.queueModel.getElementAt(2)).name);
			choose(tabs, three, "Copy file location to clipboard");
			assertEquals(three.location + "\n",
					Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			choose(tabs, three, "Search artist");
			assertEquals("artist: Alpha", field.getText());
			// Three songs are by artist Alpha.
			assertEquals(3, pl.songsList.getModel().getSize());
			choose(tabs, three, "Search folder");
			String lib = library().getPath();
			assertEquals("location: " + lib, field.getText());
			assertEquals(SongLookup.searchByFilename(lib).size(), pl.songsList.getModel().getSize());
			// A played song outside the library, on the Statistic tab
			new PlayStatistics().recordPlay(outside);
			SongTabPane.initTabMarkers();
			onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(" Statistic ")));
			choose(tabs, outside, "Add song to list of songs");
			assertSame(outside, SongLookup.getSong(outside.location));
			onEdt(() -> tabs.setSelectedIndex(0));
			choose(tabs, three, "Play now");
			waitFor("playing", () -> pl.currentTrack == three && pl.player.playing, 5000);
		} finally
		{
			TestSupport.stop(pl, random);
			onEdt(() -> field.setText(""));
			// The outside song is taken out of the statistics and the lookup so later tests see
			// only the library.
			PlayStatistics.rankedSongs.remove(outside);
			SongLookup.removeSong(outside);
		}
	}
}
