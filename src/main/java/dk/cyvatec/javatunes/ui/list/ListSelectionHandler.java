/*
 * Callbacks a list owner implements for a settled selection, a right-click release and a double
 * click.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.event.MouseEvent;

interface ListSelectionHandler
{
	void onSelect(Object obj);
	void onPopup(MouseEvent e);
	void onDoubleClick(MouseEvent e);
}
