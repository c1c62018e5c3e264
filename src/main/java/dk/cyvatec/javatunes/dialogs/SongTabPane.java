/*
 * Shows the song, album, radio, statistic and optional karaoke lists as tabs, each inside a scroll
 * pane. Callers assign the public list fields, then call buildTabs, which wraps them, adds four
 * tabs and fills the index-aligned scrollPanes and lists arrays. addKaraokeTab can insert the
 * fifth tab later. selectedTabIndex converts the visible tab into an array slot, and the save and
 * restore methods keep one scroll value and selection per slot in static arrays.
 */
package dk.cyvatec.javatunes.dialogs;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.Icons;
import dk.cyvatec.javatunes.ui.list.ActionList;
import dk.cyvatec.javatunes.ui.list.AutoScrollInstaller;
import dk.cyvatec.javatunes.ui.list.SelectableList;

/**
 * Tabbed pane of song lists; arrays are indexed songs, albums, radio, karaoke, statistic, while
 * visible tabs omit karaoke until it is added.
 */
public class SongTabPane extends JTabbedPane
{
    JScrollPane songsScroll;

    JScrollPane albumsScroll;

    JScrollPane karaokeScroll;

    JScrollPane statisticScroll;
    
    JScrollPane radioScroll;

    public SelectableList songList;

    public SelectableList karaokeList;

    public ActionList albumList;

    public SelectableList statisticList;

    public SelectableList radioList;

    /**
     * Shared by all instances and reset to five entries each time a SongTabPane is constructed.
     */
    public static String[] tabMarkers;

    public JScrollPane[] scrollPanes;

    public JList[] lists;

    /**
     * Static, so saved state is shared between instances. Slot order follows the arrays, and 0
     * marks a slot with nothing saved.
     */
    public static int[] savedScrollValues = new int[5];

    public static int[] savedSelections = new int[5];

    private boolean karaokeShown = false;
    
    private boolean enabled = false;

    public SongTabPane()
    {
        initTabMarkers();
    }

    /**
     * Needs buildTabs to have run first. It saves only when the slot holds 0, so repeated saves
     * keep the first value until restoreScrollState clears it. A saved position of exactly 0
     * leaves the slot open for the next save.
     */
    public void saveScrollState()
    {
        int selected = selectedTabIndex();
        if (savedScrollValues[selected] == 0)
        {
            savedScrollValues[selected] = scrollPanes[selected]
                    .getVerticalScrollBar().getValue();
            savedSelections[selected] = lists[selected].getSelectedIndex();
        }

    }

    public void restoreScrollState()
    {
        final int selected = selectedTabIndex();
        final int value = savedScrollValues[selected];
        final int selection = savedSelections[selected];
        final JList list = lists[selected];
        // Clears only the scroll value; the saved selection stays until the next save overwrites
        // it.
        savedScrollValues[selected] = 0;
        // Restored later on the event dispatch thread
        SwingUtilities.invokeLater(new ScrollRestoreTask(this, value, list, selection));
    }

    /**
     * Needs buildTabs to have run, since scrollPanes is filled there.
     */
    public JScrollPane currentScrollPane()
    {
        return scrollPanes[selectedTabIndex()];
    }

    public static void initTabMarkers()
    {
        tabMarkers = new String[] { "|", "|", "|", "|", "|" };
    }

    public void buildTabs()
    {
        // The public list fields are read here, so they must be assigned before buildTabs is
        // called.
        songsScroll = new JScrollPane(songList);
        albumsScroll = new JScrollPane(albumList);
        karaokeScroll = new JScrollPane(karaokeList);
        statisticScroll = new JScrollPane(statisticList);
        radioScroll = new JScrollPane(radioList);
        

        // Touch scrolling is installed on all five lists, including karaoke before its tab exists.
        if (Settings.getBoolean(Settings.touchScreenScoll))
        {
            AutoScrollInstaller.install(songList, songsScroll);
            AutoScrollInstaller.install(albumList, albumsScroll);
            AutoScrollInstaller.install(karaokeList, karaokeScroll);
            AutoScrollInstaller.install(radioList, radioScroll);
            AutoScrollInstaller.install(statisticList, statisticScroll);
        }

        LayoutUtil.setScrollBarSizes(songsScroll);
        LayoutUtil.setScrollBarSizes(albumsScroll);
        LayoutUtil.setScrollBarSizes(karaokeScroll);
        LayoutUtil.setScrollBarSizes(statisticScroll);
        LayoutUtil.setScrollBarSizes(radioScroll);

        // Karaoke is wrapped but not added here, so the visible tabs are Songs, Albums, Radio and
        // Statistic at positions 0 to 3.
        addTab(" Songs ", new ImageIcon(Icons.nodeIcon), songsScroll);
        addTab(" Albums ", new ImageIcon(Icons.cdIcon), albumsScroll);
        addTab(" Radio  ", new ImageIcon(Icons.radioIcon), radioScroll);
        addTab(" Statistic ", new ImageIcon(Icons.statIcon), statisticScroll);
        // The minimum size is fixed from the preferred size while only the four tabs are present.
        setMinimumSize(getPreferredSize());
        setBorder(null);
        songsScroll
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        albumsScroll
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        karaokeScroll
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        statisticScroll
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        radioScroll
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);


        // Array order must match selectedTabIndex mapping: karaoke sits at index 3 in the arrays.
        scrollPanes = new JScrollPane[] { songsScroll, albumsScroll,
                radioScroll, karaokeScroll, statisticScroll };
        lists = new JList[] { songList, albumList, radioList, karaokeList, statisticList };

    }

    /**
     * Requires buildTabs first, because karaokeScroll is created there. Once the tab is inserted,
     * visible positions match array slots one to one.
     */
    public void addKaraokeTab()
    {
        // Inserted at tab position 3, after Radio, as in the arrays.
        insertTab(" Karaoke", new ImageIcon(Icons.micIcon), karaokeScroll, "Show karaoke songs",
                3);
        karaokeShown = true;
    }

    public boolean isKaraokeShown()
    {
        return karaokeShown;
    }

    /**
     * Example: with karaoke shown, tab 3 is slot 3 (karaoke); without it, tab 3 (Statistic)
     * becomes slot 4. Tabs 0 to 2 and a -1 for no selection come back unchanged.
     */
    public int selectedTabIndex()
    {
        int index = getSelectedIndex();
        // Without the karaoke tab, later tabs map one slot further in the arrays
        if (!karaokeShown && index > 2)
        {
            index++;
        }
        return index;
    }
}
