package dk.cyvatec.library;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.media.meta.AudioFormat;
import dk.cyvatec.javatunes.dialogs.ProgressWindow;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Callback;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

import java.io.File;
import java.util.HashSet;

/**
 * Recursive scan a folder structure for music.
 *
 * This recursive folder scaner will, drill down into folders
 * looking for audio tracks.
 *
 */
public class FolderScanner extends Thread
{
	private int mp3Count = 0;
	private int flacCount = 0;
	private int wavpackCount = 0;
	private int vorbisCount = 0;
	private int aacCount = 0;
	private int alacCount = 0;
	private int opusCount = 0;
	private int cdgCount = 0;
	// Options and counters
	private int addedCount;
	private int scannedCount;
	private int updatedCount;
	private int lyricCount;

	private int explicitCount;
	private int taggedCount;
	private long startTime;

	/**
	 * Volatile, so a stop request from another thread is seen by the scan loops and by the lookup
	 * polling.
	 */
	public volatile boolean running = true;
	public boolean checkExisting;
	public boolean removeDeleted;
	public boolean forceUpdate;

	// CDG lookup
	HashSet cdgNames = new HashSet();
	private String skipPrefix;
	TrackReader trackReader = TrackReader.getInstance();

	private Callback callback;
	private File[] roots;

	public FolderScanner(Callback callback, File[] roots)
	{
		this.callback = callback;
		this.roots = roots;
		running = true;
	}

	public void run()
	{
		startTime = System.currentTimeMillis();

		scan();
	}

	private void reportProgress(String message)
	{
		// Files per second since run started. Within the first millisecond the divisor is 0, which
		// gives NaN or Infinity.
		double rate = scannedCount / ((System.currentTimeMillis() - startTime) / 1000.0);

		// The slot positions are given by the index comments. Moving a slot changes what the
		// receiver reads at that position.
		String panels[] = new String[]{
				"" + opusCount // 0
				, "" + alacCount // 1
				, "" + aacCount // 2
				, "" + mp3Count // 3
				, "" + flacCount // 4
				, "" + wavpackCount // 5
				, "" + vorbisCount // 6
				, "" + trackReader.lastStatus // 7
				, message // 8
				, "" + addedCount // 9
				, "" + updatedCount // 10
				, "" + explicitCount // 11
				, "" + scannedCount // 12
				, "" + rate // 13
				, "" + cdgCount // 14
				, "" + lyricCount // 15
				, "" + taggedCount // 16
				};

		callback.onEvent(panels, null);
	}

	/**
	 * Main scan routine.
	 */
	public void scan()
	{
		cdgNames.clear();
		SongLookup.clearMarks();

		skipPrefix = Settings.getString(Settings.fileExceptFilterStartsWith);

		// Folders are walked only when checkExisting is set. Otherwise only deleted-song removal
		// and saving run.
		if (checkExisting)
		{
			for (int index = 0; index < roots.length; index++)
			{
				scanFolder(roots[index]);

				if (running == false)
				{
					break;
				}
			}
		}

		reportProgress("-");

		ProgressWindow waitDialog = new ProgressWindow(
				"Searching deleted songs...", true);
		waitDialog.setVisible(true);

		// Remove missing files
		if (removeDeleted && running)
		{
			SongLookup lookup = new SongLookup();
			lookup.setPriority(Thread.MIN_PRIORITY);
			lookup.progressListener = waitDialog;
			lookup.task = "remove";
			lookup.start();

			// Polls every 100 ms and passes the stop flag on, so cancelling the scan also stops
			// the removal.
			while (!lookup.finished)
			{
				lookup.running = running;
				AppPaths.sleep(100);
			}
		}

		// Save database
		if (SongLookup.dirty)
		{
			SongLookup lookup = new SongLookup();
			lookup.setPriority(Thread.MIN_PRIORITY);
			lookup.progressListener = waitDialog;
			waitDialog.setMessage("Saving songs...");
			waitDialog.onEvent(new Integer(0), null);
			lookup.task = "save";
			lookup.start();

			while (!lookup.finished)
			{
				AppPaths.sleep(100);
			}
		}

		waitDialog.dispose();

		// The message "end" signals completion, and the progress argument carries the removed
		// count as text.
		callback.onEvent(""+SongLookup.removedCount, "end");
	}

