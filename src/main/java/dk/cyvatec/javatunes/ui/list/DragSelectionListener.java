/*
 * Selects rows by dragging with the left button, using the row under the press as the anchor. A
 * plain drag selects from the anchor to the current row. A Ctrl drag adds or removes rows,
 * depending on whether the anchor is selected.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class DragSelectionListener extends MouseInputAdapter
{
	public static void install(Component c)
	{
		DragSelectionListener listener = new DragSelectionListener();
		c.addMouseMotionListener(listener);
		c.addMouseListener(listener);
	}

	private DragSelectionListener()
	{
	}

	/**
	 * With -1, a press inside the component never has x at or below it, so every press arms
	 * dragging.
	 */
	private int minX = -1;
	Point pressPoint = null;
	/** The row the last drag reached; -1 until the first drag after a press. */
	int dragEnd = -1;

	public void mousePressed(MouseEvent e)
	{
		pressPoint = e.getPoint();
		dragEnd = -1;
		if (e.getPoint().getX() <= minX)
			pressPoint = null;
	}

	public void mouseReleased(MouseEvent e)
	{
		pressPoint = null;
	}

	public void mouseDragged(MouseEvent e)
	{
		if (pressPoint == null)
			return;

		JList list = (JList) e.getSource();
		if (pressPoint == null)
		{
			return;
		}
		else if (e.isConsumed())
		{
			return;
		}
		
		// Shift drags and other buttons are left to the list's own handling.
		if (!SwingUtilities.isLeftMouseButton(e) || e.isShiftDown())
			return;

		int index = list.locationToIndex(e.getPoint());
		if (index == -1)
		{
			return;
		}
		int pressIndex = list.locationToIndex(pressPoint);
		if (index == pressIndex)
		{
			return;
		}

		Rectangle r = list.getCellBounds(index, index);
		if (r == null)
			return;

		list.scrollRectToVisible(r);
		int anchorIndex = pressIndex;
		if (dragEnd == -1)
			dragEnd = pressIndex;
		// Example: anchor 2 is selected and dragEnd is 5; dragging to 4 removes 2..5 then adds
		// 2..4, so only row 5 drops out.
		if (e.isControlDown())
		{
			if (list.isSelectedIndex(anchorIndex))
			{
				list.removeSelectionInterval(anchorIndex, dragEnd);
				list.addSelectionInterval(anchorIndex, index);
			}
			else
			{
				list.addSelectionInterval(anchorIndex, dragEnd);
				list.removeSelectionInterval(anchorIndex, index);
			}
			dragEnd = index;
		}
		else
		{
			// This replaces any earlier selection with the anchor-to-row range.
			list.setSelectionInterval(pressIndex, index);
		}
	}
}
