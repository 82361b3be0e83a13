// Stand-in for the office library's com.syterel.office.drawing.HslColor (library not served): the DrawingML hslClr element.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class HslColor extends ColorChoice {
	public HslColor(InternalXMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}
}
