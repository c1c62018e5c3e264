/*
 * Type-ahead on letter and digit keys. A new key selects the first row for which
 * TrackMatcher.hasChar is true, and repeating the key moves to the next row only if that row also
 * matches. Otherwise it resets, so the following press starts again from the top. Rows must be
 * Searchable.
 */
package dk.cyvatec.javatunes.ui.list;

import dk.cyvatec.javatunes.TrackMatcher;
import dk.cyvatec.javatunes.playlist.Searchable;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;

class TypeAheadKeyListener implements KeyListener
{
	int matchIndex = -1;
	/**
	 * '_' is never a letter or digit, so it never equals a typed key and marks that no match run
	 * is active.
	 */
	char lastChar = '_';
	JList list;
	
	public static void install(JList list)
	{
		TypeAheadKeyListener listener = new TypeAheadKeyListener();
		listener.list = list;
		list.addKeyListener(listener);
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
		char c = Character.toLowerCase(e.getKeyChar());
		if (!Character.isLetterOrDigit(c))
			return;

		ListModel listModel = list.getModel();
		int size = listModel.getSize();
		if (lastChar == c)
		{
			// Example: rows 3 and 4 match 'a'. Presses select 3, then 4; a third press finds row 5
			// not matching and resets, and a fourth starts again at 3.
			if (matchIndex < size - 1 && 
					TrackMatcher.hasChar((Searchable) 
					list.getModel().getElementAt(matchIndex + 1), c))
			{
				++matchIndex;
				lastChar = c;
				list.ensureIndexIsVisible(matchIndex);
				list.setSelectedIndex(matchIndex);
			}
			else
			{
				lastChar = '_';
			}
		}
		else
		{
			// If no row matches, selection, matchIndex and lastChar stay as they were.
			for (int i = 0; i < size; ++i)
			{
				if (TrackMatcher.hasChar((Searchable) 
						list.getModel().getElementAt(i), c))
				{
					matchIndex = i;
					list.ensureIndexIsVisible(matchIndex);
					list.setSelectedIndex(matchIndex);
					lastChar = c;
					break;
				}
			}
		}
	}
}
