package dk.cyvatec.javatunes.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The counters of LoadSongsDialog, one label per FolderScanner slot.
 */
public class StatusPanel extends JPanel
{
	// Slot order of FolderScanner.reportProgress; slot 8 is the folder being scanned.
	private static final String[] names = { "Opus", "ALAC", "AAC", "MP3", "FLAC",
			"WavPack", "Vorbis", "Last status", "Folder", "Added", "Updated", "Explicit",
			"Scanned", "Files/s", "Karaoke", "Lyrics", "Tagged" };

	private JLabel[] values = new JLabel[names.length];
	private JLabel removed = new JLabel("-");

	public StatusPanel()
	{
		setLayout(new BorderLayout(0, 4));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JPanel grid = new JPanel(new GridLayout(0, 6, 6, 2));
		for (int i = 0; i < names.length; i++)
		{
			values[i] = new JLabel("0");
			if (i != 8)
			{
				grid.add(new JLabel(names[i] + ":"));
				grid.add(values[i]);
			}
		}
		grid.add(new JLabel("Removed:"));
		grid.add(removed);

		// A long path must not widen the dialog.
		values[8].setPreferredSize(new Dimension(360, 22));
		add(values[8], BorderLayout.NORTH);
		add(grid, BorderLayout.CENTER);
	}

	public void update(final String... texts)
	{
		// The scanner calls from its own thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < values.length; i++)
					values[i].setText(texts[i]);
				values[8].setToolTipText(texts[8]);
				values[13].setText(String.format("%.1f", Double.parseDouble(texts[13])));
			}
		});
	}

	/** The number of songs removed, shown when the scan ends. */
	public void update(final String removedCount)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				removed.setText(removedCount);
			}
		});
	}
}
