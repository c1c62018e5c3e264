// Stand-in for the small outside SAX-style XML parser (not its code): it hands the work to the
// JDK's SAX parser. Each text run between tags reaches the handler as one characters call;
// runs of whitespace only are left out.
package xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {
	public static void parse(final XmlHandler handler, Reader reader) throws IOException {
		DefaultHandler sax = new DefaultHandler() {
			StringBuilder text = new StringBuilder();

			void flush() {
				if (text.toString().trim().length() > 0) {
					handler.characters(text.toString());
				}
				text.setLength(0);
			}

			public void startDocument() {
				handler.startDocument();
			}

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				flush();
				Hashtable attributes = new Hashtable();
				for (int i = 0; i < atts.getLength(); i++) {
					attributes.put(atts.getQName(i), atts.getValue(i));
				}
				handler.startElement(qName, attributes);
			}

			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				flush();
				handler.endElement(qName);
			}

			public void endDocument() {
				flush();
				handler.endDocument();
			}
		};
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), sax);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
