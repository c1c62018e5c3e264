package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.util.Callback;

import javax.swing.SwingUtilities;

/**
 * Hands a source and message to the shared progress listener on the Swing event thread.
 */
class EdtRunner implements Runnable
{
	/**
	 * Set once at class load, so every instance reports to the same listener.
	 */
	static Callback listener = ProgressListener.getInstance();
	private Object source;
	private String message;
	
	
	/**
	 * Deliver the event to the listener. If not on EDT, run it asynchronously
	 * @param source 
	 * @param message 
	 */
	public void postEvent(Object source, String message) 
	{
		dispatch(source, message, false);
	}
	
	/**
	 * If not on EDT, run it asynchronously. Also forcing the run if requested
	 * @param source 
	 * @param message 
	 * @param forceSync 
	 */
	public void dispatch(Object source, String message, boolean forceSync)
	{
		// One instance holds one pending event. A second dispatch before a queued run executes
		// replaces what that run delivers.
		this.source = source;
		this.message = message;
		
		// forceSync delivers on the calling thread, even when that is not the EDT.
		if (!SwingUtilities.isEventDispatchThread() && !forceSync)
			SwingUtilities.invokeLater(this);
		else
			run();
	}
	
	/**
	 * Hands the stored event to the listener
	 */
	@Override
	public void run()
	{
		listener.onEvent(source, message);
	}

}
