/*
 * Parses PLS playlists, handling only File and Title keys. Lines are processed last to first so
 * that a Title line is stored before the File line above it is added.
 */
package dk.cyvatec.library;

import dk.cyvatec.javatunes.net.HttpFetcher;

import java.io.IOException;
import java.io.InputStream;

public class PlsParser extends PlaylistParser
{
	public PlsParser()
	{
	}

	public void parse(String base, InputStream stream) throws IOException
	{
		HttpFetcher fetcher = new HttpFetcher();
		String entries[] = fetcher.readLines(stream, "ISO-8859-1");

		int cnt = entries.length;
		String entry;
		// Loop in reverse; files are inserted first, so the original order is kept
		for (int index = cnt; index > 0; index--)
		{
			entry = entries[index - 1];
			// Without "=", indexOf gives -1 and the increment makes 0, so the whole line is taken
			// as the value.
			int offset = entry.indexOf("=");
			offset++;

			if (entry.indexOf("File") == 0)
			{
				addEntry(entry.substring(offset).trim(), base, true);
			}
			else if (entry.indexOf("Title") == 0)
			{
				title = entry.substring(offset);
				hasInfo = true;
			}
		}
	}
}
