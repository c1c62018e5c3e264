package dk.cyvatec.javatunes.playlist;

import dk.cyvatec.javatunes.SongLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A song list that also maintains a location index. Each mutation bumps modCount and marks
 * SongLookup dirty.
 */
public class SongList extends ArrayList {

	/**
	 * Static, so it is shared by every SongList; a later song with the same location replaces the
	 * earlier entry. Synchronized on itself, as each list locks only itself.
	 */
	private static Map songsByLocation = Collections.synchronizedMap(new TreeMap());
	/**
	 * Hides AbstractList.modCount; ArrayList's own iterators keep using the inherited counter.
	 */
	public int modCount = 0;
	
	public synchronized Song removeAt(int index) {
		modCount++;
		SongLookup.dirty = true;
		Song song = (Song) super.remove(index);
		songsByLocation.remove(song.location);
		return song;
	}

	@Override
	public synchronized boolean remove(Object obj) {
		modCount++;
		// Removal goes through removeAt so the index stays in step; modCount rises twice on
		// success.
		int index = this.indexOf(obj);
		if (index != -1) {
			this.removeAt(index);
			return true;
		} else {
			return false;
		}
	}

	public synchronized void insertAt(int i, Song song) {
		modCount++;
		SongLookup.dirty = true;
		songsByLocation.put(song.location, song);
		super.add(i, song);
	}

	public synchronized boolean addSong(Song song) {
		modCount++;
		SongLookup.dirty = true;
		songsByLocation.put(song.location, song);
		return super.add(song);
	}

	public synchronized void insertSorted(Song song) {
		modCount++;
		// The list must already be sorted by Song.compareTo. A miss of -3 gives insertion point 2.
		int idx = Collections.binarySearch(this, song);
		if (idx < 0) {
			idx = -idx - 1;
		}
		this.insertAt(idx, song);
	}

	/**
	 * Adds without touching modCount or the dirty flag, and without locking.
	 */
	public boolean addQuiet(Song song) {
		songsByLocation.put(song.location, song);
		return super.add(song);
	}

	public SongList(int size) {
        super(size);
    }

    public static synchronized Song findByLocation(String location) {
		return (Song) songsByLocation.get(location);
	}

	public static synchronized Collection allSongs() {
        // A live view of the map, not a copy.
        return songsByLocation.values();
	}
    
// Overridden methods

	// These overridden methods are just to ensure that the data structures are
	// synchronized
	@Override
	public Object remove(int index) {
		return removeAt(index);
	}

	@Override
	public boolean add(Object obj) {
		return addSong((Song) obj);
	}

	@Override
	public void add(int index, Object obj) {
		insertAt(index, (Song) obj);
	}

}
