// Stand-in for the office library's com.syterel.xml.stream.XMLStreamException (library not served): a read of its XML failed.
package com.syterel.xml.stream;

public class XMLStreamException extends Exception {
	public XMLStreamException(Throwable cause) {
		super(cause);
	}
}
