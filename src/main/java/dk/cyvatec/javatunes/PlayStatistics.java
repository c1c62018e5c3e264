/*
 * Keeps per-song play counts, reads them from the stat file and writes them back. Plays from
 * recordPlay, addPlays and load all pass through applyPlays, which adds a song to rankedSongs on
 * its first counted play, updates totalPlays and sets dirty. load runs once, attaches each line to
 * the library song with that location and keeps unmatched lines in loadedStats. save writes only
 * when dirty, merging both lists into one file, either as a full rewrite through a temporary file
 * or as an append when load never ran.
 */
package dk.cyvatec.javatunes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

/**
 * Play counts are kept in Song.playCount throughout this class.
 */
public class PlayStatistics {

    public static ArrayList rankedSongs = new ArrayList(2048); // Library songs that have been played

    public static ArrayList loadedStats = new ArrayList(2048); // Stat entries for songs not in the library

    /**
     * Threshold for isAboveThreshold; load sets it to the middle count of rankedSongs and never
     * lets it go below 1.
     */
    private static int medianPlays = 2;

    /**
     * Set at the start of load, so any later call returns at once, even when the file could not be
     * opened.
     */
    public static volatile boolean loaded = false;

    public static int totalPlays;

    /**
     * True when counts changed since the last load or save; save does nothing while it is false.
     */
    private static boolean dirty = false;

    public void recordPlay(Song song) {
        addPlays(song, 1, true);
    }

    /**
     * Karaoke songs are never counted; rankedSongs is resorted only when sort is true and the new
     * count exceeds 1.
     */
    public void addPlays(Song song, int plays, boolean sort) {
        if (song.karaoke) {
            return;
        }

        applyPlays(song, plays);
        if (song.playCount > 1 && sort) {
            sortByPlays();
        }
    }

    /**
     * Strictly greater: with medianPlays 2, three plays pass and two do not.
     */
    public static boolean isAboveThreshold(int plays) {
        if (plays > medianPlays) {
            return true;
        }
        else {
            return false;
        }
    }

    @SuppressWarnings("boxing")
    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Remembers whether plays were recorded before the load, so the dirty flag can be restored
        // at the end.
        boolean playedBefore = dirty;
        long time = System.currentTimeMillis();

        File file = new File(AppPaths.statFile);

        TextFileReader reader = new TextFileReader();
        // If the file cannot be opened, load ends here with loaded already true and the median and
        // dirty flag unchanged.
        if (!reader.openFile(file, Settings.utf8Charset)) {
            return;
        }
        // Kept across lines: an unparsable count reuses the previous value
        int plays = 0;
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                String[] items = StringUtils.splitQuoted(line);

