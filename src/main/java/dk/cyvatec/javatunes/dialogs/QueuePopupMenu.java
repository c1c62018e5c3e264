/*
 * Context menu for the play queue with a single entry, Shuffle queue. Choosing it calls
 * shuffleItems on the PlaylistListModel passed to the constructor.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class QueuePopupMenu extends JPopupMenu implements ActionListener
{
    JMenuItem shuffleItem = new JMenuItem("Shuffle queue");

    JMenuItem removeItem = new JMenuItem("Remove");

    PlaylistListModel queue;

    public QueuePopupMenu(PlaylistListModel queue)
    {
        this.queue = queue;
        add(shuffleItem);
        shuffleItem.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        ProgressListener pl = ProgressListener.getInstance();
        // Events are matched by source, and sources other than shuffleItem are ignored.
        if (e.getSource() == shuffleItem)
        {
            queue.shuffleItems();
        }

    }
}
