/*
 * The main player window, a single frame that shows the library tabs, the play queue, the search
 * controls and the playback buttons, and passes user actions and events from other components on
 * to the playback layer. A search takes the collection behind the selected tab, filters it and
 * puts the result into that tab's list model. Queued items wait in queueModel, and playQueue takes
 * the head, or a similar or shuffled song when the queue is empty, and hands it to PlaybackThread.
 * Playback reports back through onEvent with events such as "AudioStarted" and "AudioEnded", which
 * move the queue on. A one-second Swing timer drives tick, which refreshes the info panel, clears
 * idle searches and counts plays. The busy flag and suppressSearchCount keep the handlers from
 * running again inside each other.
 */
package dk.cyvatec.javatunes.dialogs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.Dialogs;
import dk.cyvatec.javatunes.FileDropListener;
import dk.cyvatec.javatunes.Icons;
import dk.cyvatec.javatunes.LastfmSubmitter;
import dk.cyvatec.javatunes.LyricsLoader;
import dk.cyvatec.javatunes.PlayStatistics;
import dk.cyvatec.javatunes.PlaylistManager;
import dk.cyvatec.javatunes.ShortcutEventQueue;
import dk.cyvatec.javatunes.SimilarSongsThread;
import dk.cyvatec.javatunes.SongLookup;
import dk.cyvatec.javatunes.SourceReader;
import dk.cyvatec.javatunes.TrackMatcher;
import dk.cyvatec.javatunes.audio.AudioPlayer;
import dk.cyvatec.javatunes.audio.PlaybackThread;
import dk.cyvatec.javatunes.media.output.VolumeControl;
import dk.cyvatec.javatunes.lastfm.TopTracksLoader;
import dk.cyvatec.javatunes.playlist.AlbumBuilder;
import dk.cyvatec.javatunes.playlist.Searchable;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.javatunes.playlist.SongRef;
import dk.cyvatec.javatunes.ui.list.ActionList;
import dk.cyvatec.javatunes.ui.list.AutoScrollInstaller;
import dk.cyvatec.javatunes.ui.list.PopupList;
import dk.cyvatec.javatunes.ui.list.SelectableList;
import dk.cyvatec.library.PlaylistLoader;
import dk.cyvatec.library.PlaylistParser;
import dk.cyvatec.library.TrackReader;
import dk.cyvatec.util.Callback;
import dk.cyvatec.util.Log;
import karaoke.cdg.display.KaraokeVisualizer;
import karaoke.cdg.display.SmoothedProvider;

/**
 * Implements Callback so that other components can post named events to onEvent, since the
 * constructor installs this frame as PlaylistManager.eventBus. The listener interfaces cover the
 * buttons and menus, the tab pane, the search field's document and the search field's focus.
 */
public class ProgressListener extends JFrame implements Callback,ActionListener,FocusListener,ChangeListener,DocumentListener{
	
	public boolean shuffleEnabled=false;

	public AudioPlayer player = AudioPlayer.getInstance();
	/**
	 * Holds the list delivered with a "TopTracksFinished" or "SearchSimilarArtistsSongsFinished"
	 * event. search returns it for queries ending in " toptracks" or " similar artists".
	 */
	private ArrayList topTracks;
	
	/**
	 * The frame is built eagerly while the class initialises. Static fields declared below this
	 * one are initialised only after the constructor returns, so they then take their declared
	 * values of 0 and false.
	 */
	private static final ProgressListener instance = new ProgressListener();

	public static ProgressListener getInstance() {
		return instance;
	}

	/**
	 * The Swing timer repeats every 1000 ms on the event thread. The ten-second detail reset in
	 * tick and the play counting in recordPlay both assume roughly one call per second.
	 */
	public void startTimer() {
	    new Timer(1000,new ActionRelay(this)).start();
	}

	/**
	 * Runs once per timer firing. It redraws the playing song, clears an idle search, puts the
	 * detail panel back on the playing song and lets recordPlay check whether the current track
	 * now counts as played.
	 */
	public synchronized void tick() {
		try {
			if (player.playing) {
				infoPanel.showSong(currentTrack);
			}
			// Resets the search after a period without user activity
			int threshold = Settings.getInt(Settings.resetSearchThreshold);
			// The setting is in seconds. With a threshold of 60, the reset happens once more than
			// 60000 ms have passed since lastInteractionTime, and a value of 0 or less turns the
			// reset off.
			if (threshold > 0 && System.currentTimeMillis() - lastInteractionTime > threshold*1000 ) {
				// Index 0 of both combo boxes is the placeholder entry, so the reset runs only
				// when a search text, a year or a genre is actually in effect.
				if (searchField.getText().length()>0 || yearBox.getSelectedIndex()>0 || genreBox.getSelectedIndex() > 0) { 
					resetSearch();
					selectSongsTab();
					songsList.requestFocus();
				}
			}
			// lastSelectTime is set by showItem. Ten seconds after a list selection, the detail
			// panel goes back to the playing song, and zeroing the time makes this happen once.
			if (lastSelectTime > 0
					&& System.currentTimeMillis() - lastSelectTime > 10000) {
				detailPanel.showSong(player.getCurrentSong());
				lastSelectTime = 0;
			}
			// This is called on every tick. The started flag set inside recordPlay is what keeps a
			// track from being counted more than once.
			recordPlay(currentTrack);
		} catch (Exception e) {
			// An exception in any step is logged here and does not leave tick, so the remaining
			// steps of that tick are skipped.
			Log.logError("Timer Event ", e);
		}
	}

	/**
	 * infoPanel follows the playing song. songInfo and detailPanel follow the list item picked in
	 * showItem, and detailPanel returns to the playing song in tick.
	 */
	InfoPanel infoPanel = new InfoPanel(false, true);

	InfoPanel songInfo = new InfoPanel(false, false);
	DetailPanel detailPanel = new DetailPanel(this,false);
	/**
	 * Shown instead of detailPanel when the player reports karaoke content (see showPlayerPanel
	 * and showLyricsPanel).
	 */
	KaraokeVisualizer visualizer = new KaraokeVisualizer(false);
	private JButton playButton = new JButton(">");
	private JButton searchButton = new JButton(Icons.deleteIcon);

	/**
	 * While the button reports isHeld, actionPerformed ignores its click and does not skip to the
	 * next song.
	 */
	private HoldButton nextButton = new HoldButton(">>");
	private JButton previousButton = new JButton("<<");
	private JButton removeButton = new JButton("Remove");
	private JButton addButton = new JButton("Add");

	/**
	 * fillCombo puts a text placeholder at index 0 and the data after it. search casts the year
	 * entries to Integer, so only index 0 may hold a string.
	 */
	private JComboBox yearBox = new JComboBox();
	private JComboBox genreBox = new JComboBox();
	JTextField searchField = new JTextField();

	public JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	SongTabPane tabs = new SongTabPane();

	public VolumeControl volumeControl = new VolumeControl();

	StatusMenuBar menuBar = new StatusMenuBar();
	JMenu fileMenu = new JMenu("File");
	JMenu functionsMenu = new JMenu("Functions");
	JMenu aboutMenu = new JMenu("About");

	JMenuItem addSelectedItem = new JMenuItem("Add selected songs");

	JMenuItem removeSelectedItem = new JMenuItem("Remove selected songs");
	JMenuItem administratePlaylistsItem = new JMenuItem(
			"Administrate playlists");
	JMenuItem loadSongsItem = new JMenuItem("Load Songs ...");
	JMenuItem openFileItem = new JMenuItem("Open File ...");
	JMenuItem loadExternalLibraryItem = new JMenuItem(
			"Load External Songs Library...");

