/*
 * Holds two songs as a fixed pair; toString joins both songs' descriptions with " = ".
 */
package dk.cyvatec.javatunes.playlist;

public class SongPair {

    private Song first, second;
    public SongPair(Song first, Song second)
    {
        this.first = first;
        this.second = second;
    }
    
    public Song getFirst()
    {
        return first;
    }
    
    public Song getSecond()
    {
        return second;
    }
    
    @Override
    public String toString()
    {
        return first.toString() + " = " + second.toString();
    }
}
