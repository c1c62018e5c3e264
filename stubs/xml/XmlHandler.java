// Stand-in for the small outside SAX-style XML parser the last.fm handlers implement (not its
// code); XmlParser hands the work to the JDK's SAX parser.
package xml;

import java.util.Hashtable;

public interface XmlHandler {
	void startDocument();

	void startElement(String name, Hashtable attributes);

	void characters(String text);

	void endElement(String name);

	void endDocument();
}
