/*
 * Adapts a Swing action to the owner: every action event, whatever its source, just calls tick on
 * the owner.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionRelay extends AbstractAction
{
	final ProgressListener owner;

	ActionRelay(ProgressListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.tick();
	}
}
