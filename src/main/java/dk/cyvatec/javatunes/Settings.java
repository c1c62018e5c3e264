/*
 * Keeps the application's settings in one static Properties table backed by the file at
 * AppPaths.settingsFile, plus a table of typed defaults keyed by the setting names declared below.
 * The static initializer fills the defaults and then loads the file, so a stored property wins and
 * the default for that key is used otherwise. Booleans are stored as "1" or "0" and integers as
 * decimal text. The setters change only memory until saveSettings writes the whole table back.
 * encodeText and decodeText turn a string into shifted hex and back.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * General Settings for the application.
 */
public class Settings
{
	public static String latin1Charset = "ISO-8859-1";
	public static String utf8Charset = "UTF-8";
	
	// Stored settings and their defaults
	private static Properties properties = new Properties();
	/**
	 * Values are Integer, Boolean or String depending on the key; getBoolean and getInt cast to
	 * the matching type.
	 */
	public static  Hashtable defaults = new Hashtable(64);
	
	// Listing of settings
	public static String maxSongsInGreatestHitsAlbum = "MaxSongsInGreatestHitsAlbum";
	/**
	 * Each name is both the property key written to the file and the key into defaults.
	 */
	public static String audioBufferSizeInKb = "AudioBufferSizeInKb";
	public static String minimumTracksBeforeAlbum = "MinimumTracksBeforeAlbum";
	public static String minimumPercentTracksBeforeAlbum = "MinimumPercentTracksBeforeAlbum";
	public static String id3v1DefaultCharset = "Id3v1DefaultCharset";
	public static String id3v2DefaultCharset = "Id3v2DefaultCharset";
	public static String resetSearchThreshold = "ResetSearchThreshold";
	public static String soundBuffer = "SoundBuffer";
	public static String maxMissingSongs = "MaxMissingSongs";
	public static String queueMaxSize = "QueueMaxSize";
	public static String lastFmUsername = "LastFmUsername";
	public static String lastFmPassword = "LastFmPassword";

	public static String hideKaraokeTab = "HideKaraokeTab";			
	public static String reReadTagsOnDragAndDrop = "ReReadTagsOnDragAndDrop";			
	public static String fixErrorInTextEncoding = "FixErrorInTextEncoding";			
	public static String volumeControl = "VolumeControl";								 
	public static String coverFromGoogle = "CoverFromGoogle";			
	public static String playRandom = "PlayRandom";		
	public static String showAlbumCover = "ShowAlbumCover";		
	public static String replayGain = "ReplayGain";		
	public static String relativPath = "RelativPath";		
	public static String lookAndFeel = "LookAndFeel";		
	public static String audioMixer = "AudioMixer";		
	public static String volume = "Volume";		
	// Other settings		
	public static String exceptGenres = "ExceptGenres";
	public static String songPath = "SongPath";			
	public static String labels = "Labels";			

	public static String winMaximized = "WinMaximized";			
	public static String winSplit = "WinSplit";			
	public static String winWidth = "WinWidth";			
	public static String winHeight = "WinHeight";			
	public static String winX = "WinX";			
	public static String winY = "WinY";			

	public static String fileExceptFilterStartsWith = "FileExceptFilterStartsWith";			
	
	public static String minimizeToSysTray = "MinimizeToSysTray";			
	public static String minimizeToTopBar = "MinimizeToTopBar";			

	public static String onlyOneInstance = "OnlyOneInstance";			
	public static String loadStatisticsStartUp = "LoadStatisticsStartUp";			
	public static String playedSongsColor = "PlayedSongsColor";		
	public static String enableIntelliType = "EnableIntelliType";			
	public static String globalReplayGain = "GlobalReplayGain";			
	public static String karaokeTextDelayInMilliseconds = "KaraokeTextDelayInMilliseconds";		
	public static String useSystemProxies = "UseSystemProxies";		
	public static String keyboardWinX = "KeyboardWinX";		
	public static String keyboardWinY = "KeyboardWinY";		
	public static String virtualKeyboard = "VirtualKeyboard";		
	public static String touchScreenScoll = "TouchScreenScoll";		
	public static String touchScreenZoom = "TouchScreenZoom";		
	public static String lockPassword = "LockPassword";
	