	JCheckBoxMenuItem lockItem = new JCheckBoxMenuItem("Lock");
	JMenuItem minimizeItem = new JMenuItem("Minimize");

	JMenuItem playSimilarItem = new JMenuItem("Play Similar");

	JMenuItem onlineFiltersItem = new JMenuItem("Online Filters ...");
	JMenuItem clearSimilarItem = new JMenuItem("Clear Similar");
	JMenuItem expandSimilarItem = new JMenuItem("Expand Similar");
	JMenuItem findDuplicatesItem = new JMenuItem("Find Duplicates ...");
	JMenuItem findLyricsItem = new JMenuItem("Find Lyrics");
	JMenuItem genreExceptionsItem = new JMenuItem("Genre Exception List ...");
	JMenuItem optionsItem = new JMenuItem("Options ...");

	JMenuItem aboutItem = new JMenuItem("About");
	JMenuItem showLogItem = new JMenuItem("Show Log");

	
	
	/**
	 * There is one model for each list built in buildLayout, and queueModel backs the play queue.
	 */
	PlaylistListModel songsModel = new PlaylistListModel();
	
	PlaylistListModel karaokeModel = new PlaylistListModel();
	
	PlaylistListModel albumsModel = new PlaylistListModel();
	
	public PlaylistListModel queueModel = new PlaylistListModel();
	
	PlaylistListModel statisticModel = new PlaylistListModel();
	
	PlaylistListModel radioModel = new PlaylistListModel();

	public SelectableList songsList;
	public SelectableList karaokeList;
	ActionList albumsList;
	PopupList queueList;
	SelectableList statisticList;
	SelectableList radioList;
	/**
	 * Indexed by tab number: 0 songs, 1 albums, 2 radio, 3 karaoke, 4 statistics. currentList and
	 * handleKey rely on this order matching the tab pane.
	 */
	JList[] lists;
	JScrollPane listScroll;

	/**
	 * A stack of tracks already played. playQueue pushes the outgoing track when doLast is true,
	 * and playPrevious pops the newest one.
	 */
	private ArrayList previousTracks = new ArrayList();
	/**
	 * True while the current tab shows a filtered copy instead of the full collection. In that
	 * case removeSelected also removes the songs from the library.
	 */
	private boolean showingResults = false;
	/**
	 * tick compares this against the reset-search threshold to detect an idle user.
	 */
	volatile long lastInteractionTime = 0;
	private volatile long lastSelectTime = 0;

	public volatile Song currentTrack = null;
	/**
	 * A re-entrancy guard. Handlers here change combo boxes and the search field, which fire
	 * actionPerformed or insertUpdate again, and while busy is set those nested calls return at
	 * once. For example, picking a genre resets yearBox, and the yearBox event that follows is
	 * ignored.
	 */
	private boolean busy = false;
	private MiniPlayer miniPlayer;
	/**
	 * setSearchText sets this to 1 when the field already has text, because setText then fires a
	 * removal event and then an insertion event. The first one is swallowed so that only the final
	 * text triggers a search.
	 */
	private static int suppressSearchCount = 0;
	/**
	 * Makes saveBeforeQuit do its work only once. A second call returns immediately.
	 */
	private static volatile boolean quitting = false;


	/**
	 * Stops the player and resets the display and the play button to the stopped state.
	 */
	public void stopPlayback() {
		player.stop(true,false);
		infoPanel.showSong(null);
		playButton.setText(">");
	}

	/**
	 * Counts the current track as played once. The started flag is set after the first time the
	 * threshold is passed, so later ticks skip the track.
	 */
	private void recordPlay(Song current) {
		if (current != null && !current.started) {
			// A play counts once position passes 240 or half of trackLength. For example, with
			// trackLength 200 it counts at position 101.
			if (current.position > 240
					|| current.position > (current.trackLength * 0.5)) {
				if (!current.isRemote()) {
					// Remote tracks are left out of the local statistics. The interval event makes
					// the statistics list reread its model.
					new PlayStatistics().recordPlay(current);
					statisticModel.fireIntervalAdded(0,statisticModel.getSize());
					Log.log("Added to Stat");
				}
				// The Last.fm submission is made only when trackLength is at least 30. The local
				// statistics have no such lower bound.
				if (current.trackLength >= 30) {
					LastfmSubmitter submitter = new LastfmSubmitter();
					submitter.track = current.title;
					submitter.album = current.albumName;
					submitter.artist = current.artist.toString();
					submitter.source=current.location;
					submitter.musicBrainzId = ""+current.trackLength;
					submitter.duration = current.position;
					submitter.start();
				}
				// This is set whether or not either record was made, so the check above is not
				// repeated for this track.
				current.started = true;
			}
		}
	}

	/**
	 * Moves playback to the next item. check is passed on to PlaybackThread, and doLast decides
	 * whether the outgoing track is pushed onto previousTracks (playPrevious passes false so that
	 * the track it brings back is not pushed again).
	 */
	public void playQueue(boolean check,boolean doLast) {
		Song newSong = null;
		boolean isAlbum = false;
		boolean requeued = false;
		int queueSize = queueModel.getSize();
		// With an empty queue, the fallbacks are tried in order: first a pending similar song,
		// then a shuffled song when random play is on. requeued marks the shuffled case for the
		// playback thread.
		if (queueSize == 0) {
			newSong = SimilarSongsThread.pollSimilarSong();
			if (newSong == null ) { 
				if(Settings.getBoolean(Settings.playRandom)) {
				    newSong = SimilarSongsThread.nextShuffledSong();
				    requeued = true;
				}
			}
		}
		if (currentTrack != null) {
			if(doLast) {
				previousTracks.add(currentTrack);
			}
			currentTrack=null;
		}
		// Only a real queue head is removed. A similar or shuffled song never sat in the queue.
		boolean removeFromQueue = queueSize > 0;
		if (queueSize <= 0 && newSong == null ) {
			playButton.setText(">");
			stopPlayback();
		} else {
			// newSong is set only when the queue was empty, so a queued item takes priority over
			// the fallbacks.
			Object cur = newSong != null ? newSong : queueModel.getElementAt(0);
			// An album stays at the head of the queue until its last track is taken. For example,
			// an album of 3 tracks is removed on the third call, after album.next() has returned
			// its last track.
			if (cur instanceof AlbumBuilder) {
				AlbumBuilder album = (AlbumBuilder) cur;
				currentTrack = album.next();
				if (album.hasNext()) {
					removeFromQueue = false;
				}
				isAlbum = true;
			} else {
				currentTrack = (Song) cur;
			}
			if (removeFromQueue) {
				queueList.clearSelection();				
				queueModel.removeAt(0);
				queueList.repaint();
			}
			// Playback then runs on PlaybackThread, and the outcome comes back as "AudioStarted",
			// "AudioEnded" or "AudioMediaNotFound" events in onEvent.
			PlaybackThread.getInstance().enqueue(currentTrack, isAlbum, check, requeued);
			if (miniPlayer != null) miniPlayer.updateTitle();
		    infoPanel.showSong(currentTrack);
		}
		queueList.repaint();
	}

	/**
	 * The play button text holds the play state: ">" means paused or stopped and "| |" means
	 * playing. togglePlay decides what to do by reading this text.
	 */
	public void togglePause() {
		player.togglePause();
		if (player.paused) {
			playButton.setText(">");
		} else {
			playButton.setText("| |");
		}
	}

	// Queries with a keyword prefix or suffix are answered by dedicated lookups
	private boolean isSpecialQuery(String query) {
		if (!query.startsWith("location:") && !query.startsWith("artist:") && !query.startsWith("online:")
				&& !query.endsWith(" tag") && !query.endsWith(" toptracks") && !query.endsWith(" similar artists")
				&& !query.endsWith("drag and drop")) {
			return false;
		}
		return true;
	}

