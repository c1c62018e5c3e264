/*
 * Runnable that queues each item on the owner in list order, passing false for both flags, and
 * stops at the first item that queueItem rejects. Every element must be a Song or the cast fails.
 */
package dk.cyvatec.javatunes.dialogs;

import java.util.ArrayList;
import java.util.Iterator;

import dk.cyvatec.javatunes.playlist.Song;

class BatchLoadTask implements Runnable
{
	final ProgressListener owner;
	private final ArrayList items;

	BatchLoadTask(ProgressListener owner, ArrayList items)
	{
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void run()
	{
		Song s;
		Iterator i = items.iterator();

		while (i.hasNext())
		{
			s = (Song) i.next();
			if (!owner.queueItem(s, false, false))
				return;
		}
	}
}
