/*
 * Background thread that turns dropped files and folders into songs and hands them on. run()
 * expands directories recursively through collectFiles and reads each plain file with SourceReader
 * into collected. It then signals filesCollected and sorts the list. In interactive or silent mode
 * the sorted list goes back to the callback. Otherwise songs not yet in the library are added to
 * SongLookup, the list becomes SongLookup.songList, and the UI is told to refresh.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.dialogs.SongTabPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 *    Asynchronously calls ProgressListener with the result
 */
public class DroppedFileLoader extends Thread {
	/**
	 * Must be set, like callback, before start(), since run reads files.length first.
	 */
	public File[] files;
	public ProgressListener callback;
	public ArrayList collected = new ArrayList();
	public boolean silent, interactive;
    public volatile static int activeLoads;

    void collectFiles(File[] files) {
	    // listFiles() returns null for an unreadable directory, which holds nothing to collect.
	    if (files == null) return;
	    for (File file : files) {
			if (file.isDirectory()) {
				collectFiles(file.listFiles());
			} else {
				SourceReader reader = new SourceReader();
				reader.readSource(file.getAbsolutePath());
				collected.addAll(reader.tracks);
			}
		}//for
    }//collectFiles

    /**
     * Songs newly added by this run, used only in the log message.
     */
    int addedCount;
	public void run() {
		// Empty drops and silent loads do not raise activeLoads.
		if (files.length > 0 && !silent) activeLoads++;

		collectFiles(files);

		callback.filesCollected();
		Collections.sort(collected);

		if (interactive || silent) {
			callback.showListAsync(collected);
		} else {
			// add tracks not yet in the registry
			for (Iterator it = collected.iterator(); it.hasNext();) {
				Song song = (Song) it.next();
				if (song.inLibrary) continue;
				SongLookup.addSong(song);
				addedCount++;
			}
			SongLookup.songList = collected;
			PlaylistManager.logMessage(collected.size() + " file(s) dropped. " + addedCount + " new file(s) added");
			PlaylistManager.fireDragAndDrop();
			SongTabPane.initTabMarkers();	// refresh tabpane markers
			PlaylistManager.fireRepaint();
		}
	}//run
}//class
