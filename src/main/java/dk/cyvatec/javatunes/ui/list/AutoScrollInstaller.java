/*
 * Creates one AutoScroller for the list and starts its thread. It then feeds the thread presses
 * from the vertical scroll bar, and presses, releases and drags from the list.
 */
package dk.cyvatec.javatunes.ui.list;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class AutoScrollInstaller
{
	public static void install(JList list, JScrollPane scroll)
	{
		AutoScroller scroller = new AutoScroller();
		scroller.viewport = scroll.getViewport();
		scroller.start();
		scroll.getVerticalScrollBar().addMouseListener(new ScrollBarPressListener(scroller));
		list.addMouseListener(new ScrollPressListener(scroller));
		list.addMouseMotionListener(new ScrollDragListener(scroller));
	}
}
