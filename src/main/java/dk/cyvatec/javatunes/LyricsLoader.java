/*
 * Looks up lyrics for one song on a background thread at minimum priority and publishes them
 * through PlaylistManager.fireLyricsLoaded. run first reads the tag of a local file. If that holds
 * no lyrics and the song still has none, it asks fetchMirkforceLyrics and then fetchLeoslyrics in
 * turn, reporting progress through StatusMenuBar. A static counter shared by all instances numbers
 * each loader as it is built, and isLatestRun lets a loader drop its result once a newer loader
 * exists.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import dk.cyvatec.javatunes.net.HttpFetcher;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.library.TrackReader;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class LyricsLoader extends Thread
{
	/**
	 * Shared across every instance and incremented by each construction, so its current value is
	 * always the serial of the newest loader.
	 */
	private static volatile AtomicInteger instanceCounter = new AtomicInteger(); 
	/**
	 * Assigned during construction; for example, the third loader built gets 3 and counts as
	 * latest until a fourth is created.
	 */
	private int serial = instanceCounter.incrementAndGet();
	Song track;
	
	/**
	 * True only while no loader has been constructed after this one; the log line shows both
	 * numbers when a stale run stops.
	 */
	private boolean isLatestRun()
	{
		boolean latest = serial == instanceCounter.get();
		if (!latest)
		{
			Log.log("NOT RUNNING! " + instanceCounter.get() + "<>" + serial);
		}
		
		return latest;
	}

	public LyricsLoader(Song track)
	{
		this.track = track;
		setPriority(Thread.MIN_PRIORITY);
	}
	
	
	@Override
	public void run()
	{				
		String lyrics;
		// Remote songs skip the tag read and go straight to the online lookup.
		if (!track.isRemote())
		{
			// Local file
			// We read the lyrics from the tag.
			Song fromTag = TrackReader.getInstance().readTrack(new File(track.location), false);
			// A tag without lyrics falls through to the online lookup below, as long as hasLyrics
			// is still false.
			if (fromTag!=null && fromTag.lyrics.length()>0)
			{
				track.lyrics = fromTag.lyrics;
				PlaylistManager.fireLyricsLoaded(track);
				return;
			}
		}
		
		if (!track.hasLyrics())
		{
			// No lyrics yet: look them up online
			StatusMenuBar.state = StatusMenuBar.stateLoadingLyrics;
			
			// Try mirkforce
			lyrics = fetchMirkforceLyrics(track);
			// Checked after each network call, which may take long, so a stale loader neither
			// tries the second service nor writes lyrics or status for a song no longer wanted.
			if (!isLatestRun()) return;
				
			// Try leoslyrics
			if (lyrics==null)
			{
				lyrics = fetchLeoslyrics(track);
			}
			if (!isLatestRun()) return;
						
			// Show the lyrics
			if (lyrics!=null)
			{
				track.lyrics = lyrics;
				PlaylistManager.fireLyricsLoaded(track);	
				StatusMenuBar.showMessage("Lyrics loaded");
			}
			else
				StatusMenuBar.showMessage("No lyrics found");
		}
	}
	
	/**
	 * Talk with Leos lyrics online via webservices 
	 */
	private String fetchLeoslyrics(Song track)
	{
		String hid, lyrics=null;
		InputStream in;
		HttpFetcher w;
		
		try
		{
			String query = "http://api.leoslyrics.com/api_search.php?auth=YOUR_LEOSLYRICS_KEY";
			String artist = track.artist.toString();
			String title = track.title;
			query += "&artist="+URLEncoder.encode(artist, "UTF-8");
			query += "&songtitle="+URLEncoder.encode(title, "UTF-8");
			
			
			w = new HttpFetcher();
			in = w.open(query);
			if (in==null) return null;
			lyrics = w.readText(in, Settings.utf8Charset);

			Log.log("xml="+lyrics);
			// Only an exact match is accepted; a search response without exactMatch="true" gives
			// null without a second request.
			if (lyrics.indexOf("exactMatch=\"true\"")==-1)
			{
				Log.log("no hit");
				return null;
			}
			int p = lyrics.indexOf("hid=\"");
			// p+5 skips the five characters of hid=" and exactly twelve characters follow as the
			// id; for example, with p at 40 the id is characters 45 to 56.
			hid = lyrics.substring(p+5, p+5+12);
			
			query = "http://api.leoslyrics.com/api_lyrics.php?auth=YOUR_LEOSLYRICS_KEY";
			query += "&hid="+URLEncoder.encode(hid, "UTF-8");

			in = w.open(query);
			if (in==null) return null;
			lyrics = w.readText(in, Settings.utf8Charset);
			// If either text marker is missing, the substring below throws and the catch turns
			// that into a null result.
			int b = lyrics.indexOf("<text>");
			int e = lyrics.indexOf("</text>");
			lyrics = lyrics.substring(b+6, e);
			
			// Carriage-return entities are removed from the extracted text.
			return lyrics.replaceAll("&#xD;", "");
			
			
		}catch(Exception ex)
		{
			Log.logStackTrace(ex);
		}
		
		return null;
	}

	/**
	 * Tallk with Mirkforces online "lepserver" via webservices 
	 */
	private String fetchMirkforceLyrics(Song track)
	{
		String album = track.albumName;
		String artist = track.artist.toString();
		String title = track.title;
		// Example: a metaText of "Artist - Song" splits into "Artist " and " Song" with spaces
		// kept, and the album is cleared; text with no hyphen or more than one keeps the tag
		// fields.
		if (track.metaText.length()>0)
		{
			// Take a best guess, handling this text as "ARTIST - SONGTAG"
			String[] parts = track.metaText.split("-");
			if (parts.length==2)
			{
				artist = parts[0];
				title = parts[1];
				album = "";
			}
		}
		
		String query = "<?xml version=\"1.0\"?><query agent=\"JavaTunes\" version=\"6.1\">";
		// Every value goes through escapeXmlAttribute, because each sits inside a double-quoted
		// attribute.
		query += "<song id=\"0\" artist=\"" + escapeXmlAttribute(artist) + "\" title=\"" + escapeXmlAttribute(title) + "\" album=\"" + escapeXmlAttribute(album) + "\"/>";
		query += "</query>";
		Log.log(query);

		try
		{
			String url = "http://lyrics.mirkforce.net/cgi-bin/lepserver.cgi";
			HttpFetcher f = new HttpFetcher();
			InputStream in = f.post(url, query);
			query = f.readText(in, Settings.utf8Charset);
			if (query.length()>0)
			{
				// Parsing
				final String startTag = "<text";
				
				// receiving
				int p = query.indexOf(startTag);
				// Only a match after the first character counts, so a response that starts with
				// <text ends at the no-hit log just like one without it.
				if (p>0)
				{
					int s = query.indexOf('>', p);
					int e = query.indexOf('<', s);
					if (s<0 || e<0) return null;
					// Takes the text from after the opening tag's '>' up to the next '<'. Only
					// &amp; and &nbsp; are decoded.
					query = query.substring(s+1, e);
					query = StringUtils.replaceAll(query, "&amp;", "&");
					query = StringUtils.replaceAll(query, "&nbsp;", " ");
					return query;
				}
				
				Log.log("no hit");
			}
				
		}catch(Exception ex)
		{
			Log.log("fetchMirkforce: " + ex);
		}
		
		return null;
	}

	/**
	 * Replaces the five XML special characters with entities so tag values cannot break out of the
	 * quoted attributes built in fetchMirkforceLyrics.
	 */
	private static String escapeXmlAttribute(String value)
	{
		// A null value becomes the literal text "null". Example: Tom & "Jerry" becomes Tom &amp;
		// &quot;Jerry&quot;.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
