/*
 * Key listener on a list. Enter calls onEnter and then selects the row after the highest selected
 * one; Delete calls onDelete.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;

class ListEnterDeleteListener implements KeyListener
{
	JList list;
	ListActionListener listener;
	
	public static void install(JList list, ListActionListener listener)
	{
		ListEnterDeleteListener enterDelete = new ListEnterDeleteListener();
		enterDelete.list = list;
		enterDelete.listener = listener;
		list.addKeyListener(enterDelete);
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
		switch (c)
		{
			case '\n':
				listener.onEnter();
				selectNext();
				
				break;

			// VK_DELETE is 127, the same value as the DEL character the Delete key produces, so
			// the key char matches it.
			case KeyEvent.VK_DELETE:
				listener.onDelete();
				break;

			default:
				break;
		}

	}

	private void selectNext()
	{
		ListModel listModel = list.getModel();
		int size = listModel.getSize();
		int selectedIndex = list.getMaxSelectionIndex();
		// With 10 rows and row 9 selected nothing changes; with no selection the index is -1, so
		// row 0 is selected.
		if (selectedIndex >= size - 1)
		{
			// do Nothing
		}
		else
		{
			list.setSelectedIndex(selectedIndex + 1);
			list.ensureIndexIsVisible(selectedIndex + 1);
		}
	}
	
}
