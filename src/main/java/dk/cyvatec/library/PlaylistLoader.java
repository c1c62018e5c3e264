package dk.cyvatec.library;

import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.TextFileReader;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongRef;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

import java.util.ArrayList;

/**
 * Loader for the "inf" file format.
 */
public class PlaylistLoader
{
	public static ArrayList entries = new ArrayList();

	/**
	 * Load the info file at the given (absolute) path into entries.
	 *
	 * @param iTargetFilePath Path for the info file
	 */
	public static void loadInfo(String iTargetFilePath)
	{
		// entries is static and is emptied on every load.
		PlaylistLoader.entries.clear();

		long start = System.currentTimeMillis();
		TextFileReader reader = new TextFileReader();

		reader.openPath(iTargetFilePath, Settings.utf8Charset);
		int count = 0;

		try
		{
			String line;

			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("#") == false)
				{
					// Fields 0 to 2 identify the song and field 4 is the label. A line with fewer
					// than five quoted fields is skipped.
					String fields[] = StringUtils.splitQuoted(line);
					if (fields.length < 5)
						continue;
					Song track = SongLookup.findSong(fields[0], fields[1],
							fields[2]);

					if (track != null)
					{
						SongRef entry = new SongRef();
						entry.song = track;
						PlaylistLoader.entries.add(entry);
						entry.label = fields[4];
						count++;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.logStackTrace(ex);
		}

		// Close reader
		reader.closeReader();

		Log.logTiming("Spend", start);
		Log.log("Inf Hits: " + count);
	}

}
