/*
 * Runnable that sets the owner's search text to the given message with "online: " in front, e.g.
 * "busy" becomes "online: busy".
 */
package dk.cyvatec.javatunes.dialogs;

class OnlineStatusTask implements Runnable
{
	final ProgressListener owner;
	private final String message;

	OnlineStatusTask(ProgressListener owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run()
	{
		owner.setSearchText("online: " + this.message);
	}
}
