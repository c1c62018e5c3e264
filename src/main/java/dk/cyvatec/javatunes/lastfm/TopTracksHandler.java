/*
 * XML handler that keeps a stack of open element names. On each text chunk it compares the whole
 * path: text under lfm/toptracks/track/name goes to trackNames, and text under the playcount path
 * goes to playCounts. The two lists line up by index when each track has both elements.
 */
package dk.cyvatec.javatunes.lastfm;

import xml.XmlHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;

public class TopTracksHandler implements XmlHandler {
	Stack path = new Stack();
	
	public ArrayList trackNames = new ArrayList();
	public ArrayList playCounts = new ArrayList();

	public TopTracksHandler() {

	}

	public void startElement(String name, Hashtable attributes) {
		path.add(name);
	}

	public void endElement(String name) {
		path.pop();
	}

	public void startDocument() {

	}

	public void endDocument() {

	}

	public void characters(String s) {
		String[] currentPath = (String[]) path.toArray(new String[0]);
		String[] trackName = new String[] { "lfm", "toptracks", "track", "name" };
		String[] playCount = new String[] { "lfm", "toptracks", "track", "playcount" };
		if (Arrays.equals(currentPath, trackName)) {
			trackNames.add(s);
		}
		if (Arrays.equals(currentPath, playCount)) {
			// A blank play count counts as 1; non-numeric text throws NumberFormatException out of
			// the parser.
			Integer count = new Integer(1);
			if(s.trim().length() > 0) {
				count = Integer.valueOf(s);
			}
			playCounts.add(count);
		}
	}
}
