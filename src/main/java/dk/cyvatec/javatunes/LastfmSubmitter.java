package dk.cyvatec.javatunes;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import de.umass.lastfm.Authenticator;
import de.umass.lastfm.Session;
import de.umass.lastfm.Track;
import de.umass.lastfm.scrobble.ScrobbleData;
import de.umass.lastfm.scrobble.ScrobbleResult;

/**
 * Submits a played song to Last.fm.
 * run() takes the credentials from the config before submitting.
 */
public class LastfmSubmitter extends Thread {
	public String track;// track name
	public String album;// album name
	public String artist;
	public String musicBrainzId;
	public String source;// original source of the track
	public long duration;// length of the track

	private String username;// last.fm account name
	public String password;// last.fm password
	private String sessionToken = "";
	
	public void run() {
		// take the credentials from the config
		if (username == null) {
			username = Settings.getString(Settings.lastFmUsername);
			password = Settings.getString(Settings.lastFmPassword);
		}
		
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			return;
		}
		try {
			// Config values are stored encoded and must be decoded before use.
			username = Settings.decodeText(username);
			password = Settings.decodeText(password);
			submit();
		} catch (Exception e) {
			Log.logStackTrace(e);
		}
	}
	
	/**
	 * Synchronized so concurrent submits from one instance don't interleave the status state.
	 */
	public synchronized void submit () {
		StatusMenuBar.state = StatusMenuBar.stateSubmitting;
		try {
			Session session = Authenticator.getMobileSession(username, password, "YOUR_LASTFM_API_KEY", "YOUR_LASTFM_API_SECRET");
			// The timestamp is in seconds since the epoch, truncated to int.
			int timestamp = (int)(System.currentTimeMillis()/1000);
			ScrobbleData scrobble = new ScrobbleData(artist, track, timestamp);
			scrobble.setAlbum(album);
			ScrobbleResult response = Track.scrobble(scrobble, session);
			System.out.println("ok: " + (response.isSuccessful() && !response.isIgnored()));
			if (response.isSuccessful() && !response.isIgnored()) {
				StatusMenuBar.showMessage("Succes submitting to Last.fm");
			} else {
				// A response that is not both successful and un-ignored is reported as an error.
				throw new Exception("No Successful or Ignored");
			}
		} catch (Exception e) {
			Log.log("Error submitting to Last.fm " + e);
			StatusMenuBar.showMessage("Error submitting to Last.fm");
		}
	}
	

}//LastfmSubmitter
