/*
 * One queued play command, carried from PlaybackThread.enqueue to its worker loop.
 */
package dk.cyvatec.javatunes.audio;

import dk.cyvatec.javatunes.playlist.Song;

class PlayRequest {
	
	public boolean fadeIn;
	public boolean restart;
	public boolean clearPending;
	public Song song;
}
