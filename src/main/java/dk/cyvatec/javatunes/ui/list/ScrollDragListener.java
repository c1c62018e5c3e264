/*
 * Passes each mouse drag on the list to AutoScroller.onDrag, which scrolls by the distance from
 * the press.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScrollDragListener extends MouseAdapter
{
	private final AutoScroller scroller;

	ScrollDragListener(AutoScroller scroller)
	{
		this.scroller = scroller;
	}

	public void mouseDragged(MouseEvent e)
	{
		scroller.onDrag(e.getPoint());
	}
}