	/**
	 * Placed after every key field so the names are already set here; above them, the keys would
	 * still be null and Hashtable.put would throw. loadSettings runs last, once the defaults
	 * exist.
	 */
	static
	{

		// Set defaults for likely used values
		defaults.put(audioBufferSizeInKb, 0);
		defaults.put(maxSongsInGreatestHitsAlbum, 10);
		defaults.put(minimumTracksBeforeAlbum, 3);
		defaults.put(minimumPercentTracksBeforeAlbum, 80);
		defaults.put(id3v1DefaultCharset, latin1Charset);
		defaults.put(id3v2DefaultCharset, latin1Charset);
		defaults.put(resetSearchThreshold, 0);
		defaults.put(maxMissingSongs, 20);		
		defaults.put(volumeControl, true);	
		defaults.put(coverFromGoogle, true);	
		defaults.put(playRandom, true);	
		defaults.put(showAlbumCover, true);	
		defaults.put(volume, 100);
		defaults.put(audioMixer, "Java Sound");
		defaults.put(onlyOneInstance, true);		
		defaults.put(replayGain, true);		
		defaults.put(loadStatisticsStartUp, true);		
		defaults.put(enableIntelliType, true);		
		defaults.put(globalReplayGain, 0);		
		defaults.put(karaokeTextDelayInMilliseconds, -1800);		
		defaults.put(lockPassword, "changeme");
		loadSettings();
	}
	
	/**
	 * Treats an empty stored or default value as absent, so callers only need to test for null.
	 */
	public static String getString(String key)
	{
		String ret = getRawSetting(key);
		if (ret!=null && ret.length()==0) ret =null;
		return ret;
	}
	
	
	public static String getRawSetting(String key)
	{
		// A key with no default passes null, so getProperty returns null when the file lacks the
		// key too.
		Object defaultValue = defaults.get(key);
		return properties.getProperty(key, (String) defaultValue);
	}
	
	
	
	public static boolean getBoolean(String key)
	{
		Object defaultValue = defaults.get(key);
		// Keys without a default read as false when not stored.
		if (defaultValue==null) defaultValue = Boolean.FALSE;
 		return readBoolean(key, ((Boolean) defaultValue).booleanValue());
	}
	
	public static int getInt(String key)
	{
		Object defaultValue = defaults.get(key);
		// Keys without a default read as 0 when not stored or not numeric.
		if (defaultValue==null) defaultValue = 0;
 		return readInt(key, ((Integer) defaultValue).intValue());
	}
	
	public static void setString(String key, String value)
	{
		writeString(key, value);
	}

	public static void setBoolean(String key, boolean value)
	{
		writeBoolean(key, value);
	}
	
	/**
	 * Creates the data directory first so the first save can create the file; any failure is
	 * swallowed without logging, and closeQuietly in finally releases the stream when store
	 * throws.
	 */
	public static void saveSettings()
	{
		FileOutputStream out = null;
		try
		{
			new File(AppPaths.dataDir).mkdirs();
			
			File f = new File(AppPaths.settingsFile);
			out = new FileOutputStream(f);
			properties.store(out, "[JavaTunes Settings]");
			out.close();
			
		}catch (Exception ex)
		{
		}finally
		{
			AppPaths.closeQuietly(out);
		}
	}

	/**
	 * A missing or unreadable file only logs, leaving properties empty so every getter falls back
	 * to the defaults.
	 */
	private static void loadSettings()
	{
		FileInputStream in = null;
		try
		{
			File f = new File(AppPaths.settingsFile);
			in = new FileInputStream(f);
			properties.load(in);
			in.close();
			
		}catch (Exception ex)
		{
			Log.log("No settings file");
		}finally
		{
			AppPaths.closeQuietly(in);
		}
	}
	
	


