/*
 * Context menu for the songs supplied by a SongSource. The provider is asked for its current songs
 * on every action. Most actions use only the first song, while copying and queueing in front use
 * all of them. Queue, play and search requests go through the shared ProgressListener instance.
 * Popular-track, greatest-hits and similar-artist searches each start a new TopTracksLoader
 * thread.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Dialogs;
import dk.cyvatec.javatunes.Icons;
import dk.cyvatec.javatunes.SongSource;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.lastfm.TopTracksLoader;
import dk.cyvatec.javatunes.playlist.Song;

public class SongPopupMenu extends JPopupMenu implements ActionListener
{
    JMenuItem addToQueueFrontItem = new JMenuItem("Add in front of queue");

    JMenuItem playNowItem = new JMenuItem("Play now");

    JMenuItem copyLocationItem = new JMenuItem("Copy file location to clipboard");

    JMenuItem searchArtistItem = new JMenuItem("Search artist");

    JMenuItem searchFolderItem = new JMenuItem("Search folder");

    JMenuItem searchPopularItem = new JMenuItem("Search most popular tracks");

    JMenuItem searchSimilarItem = new JMenuItem("Search similar artists");

    JMenuItem addAlbumItem = new JMenuItem("Add album", new ImageIcon(
            Icons.cdIcon));

    JMenuItem addGreatestHitsItem = new JMenuItem("Add greatest hits album",
            new ImageIcon(Icons.cdIcon));

    JMenuItem playSimilarItem = new JMenuItem("Play similar");

    JMenuItem addSongItem = new JMenuItem("Add song to list of songs");

    /**
     * Source of the songs the menu acts on; it is read again on each updateMenuState and
     * actionPerformed call.
     */
    SongSource provider;

    /**
     * Sets item state from the first provided song, if there is one. Greatest hits needs a song,
     * add album also needs that song's album, and add song is shown only when SongLookup has no
     * song for its location. An empty array disables both album items and hides add song.
     */
    public void updateMenuState()
    {
        Song[] songs = provider.getSongs();
        Song song = (songs.length > 0) ? songs[0] : null;
        if (song != null)
        {
            addGreatestHitsItem.setEnabled(true);
        }
        else
        {
            addGreatestHitsItem.setEnabled(false);
        }
        if (song != null && song.album != null)
        {
            addAlbumItem.setEnabled(true);
        }
        else
        {
            addAlbumItem.setEnabled(false);
        }
        if (song != null && SongLookup.getSong(song.location) == null)
        {
            addSongItem.setVisible(true);
        }
        else
        {
            addSongItem.setVisible(false);
        }

    }

    public SongPopupMenu(SongSource provider, boolean sourceIsCurrentList)
    {
        this.provider = provider;
        // Play now is offered only when the songs come from a list other than the current one.
        if (!sourceIsCurrentList)
            add(playNowItem);
        add(playSimilarItem);
        this.addSeparator();
        add(searchArtistItem);
        add(searchFolderItem);
        add(searchPopularItem);
        add(searchSimilarItem);
        this.addSeparator();
        add(addAlbumItem);
        add(addGreatestHitsItem);
        add(addToQueueFrontItem);
        this.addSeparator();
        add(copyLocationItem);
        add(addSongItem);

        // Every item, including playNowItem whether it was added or not, reports to this menu, and
        // actionPerformed tells them apart by event source.
        addToQueueFrontItem.addActionListener(this);
        playNowItem.addActionListener(this);
        copyLocationItem.addActionListener(this);
        searchPopularItem.addActionListener(this);
        playSimilarItem.addActionListener(this);
        addAlbumItem.addActionListener(this);
        addGreatestHitsItem.addActionListener(this);
        searchArtistItem.addActionListener(this);
        searchFolderItem.addActionListener(this);
        searchSimilarItem.addActionListener(this);
        addSongItem.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        Song[] songList = provider.getSongs();
        // An empty selection makes every item do nothing.
        if (songList.length == 0)
        {
            return;
        }
        Song first = songList[0];

        ProgressListener pl = ProgressListener.getInstance();
        if (e.getSource() == copyLocationItem)
        {
            StringBuffer sb = new StringBuffer();
            // One location per line, each followed by a newline, so locations a and b yield
            // "a\nb\n".
            for (int n = 0; n < songList.length; n++)
            {
                sb.append(songList[n].location + "\n");
            }
            StringSelection stringSelection = new StringSelection(sb.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, null);
        }
        else if (e.getSource() == addToQueueFrontItem)
        {
            // Queueing in front and playing now are guarded by Dialogs.checkRegistration; when it
            // returns false, nothing is queued.
            if (Dialogs.checkRegistration(pl))
                for (int n = 0; n < songList.length; n++)
                {
                    pl.queueItem(songList[n], true, false);
                }
        }
        else if (e.getSource() == playNowItem)
        {
            if (Dialogs.checkRegistration(pl))
                pl.queueItem(songList[0], true, true);
        }
        else if (e.getSource() == searchPopularItem)
        {
            // The loader runs on its own thread, so the menu returns at once. Its fields are set
            // before start, which guarantees the thread sees them.
            TopTracksLoader thread = new TopTracksLoader();
            thread.artist = first.artist.toString();
            thread.start();
        }
        else if (e.getSource() == addGreatestHitsItem)
        {
            TopTracksLoader thread = new TopTracksLoader();
            // Same loader as the popular search, but with createAlbum set.
            thread.createAlbum = true;
            thread.artist = first.artist.toString();
            thread.start();
        }
        else if (e.getSource() == searchArtistItem)
        {
            // The search text is the prefix "artist: " followed by first.artist joined with "|",
            // and the search is then rerun.
            pl.setSearchText("artist: " + first.artist.join("|"));
            pl.refreshSearch();
        }
        else if (e.getSource() == searchFolderItem)
        {
            // Searches the folder of the first song, meaning its location up to the last
            // separator; "music/rock/a.mp3" with "/" gives "location: music/rock". A separator at
            // index 0, or none at all (-1), leaves the search unchanged.
            char fileSeparator = AppPaths.fileSeparator.charAt(0);
            int index = first.location.lastIndexOf(fileSeparator);
            if (index > 0)
            {
                String path = first.location.substring(0, index);
                pl.setSearchText("location: " + path);
                pl.refreshSearch();
            }
        }
        else if (e.getSource() == searchSimilarItem)
        {
            TopTracksLoader thread = new TopTracksLoader();
            // similarMode selects the similar-artist variant of the loader.
            thread.similarMode = true;
            thread.artist = first.artist.toString();
            thread.start();
        }
        else if (e.getSource() == addSongItem)
        {
            // Only the first song is added, even when several are selected.
            SongLookup.addSong(first);
        }
        else if (e.getSource() == playSimilarItem)
        {
            pl.playSimilar(first);
        }
        else if (e.getSource() == addAlbumItem)
        {
            // updateMenuState disables this item when the first song has no album.
            pl.queueItem(songList[0].album, false, false);
        }

    }
}