	public void refreshSearch() {
		search(false);
	}

	/**
	 * A combo box at index 0 means no filter, giving year 0 and an empty genre.
	 */
	public void search(boolean refine) {
		int year = yearBox.getSelectedIndex() == 0 ? 0 : ((Integer) yearBox.getSelectedItem()).intValue();
		String genre = genreBox.getSelectedIndex() == 0 ? "" : (String) genreBox.getSelectedItem();
		search(year,genre,searchField.getText(),refine);
	}

    /**
     * Fills the selected tab with matches from that tab's collection. refine is true on a tab
     * switch, where special queries other than artist: on a non-songs tab show the tab's whole
     * collection.
     */
    public void search(int year,String genre,String query,boolean refine) {
		Log.log("Search : year="+year+",genre="+genre+",searchText="+query);
		query = query.trim();
		boolean showMsg = true;
		boolean hit = false;
		ArrayList coll = null;
		ArrayList res = new ArrayList();
		int t = tabs.selectedTabIndex();
		// The filter key is year, genre and trimmed query joined together, for example "0" + "" +
		// "live" gives "0live". A search with the same key as the previous one on this tab returns
		// at once, and this also stops the repeated refreshes from resetSearch.
		// SongTabPane.initTabMarkers clears the keys so that a rerun is forced.
		String key = ""+year+genre+query;
		if (SongTabPane.tabMarkers[t].equals(key)) {
			return;
		} else {
		  SongTabPane.tabMarkers[t] = key;
		}
		// Tab indexes are 0 songs, 1 albums, 2 radio, 3 karaoke songs and 4 ranked statistics.
		if (t == 0) {
			coll = SongLookup.songs;
		} else if (t == 1) { 
			coll = SongLookup.albums;
		} else if (t == 3) {
			coll = SongLookup.karaokeSongs;
		} else if (t == 4) {
			coll = PlayStatistics.rankedSongs;
		} else if (t == 2) {
			coll = SongLookup.radioSongs;
		}
		int bSize = coll.size();
		if (isSpecialQuery(query)) {
			// Artists are separated by "|". For example, "artist: a|b" keeps the items that match
			// either "a" or "b".
			if (query.startsWith("artist:")) {
				 query = query.substring(7).trim();
				 String[] artiststoSearch = query.split("\\|");
					Log.log("searchText:"+query);
					Log.log("artiststoSearch:"+artiststoSearch.length);
					Log.log("artiststoSearch:"+artiststoSearch[0]);
				 for (int i=0;i<bSize;i++) {
					 if (TrackMatcher.hasAnyString((Searchable) coll.get(i), artiststoSearch)) {
						res.add(coll.get(i));
					 }
				 }
			} else if (refine && (!refine || t != 0)) {
				res= coll;
			} else {
				if (query.startsWith("location:")) {
					res = SongLookup.searchByFilename(query.substring(9).trim());
				} else if (query.startsWith("online:")) {
					// The special lookups below return songs, so they switch to the songs tab
					// first.
					selectSongsTab();
					res = PlaylistLoader.entries;
				} else if (query.endsWith(" tag")) {
					selectSongsTab();
					// Removes the four characters of " tag". For example, "rock tag" looks up
					// "rock".
					res = TopTracksLoader.getTopTracks(query.substring(0, query
							.length() - 4));
				} else if (query.endsWith(" toptracks")) {
					selectSongsTab();
					res = topTracks;
				} else if (query.endsWith(" similar artists")) {
					selectSongsTab();
					res = topTracks;
				} else if (query.equals("drag and drop")) {
					selectSongsTab();
					showMsg = false;
					res = SongLookup.songList;
				}
			}
		} else {
			// With no text, genre or year the full collection is shown as it is, and res then
			// refers to coll itself.
			if (query.length() > 0 || genre.length() > 0 || year > 0) {
				for (int i=0;i<bSize;i++) {
					if (TrackMatcher.matchesRule((Searchable) coll.get(i), query, year, genre)) {
						res.add(coll.get(i));
					}
				}
			} else {
				res = coll;
			}
		}
	    Log.log("arrResults "+ res.size());
		if (showMsg) {
			String text = t == 1 ? "Albums" : "Songs";
			PlaylistManager.logMessage(text + " found: " + res.size());
		}
		// The identity test decides the scroll handling: a newly built list counts as filtered,
		// while the collection itself (no filter, or a whole-collection case) restores the saved
		// scroll position.
		showResults(res,res != coll);
	}

	/**
	 * filtered true saves the scroll state before the list is replaced. filtered false restores it
	 * afterwards.
	 */
	private void showResults(ArrayList items, boolean filtered) {
		showingResults = filtered;
		if (filtered) {
			tabs.saveScrollState();
		}
		currentListModel().setItems(items);
		if (!filtered) {
			tabs.restoreScrollState();
		} else {
			// Filtered results start at the top instead of the old scroll position.
			tabs.currentScrollPane().getVerticalScrollBar().setValue(0);
		}
		
	}

