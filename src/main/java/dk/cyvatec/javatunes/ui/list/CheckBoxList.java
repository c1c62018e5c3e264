/*
 * Single-selection JList of JCheckBox rows, drawn by CheckBoxCellRenderer and toggled by
 * CheckBoxClickListener.
 */
package dk.cyvatec.javatunes.ui.list;

import java.awt.Insets;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class CheckBoxList extends JList
{
	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

	public CheckBoxList()
	{
		super();
		setCellRenderer(new CheckBoxCellRenderer(this));
		addMouseListener(new CheckBoxClickListener(this));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * A fixed 5-pixel margin on each side, whatever border is set.
	 */
	public Insets getInsets()
	{
		return new Insets(5, 5, 5, 5);
	}
}
