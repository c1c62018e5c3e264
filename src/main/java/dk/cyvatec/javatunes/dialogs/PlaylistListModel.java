/*
 * List model backed by an ArrayList with hand-kept listeners, which are told in registration order
 * about every insert, removal, move and shuffle.
 */
package dk.cyvatec.javatunes.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A simple list model backed by an ArrayList.
 */

public class PlaylistListModel implements ListModel { 
	ArrayList items = new ArrayList();
	ArrayList listeners = new ArrayList();

	public void setItems(ArrayList items) {
		// Listeners hear that the old items were removed before the list is replaced, then that
		// the new items were added. The given list is kept as is, not copied.
		fireIntervalRemoved(0, this.items.size());
		this.items = items;
		fireIntervalAdded(0, items.size());
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	public void removeAt(int index) {
		removeIndices(new int[] { index });
	}

	public void insertItem(int index, Object item) {
		items.add(index, item);
		fireItemAdded(index);
	}

	public void addItem(Object item) {
		items.add(item);
		fireItemAdded(items.size() - 1);
	}

	/**
	 * Reports a single added index as an interval that starts and ends at that index.
	 */
	private void fireItemAdded(int i) {
		fireIntervalAdded(i, i);
	}

	public void fireContentsChanged(int index0, int index1) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ListDataListener) i.next()).contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1));
		}
	}

	public void fireIntervalAdded(int index0, int index1) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ListDataListener) i.next()).intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1));
		}
	}

	private void fireIntervalRemoved(int index0, int index1) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((ListDataListener) i.next()).intervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index0, index1));
		}
	}

	/**
	 * Removes items by index.
	 */
	public void removeIndices(int[] indices) {
		// Works from the last index to the first, so with ascending indices each removal leaves
		// the earlier ones unchanged. Because the index is an int, ArrayList removes by position,
		// not by value.
		if (indices.length > 0) {
			for (int i = indices.length - 1; i != -1; i--) {
				items.remove(indices[i]);
				fireIntervalRemoved(indices[i], indices[i]);
			}
		}
	}

	/**
	 * Shifts the items between the two positions by one and puts the moved item at the target,
	 * then reports the whole range as changed. Example: moving 1 to 3 in [a,b,c,d,e] gives
	 * [a,c,d,b,e]; moving 3 to 1 gives [a,d,b,c,e].
	 */
	public void moveItem(int from, int to) {
		Object o = getElementAt(from);
		int high = from < to ? to : from;
		int low = from < to ? from : to;

		if (from < to) {
			for (int i = low; i < high; i++) {
				items.set(i, getElementAt(i + 1));
			}
			items.set(high, o);
		} else {
			for (int i = high; i > low; i--) {
				items.set(i, getElementAt(i - 1));
			}
			items.set(low, o);
		}
		fireContentsChanged(low, high);
	}

	@Override
	public Object getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	/**
	 * Shuffles in place, then reports the whole list as changed.
	 */
	public void shuffleItems() {
		Collections.shuffle(items);
		fireContentsChanged(0, items.size() - 1);
	}
}
