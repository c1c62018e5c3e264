package dk.cyvatec.javatunes;

import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;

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
			username = Config.getText(Config.LASTFM_USER);
			password = Config.getText(Config.LASTFM_PASSWORD);
		}
		
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			return;
		}
		try {
			// Config values are stored encoded and must be decoded before use.
			username = Config.decode(username);
			password = Config.decode(password);
			submit();
		} catch (Exception e) {
			Log.error(e);
		}
	}
	
	/**
	 * Synchronized so concurrent submits from one instance don't interleave the status state.
	 */
	public synchronized void submit () {
		StatusMenuBar.state = StatusMenuBar.stateSubmitting;
		try {
			b.a.a.i session = b.a.a.a_2.a(username, password, "YOUR_LASTFM_API_KEY", "YOUR_LASTFM_API_SECRET");
			// The timestamp is in seconds since the epoch, truncated to int.
			int timestamp = (int)(System.currentTimeMillis()/1000);
			b.a.a.b.b_2 scrobble = new b.a.a.b.b_2(artist, track, timestamp);
			scrobble.a(album);
			b.a.a.b.c_2 response = b.a.a.j.a(scrobble, session);
			System.out.println("ok: " + (response.a() && !response.h()));
			if (response.a() && !response.h()) {
				StatusMenuBar.showMessage("Succes submitting to Last.fm");
			} else {
				// A response that is not both successful and un-ignored is reported as an error.
				throw new Exception("No Successful or Ignored");
			}
		} catch (Exception e) {
			Log.info("Error submitting to Last.fm " + e);
			StatusMenuBar.showMessage("Error submitting to Last.fm");
		}
	}
	

}//LastfmSubmitter
