package com.ixneren.etextbook;

import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Base of the XML handlers: parses a stream into this handler, namespace-aware so that the
 * subclasses see element local names. A parse error ends the parse but keeps what was read
 * before it.
 */
public class SaxHandler extends DefaultHandler {

	protected int returnCode;

	/** What the parse produced; the subclasses narrow the type. */
	public Object getInfos() {
		return null;
	}

	public void parseXml(InputStream inputStream) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(inputStream, this);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
