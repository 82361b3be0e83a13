// Stand-in for the office library's com.syterel.office.drawing.SchemeColor (library not served): the DrawingML schemeClr element.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SchemeColor extends ColorChoice {
	public SchemeColor(InternalXMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}
}
