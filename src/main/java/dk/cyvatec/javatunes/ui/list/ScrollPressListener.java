/*
 * Passes presses and releases on the list to the AutoScroller: the press sets the drag origin and
 * stops any fling, and the release may start one.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScrollPressListener extends MouseAdapter
{
	private final AutoScroller scroller;

	ScrollPressListener(AutoScroller scroller)
	{
		this.scroller = scroller;
	}

	public void mousePressed(MouseEvent e)
	{
		scroller.onPress(e.getPoint());
	}

	public void mouseReleased(MouseEvent e)
	{
		scroller.onRelease(e.getPoint());
	}
}
