/*
 * Swing action that passes each ActionEvent it receives, unchanged, to the handleKey method of the
 * ProgressListener given at construction.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ForwardingAction extends AbstractAction
{
    private ProgressListener listener;

    public ForwardingAction(ProgressListener pl)
    {
        listener = pl;
    }

    public void actionPerformed(ActionEvent ae)
    {
        listener.handleKey(ae);
    }
}
