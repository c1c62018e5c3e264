package dk.cyvatec.util;

/**
 * Receives progress and event notifications from a background task.
 */
public interface Callback
{
	/**
	 * Progress can be any object: FolderScanner passes a String array of counters here.
	 */
	public void onEvent(Object progress, String message);	
}