	/**
	 * Handles every button, menu item and combo box attached in attachListeners. Events that
	 * arrive while busy is set, including those fired by this method's own changes to combo boxes,
	 * are dropped.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (busy)
				return;
			busy = true;
			Object source = e.getSource();
			// Used only for the log line. Buttons and menu items are logged by their text and
			// other sources by class name.
			String nameOfSource =  source instanceof AbstractButton ? ((AbstractButton) source).getText() : source.getClass().getName();
			Log.log("actionPerformed: " + nameOfSource);
			if (source == openFileItem) {
				openPlaylist();
			} else if (source == loadSongsItem) {
				if (Dialogs.checkRegistration(this)) {
					LoadSongsDialog dlg = new LoadSongsDialog(this, true);
					dlg.setVisible(true);
					// After a load, the karaoke tab may now be needed. The tab markers are cleared
					// so that refreshSearch is not skipped by an unchanged filter key.
					if (dlg.startRequested) {
						addKaraokeTabIfNeeded();
						loadLibrary(true);
					}
					SongTabPane.initTabMarkers();
					refreshSearch();
				}
			} else if (source == previousButton) {
				playPrevious();
			} else if (source == nextButton) {
				if (!nextButton.isHeld()) {
					playNext();
				}
			} else if (source == playButton) {
				togglePlay();
			} else if (source == removeButton) {
				// A first press selects the queue head, and a later press removes whatever is
				// selected.
				selectFirstQueueItem();
			} else if (source == minimizeItem) {
				showMiniPlayer();
			} else if (source == playSimilarItem) {
				if (currentTrack != null) {
					playSimilar(currentTrack);
				}
			} else if (source == findLyricsItem) {
				if (currentTrack != null) {
					// Lyrics not yet loaded are fetched in the background, and the "LyricsLoaded"
					// event shows them when they arrive.
					if (currentTrack.lyrics.length() == 0) {
						new LyricsLoader(currentTrack).start();
					} else {
						detailPanel.showLyrics(currentTrack.lyrics);
					}
				}
			} else if (source == clearSimilarItem) {
				playSimilarItem.setText("Play Similar");
				clearSimilarItem.setVisible(false);
				expandSimilarItem.setVisible(false);
				SimilarSongsThread.clearSimilarSongs();
			} else if (source == expandSimilarItem) {
				if (Dialogs.checkRegistration(this)) {
					// Drains every pending similar song into the queue, then clears the
					// similar-song state and hides its menu entries.
					Song item = SimilarSongsThread.pollSimilarSong();
					while (item != null) {
						queueModel.addItem(item);
						item = SimilarSongsThread.pollSimilarSong();
					}
					playSimilarItem.setText("Play Similar");
					clearSimilarItem.setVisible(false);
					expandSimilarItem.setVisible(false);
					SimilarSongsThread.clearSimilarSongs();
				}
			} else if (source == genreExceptionsItem) {
				if (Dialogs.checkRegistration(this)) {
					new GenreExceptionDialog(this, true, SongLookup.getGenres())
							.setVisible(true);
					SimilarSongsThread.resetGenreFilter();
				}
			} else if (source == showLogItem) {
				new LogDialog(this).setVisible(true);
			} else if (source == aboutItem) {
				String charset = Charset.defaultCharset().name();
				String version = "JavaTunes version 6.1";
				String released = "\nReleased :  01-01-2019";
				String java = "\nInstalled JRE : " + AppPaths.javaVersion;
				String usedCharSet = "\nCharset : " + charset;
				String owner = "\nAuthor : Alex Author";
				String webPage = "\nWebsite : http://www.author.example/projects/javatunes";
				javax.swing.JOptionPane.showMessageDialog(this, version
						+ "\n" + released + java +usedCharSet + owner 
						+ webPage + "\n"
							+ "\nMp3 decoder by Javazoom : http://www.javazoom.net" 
						    + "\nOgg Vorbis decoder by JCraft : http://www.jcraft.com"
							+ "\nFLAC decoder : http://jflac.sourceforge.net/"
							+ "\nWavPack decoder by Chris Coder"
							+ "\nALAC decoder by Chris Coder"
							+ "\nAAC decoder : http://jaadec.sourceforge.net"
							+ "\nOpus decoder : https://github.com/lostromb/concentus"
							+ "\n"     
							+ "\nCDG decoder by Pat Sample"  
						+ "\n", "About",
						JOptionPane.INFORMATION_MESSAGE);
			} else if (source == lockItem) {
				// The checkbox change is kept only if the registration dialog returns true.
				// Otherwise the checkbox is turned back and nagEnabled is left as it was.
				if (lockItem.isSelected()) {
					if (Dialogs.showRegistration(this)) {
						Dialogs.nagEnabled = true;
					} else {
						lockItem.setSelected(false);
					}					
				} else {
					if (Dialogs.showRegistration(this)) {
						Dialogs.nagEnabled = false;
					} else {
						lockItem.setSelected(true);
					}
				}
			} else if (source == optionsItem) {
				if (Dialogs.checkRegistration(this)) {
					new OptionsDialog(this).setVisible(true);
				}
			} else if (source == findDuplicatesItem) {
				if (Dialogs.checkRegistration(this)) {
					// Random play is switched off for the duplicate dialog and set back to its
					// earlier value after setVisible returns.
					boolean oldVal = Settings.getBoolean(Settings.playRandom);
					Settings.setBoolean(Settings.playRandom, false);
					new DuplicateFinderDialog(this).setVisible(true);
					Settings.setBoolean(Settings.playRandom, oldVal);
					repaint();
				}
			} else if (source == genreBox) {
				// Picking a genre clears the text and the year, so only one filter applies. The
				// nested events these changes fire are dropped because busy is set.
				searchField.setText("");
				yearBox.setSelectedIndex(0);
				refreshSearch();
			} else if (source == yearBox) {
				searchField.setText("");
				genreBox.setSelectedIndex(0);
				refreshSearch();
			} else if (source == addButton) {
				queueSelected(currentList());
			} else if (source == searchButton) {
				resetSearch();
			} else if (source == onlineFiltersItem) {
				OnlineFiltersDialog dlg = new OnlineFiltersDialog(this);
				dlg.setVisible(true);
				String url = dlg.selectedUrl;
				if (dlg.fetched) {
					// The online status work runs later on the event thread, after this handler
					// has returned and cleared busy.
					SwingUtilities.invokeLater(new OnlineStatusTask(this,url));
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			Log.log("actionPerformed " + err);
		}
		// Cleared after the catch, so a failing action does not leave the frame ignoring all later
		// events.
		busy = false;
	}

	/**
	 * When called outside a handler, each reset fires its own event and search. The tab's filter
	 * key is then unchanged, so only the first of those searches does any work.
	 */
	private void resetSearch() {
		searchField.setText("");
		genreBox.setSelectedIndex(0);
		yearBox.setSelectedIndex(0);
		refreshSearch();
	}

	/**
	 * Puts the tracks read from the chosen file at positions 0, 1, 2, and so on. They keep the
	 * file's order ahead of the existing queue, and the first one starts playing.
	 */
	private void openPlaylist() {
		if (Dialogs.checkRegistration(this)) {
			OpenFileDialog dlg = new OpenFileDialog(this, true);
			dlg.setVisible(true);
			String filename = dlg.getPath();
			if (filename != null) {
				SourceReader reader = new SourceReader();
				reader.readSource(filename);
				for (int i = 0; i < reader.tracks.size(); i++) {
					Song sp = (Song) reader.tracks.get(i);
					// Whether each song counts as part of the library follows the dialog's add
					// option.
					sp.inLibrary = dlg.addRequested;
					Log.log("Adding " + sp.getDisplayName());
					queueModel.insertItem(i, sp);
				}
				if (reader.tracks.size()>0) {
					playQueue(true,true);
				}
			}
		}
	}

	/**
	 * Swaps the main frame for a mini player. Whether music was running is passed along so the
	 * mini player can show the matching state.
	 */
	final void showMiniPlayer() {
		boolean wasPlaying = player.playing && !player.paused; 
		miniPlayer = new MiniPlayer(this,wasPlaying);
		miniPlayer.setVisible(true);
		setVisible(false);
		miniPlayer.keepOnTop();
	}

	public void playSimilar(Song current) {
		SimilarSongsThread th = new SimilarSongsThread(current);
		th.start();
		// "(?)" stands until the "SimilarLoaded" event replaces it with the text that event
		// carries.
		playSimilarItem.setText("Play Similar : " + current.artist + " (?)");
		clearSimilarItem.setVisible(true);
		expandSimilarItem.setVisible(true);
	}

	/**
	 * With the button showing ">", a paused player resumes and a stopped one starts the queue.
	 * Otherwise the player pauses. The result is true when the player is not paused afterwards.
	 */
	public boolean togglePlay() {
		if (Dialogs.checkRegistration(this)) {
			if (playButton.getText().equals(">")) {
				if (player.paused) {
					togglePause();
				} else {
					playQueue(true,true);
				}
			} else {
				togglePause();
			}	
		}
		return !player.paused;
	}

	/**
	 * Puts the current track back at the head, then puts the newest history entry in front of it.
	 * For example, history [A, B], current C and queue [D] become history [A] and queue [B, C, D],
	 * and if the player is not paused B starts and the queue becomes [C, D].
	 */
	public void playPrevious() {
		if (Dialogs.checkRegistration(this)) {
			if (previousTracks.size() > 0) {
				int last = previousTracks.size() - 1;
				if (currentTrack != null) {
					queueModel.insertItem(0,currentTrack);
				}
				Object item = previousTracks.remove(last);
				queueModel.insertItem(0,item);
				Log.log("myAudioPlayer.paused" + player.paused);
				if (!player.paused) {
					playQueue(true,false);
				}
			}
		}
	}

	public void playNext() {
		if (Dialogs.checkRegistration(this)) {
			playQueue(true,true);
		}
	}

	public void stopAll() {
		if (Dialogs.checkRegistration(this)) {
			stopPlayback();
		}
	}

