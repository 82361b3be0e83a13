// Stand-in for the office library's com.syterel.office.InternalXMLStreamReader (library not served): the StAX-style calls
// its parsers make, over a namespace-aware Android XmlPullParser.
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class InternalXMLStreamReader {
	private final XmlPullParser parser;

	public InternalXMLStreamReader(XmlPullParser parser) {
		this.parser = parser;
	}

	public InternalXMLStreamReader get() {
		return this;
	}

	public String getAttributeValue(String namespace, String localName) {
		return parser.getAttributeValue(namespace, localName);
	}

	public boolean isStartElement() throws XMLStreamException {
		return event() == XmlPullParser.START_TAG;
	}

	public boolean isEndElement() throws XMLStreamException {
		return event() == XmlPullParser.END_TAG;
	}

	public String getLocalName() {
		return parser.getName();
	}

	public String getNamespaceURI() {
		return parser.getNamespace();
	}

	public int next() throws XMLStreamException {
		try {
			return parser.next();
		} catch (XmlPullParserException | IOException e) {
			throw new XMLStreamException(e);
		}
	}

	/** The element the reader is on, with all it holds, as XML text; leaves the reader on its end tag. */
	public String readElement() throws XMLStreamException {
		StringBuilder xml = new StringBuilder();
		int depth = parser.getDepth();
		while (true) {
			int event = event();
			if (event == XmlPullParser.START_TAG) {
				xml.append('<').append(name(parser.getPrefix(), parser.getName()));
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					xml.append(' ').append(name(parser.getAttributePrefix(i), parser.getAttributeName(i)))
							.append("=\"").append(Util.encodeEscapeCharacters(parser.getAttributeValue(i))).append('"');
				}
				xml.append('>');
			} else if (event == XmlPullParser.END_TAG) {
				xml.append("</").append(name(parser.getPrefix(), parser.getName())).append('>');
				if (parser.getDepth() == depth) {
					return xml.toString();
				}
			} else if (event == XmlPullParser.TEXT) {
				xml.append(Util.encodeEscapeCharacters(parser.getText()));
			}
			next();
		}
	}

	private static String name(String prefix, String name) {
		return prefix == null ? name : prefix + ":" + name;
	}

	private int event() throws XMLStreamException {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new XMLStreamException(e);
		}
	}
}
