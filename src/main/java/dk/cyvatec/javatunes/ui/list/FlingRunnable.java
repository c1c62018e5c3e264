/*
 * One fling step on the event thread. It adds the velocity to the shared double scrollPos, so
 * fractions add up across steps, then scrolls there at the current x, and scrollTo clamps the
 * result.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.Point;

class FlingRunnable implements Runnable
{
	final AutoScroller scroller;
	FlingRunnable(AutoScroller scroller)
	{
		this.scroller = scroller;
	}
	public void run()
	{
		scroller.scrollPos += scroller.velocity;
		
		Point tl = scroller.viewport.getViewPosition();
		Point point = new Point();
		point.setLocation(tl.x, scroller.scrollPos);
		scroller.scrollTo(point);
	}
}
