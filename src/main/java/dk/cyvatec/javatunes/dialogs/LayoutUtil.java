/*
 * Sizing and row-building helpers for dialog layouts: components are pinned to one exact size, a
 * label and an input are joined into a horizontal row with 10-pixel gaps, and scroll bars are
 * thickened when the larger-GUI setting is on.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;

public class LayoutUtil {

	public static void setFixedWidth(Component c, int width) {
		// Every field gets height 22, and this sizing is skipped entirely when AppPaths.logEnabled
		// is set.
		setFixedSizeIfEnabled(c, width, 22);
	}

	public static void setFixedSize(Component c, int w, int h) {
		Dimension size = new Dimension(w, h);
		// Giving minimum, maximum and preferred the same size stops BoxLayout from stretching or
		// shrinking the component.
		c.setMinimumSize(size);
		c.setMaximumSize(size);
		c.setPreferredSize(size);
	}

	public static void setFixedSizeIfEnabled(Component c, int w, int h) {
		if (!AppPaths.logEnabled) {
			Dimension size = new Dimension(w, h);
			c.setMinimumSize(size);
			c.setMaximumSize(size);
			c.setPreferredSize(size);
		}
	}

	public static JPanel createLabeledRow(String labelText,
			JComponent component, int w) {
		JPanel panel = new JPanel();
		JLabel label = new JLabel(labelText);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createRigidArea(new Dimension(10, 0)));
		panel.add(label);
		panel.add(Box.createRigidArea(new Dimension(10, 0)));
		panel.add(component);
		panel.add(Box.createRigidArea(new Dimension(10, 0)));
		LayoutUtil.setFixedWidth(component, w);
		return panel;
	}

	public static JPanel createLabeledRow(String labelText, JComponent component) {
		return createLabeledRow(labelText, component, 100);
	}
	
	public static void setScrollBarSizes(JScrollPane scrollPane) {
		if (Settings.getBoolean(Settings.touchScreenZoom)) {
			// Only the thickness counts here: 40 pixels wide for the vertical bar and 40 high for
			// the horizontal one, with the other dimension left to the layout.
			scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(40,Integer.MAX_VALUE));
			scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(Integer.MAX_VALUE,40));
		}
	}
}
