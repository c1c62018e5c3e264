/*
 * XML handler that keeps the text of the first image element whose size attribute is extralarge.
 * Each start tag re-decides whether such an image is open, and only the first non-empty text found
 * there becomes imageUrl.
 */
package dk.cyvatec.javatunes.lastfm;

import dk.cyvatec.util.StringUtils;
import xml.XmlHandler;

import java.util.Hashtable;

public class ArtistImageHandler implements XmlHandler {
	public String imageUrl;
	private boolean inExtraLargeImage;

	public ArtistImageHandler() {

	}

	public void startElement(String name, Hashtable attributes) {
		inExtraLargeImage = name.equals("image") && attributes.containsKey("size")
				&& attributes.get("size").equals("extralarge");
	}

	public void endElement(String name) {
	}

	public void startDocument() {

	}

	public void endDocument() {

	}

	public void characters(String s) {
		if(imageUrl == null && inExtraLargeImage) {
			if (!StringUtils.isEmpty(s)) {
				imageUrl = s;
			}
		}
	}
}
