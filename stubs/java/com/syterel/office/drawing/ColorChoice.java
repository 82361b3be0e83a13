// Stand-in for the office library's com.syterel.office.drawing.ColorChoice (library not served): a DrawingML colour element,
// kept as it was read and written back as it was.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public abstract class ColorChoice implements Cloneable {
	private final String xml;

	ColorChoice(InternalXMLStreamReader reader) throws XMLStreamException {
		xml = reader.readElement();
	}

	public ColorChoice clone() {
		try {
			return (ColorChoice) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String toString() {
		return xml;
	}
}
