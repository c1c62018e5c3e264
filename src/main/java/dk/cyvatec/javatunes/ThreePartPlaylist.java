/*
 * Presents three SongLists as one indexed list: main songs first, then the queue, then extras.
 * addSong routes karaoke songs to the queue, streams to the extras and the rest to the main list,
 * each inserted sorted. Index-based methods map a global index onto one list by subtracting the
 * sizes of the lists before it.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongList;

public class ThreePartPlaylist {

    private SongList mainList;

    private SongList queueList;

    private SongList extraList;

    @SuppressWarnings("hiding")
    public ThreePartPlaylist(SongList mainList, SongList queueList, SongList extraList) {
        this.mainList = mainList;
        this.queueList = queueList;
        this.extraList = extraList;
    }

    public boolean removeSong(Song song) {
        // Stops at the first list that held the song, trying main, then extra, then queue.
        if (mainList.remove(song) || extraList.remove(song) || queueList.remove(song)) {
            return true;
        }
        else {
            return false;
        }
    }

    public void addSong(Song song) {
        if (song.karaoke) {
            queueList.insertSorted(song);
        }
        else {
            if (song.stream) {
                extraList.insertSorted(song);
            }
            else {
                mainList.insertSorted(song);
            }
        }
    }

    /**
     * With sizes 4, 2 and 3, index 5 maps to queue 1 and index 6 to extra 0.
     */
    public Song songAt(int index) {
        int sep = mainList.size();
        int sep2 = mainList.size() + queueList.size();
        if (index < sep) {
            return (Song) mainList.get(index);
        }
        else {
            if (index < sep2) {
                return (Song) queueList.get(index - sep);
            }
            else {
                return (Song) extraList.get(index - sep2);
            }
        }
    }

    public void removeSongAt(int index) {
        int sep = mainList.size();
        int sep2 = mainList.size() + queueList.size();
        // Same mapping as songAt, tested from the last part backwards.
        if (index >= sep2) {
            extraList.removeAt(index - sep2);
        }
        else {
            if (index >= sep) {
                queueList.removeAt(index - sep);
            }
            else {
                mainList.removeAt(index);
            }
        }
    }

    public int size() {
        return mainList.size() + queueList.size() + extraList.size();
    }

}
