/*
 * Touch-style drag scrolling with fling. A press records the drag origin and each drag moves the
 * view by the vertical distance from it. A release within 100 ms of the last drag wakes this
 * thread, which posts a FlingRunnable every 10 ms while the velocity decays. scrollPos and
 * velocity are volatile because this thread and the event thread share them.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

class AutoScroller extends Thread
{
	JViewport viewport;
	volatile double scrollPos;
	Point dragPoint;
	Point pressPoint;
	long lastDragTime;
	volatile double velocity;
	Object lock = new Object();

	public AutoScroller()
	{
	}

	public void stopFling()
	{
		velocity = 0;
	}

	public void onPress(Point point)
	{
		pressPoint = point;
		velocity = 0;
	}

	public void onDrag(Point point)
	{
		lastDragTime = System.currentTimeMillis();
		dragPoint = point;

		int scrollX = 0;
		// A drag upward (smaller y) gives a positive diffY, so the view moves down the list.
		int diffY = pressPoint.y - dragPoint.y;

		Point tl = viewport.getViewPosition();
		tl.translate(scrollX, diffY);
		scrollTo(tl);
	}

	final void scrollTo(Point tl)
	{
		Dimension size = viewport.getViewSize();
		Rectangle viewRect = viewport.getViewRect();
		// For a view 1000 tall in a 300-high viewport, bottom is 700, so y is held between 0 and
		// 700.
		double bottom = size.getHeight() - viewRect.getHeight();
		// Positions above the top or past the bottom are clamped to them.
		tl.y = (int) Math.max(0, Math.min(tl.getY(), bottom));
		viewport.setViewPosition(tl);
	}

	public void onRelease(Point point)
	{
		if (System.currentTimeMillis() - lastDragTime < 100)
		{
			scrollPos = viewport.getViewPosition().getY();
			// Velocity is the distance between the last drag and the release, used as pixels per
			// step; a drag at y 180 released at y 200 gives 20.
			velocity = point.getY() - dragPoint.getY();
			synchronized (lock)
			{
				lock.notify();
			}
		}
	}

	public void run()
	{
		try
		{
			for (;;)
			{
				synchronized (lock)
				{
					lock.wait();
				}
				while (velocity != 0)
				{
					SwingUtilities.invokeLater(new FlingRunnable(this));
					// Each step keeps 98%, so a velocity of 20 falls below 0.1 after about 263
					// steps, some 2.6 seconds.
					velocity *= .98;
					if (velocity > -.1 && velocity < .1)
						velocity = 0;
					sleep(10);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}
