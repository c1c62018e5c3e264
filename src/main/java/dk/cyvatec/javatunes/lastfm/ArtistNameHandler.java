/*
 * XML handler that collects every text chunk found inside a name element into names, in document
 * order. The flag is set by the opening name tag and cleared by its closing tag.
 */
package dk.cyvatec.javatunes.lastfm;

import xml.XmlHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class ArtistNameHandler implements XmlHandler {
	boolean inName = false;
	public ArrayList names = new ArrayList();
	
	public ArtistNameHandler() {
		
	}

	public void startElement(String name, Hashtable attributes) {
		if(name.equals("name")) {
			inName = true;
		}
	}

	public void endElement(String name) {
		if(name.equals("name")) {
			inName = false;
		}
	}
	
	public void startDocument() {
		
	}
	public void endDocument() {
		
	}
	public void characters (String s) {
		if(inName) {
			names.add(s);
		}
	}
}