                // Only lines with three or five fields are used; the header line and malformed
                // lines are skipped.
                if (items.length == 0 || (items.length != 3 && items.length != 5)) {
                    continue;
                }
                // Extended lines hold location, plays, artist, title and album. Short lines hold the
                // play count in the third field.
                boolean extendedStat = (items.length == 5);
                try {
                    if (extendedStat) {
                        plays = Integer.parseInt(items[1]);
                    }
                    else {
                        plays = Integer.parseInt(items[2]);
                    }
                } catch (Exception e) {
                }
                String location = items[0];
                Song song = SongLookup.getSong(location);
                if (song != null) {
                    // Repeated lines for the same location add up, which is how lines appended by
                    // save are folded in.
                    applyPlays(song, plays);
                }
                else {
                    // Unknown locations become detached Song objects so that save can write them
                    // back unchanged.
                    song = new Song();
                    song.location = location;
                    song.playCount = plays;
                    if (extendedStat) {
                        song.artist.setText(items[2]); // artist
                        song.title = items[3]; // title
                        song.albumName = items[4]; // album
                    }
                    loadedStats.add(song);
                }
            }
        } catch (Exception e) {
            Log.logStackTrace(e);
        } finally {
            reader.closeReader();
        }

        sortByPlays();
        if (rankedSongs.size() > 1) {
            // The list is sorted descending, so counts 9,7,4,2,1 give index 2 and a median of 4.
            medianPlays = ((Song) rankedSongs.get(rankedSongs.size() / 2)).playCount;
            if (medianPlays < 1) {
                medianPlays = 1;
            }
        }
        // Reset because applyPlays marked the data dirty during the load itself; plays recorded
        // before the load still need saving.
        dirty = playedBefore;
        Log.logTiming("Stat loaded", time);

    }

    private void applyPlays(Song song, int plays) {
        dirty = true;

        // A count of 0 means the song is not yet in rankedSongs, so it is added exactly on its
        // first plays.
        if (song.playCount == 0) {
            rankedSongs.add(song);
        }

        song.playCount += plays;

        totalPlays += plays;
    }

    /**
     * Always writes the five-field form, which load reads back as an extended line.
     */
    private void writeSong(Song song, OutputStreamWriter writer) throws IOException {
        String[] stat = new String[5];

        stat[0] = song.location;
        stat[1] = song.playCount + "";
        stat[2] = song.artist.toString();
        stat[3] = song.title;
        stat[4] = song.albumName;
        String line = StringUtils.joinQuoted(stat);

        writer.write(line + "\n");
    }

    @SuppressWarnings({ "boxing", "null" })
    public void save() {
        if (!dirty) {
            return;
        }

        // Position in loadedStats; it only moves forward, so each entry is written once.
        int l = 0;

        int loadedCount = loadedStats.size();
        OutputStreamWriter writer = null;

        try {
            // When load() never ran, this session's plays are appended to the stat file itself,
            // with no header; load() adds up the counts of repeated lines.
            boolean append = false;
            if (!loaded) {
                append = true;
            }

            new File(AppPaths.dataDir).mkdirs();

            // A full rewrite goes to a temporary file and replaces the stat file only after the
            // writer is closed.
            File tempFile = new File(append ? AppPaths.statFile : AppPaths.statFile + ".temp");

            writer = new OutputStreamWriter(new FileOutputStream(tempFile, append), Settings.utf8Charset);

            if (!append) {
                writer.write("[JavaTunes statistic v2]\n");
            }

            // Merge both lists so the file stays ordered by play count
            for (int j = 0, sz = rankedSongs.size(); j < sz; j++) {
                Song highPlayedToWriteFirst = (Song) rankedSongs.get(j);

                // Writes loaded entries while their count is above the current ranked song's, so
                // ranked 10,5 and loaded 7,3 come out as 10,7,5,3.
                for (; l < loadedCount; l++) {
                    Song lowPlayedToWriteNext = (Song) loadedStats.get(l);
                    if (lowPlayedToWriteNext.playCount <= highPlayedToWriteFirst.playCount) {
                        break;
                    }

                    writeSong(lowPlayedToWriteNext, writer);
                }
                writeSong(highPlayedToWriteFirst, writer);
            }
            // Writes any loaded entries whose counts were lower than every ranked song's.
            for (; l < loadedCount; l++) {
                writeSong((Song) loadedStats.get(l), writer);
            }

            writer.close();
            File file = new File(AppPaths.statFile);

            // The && short-circuits, so in append mode nothing is deleted or renamed.
            boolean deleted = !append && file.delete();
            boolean renamed = !append && tempFile.renameTo(file);

            Log.log("deleted:" + deleted);
            Log.log("renamed:" + renamed);

        } catch (Exception e) {
            Log.log("Error Statistic->save: " + e);
        } finally {
            // writer is null if opening failed and already closed on success; closeQuietly ignores
            // both cases.
            AppPaths.closeQuietly(writer);
        }
    }

    /**
     * Collections.sort is stable, so songs with equal counts keep their order.
     */
    public void sortByPlays() {
        Collections.sort(rankedSongs, new PlayCountComparator());
    }
}