	/**
	 * Every kind of document change is handled the same way as an insertion.
	 */
	public void changedUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	/**
	 * Runs a search on each edit of the search field. The year and genre are reset first, so the
	 * text is the only filter, and the combo events this fires are dropped while busy is set.
	 */
	public void insertUpdate(DocumentEvent e) {
		Log.log("performingAction:" + busy);
		if (suppressSearchCount > 0) {
			suppressSearchCount--;
			return;
		}
		if (busy)
			return;
		busy = true;
		genreBox.setSelectedIndex(0);
		yearBox.setSelectedIndex(0);
		refreshSearch();
		busy = false;
	}


	/**
	 * A playlist file appends all its entries (parsed tracks first, then paths resolved through
	 * findTrack, where unresolved paths are dropped) and counts as appended. A single file goes to
	 * the end or to the head. Playback starts unless the item was appended while something is
	 * already playing.
	 */
	public void queueFile(String filename, boolean atEnd) {
		if (filename != null) {
			File file = new File(filename);
			PlaylistParser loader = PlaylistParser.forFile(file);
			if (loader != null) {
				atEnd = true;
				loader.load(file);
				for (Song song : (ArrayList<Song>) loader.tracks) {
					queueModel.addItem(song);					
				}
				for (String filepath : (ArrayList<String>) loader.paths) {
					Song song = findTrack(filepath);
					if (song != null) queueModel.addItem(song);
				}
			} else {
				Song song = findTrack(filename);
				if (song == null) return;
				if (atEnd) {
					queueModel.addItem(song);
				} else {
					queueModel.insertItem(0, song);
				}
			}
			Log.log("queue: " + atEnd);
			if (player.playing && atEnd) return;
		    playQueue(true,true);
		}
	}
	
	/**
	 * Looks the file up in the library first and reads its tags from disk only if the library has
	 * no entry for it.
	 */
	public Song findTrack(String filename) {
		Song song = SongLookup.getSong(filename);
		if(song == null) {
		   TrackReader reader = TrackReader.getInstance();
		   song = reader.readTrack(new File(filename), false);
		}
		return song;
	}

	private PlaylistListModel currentListModel() {
		return (PlaylistListModel) currentList().getModel();
	}
	
	private JList currentList() {
		return lists[tabs.selectedTabIndex()];
	}

	/**
	 * Statistics are loaded on the first visit to tab 4. The search then runs with refine true for
	 * the newly selected tab.
	 */
	public void stateChanged(ChangeEvent arg0) {
		int num = tabs.selectedTabIndex();
		if (!PlayStatistics.loaded && num == 4) {
			new PlayStatistics().load();
		}
		search(true);

	}

	/**
	 * Removes the selected rows from the current list after a confirmation. When the list shows
	 * filtered results, the songs are also removed from the library.
	 */
	public void removeSelected() {
		if (!Dialogs.checkRegistration(this))
			return;
		boolean onKaraokeTab = tabs.selectedTabIndex() == 3;
		boolean onRadioTab = tabs.selectedTabIndex() == 2;
		String listName = onKaraokeTab ? "the Karaoke list"
				: onRadioTab ? "the Radio list" : "the Song list";
		int res = JOptionPane.showConfirmDialog(this,
				"Remove selected items from " + listName + "?", "JavaTunes",
				JOptionPane.YES_NO_OPTION);
		// Only YES continues. NO or closing the dialog leaves the list alone.
		if (res != JOptionPane.YES_OPTION)
			return;
		if (showingResults) {
			Object[] songs = currentList().getSelectedValues();
			for (int i = 0; i < songs.length; i++) {
				SongLookup.removeSong((Song) songs[i]);
			}
		}
        int[] selectedIndices = currentList().getSelectedIndices();
        currentListModel().removeIndices(selectedIndices);	}

	/**
	 * The first call with nothing selected only selects and shows the head. A call with a
	 * selection removes the selected items.
	 */
	private void selectFirstQueueItem() {
		if (!Dialogs.checkRegistration(this))
			return;
		int numItems = queueList.getModel().getSize();
		int currentIndex = queueList.getSelectedIndex();
		if (currentIndex == -1 && numItems > 0) {
			queueList.setSelectedIndex(0);
			queueList.ensureIndexIsVisible(0);
		} else {
			queueList.removeSelected();
		}
	}

