/*
 * Lets the user pick one of a list of online filters and fetch it. The constructor starts a
 * FilterDownloader with a null URL while the combo shows a placeholder, and Fetch stays disabled
 * until setFilters installs the entries. Choosing an entry shows its description. Fetch records
 * the entry's URL and starts another downloader with it. onResult then loads the returned text
 * through PlaylistLoader, sets fetched and closes the dialog; onError shows a failed download.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import dk.cyvatec.library.PlaylistLoader;

/**
 * A dialog which allows the user to select and fetch online filters.
 * 
 */
public class OnlineFiltersDialog extends BaseDialog implements ActionListener
{
	/**
	 * URL of the entry last sent for fetching; null until Fetch is pressed.
	 */
	public String selectedUrl;

	/**
	 * True only once onResult has run.
	 */
	public boolean fetched = false;

	/**
	 * Placeholder shown until setFilters replaces the model; it is a plain String, not a
	 * FilterEntry.
	 */
	private JComboBox filterCombo = new JComboBox(
	new String[]
	{ " Loading ..." });
	private JLabel descriptionLabel = new JLabel();
	private JButton fetchButton = new JButton("Fetch");
	private JButton cancelButton = new JButton("Cancel");

	public OnlineFiltersDialog(JFrame parent)
	{
		super(parent, true);

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		filterCombo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		descriptionLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		LayoutUtil.setFixedSize(descriptionLabel, 400, 100);

		filterCombo.setAlignmentX(Component.CENTER_ALIGNMENT);
		descriptionLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.PAGE_AXIS));
		filterPanel.add(filterCombo);
		filterPanel.add(descriptionLabel);
		getContentPane().add(filterPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(fetchButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel);

		fetchButton.addActionListener(this);
		cancelButton.addActionListener(this);
		filterCombo.addActionListener(this);

		// Kept disabled so that Fetch cannot act on the placeholder.
		fetchButton.setEnabled(false);
		setResizable(false);
		pack();
		setTitle("Online filters");
		setLocationRelativeTo(parent);
		new FilterDownloader(this, null).start();
	}

	/**
	 * Replaces the placeholder with the given entries, selects the first one so an entry is always
	 * selected, and enables Fetch.
	 */
	public void setFilters(FilterEntry[] filters)
	{
		filterCombo.setModel(new DefaultComboBoxModel(filters));
		filterCombo.setSelectedIndex(0);
		fetchButton.setEnabled(true);
	}

	public void onResult(String result)
	{
		fetched = true;
		PlaylistLoader.loadInfo(result);
		close();
	}

	public void onError(Exception e)
	{
		descriptionLabel.setText("<html>Error: " + e + "</html>");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == fetchButton)
		{
			FilterEntry entry = (FilterEntry) filterCombo.getSelectedItem();
			this.selectedUrl = entry.url;
			new FilterDownloader(this, entry.url).start();
		}
		else if (e.getSource() == filterCombo)
		{
			// The loading placeholder is a plain String and has no description.
			if (!(filterCombo.getSelectedItem() instanceof FilterEntry))
				return;
			FilterEntry entry = (FilterEntry) filterCombo.getSelectedItem();
			// Wrapping the text in html lets the fixed-size label break long descriptions over
			// several lines.
			descriptionLabel.setText("<html>" + entry.description + "</html>");
		}
		else if (e.getSource() == cancelButton)
		{
			close();
		}
	}
}
