/*
 * Records the current time in the owner's lastInteractionTime for every AWT event it receives,
 * whatever the event's type.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

class ActivityListener implements AWTEventListener
{
	final ProgressListener owner;

	ActivityListener(ProgressListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void eventDispatched(AWTEvent e)
	{
		owner.lastInteractionTime = System.currentTimeMillis();
	}
}
