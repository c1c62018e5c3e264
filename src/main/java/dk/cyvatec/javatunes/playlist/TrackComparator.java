/*
 * Orders songs by ascending track number, so tracks numbered 0 sort first; AlbumBuilder sorts with
 * it.
 */
package dk.cyvatec.javatunes.playlist;

import java.util.Comparator;

class TrackComparator implements Comparator {
	
	public int compareTracks(Song song1, Song song2) {
		return song1.track - song2.track;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return this.compareTracks((Song) o1, (Song) o2);
	}
}
