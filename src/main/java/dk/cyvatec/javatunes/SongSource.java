/*
 * Hands an array of songs to callers that need them.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.playlist.Song;

public interface SongSource {
	public Song[] getSongs();
}
