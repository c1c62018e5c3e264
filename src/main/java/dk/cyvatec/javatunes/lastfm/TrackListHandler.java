/*
 * XML handler that sorts name text by the elements open around it: text under an open artist goes
 * to artistNames, and other text under an open track goes to trackNames, both in document order.
 */
package dk.cyvatec.javatunes.lastfm;

import xml.XmlHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class TrackListHandler implements XmlHandler {
	boolean inTrackName = false;
	boolean inArtistName = false;
	
	boolean inArtist = false;
	boolean inTrack = false;

	public ArrayList artistNames = new ArrayList();
	public ArrayList trackNames = new ArrayList();

	public TrackListHandler() {

	}

	public void startElement(String name, Hashtable attributes) {
		if(name.equals("artist")) {
			inArtist = true;
		}
		if(name.equals("track")) {
			inTrack = true;
		}
		if(name.equals("name")) {
			// A name inside an artist inside a track sets both flags, so characters adds it only
			// to artistNames.
			inArtistName = inArtist;
			inTrackName = inTrack;
		}
	}

	public void endElement(String name) {
		if(name.equals("artist")) {
			inArtist = false;
		}
		if(name.equals("track")) {
			inTrack = false;
		}
		if(name.equals("name")) {
			inTrackName = false;
			inArtistName = false;
		}
	}
	
	public void startDocument() {
		
	}
	public void endDocument() {
		
	}
	
	public void characters (String s) {
		if(inArtistName) {
			artistNames.add(s);
		}
		if(inTrackName && !inArtistName) {
			trackNames.add(s);
		}
	}
}