	/**
	 * Get a boolean from a stored value.
	 *
	 * @param key
	 * @param defvalue
	 * @return A boolean value stored in the settings file.
	 * @see #writeBoolean
	 */
	private static boolean readBoolean(String key, boolean defvalue)
	{
		String defvaluedisplay = "0";
		if (defvalue) defvaluedisplay = "1";
		// Only the exact text "1" is true; any other stored text, such as "true", reads as false.
		return properties.getProperty(key, defvaluedisplay).equals("1");
	}



	/**
	 * Get a integer from a stored value.
	 *
	 * @param key
	 * @param defvalue
	 * @return The stored integer, or defvalue if missing or not a number.
	 */
	private static int readInt(String key, int defvalue)
	{
		try
		{
			String s = properties.getProperty(key, null);
			// A missing key hands parseInt a null and bad text fails to parse; both throw
			// NumberFormatException, which is swallowed so the passed default comes back. Example:
			// stored "abc" with default 20 returns 20.
			defvalue = Integer.parseInt(s);

		}catch (Exception ex) {}
		
		return defvalue;
	}



	/**
	 * Writes a boolean as "1" or "0".
	 *
	 * @param key
	 * @param val
	 * @see #readBoolean
	 */
	private static void writeBoolean(String key, boolean val)
	{
		String value = "0";
		if (val) value = "1";
			
		properties.setProperty(key, value);
	}



	private static void writeString(String key, String value)
	{
		// null is stored as an empty string, which getString later reports as null again.
		if (value == null) value = "";
		properties.setProperty(key, value);
	}

	
	/**
	 * Shifts the UTF-8 bytes and writes them as hex.
	 * This only hides the text, it is no encryption.
	 */
	public static String encodeText(String in) throws UnsupportedEncodingException
	{
		// Example: "A" is the UTF-8 byte 65, shifted to 131, which wraps to the byte -125 and is
		// written as "83".
		byte[] bytes = in.getBytes(utf8Charset);
		shiftBytesUp(bytes);
		return bytesToHex(bytes);
	}
	
	/**
	 * Reverses encodeText: hex decoding and shifted bytes.
	 */
	public static String decodeText(String hidden) throws UnsupportedEncodingException
	{
		// Decode HEX values into byte[]
		byte[] bytes = hexToBytes(hidden);
		// Shift the bytes back.
		shiftBytesDown(bytes);
		// Make it into a string again 
		return new String(bytes, utf8Charset);
	}
	
	/**
	 * Add 66 to every byte
	 * @param bytes
	 */
	private static void shiftBytesUp(byte[] bytes)
	{
		// The byte cast wraps modulo 256, so sums above 127 become negative; shiftBytesDown
		// reverses this exactly because its subtraction wraps the same way.
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (bytes[i]+66);
	}

	/**
	 * Subtract 66 from every byte
	 * @param bytes
	 */
	private static void shiftBytesDown(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (bytes[i]-66);
	}

	/**
	 * Convert a hex string into bytes, two digits per byte
	 * @param hex
	 * @return
	 */
	private static byte[] hexToBytes(String hex)
	{
		final int factor = 2;

		// Two hex digits make one byte; an odd-length string makes substring throw on its last
		// digit.
		byte[] bytes = new byte[hex.length() / factor];
		for (int i = 0; i < hex.length(); i+=factor)
		{
			String part = hex.substring(i,i+factor);
			// Values 128 to 255 become negative bytes through the cast, for example "83" parses to
			// 131 and is stored as -125.
			int t = Integer.parseInt(part, 16);
			bytes[i/factor] = (byte) t;
		}
		return bytes;
	}

	/**
	 * Convert bytes into a hex string, two digits per byte
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes)
	{
		StringBuffer ret = new StringBuffer(bytes.length*2); 
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i];
			// Masking maps negative bytes to 128 to 255, so toHexString gives at most two digits
			// instead of a sign-extended int.
			int unsigned = 0xFF & b;
			String hex = Integer.toHexString(unsigned);
			// Pads values below 16, such as 5 to "05", so every byte takes exactly two characters
			// and hexToBytes can split them back.
			if (hex.length()==1) ret.append("0");
			ret.append(hex);
		}
		return ret.toString();
	}

}
