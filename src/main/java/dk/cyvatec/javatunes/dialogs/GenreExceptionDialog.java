/*
 * Lets the user tick which genres to leave out of random play. The exceptGenres setting is read as
 * a quoted list, and every genre in it, compared without case, starts out checked. Save writes the
 * labels of all checked boxes back to the same setting as a quoted list and sets saved, so the
 * caller can tell a save from a cancel once the dialog closes.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.ui.list.CheckBoxList;
import dk.cyvatec.util.StringUtils;

public class GenreExceptionDialog extends BaseDialog implements ActionListener {
	String savedGenres[];
	/**
	 * Label of an extra list entry that always appears first, for songs without a genre.
	 */
	public static String NO_GENRE = "No Genre";
	CheckBoxList genreList = new CheckBoxList();
	JButton saveButton = new JButton("Save");
	JButton selectAllButton = new JButton("Select All");
	JButton cancelButton = new JButton("Cancel");
	JScrollPane listScroll;
	AppPaths appPaths = new AppPaths();
	/**
	 * True when the next click on the toggle button selects all; it flips after every click.
	 */
	private boolean selectAllState = true;
	public boolean saved = false;
	int dialogWidth = 400;
	int dialogHeight = 500;

	public GenreExceptionDialog(Frame parent, boolean modal, String[] allGenres) {
		super(parent, modal);
		String exceptGenres = Settings.getRawSetting(Settings.exceptGenres);
		// A missing setting is replaced with empty text before it is split.
		if (exceptGenres == null) {
			exceptGenres = "";
		}
		this.savedGenres = StringUtils.splitQuoted(exceptGenres);
		// Absolute layout at a fixed size. With 400x500, the list sits at (20,20) and is 360x380,
		// and the three buttons share the row at y=420.
		getContentPane().setLayout(null);
		setSize(dialogWidth, dialogHeight);
		listScroll = new JScrollPane(genreList);
		listScroll.setBounds(20, 20, dialogWidth - 40, dialogHeight - 120);
		saveButton.setBounds(30, dialogHeight - 80, 110, 22);
		selectAllButton.setBounds(145, dialogHeight - 80, 110, 22);
		cancelButton.setBounds(260, dialogHeight - 80, 110, 22);
		getContentPane().add(saveButton);
		getContentPane().add(selectAllButton);
		getContentPane().add(cancelButton);
		getContentPane().add(listScroll);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		selectAllButton.addActionListener(this);
		setLocationRelativeTo(null);
		setTitle("Playing Random - Genre Exception List");
		setResizable(false);
		Vector checkBoxes = new Vector();
		for (String genre : allGenres) {
			JCheckBox checkBox = new JCheckBox(genre);
			checkBox.setSelected(isExcludedGenre(genre));
			checkBoxes.add(checkBox);

		}
		JCheckBox checkBox = new JCheckBox(NO_GENRE);
		checkBox.setSelected(isExcludedGenre(NO_GENRE));
		// "No Genre" goes first in the list
		checkBoxes.add(0, checkBox);
		genreList.setListData(checkBoxes.toArray());
	}

	private boolean isExcludedGenre(String genre) {
		for (String savedGenre : savedGenres) {
			// Case-insensitive, so a saved "rock" checks the "Rock" box.
			if (genre.compareToIgnoreCase(savedGenre) == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton) {
			ListModel model = genreList.getModel();
			ArrayList collected = new ArrayList();
			for (int y = 0; y < model.getSize(); y++) {
				JCheckBox elem = (JCheckBox) model.getElementAt(y);
				if (elem.isSelected()) {
					collected.add(elem.getText());
				}
			}
			Settings.setString(Settings.exceptGenres, StringUtils.joinQuoted(collected.toArray()));
			saved = true;
			close();
			return;
		}
		if (e.getSource() == selectAllButton) {
			// The label shows what the next click will do. The first click selects every box and
			// relabels the button "Deselect All".
			if (selectAllState) {
				selectAllButton.setText("Deselect All");
			} else {
				selectAllButton.setText("Select All");
			}

			ListModel model = genreList.getModel();
			for (int y = 0; y < model.getSize(); y++) {
				((JCheckBox) model.getElementAt(y)).setSelected(selectAllState);
			}
			selectAllState = !selectAllState;
			genreList.repaint();
			return;
		}
		if (e.getSource() == cancelButton) {
			close();
			return;
		}

	}
}
