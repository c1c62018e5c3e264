/*
 * Parses M3U playlist text. Lines are decoded in the charset field, which forPath switches to
 * UTF-8 for .m3u8. A #EXTINF line stores the duration, artist and title in the inherited fields.
 * Other #EXT lines are skipped. Every remaining line goes to addEntry with the playlist's base
 * path, and addEntry uses the stored info only when the entry is a stream URL.
 */
package dk.cyvatec.library;

import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.net.HttpFetcher;
import dk.cyvatec.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class M3uParser extends PlaylistParser
{
	/** UTF-8 for .m3u8 playlists. */
	String charset = Settings.latin1Charset;

	public M3uParser()
	{

	}

	public void parse(String base, InputStream stream) throws IOException
	{
		HttpFetcher fetcher = new HttpFetcher();
		// Lines are decoded as ISO-8859-1, or UTF-8 for .m3u8 files.
		String[] lines = fetcher.readLines(stream, charset);

		try
		{			
			for (String entry : lines)
			{
				// Header line
				if (entry.indexOf("#EXTM3U") == 0)
				{
				}
				else if (entry.indexOf("#EXTINF:") == 0)
				{
					// For "#EXTINF:215,Artist - Title" the text after the prefix is "215,Artist -
					// Title". The part before the first comma becomes the duration in seconds, and
					// a non-numeric duration leaves 0.
					String info = entry.substring("#EXTINF:".length());
					int sep = info.indexOf(',');
					int duration = 0;

					if (sep > -1)
					{
						try
						{
							duration = Integer.parseInt(info.substring(0, sep));
						}
						catch (Exception ex)
						{
							// Just ignore
						}
						info = info.substring(sep + 1);
					}

					// Splits on the first " - ": "Artist - Title" gives artist "Artist" and title
					// "Title". Without that separator the whole text is the title and artist keeps
					// its current value.
					sep = info.indexOf(" - ");

					if (sep > -1)
					{
						artist = info.substring(0, sep);
						title = info.substring(sep + " - ".length());
						seconds = duration;
						hasInfo = true;
					}
					else
					{
						title = info;
						seconds = duration;
						hasInfo = true;
					}
				}
				else if (entry.indexOf("#EXT") == 0)
				{
					// Other key directives..
				}
				else
				{
					addEntry(entry, base, false);
				}

			}
		}
		catch (Exception ex)
		{
			Log.logStackTrace(ex);
		}

	}
}
