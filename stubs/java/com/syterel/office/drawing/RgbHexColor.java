// Stand-in for the office library's com.syterel.office.drawing.RgbHexColor (library not served): the DrawingML srgbClr element.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class RgbHexColor extends ColorChoice {
	public RgbHexColor(InternalXMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}
}