	/**
	 * Adds an item at the head or the tail and can start playback. The size limit is checked only
	 * when start is false, and a limit of 0 or less means no limit: with a limit of 50 and 50
	 * queued items, 51 > 50, so the item is refused with an error dialog.
	 */
	public boolean queueItem(Object o, boolean first, boolean start) {
		if (!start) {
			int maxSize = Settings.getInt(Settings.queueMaxSize);
			int qsize = queueModel.getSize();
			if (maxSize > 0 && qsize + 1 > maxSize) {
				JOptionPane
						.showMessageDialog(
								this,
								"The queue has exceeded size limit!\n Wait for the next song to end.",
								"JavaTunes", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (first) {
			queueModel.insertItem(0, o);
		} else {
			queueModel.addItem(o);
		}
		if (start) {
			playQueue(true,true);
		}
		return true;
	}

	/**
	 * The batch is applied later on the event thread, so this may be called from any thread.
	 */
	public void showListAsync(ArrayList items) {
		SwingUtilities.invokeLater(new BatchLoadTask(this,items));
	}

	public void filesCollected() {
		PlaylistManager.logMessage("Dropped files read");
	}

    /**
     * Rows holding a SongRef queue the song it refers to. The loop stops at the first refusal, so
     * a full queue shows one error dialog.
     */
    public void queueSelected(JList list) {
    	Object[] selectedItems = list.getSelectedValues();
		for (int i = 0; i < selectedItems.length; i++) {
			Object item = selectedItems[i] instanceof SongRef ? ((SongRef) selectedItems[i]).song
					: selectedItems[i];
			if (!queueItem(item, false, false)) {
				break;
			}
		}
	}

	/**
	 * Records the selection time that tick uses to return the detail panel to the playing song
	 * after ten seconds. An album is shown through its first song, and any other item clears both
	 * panels.
	 */
	public void showItem(Object item) {
		Song song = null;
		lastSelectTime = System.currentTimeMillis();
		if (item instanceof Song) {
			song = (Song) item;
		} else if (item instanceof AlbumBuilder) {
			song = ((AlbumBuilder) item).first();
		}
		detailPanel.showSong(song);
    	songInfo.showSong(song);
	}

	private void fillCombo(JComboBox box, Object[] arr, String name) {
		box.removeAllItems();
		box.addItem(name);
		for (Object o : arr) {
			box.addItem(o);
		}
		if (arr.length > 0) {
			box.setSelectedIndex(0);
		}
	}

	/**
	 * The song count adds the normal and the karaoke songs, for example 1000 + 20 gives "Songs :
	 * 1020".
	 */
	public void updateTitle() {
		String text = "JavaTunes 6.1" + " - Songs : "+ (SongLookup.songs.size() + SongLookup.karaokeSongs.size());
		text += " - Albums : " + SongLookup.albums.size();
		setTitle(text);
	}

	/**
	 * With rebuild true, the year, genre and album collections are recomputed from the songs
	 * before the combo boxes are filled. The prototype values fix the combo widths whatever the
	 * entries are.
	 */
	public void loadLibrary(boolean rebuild) {
		if (rebuild) {
			SongLookup.collectYearsAndGenres();
			SongLookup.rebuildAlbums();
		}
		updateTitle();
		yearBox.setPrototypeDisplayValue("2000");
		genreBox.setPrototypeDisplayValue("*********");
		fillCombo(genreBox, SongLookup.getGenres(), "Choose Genre");
		fillCombo(yearBox, SongLookup.getYears(), "Choose Year");
		resetSearch();
		addKaraokeTabIfNeeded();
	}

	/**
	 * Called last in the constructor, so the programmatic changes made during setup fire none of
	 * these handlers.
	 */
	public void attachListeners() {
		searchField.addFocusListener(this);
		searchButton.addActionListener(this);
		previousButton.addActionListener(this);
		playButton.addActionListener(this);
		nextButton.addActionListener(this);
		removeButton.addActionListener(this);
		addButton.addActionListener(this);
		yearBox.addActionListener(this);
		genreBox.addActionListener(this);
		searchField.getDocument().addDocumentListener(this);
		tabs.addChangeListener(this);
		minimizeItem.addActionListener(this);
		playSimilarItem.addActionListener(this);
		onlineFiltersItem.addActionListener(this);
		findLyricsItem.addActionListener(this);
		clearSimilarItem.addActionListener(this);
		expandSimilarItem.addActionListener(this);
		genreExceptionsItem.addActionListener(this);
		loadSongsItem.addActionListener(this);
		openFileItem.addActionListener(this);
		loadExternalLibraryItem.addActionListener(this);
		findDuplicatesItem.addActionListener(this);
		optionsItem.addActionListener(this);
		lockItem.addActionListener(this);
		removeSelectedItem.addActionListener(this);
		addSelectedItem.addActionListener(this);
		administratePlaylistsItem.addActionListener(this);
		aboutItem.addActionListener(this);
		showLogItem.addActionListener(this);
		fileMenu.setMnemonic('f');
		functionsMenu.setMnemonic('u');
		aboutMenu.setMnemonic('a');
	}

	private void showPlayerPanel() {
		visualizer.setVisible(true);
		detailPanel.setVisible(false);
	}

	private void showLyricsPanel() {
		visualizer.setVisible(false);
		detailPanel.setVisible(true);
	}

	/**
	 * Sets the search text so that exactly one search runs, as described at suppressSearchCount.
	 */
	public void setSearchText(String text) {
		if (searchField.getText().length() > 0)
			suppressSearchCount = 1;
		searchField.setText(text);
	}

	/**
	 * Adds the karaoke tab only when it is not hidden by settings, is not already shown and there
	 * are karaoke songs.
	 */
	public void addKaraokeTabIfNeeded() {
		boolean hideKaraoke = Settings
				.getBoolean(Settings.hideKaraokeTab);
		boolean hidden = !tabs.isKaraokeShown();
		if (!hideKaraoke && hidden && SongLookup.karaokeSongs.size()>0) {
			tabs.addKaraokeTab();
		}
	}

	/**
	 * Creates the lists, lays out both halves of the split pane and builds the menus. It then
	 * installs the close handling, the drop targets, the activity listener and the key bindings.
	 * The lists array order here must match the tab indexes.
	 */
	public void buildLayout() {
		songsList = new SelectableList(this,songsModel,true);
		karaokeList = new SelectableList(this,karaokeModel,true);
		albumsList = new ActionList(this,albumsModel);
		queueList = new PopupList(this,queueModel);
		statisticList = new SelectableList(this,statisticModel,false);
		radioList = new SelectableList(this,radioModel,true);
		lists = new JList[]{songsList,albumsList,radioList,karaokeList,statisticList};
		listScroll = new JScrollPane(queueList);
		listScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		if (Settings.getBoolean(Settings.touchScreenScoll)) {
			AutoScrollInstaller.install(queueList,listScroll);
		}
		tabs.songList  = songsList;
		tabs.karaokeList  = karaokeList;
		tabs.albumList  = albumsList;
		tabs.statisticList = statisticList;
		tabs.radioList = radioList;
		tabs.buildTabs();
		songsList.setCellRenderer(new SongRowRenderer());
        albumsList.setCellRenderer(new SongRowRenderer());
        karaokeList.setCellRenderer(new SongRowRenderer());
        statisticList.setCellRenderer(new NumberedRowRenderer());
        queueList.setCellRenderer(new QueueRowRenderer());
        radioList.setCellRenderer(new CompactRowRenderer());
		searchField.setPreferredSize(searchField.getPreferredSize());
		searchField.setMinimumSize(searchField.getPreferredSize());
		volumeControl.setPreferredSize(yearBox.getPreferredSize());
		volumeControl.setMinimumSize(yearBox.getPreferredSize());
		listScroll.setPreferredSize(listScroll.getPreferredSize());
		listScroll.setMinimumSize(listScroll.getPreferredSize());
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		splitPane.setLeftComponent(leftPanel);
		splitPane.setRightComponent(rightPanel);
		splitPane.setDividerSize(5);
		// Without stored settings the width is 900 and the divider is at 60 percent of it, 540
		// pixels.
		int split = Settings.getInt(Settings.winSplit);
		int width = Settings.getInt(Settings.winWidth);
		if (width == 0)
			width = 900;
		if (split == 0)
			split = (int) (width * 0.6);
		splitPane.setDividerLocation(split);
		splitPane.setResizeWeight(0.5);
		this.getContentPane().add(splitPane);
		leftPanel.setLayout(new GridBagLayout());
		rightPanel.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		// Starts at -1 so that the first ++y gives row 0.
		int y = -1;
		LayoutUtil.setFixedWidth(nextButton, 1);
		LayoutUtil.setFixedWidth(previousButton, 1);
		LayoutUtil.setFixedWidth(playButton, 1);
		LayoutUtil.setFixedWidth(addButton, 1);
		LayoutUtil.setFixedWidth(removeButton, 1);
		LayoutUtil.setFixedWidth(yearBox, 1);
		LayoutUtil.setFixedWidth(genreBox, 1);
		LayoutUtil.setFixedWidth(volumeControl,1);
		// leftPanel
		cons.gridx = 0;
		cons.gridy = ++y;
		cons.weightx = 1;
		cons.weighty = 0.9;
		cons.gridwidth = 2;
		leftPanel.add(tabs, cons);
		cons.gridwidth = 1;
		cons.weighty = 0;
		cons.gridy = ++y;
		cons.gridx = 0;
		leftPanel.add(addButton, cons);
		cons.gridx = 1;
		leftPanel.add(removeButton, cons);
		cons.gridx = 0;
		cons.gridy = ++y;
		cons.weightx = 1;
		cons.weighty = 0.1;
		cons.gridwidth = 2;
		leftPanel.add(listScroll, cons);
		// rightPanel
		int x = 0;
		y = 0;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weighty = 0;
		cons.weightx = 1;
		cons.insets = new Insets(0, 0, 0, 0);
		x = 0;
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = 2;
		cons.weighty = 0;
		rightPanel.add(songInfo, cons);
		JPanel plComb = new JPanel();
		plComb.setLayout(new GridLayout(0, 2));
		plComb.add(yearBox, cons);
		plComb.add(genreBox, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weighty = 0;
		y++;
		cons.gridy = y;
		cons.gridwidth = 2;
		cons.gridx = 0;
		rightPanel.add(plComb, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weighty = 0;
		cons.gridx = 0;
		y++;
		cons.gridy = y;
		cons.gridwidth = 2;
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BorderLayout());
		searchPanel.add(searchField, null);
		searchPanel.add(searchButton, BorderLayout.EAST);
		rightPanel.add(searchPanel, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridx = 0;
		cons.gridwidth = 2;
		y++;
		cons.gridy = y;
		cons.weighty = 1;
		rightPanel.add(visualizer, cons);
		visualizer.setVisible(false);
		SmoothedProvider provider = SmoothedProvider.getInstance();
		provider.addObserver(visualizer);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.gridx = 0;
		cons.gridwidth = 2;
		y++;
		cons.gridy = y;
		cons.weighty = 1;
		rightPanel.add(detailPanel, cons);
		JPanel playButtonsPanel = new JPanel();
		playButtonsPanel.setLayout(new GridLayout(0, 3));
		playButtonsPanel.add(previousButton, cons);
		playButtonsPanel.add(playButton, cons);
		playButtonsPanel.add(nextButton, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weighty = 0;
		y++;
		cons.gridy = y;
		cons.gridwidth = 2;
		cons.gridx = 0;
		rightPanel.add(playButtonsPanel, cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weighty = 0;
		cons.gridx = 0;
		y++;
		cons.gridy = y;
		cons.gridwidth = 2;
		rightPanel.add(infoPanel, cons);
		if (Settings.getBoolean(Settings.volumeControl)) {
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.weighty = 0;
			cons.gridx = 0;
			y++;
			cons.gridy = y;
			cons.gridwidth = 2;
			rightPanel.add(volumeControl, cons);
		}
		this.setJMenuBar(menuBar);
		menuBar.add(fileMenu);
		menuBar.add(functionsMenu);
		menuBar.add(aboutMenu);
		fileMenu.add(loadSongsItem);
		fileMenu.add(openFileItem);
		functionsMenu.add(minimizeItem);
		functionsMenu.add(playSimilarItem);
		functionsMenu.add(clearSimilarItem);
		functionsMenu.add(expandSimilarItem);
		clearSimilarItem.setVisible(false);
		expandSimilarItem.setVisible(false);
		functionsMenu.addSeparator();
		functionsMenu.add(onlineFiltersItem);
		functionsMenu.add(findLyricsItem);
		functionsMenu.add(genreExceptionsItem);
		functionsMenu.add(findDuplicatesItem);
		functionsMenu.add(optionsItem);
		functionsMenu.addSeparator();
		functionsMenu.add(lockItem);
		aboutMenu.add(aboutItem);
		aboutMenu.add(showLogItem);
        // Shutdown and window listeners
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		Runtime.getRuntime().addShutdownHook(new Thread(new SetFlagTask(this)));
		addWindowListener(new ExitOnCloseListener(this));
		new DropTarget(songsList,DnDConstants.ACTION_COPY_OR_MOVE,new FileDropListener(this,false,false,songsList));
		new DropTarget(karaokeList,DnDConstants.ACTION_COPY_OR_MOVE,new FileDropListener(this,false,false,karaokeList));
		new DropTarget(albumsList,DnDConstants.ACTION_COPY_OR_MOVE,new FileDropListener(this,false,false,albumsList));
		new DropTarget(radioList,DnDConstants.ACTION_COPY_OR_MOVE,new FileDropListener(this,false,false,radioList));
		new DropTarget(statisticList,DnDConstants.ACTION_COPY_OR_MOVE,new FileDropListener(this,false,false,statisticList));
		// Only the queue's drop listener gets true as its first flag, unlike the library lists.
		new DropTarget(queueList,DnDConstants.ACTION_COPY_OR_MOVE,new FileDropListener(this,true,false,queueList));
		// Activity listener and key bindings
		// The activity listener receives every mouse-motion and key event in the application, not
		// just those of this frame.
		Toolkit.getDefaultToolkit().addAWTEventListener(new ActivityListener(this),AWTEvent.MOUSE_MOTION_EVENT_MASK| AWTEvent.KEY_EVENT_MASK);
		ForwardingAction action = new ForwardingAction(this);
		// The names given here are the command strings that handleKey compares. Every key is bound
		// to the same forwarding action.
		bindKey(KeyEvent.VK_SPACE, "SPACE", 0, action);
		bindKey(KeyEvent.VK_PAUSE, "PAUSE", 0, action);
		bindKey(KeyEvent.VK_BACK_SPACE, "BACK_SPACE", 0, action);
		bindKey(KeyEvent.VK_ESCAPE, "ESCAPE", 0, action);
		bindKey(KeyEvent.VK_F, "CTRL+F", InputEvent.CTRL_MASK, action);
		bindKey(KeyEvent.VK_O, "CTRL+O", InputEvent.CTRL_MASK, action);
		bindKey(KeyEvent.VK_F1, "F1", 0, action);
		bindKey(KeyEvent.VK_F2, "F2", 0, action);
		bindKey(KeyEvent.VK_ENTER, "ENTER", 0, action);
	}

	/**
	 * True when a text field or button has focus, so SPACE is left for typing or pressing that
	 * control instead of skipping a song.
	 */
	public boolean hasControlFocus() {
		if (searchField.hasFocus() || searchButton.hasFocus()
				|| playButton.hasFocus() || nextButton.hasFocus()
				|| previousButton.hasFocus() || addButton.hasFocus()
				|| removeButton.hasFocus()) {
			return true;
		}
		return false;
	}

	private void bindKey(int key, String name, int modifier,ForwardingAction action) {
		KeyStroke stroke = KeyStroke.getKeyStroke(key, modifier);
		ShortcutEventQueue instance = ShortcutEventQueue.getInstance();
		instance.getInputMap().put(stroke, name);
		instance.getActionMap().put(name, action);
	}

	/**
	 * Does nothing unless this frame is focused. Playback shortcuts run with the frame disabled
	 * and enable it again afterwards.
	 */
	public void handleKey(ActionEvent event) {
		String cmd = event.getActionCommand();
		Log.log("cmd: " + cmd);
		if (!ProgressListener.this.isFocused())
			return;
		if (cmd.equals("SPACE")) {
			if (!hasControlFocus()) {
				ProgressListener.this.setEnabled(false);
				playNext();
				ProgressListener.this.setEnabled(true);
			}
		} else if (cmd.equals("BACK_SPACE")) {
			if (!searchField.hasFocus()) {
				ProgressListener.this.setEnabled(false);
				playPrevious();
				ProgressListener.this.setEnabled(true);
			}
		} else if (cmd.equals("ENTER")) {
			if (searchField.hasFocus()) {
				// ENTER in the search field moves focus to the first visible row of the current
				// tab's list and selects it.
				event.setSource("END");
				int index = tabs.selectedTabIndex();
				JList list = lists[index];
				list.requestFocus();
				int idx = list.getFirstVisibleIndex();
				list.setSelectedIndex(idx);
				list.ensureIndexIsVisible(idx);
			}
		} else if (cmd.equals("ESCAPE")) {
			ProgressListener.this.setEnabled(false);
			stopAll();
			ProgressListener.this.setEnabled(true);
		} else if (cmd.equals("PAUSE")) {
			ProgressListener.this.setEnabled(false);
			togglePause();
			ProgressListener.this.setEnabled(true);
		} else if (cmd.equals("CTRL+F")) {
			searchField.requestFocus();
			searchField.selectAll();
		} else if (cmd.equals("CTRL+O")) {
			openPlaylist();
		} else if (cmd.equals("F1")) {
			int index = tabs.selectedTabIndex();
			JList list = lists[index];
			list.requestFocus();
			int idx = list.getFirstVisibleIndex();
			list.setSelectedIndex(idx);
			list.ensureIndexIsVisible(idx);
		} else if (cmd.equals("F2")) {
		  queueList.requestFocus();
		  int idx = queueList.getFirstVisibleIndex();
		  queueList.setSelectedIndex(idx);
		  queueList.ensureIndexIsVisible(idx);
		}
	}

	public void selectSongsTab() {
		tabs.setSelectedIndex(0);
	}

	/**
	 * Matched by prefix where the event carries extra text after a colon. For example,
	 * "TopTracksFinished:X" stores the list and sets the search text to "X toptracks", which makes
	 * search show that list.
	 */
	public void onEvent(Object source, String event) {
		if (event.startsWith("AddSongInFront")) {
			queueItem((Song) source,true,false);
		} else if (event.startsWith("PlaySimlar")) {
			if (currentTrack != null) {
				playSimilar(currentTrack);
			}
		} else if (event.startsWith("DragAndDrop")) {
			setSearchText("drag and drop");
		} else if (event.startsWith("TopTracksFinished")) {
			String artist = event.split(":")[1];
			topTracks = (ArrayList) source;
			setSearchText(artist + " toptracks");
		} else if (event.startsWith("SearchSimilarArtistsSongsFinished")) {
			String artist = event.split(":")[1];
			topTracks = (ArrayList) source;
			setSearchText(artist + " similar artists");
		} else if (event.equals("MixAlbumCreated")) {
			queueItem((AlbumBuilder) source,false,false);
		} else if (event.equals("Play")) {
			// Goes to the head of the queue and starts at once, and start true skips the queue
			// size limit.
			queueItem((Song)source,true,true);
		} else if (event.equals("SetVolumeExternally")) {
			volumeControl.setVolume(((Integer) source).intValue(),true);
		} else if (event.equals("SimilarLoaded")) {
			// If the menu shows the plain label, the similar songs were cleared before loading
			// finished, so the loaded ones are discarded.
			if (playSimilarItem.getText().equals("Play Similar")) {
				SimilarSongsThread.clearSimilarSongs();
			} else {
				playSimilarItem.setText("Play Similar : " + (String) source);
			}
		} else if (event.equals("AudioEnded")) {
		  Song current = currentTrack;
		  // A stream that ends is enqueued again with its length set to the position it reached.
		  // Other tracks advance the queue with check false.
		  if(current.stream) {
			  Log.log("Radio playing, try again ...");
			  current.lengthSeconds = current.position;
			  PlaybackThread.getInstance().enqueue(current, false, true, false);
		  } else {
		     playQueue(false,true);
		  }
		} else if (event.equals("AudioMediaNotFound")) {
			Object[] options = { "OK", "Try again" };
			String message = "JavaTunes could not find requested media";
			message += "\nThe reason might be that your songs have been deleted or moved";
			message += "\n... or maybe your storage is turned off";
			int res = JOptionPane.showOptionDialog(this, message, "Error",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					null, options, options[1]);
			// Index 1 is "Try again", which retries by advancing the queue. OK or closing the
			// dialog leaves playback stopped.
			if (res == 1) {
				playQueue(true,true);
			}
		} else if (event.equals("MetaDataChanged")) {
			currentTrack.getDisplay().reset();
			detailPanel.refresh(currentTrack);	
			if (miniPlayer != null) miniPlayer.updateTitle();
		} else if (event.equals("AudioStarted")) { 
			// false means the track did not start, so the queue moves on. Otherwise the panels
			// switch to the karaoke or lyrics view and the display is refreshed for the new track.
			boolean running = ((Boolean) source).booleanValue();
			if (!running) {
				playQueue(false,true);
			} else {
				if (player.hasKaraoke()) {
					showPlayerPanel();
				} else {
					showLyricsPanel();
				}
				if (miniPlayer != null) miniPlayer.updateTitle();
				infoPanel.showSong(currentTrack);
				detailPanel.showLyrics("");
				boolean showAlbumCover = Settings.getBoolean(Settings.showAlbumCover);
				if(showAlbumCover) {
					detailPanel.showSong(currentTrack);
				}
				playButton.setText("| |");
			}
		} else if (event.equals("DoNext")) {
		      playNext();
		} else if (event.equals("DoPrevious")) {
		      playPrevious();
		} else if (event.equals("DoPlay")) {
			  togglePlay();
		} else if (event.equals("StopPlayBack")) {
			  stopAll();
		} else if (event.equals("Repaint")) {
			  repaint();
		} else if (event.equals("LyricsLoaded")) {
			Song song = (Song)source;
			detailPanel.showLyrics(song.lyrics);
		}

	}

	/**
	 * Stores size, position, divider, maximized state and volume, then writes the settings out.
	 */
	private void saveWindowState() {
		int x = (int) getLocation().getX();
		int y = (int) getLocation().getY();
		Settings.setString(Settings.winWidth, getWidth() + "");
		Settings.setString(Settings.winHeight, getHeight() + "");
		Settings.setString(Settings.winX, x + "");
		Settings.setString(Settings.winY, y + "");
		Settings.setString(Settings.winSplit, splitPane.getDividerLocation() + "");
		Settings.setBoolean(Settings.winMaximized, (getExtendedState() & MAXIMIZED_BOTH) != 0);
		Settings.setString(Settings.volume, player.getVolume() + "");
		Settings.saveSettings();
	}

	/**
	 * Saves the window state and the statistics. It asks about unsaved library changes only when
	 * onShutDown is false, and with onShutDown true those changes are not written.
	 */
	void saveBeforeQuit(boolean onShutDown) {
		if(quitting) return;
		quitting = true;
		Log.log("saveBeforeQuit");
		saveWindowState();
		PlayStatistics statistics = new PlayStatistics();
		statistics.save();
		if (SongLookup.dirty && !onShutDown) {
			int sel = JOptionPane.showConfirmDialog(this,
					"The list of songs has been changed. Save changes?", "JavaTunes",
					JOptionPane.YES_NO_OPTION);
			if (sel == JOptionPane.YES_OPTION) {
				SongLookup lookup = new SongLookup();
				try {
					// A failed save is logged and reported, and quitting continues.
					lookup.saveSongs();
				} catch (Exception e) {
					Log.logError("Saving songs failed", e);
					JOptionPane.showMessageDialog(this, "The list of songs could not be saved.\n -> " + e,
							"JavaTunes", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private void restoreWindowState() {
		boolean wnd_maximized = Settings.getBoolean(Settings.winMaximized);
		// A maximized window is given a 900 by 620 size before it is maximized, instead of the
		// stored size.
		if (wnd_maximized) {
			setSize(900, 620);
			setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
		} else {
			int width = Settings.getInt(Settings.winWidth);
			int height = Settings.getInt(Settings.winHeight);
			int x = Settings.getInt(Settings.winX);
			int y = Settings.getInt(Settings.winY);
			if (width == 0)
				width = 900;
			if (height == 0)
				height = 620;
			setSize(width, height);
			// A stored x of 0 or less centres the window on screen.
			if (x > 0) {
				setLocation(x, y);
			} else {
				setLocationRelativeTo(null);
			}
		}
	}

	FocusOverlay overlay;

	/**
	 * Shows a focus overlay while the search field has focus, but only when the virtual keyboard
	 * setting is on. focusLost disposes it.
	 */
	public void focusGained(FocusEvent e) {
		if (Settings.getBoolean(Settings.virtualKeyboard)) {
			Log.log("focusGained");
			overlay = new FocusOverlay(null);
			overlay.setVisible(true);
		}
	}

	public void focusLost(FocusEvent e) {
		if (overlay != null)
			overlay.dispose();
		overlay = null;
	}

    /**
     * The order matters: components are laid out before the stored window state is applied, the
     * library is loaded before listeners are attached so that filling the combos triggers no
     * searches, and the frame becomes the event target last.
     */
    private ProgressListener() {
		attachWindowListener();
		buildLayout();
		restoreWindowState();
		startTimer();
		loadLibrary(false);
		attachListeners();
		setIconImage(Icons.appIcon);
		PlaylistManager.eventBus = this;
    }
	
    private void attachWindowListener() {
		addWindowListener(new MinimizeListener(this)); 		 
	}

}
