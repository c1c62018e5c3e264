/*
 * Timer action that asks the given StatusMenuBar to refresh, which repaints it, each time the
 * action fires.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RepaintAction extends AbstractAction
{
    final StatusMenuBar statusBar;

    RepaintAction(StatusMenuBar menubar)
    {
        super();
        statusBar = menubar;
    }

    public void actionPerformed(ActionEvent evt)
    {
        statusBar.refresh();
    }
}
