package dk.cyvatec.javatunes.ui.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A press on the scroll bar stops a running fling.
 */
class ScrollBarPressListener extends MouseAdapter
{
	private final AutoScroller scroller;

	ScrollBarPressListener(AutoScroller scroller)
	{
		this.scroller = scroller;
	}

	public void mousePressed(MouseEvent e)
	{
		scroller.stopFling();
	}
}