	/**
	 * Recursive scan of folders for music files.
	 */
	public void scanFolder(File folder)
	{
		try
		{
			reportProgress(folder.getPath());

			File[] list;
			boolean seenCdg = false;

			list = folder.listFiles();

			// listFiles returns null when the path is not a directory or cannot be read.
			if (list == null)
			{
				return;
			}

			// Mark cdg files, and erase from file list
			int length = list.length;
			// First pass: every .cdg name in this folder is collected before any audio file is
			// read, so matching does not depend on listing order. Nulling the entry keeps .cdg
			// files out of the second pass.
			for (int index = 0; index < length; index++)
			{
				String fileName = list[index].getPath();

				if (StringUtils.endsWith(fileName, ".cdg"))
				{
					cdgNames.add(AppPaths.stripExtension(fileName));
					list[index] = null;
					seenCdg = true;
				}
			}

			for (int index = 0; index < length; index++)
			{
				// Shortcut
				if (!running)
				{
					return;
				}

				if (list[index] == null)
				{
					continue;
				}

				File file = list[index];

				// Skip hidden files/folders
				if (file.isHidden())
				{
					continue;
				}

				// Check for sub folder, drill deeper
				if (file.isDirectory())
				{
					scanFolder(file);
					continue;
				}

				// Is this an except file? Then skip it
				String fileName = file.getPath();

				// The prefix is compared case-sensitively against the file name only, not the full
				// path.
				if (skipPrefix != null && file.getName().startsWith(skipPrefix))
				{
					continue;
				}
				if (AudioFormat.isSupported(fileName) == false)
				{
					continue;
				}
				// Look up an existing entry
				Song track = SongLookup.getSong(fileName);
				long lastModified = file.lastModified();

				// Mark as checked
				if (track != null)
				{
					// Already scanned?
					if (track.hidden == true)
					{
						// The hidden flag doubles as the seen-in-this-scan mark. A song met twice
						// is counted only once.
						continue;
					}
					// Mark now
					track.hidden = true;
				}
				// New, changed or forced: (re)read the tags
				if (track == null || track.lastModified < lastModified || forceUpdate)
				{
					// Register song
					boolean hadEntry = (track != null);
					// hadEntry holds whether an entry already existed. When true the entry is updated
					// in place; when false a new song is added.
					Song existing = track;
					// The fresh Song comes back already marked hidden.
					track = trackReader.readTrack(file, false);

					// Explicity assign CDG map
					if (seenCdg)
					{
						if (cdgNames.contains(AppPaths.stripExtension(fileName)))
						{
							track.karaoke = true;
						}
					}

					if (hadEntry == false)
					{
						// No earlier entry: add the song
						track.lastModified = lastModified;
						SongLookup.addSong(track);
						addedCount++;
					}
					else
					{
						// Update modification time
						existing.lastModified = lastModified;
						// The entry is rewritten only if the tags or the karaoke flag changed.
						// Copying into the existing object keeps references to it valid.
						if (existing.sameAs(track) == false || existing.karaoke != track.karaoke)
						{
							// Assign new meta version (with old mark) and resort
							existing.copyFrom(track);
							SongLookup.reorderSong(existing);
							updatedCount++;
						}
					}
				}
				// Calculate these every time
				if (track.hasLyrics())
				{
					lyricCount++;
				}
				if (track.explicit)
				{
					explicitCount++;
				}
				if (track.comment.length() > 0)
				{
					taggedCount++;
				}

				// Formats outside these seven are counted only in scannedCount.
				AudioFormat format = track.getFormat();

				if (format == AudioFormat.mp3)
				{
					mp3Count++;
				}
				else if (format == AudioFormat.vorbis)
				{
					vorbisCount++;
				}
				else if (format == AudioFormat.aac)
				{
					aacCount++;
				}
				else if (format == AudioFormat.alac)
				{
					alacCount++;
				}
				else if (format == AudioFormat.opus)
				{
					opusCount++;
				}
				else if (format == AudioFormat.flac)
				{
					flacCount++;
				}
				else if (format == AudioFormat.wavpack)
				{
					wavpackCount++;
				}

				if (track.karaoke)
				{
					cdgCount++;
				}

				scannedCount++;
			}
		}
		catch (Exception ex)
		{
			// An exception ends the scan of this folder only. The caller's loop carries on with
			// the sibling folders.
			Log.logStackTrace(ex);
		}
	}
}
