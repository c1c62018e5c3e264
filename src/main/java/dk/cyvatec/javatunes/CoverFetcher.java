package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.net.HttpFetcher;
import dk.cyvatec.javatunes.lastfm.LastFmClient;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Remote cover lookup and download, with a shared cache of downloaded bytes.
 */
class CoverFetcher
{
	/**
	 * The cache is a LinkedHashMap, which is not thread-safe, so every access goes through this
	 * lock.
	 */
	private static Object cacheLock = new Object();
	private static LruCache cache = new LruCache();
	
	
	private static byte[] getCached(String key)
	{
		synchronized (cacheLock)
		{
			return (byte[]) cache.get(key);
		}
	}
	

	private static void putCached(String key, byte[] bytes)
	{
		synchronized (cacheLock) 
		{
			// Only results under 200 KB (204800 bytes) are kept. A null download is not cached, so
			// failures are retried.
			if (bytes!=null && bytes.length < 200*1024)
				cache.put(key, bytes);
		}
		
	}
	
	
	private static byte[] downloadBytes(String location)
	{
		try
		{
			HttpFetcher fh = new HttpFetcher();
			InputStream in = fh.open(location);
			byte[] buffer = fh.readBytes(in);
			
			// Sometimes, the HTML goes into the buffer
			if (buffer==null || buffer.length==0)
			 	return null;
			
			// A response starting with CR, LF or '<' is taken to be an HTML page and gives null.
			if (buffer[0]=='\r' || buffer[0]=='\n' || buffer[0]=='<')
			 	Log.log("HTML detected. No Picture!");
			else
				return buffer;
		
		}catch(Exception ex)
		{
			Log.log("Cover download failed: " + ex);
		}
		
		return null;
	}


	
	
	/**
	 * Locate a remote cover location
	 */
	public static String[] fetchRemoteCovers(Song track) throws IOException
	{
		LastFmClient client = new LastFmClient();
		// Gives at most one location; an empty array when there is none.
		String loc = client.getArtistImageUrl(track);
		if (loc == null)
		{
			return new String[0];
		}
		else
			return new String[] {loc};
	}

	/**
	 * Read in the bytes at a location, using the cache.
	 * A response that looks like HTML gives null.
	 * @param location
	 * @return
	 */
	public static byte[] loadCoverBytes(String location)
	{
		 // Download the target								
			byte[] buffer = getCached(location);
			if (buffer==null)
			{
				buffer = downloadBytes(location);
				putCached(location, buffer);
			}
			
		 return buffer;
	}
	
}
