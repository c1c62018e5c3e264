/*
 * Orders songs by descending weight: weights 3 and 10 compare as 10 - 3 = 7, so the song with
 * weight 10 comes first.
 */
package dk.cyvatec.javatunes.lastfm;

import dk.cyvatec.javatunes.playlist.Song;

import java.util.Comparator;

class WeightComparator implements Comparator {
	public int compareWeights(Song a, Song b) {
		return b.weight - a.weight;
	}
    
	public int compare(Object a, Object b) {
        return compareWeights((Song)a, (Song)b);
    }
}
