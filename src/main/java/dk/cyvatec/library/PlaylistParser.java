/*
 * Shared base for playlist parsers. The factory methods pick a subclass by file extension. A
 * subclass's parse fills the EXTINF fields and calls addEntry for each entry. addEntry resolves
 * the entry against the base path, then sorts it. Supported stream URLs become Song objects in
 * tracks, and supported local files become path strings in paths.
 */
package dk.cyvatec.library;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.audio.tags.MetaInfo;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This class represents a playlist parser.
 */
public abstract class PlaylistParser
{
	public ArrayList paths = new ArrayList();
	public ArrayList tracks = new ArrayList();
	// Params for EXTINF
	protected int seconds = 0;
	protected boolean hasInfo = false;
	protected String title = "";
	protected String artist = "";

	/**
	 * Only url is lowercased, so postfix must already be lowercase to match.
	 */
	private static boolean endsWithIgnoreCase(String url, String postfix)
	{
		return url.toLowerCase().endsWith(postfix);
	}

	/**
	 * Recognises only .m3u and .pls here, so a .m3u8 file gives null, unlike forPath.
	 */
	public static PlaylistParser forFile(File file)
	{
		String path = file.getAbsolutePath();

		if (endsWithIgnoreCase(path, ".m3u"))
		{
			return new M3uParser();
		}
		else if (endsWithIgnoreCase(path, ".pls"))
		{
			return new PlsParser();
		}
		else
		{
			return null;
		}
	}

	public static PlaylistParser forPath(String path)
	{
		if (endsWithIgnoreCase(path, ".m3u")
				|| endsWithIgnoreCase(path, ".m3u8"))
		{
			M3uParser parser = new M3uParser();
			if (endsWithIgnoreCase(path, ".m3u8"))
				parser.charset = Settings.utf8Charset;
			return parser;
		}
		else if (endsWithIgnoreCase(path, ".pls"))
		{
			return new PlsParser();
		}
		else
		{
			return null;
		}
	}

	protected void reset()
	{
		seconds = 0;
		hasInfo = false;
		title = "";
		artist = "";
	}

	/**
	 * Load playlist.
	 *
	 * @param file The playlist file.
	 */
	public void load(File file)
	{
		try
		{
			// The playlist's parent folder is the base that relative entries are resolved against.
			parse(file.getParent(), new FileInputStream(file));
		}
		catch (Exception ex)
		{
			Log.logStackTrace(ex);
		}
	}

	public abstract void parse(String basePath, InputStream stream) throws IOException;

	/**
	 * asFirst inserts at index 0 rather than appending, which PlsParser relies on while walking
	 * its lines backwards.
	 */
	protected void addEntry(String entry, String base, boolean asFirst)
	{
		MetaInfo meta = new MetaInfo();

		// Fixup relative paths
		if (!Song.isAbsolutePath(entry))
		{
			if (Song.isHttpUrl(base))
			{
				entry = base + "/" + entry.trim();
			}
			else
			{
				entry = base + AppPaths.fileSeparator + entry.trim();
			}
		}

		if (entry.length() > 0)
		{
			// Check for web addresses
			if (Song.isHttpUrl(entry)
					&& !Song.isUnsupportedFormat(entry))
			{
				Song song = new Song();
				song.location = entry.trim();

				// Add the track as a song..
				if (hasInfo)
				{
					song.title = title;
					if (!StringUtils.isEmpty(artist))
					{
						song.artist.setText(artist);
					}
					song.trackLength = seconds;
					// Clear
					reset();
				}
				else
				{
					// Without playlist info, metadata is looked up for the URL. A few percent
					// escapes are decoded into a query, e.g. "%20" becomes a space and "%26"
					// becomes "&". If nothing is found, the URL itself is used as the artist.
					String metaDataInfo = MetaInfo
							.lookupInfo(song.location);
					if (metaDataInfo.length() > 0)
					{
						// Create a query from the meta data info
						meta.query = metaDataInfo.replaceAll("%20", " ")
								.replaceAll("%27", "'").replaceAll("%2C", ",")
								.replaceAll("%28", "(").replaceAll("%29", ")")
								.replaceAll("%26", "&");
						// Load the meta data
						meta.load(null, false);
						song.setMetaData(meta);
					}
					else
					{
						song.artist.setText(entry);
					}
				}

				// Add to the tracks
				if (asFirst)
				{
					tracks.add(0, song);
				}
				else
				{
					tracks.add(song);
				}
			}
			else
			{
				// Plain ordinary file / url
				// To paths, if the format is supported
				if (AudioFormat.isSupported(entry))
				{
					if (asFirst)
					{
						paths.add(0, entry.trim());
					}
					else
					{
						paths.add(entry.trim());
					}
				}
			}
		}
	}
}
