/*
 * Keeps an editable list of folder paths in a dialog. The constructor seeds the list from the
 * given files. The buttons add folders through a directory chooser or from the system clipboard,
 * and remove the selected ones. Every add except the initial seeding goes through addFolder, which
 * skips paths already listed. OK sets accepted before closing and Cancel just closes, so a caller
 * reads accepted and getFolders once the dialog returns.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog for browsing for and entering music folders.
 * 
 */
public class FolderDialog extends BaseDialog implements ActionListener
{
	/**
	 * True only after OK was pressed; it stays false for Cancel.
	 */
	public boolean accepted = false;

	JPanel listPanel = new JPanel();
	/**
	 * The model is always a DefaultListModel of path strings, and the methods below cast to it.
	 */
	JList folderList = new JList(new DefaultListModel());
	JScrollPane scrollPane = new JScrollPane(folderList);
	JLabel label = new JLabel("Folders");

	JPanel buttonPanel = new JPanel();

	JButton addButton = new JButton("Add/Browse");
	JButton clipboardButton = new JButton("Add from Clipboard");
	JButton removeButton = new JButton("Remove");
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	public FolderDialog(Dialog dialog, File[] folders)
	{
		super(dialog, true);
		// The initial folders are added as given, without the duplicate check that addFolder
		// applies.
		addFiles(folders);

		scrollPane.setPreferredSize(new Dimension(500, 150));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

		getContentPane().add(listPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.PAGE_END);

		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		listPanel.add(label);
		listPanel.add(scrollPane);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel
				.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(clipboardButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(removeButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);

		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		clipboardButton.addActionListener(this);

		setTitle("Folders");
		setSize(500, 200);
		setLocationRelativeTo(null);
		pack();
	}

	/**
	 * Appends each file's path in array order; a null array leaves the list unchanged.
	 */
	private void addFiles(File[] files)
	{
		DefaultListModel dl = (DefaultListModel) folderList.getModel();
		if (files != null)
		{
			for (File f : files)
			{
				dl.addElement(f.getPath());
			}
		}
	}

	/**
	 * Copies the model's strings into an array of the same size, in list order; an empty list
	 * gives an empty array.
	 */
	public String[] getFolders()
	{
		DefaultListModel dl = (DefaultListModel) folderList.getModel();
		String[] items = new String[dl.getSize()];
		int i = 0;
		Enumeration e = dl.elements();
		while (e.hasMoreElements())
		{
			items[i] = (String) e.nextElement();
			i++;
		}
		return items;
	}

	/**
	 * Adds the path only when no equal string is already listed and returns whether it was added,
	 * which the clipboard handler uses to decide on a warning.
	 */
	private boolean addFolder(String path)
	{
		DefaultListModel dl = (DefaultListModel) folderList.getModel();
		if (!dl.contains(path))
		{
			dl.addElement(path);
			return true;
		}
		return false;
	}

	/**
	 * Opens a multi-select directory chooser and passes each chosen folder through addFolder, so
	 * duplicates are skipped.
	 */
	private void browseFolders()
	{
		String dir = "";
		DefaultListModel dl = (DefaultListModel) folderList.getModel();
		if (dl.size() > 0)
		{
			dir = (String) dl.lastElement();
		}

		// The chooser starts in the parent of the last listed folder, e.g. a last entry of
		// /music/rock opens it in /music; when there is no parent, dir keeps its earlier value.
		File lastFolder = new File(dir);
		String parent = lastFolder.getParent();
		if (parent != null)
			dir = parent;

		JFileChooser dia = new JFileChooser();
		dia.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		dia.setCurrentDirectory(new File(dir));
		dia.setMultiSelectionEnabled(true);
		dia.setDialogTitle("Choose directory or directories...");
		dia.setApproveButtonText("Choose directory");
		// Nothing is added unless the user approves the selection.
		if (dia.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			for (File f : dia.getSelectedFiles())
			{
				addFolder(f.getPath());
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			accepted = true;
			close();
		}
		else if (e.getSource() == cancelButton)
		{
			close();
		}
		else if (e.getSource() == removeButton)
		{
			DefaultListModel dl = (DefaultListModel) folderList.getModel();
			// The selection is taken as an array first, and each value is then removed from the
			// model by equality.
			Object[] selected = folderList.getSelectedValues();
			for (Object folder : selected)
				dl.removeElement(folder);
		}
		else if (e.getSource() == addButton)
		{
			browseFolders();
		}
		else if (e.getSource() == clipboardButton)
		{
			try
			{
				Toolkit toolkit =  Toolkit.getDefaultToolkit ();
				Clipboard clipboard = toolkit.getSystemClipboard ();
				// Clipboard content that is not text makes getData throw, which lands in the catch
				// below and adds nothing.
				String result = (String) clipboard.getData(DataFlavor.stringFlavor);
				
				File f = new File(result);
				boolean added = addFolder(result);
				// The warning appears only for a newly added path that does not exist on disk; a
				// duplicate is ignored silently even when it is missing.
				if (added && !f.exists())
				{
					JOptionPane.showMessageDialog(this, "Folder path added does not exists!", "Warning",  JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch (Exception ex)
			{
				// clipboard contents could not be read as text; ignored
			}
		}
	}
}
