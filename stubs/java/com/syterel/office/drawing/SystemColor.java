// Stand-in for the office library's com.syterel.office.drawing.SystemColor (library not served): the DrawingML sysClr element.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SystemColor extends ColorChoice {
	public SystemColor(InternalXMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}
}
