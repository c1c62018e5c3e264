/*
 * Renders each row by returning the row's own JCheckBox, so the model must hold JCheckBox
 * elements. Colours, enabled state and font come from the owning CheckBoxList rather than the
 * JList argument. A selected row gets the look-and-feel focus border, and the others get the
 * 1-pixel empty border.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class CheckBoxCellRenderer implements ListCellRenderer
{
	final CheckBoxList list;
	protected CheckBoxCellRenderer(CheckBoxList list)
	{
		this.list = list;
	}

	public Component getListCellRendererComponent(JList l, Object value, int row, boolean selected, boolean focused)
	{
		JCheckBox checkbox = (JCheckBox) value;
		checkbox.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		checkbox.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		checkbox.setEnabled(list.isEnabled());
		checkbox.setFont(list.getFont());
		checkbox.setFocusPainted(false);
		checkbox.setBorderPainted(true);
		checkbox.setBorder(selected ? UIManager.getBorder("List.focusCellHighlightBorder") : CheckBoxList.emptyBorder);
		return checkbox;
	}
}
