/*
 * Checks the search field, genre and year boxes, reset button, idle reset and tabs on the shared
 * player. The fields pl, tabs and field are set at the start of the test and used by the helpers.
 * shown() reads the selected tab's list on the EDT and returns its sorted labels joined by commas.
 * Each step sets a box or the text and compares that string. The finally block puts the reset
 * threshold, the search text and the tab back for later tests.
 */
package dk.cyvatec.javatunes;

import static dk.cyvatec.javatunes.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.*;

import javax.swing.*;

import org.junit.Test;

import dk.cyvatec.javatunes.dialogs.*;
import dk.cyvatec.javatunes.playlist.*;

/** Search field, genre and year boxes, reset button, idle reset, tabs. */
public class SearchTest
{
	ProgressListener pl;
	SongTabPane tabs;
	JTextField field;

	/** Sorted titles or album names in the selected tab's list. */
	String shown() throws Exception
	{
		// Sorting makes the check independent of the list's own order.
		return onEdt(() -> {
			ListModel m = ((JList) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView()).getModel();
			List<String> r = new ArrayList<>();
			for (int i = 0; i < m.getSize(); i++)
			{
				Object o = m.getElementAt(i);
				// Rows that are not songs are cast to AlbumBuilder and show their album name.
				r.add(o instanceof Song ? ((Song) o).title : ((AlbumBuilder) o).name);
			}
			Collections.sort(r);
			return String.join(",", r);
		});
	}

	void type(String text) throws Exception
	{
		onEdt(() -> field.setText(text));
	}

	JComboBox box(String first)
	{
		// Boxes are told apart by their first item, such as "Choose Genre".
		return find(pl.getContentPane(), JComboBox.class, b -> first.equals(b.getItemAt(0)));
	}

	@Test
	public void searchBoxesResetAndTabs() throws Exception
	{
		pl = startPlayer();
		tabs = find(pl.getContentPane(), SongTabPane.class, t -> true);
		field = find(pl.getContentPane(), JTextField.class, f -> true);
		try
		{
			onEdt(() -> tabs.setSelectedIndex(0));
			type("alpha");
			assertEquals("One,Three,Two", shown());
			onEdt(() -> box("Choose Genre").setSelectedItem("Jazz"));
			// Choosing a genre clears the search text.
			assertEquals("", field.getText());
			assertEquals("Five,Four", shown());
			onEdt(() -> box("Choose Year").setSelectedItem(2001));
			// Choosing a year puts the genre box back on its first item.
			assertEquals(0, box("Choose Genre").getSelectedIndex());
			assertEquals("One,Three,Two", shown());
			// The first button in the search field's container is used as the reset button.
			onEdt(() -> find(field.getParent(), JButton.class, b -> true).doClick());
			assertEquals(0, box("Choose Year").getSelectedIndex());
			// After the reset every song in the lookup is listed.
			assertEquals(SongLookup.songs.size(), shown().split(",").length);
			// "|" separates alternatives, so songs by Beta or Delta are shown.
			type("artist: Beta|Delta");
			assertEquals("Eight,Five,Four", shown());
			// A location prefix of the library path plus "t" matches the files two.ogg and
			// three.flac.
			type("location: " + library().getPath() + File.separator + "t");
			assertEquals("Three,Two", shown());
			onEdt(() -> tabs.setSelectedIndex(1));
			type("first");
			assertEquals("First", shown());
			// Results scroll in the pane of the tab shown
			for (int i = 0; i < tabs.getTabCount(); i++)
			{
				int tab = i;
				onEdt(() -> tabs.setSelectedIndex(tab));
				// Each tab, when selected, must be the pane currentScrollPane reports.
				assertTrue("tab " + tab, tabs.getSelectedComponent() == tabs.currentScrollPane());
			}
			// Idle for the threshold: the search resets to the Songs tab
			Settings.setString(Settings.resetSearchThreshold, "1");
			onEdt(() -> tabs.setSelectedIndex(1));
			type("zeta");
			// The 10 s wait gives the player time to pass the threshold and reset the search.
			waitFor("idle reset", () -> field.getText().isEmpty() && tabs.getSelectedIndex() == 0, 10000);
			assertEquals(SongLookup.songs.size(), shown().split(",").length);
		} finally
		{
			Settings.setString(Settings.resetSearchThreshold, "0");
			type("");
			onEdt(() -> tabs.setSelectedIndex(0));
		}
	}
}
