// Stand-in for the office library's com.syterel.office.diagrams.DataModel (library not served): the dgm:dataModel element,
// kept as it was read and written back as it was.
package com.syterel.office.diagrams;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class DataModel implements Cloneable {
	private final String xml;

	DataModel(InternalXMLStreamReader reader) throws XMLStreamException {
		xml = reader.readElement();
	}

	public DataModel clone() {
		try {
			return (DataModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String toString() {
		return xml;
	}
}
