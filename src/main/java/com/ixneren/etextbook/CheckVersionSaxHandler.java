/*
 * Collects a version-check response during SAX parsing. The text of value goes into the inherited
 * returnCode, and the texts of version and downloadUrl fill the VersionInfo that getInfos returns.
 */
package com.ixneren.etextbook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CheckVersionSaxHandler extends SaxHandler {

	private String tagElement = null;
	private VersionInfo versionInfo = new VersionInfo();
	
	@Override
	public VersionInfo getInfos() {
		return versionInfo;
	}


	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		// Records the open element so characters knows where its text belongs; endElement clears
		// it, so whitespace between elements is ignored.
		tagElement = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
            throws SAXException {
		if (tagElement != null) {
			if (tagElement.equals("value")) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and the
				// exception propagates out of the parse.
				returnCode = Integer.parseInt(String.copyValueOf(ch, start, length));
			} else if (tagElement.equals("version")) {
				if (versionInfo != null) {
					versionInfo.version = Integer.parseInt(String.copyValueOf(ch, start, length));
				}
			} else if (tagElement.equals("downloadUrl")) {
				if (versionInfo != null) {
					versionInfo.downloadUrl = String.copyValueOf(ch, start, length);
				}
			} 
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
            throws SAXException {
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
	
	/**
	 * Its fields stay 0 and null until the matching elements are parsed.
	 */
	public class VersionInfo {
		public int version;
		public String downloadUrl;
	}

}
