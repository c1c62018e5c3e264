/*
 * Holds a song's array of strings and steps through them in a cycle, with mode recording which of
 * the three constants they came from.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.playlist.Song;

public class RotatingStrings {

    public static int MODE_EMBEDDED = 1;

    public static int MODE_LOCAL = 2;

    public static int MODE_REMOTE = 3;

    public int mode;

    public String[] values;

    public int index;

    public Song song;

    public RotatingStrings(Song song) {
        this.song = song;
    }

    public void reset() {
        values = null;
        index = 0;
    }

    /**
     * Wraps to 0 after the last value, so with three values index 2 goes back to 0; with no values
     * the index stays 0.
     */
    public void next() {
        if (values != null && index < (values.length - 1)) {
            index++;
        }
        else {
            index = 0;
        }
    }

    /**
     * Returns null when values is null or empty.
     */
    public String current() {
        if (values != null && values.length > 0) {
            return values[index];
        }
        else {
            return null;
        }
    }
}
