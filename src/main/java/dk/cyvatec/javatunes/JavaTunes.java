package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.media.output.VolumeControl;
import dk.cyvatec.javatunes.audio.PlaybackThread;
import dk.cyvatec.javatunes.dialogs.ProgressListener;
import dk.cyvatec.javatunes.dialogs.ProgressWindow;
import dk.cyvatec.util.Log;

public class JavaTunes {

	/**
	 * Start JavaTunes
	 */
	public static void main(String args[]) {
		// Every timing log below is measured from this launch time.
		final long start = System.currentTimeMillis();
		/*
		 * Read config file and set static variables for Log and Volume
		 */
		Log.toFile = Settings.getBoolean("DebugToFile");
		Log.logFile = AppPaths.dataDir + "debug.txt";
		// Logging and volume are configured before the single-instance check, so messages from
		// that check already follow the DebugToFile setting.
		VolumeControl.setVolume(Settings.getInt(Settings.volume));
		/*
		 Check single instance
		 */
		singleInstance(args);
		/*
		 * Set system look and feel
		 */
		LookAndFeelUtil.applyLookAndFeel();
		Log.logTiming("Look and feel", start);
		/*
		 * Load Songs 
		 */
		ProgressWindow loadingFrame = new ProgressWindow("Loading songs...", false);
		loadingFrame.setVisible(true);
		SongLookup loader = new SongLookup();
		loader.progressListener = loadingFrame;
		// run() is called directly rather than start(), so songs load on the main thread and are
		// complete before the main frame is built.
		loader.run();

		Log.logTiming("Loading frame finished", start);
		loadingFrame.setMessage("Initializing...");
		/*
		 * Open Main Frame
		 */
		ProgressListener mainFrame = ProgressListener.getInstance();

		/*
		 * Open PlaybackThread
		 */
		PlaybackThread playback = PlaybackThread.getInstance();
		playback.start();
		/*
		 * Enqueue file
		 */
		if (args.length > 0) {
			// Only the first argument is queued; any further arguments are ignored.
			mainFrame.queueFile(args[0], false);
		}
		/*
		 * Show Main Frame
		 */
		mainFrame.setVisible(true);
		/*
		 * Dispose progress frame
		 */
		loadingFrame.dispose();
		Log.logTiming("Show Frame", start);
		AppPaths.sleep(500);
		/*
		 * Load play statistics
		 */
		if (Settings.getBoolean(Settings.loadStatisticsStartUp)) {
			new PlayStatistics().load();
			// Repaint so the statistics just loaded show in the playlist.
			PlaylistManager.fireRepaint();
		}
	}

	/**
	 * Start a SingleInstanceServer to make sure only
	 * one instance of JavaTunes is running. Execution
	 * is terminated if another instance was found.
	 * 
	 * @param args arguments passed 
	 */
	public static void singleInstance(String args[]) {
		/*
		 * Check single instance
		 */
		if (Settings.getBoolean(Settings.onlyOneInstance)) {
			SingleInstanceServer sis = new SingleInstanceServer();

			// Binding fails when the port is already taken, which is treated as another instance
			// running.
			if (sis.bind()) {
				// Bound successfully, start server
				sis.start();
			} else {
				// Binding failed, send to other instance and exit
				if (args.length > 0) {
					sis.sendArguments(args);
				}
				// Exits whether or not there were arguments to hand over.
				System.exit(0);
			}
		}
	}
}
