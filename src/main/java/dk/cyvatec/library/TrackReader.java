/*
 * Wraps a single FileTagReader in a singleton that turns audio files into Song objects. The status
 * and buffer from the most recent read are kept in public fields. FolderScanner reads those fields
 * for progress reporting.
 */
package dk.cyvatec.library;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.media.meta.MediaItem;
import dk.cyvatec.javatunes.audio.tags.FileTagReader;
import dk.cyvatec.javatunes.playlist.Song;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Single shared reader that turns audio files into songs.
 */
public class TrackReader
{
	private static final TrackReader instance = new TrackReader();
	public byte[] lastBuffer;
	public int lastStatus;
	private FileTagReader reader = new FileTagReader();

	private TrackReader()
	{
	}

	public static TrackReader getInstance()
	{
		return instance;
	}

	public Song readTrack(File iFile, boolean iGrapMode)
	{
		MediaItem track;
		try
		{
			track = reader.read(iFile, iGrapMode);
			lastStatus = reader.status;
		}
		catch (FileNotFoundException ex)
		{
			// A file that vanished between listing and reading yields null instead of a song.
			return null;
		}
		// Load/reload the variations
		Song song = new Song();
		// A fresh song starts marked as checked, matching the scan mark that FolderScanner sets on
		// existing entries.
		song.hidden = true;
		song.copyFrom(track);
		song.fillDefaults();

		// On Windows, local locations are stored lowercased.
		if (AppPaths.isWindows && !song.isRemote())
			song.location = song.location.toLowerCase();

		lastBuffer = reader.buffer;
		return song;
	}
}
