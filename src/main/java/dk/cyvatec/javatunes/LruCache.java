/*
 * Insertion-ordered map that evicts its earliest-added entry whenever a put pushes it past fifty.
 */
package dk.cyvatec.javatunes;

import java.util.LinkedHashMap;
import java.util.Map;

class LruCache extends LinkedHashMap
{
    @Override
    protected boolean removeEldestEntry (Map.Entry eldest)
    {
        int size = size(); // Objs count
        return (size > 50) ;
    }
}
