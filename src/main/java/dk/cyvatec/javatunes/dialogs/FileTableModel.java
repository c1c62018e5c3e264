/*
 * Presents a Vector of SongPair entries as a two-column Swing table, with column 0 showing the
 * first song's location and column 1 the second's. The model stores the caller's Vector reference,
 * so changes made through either side are seen by both.
 */
package dk.cyvatec.javatunes.dialogs;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import dk.cyvatec.javatunes.playlist.SongPair;

class FileTableModel extends AbstractTableModel
{
    private String[] columnNames = { "File 1", "File 2" };

    private Vector files;

    public FileTableModel(Vector list)
    {
        files = list;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public int getRowCount()
    {
        return files.size();
    }

    public SongPair getPairAt(int n)
    {
        return (SongPair) files.get(n);
    }

    public void removeRow(SongPair entry)
    {
        files.remove(entry);
    }

    public void clearRows()
    {
        files.clear();
    }

    public void addRow(SongPair entry)
    {
        files.add(entry);
        // Only additions notify table listeners, passing the index of the newly appended last row;
        // removeRow and clearRows change the Vector without firing an event.
        fireTableRowsInserted(files.size() - 1, files.size() - 1);
    }

    public Object getValueAt(int row, int col)
    {
        SongPair entry = (SongPair) files.get(row);
        // Any column other than 0 falls through to the second song.
        if (col == 0)
        { 
        	return entry.getFirst().location;
        }
        else
        {
        	return entry.getSecond().location;
        }
    }
}
