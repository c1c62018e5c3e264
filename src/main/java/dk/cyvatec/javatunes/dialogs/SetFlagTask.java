/*
 * Runnable that calls saveBeforeQuit on the owner with true.
 */
package dk.cyvatec.javatunes.dialogs;

class SetFlagTask implements Runnable
{
	final ProgressListener owner;

	SetFlagTask(ProgressListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.saveBeforeQuit(true);
	}
}
