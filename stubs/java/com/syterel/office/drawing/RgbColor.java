// Stand-in for the office library's com.syterel.office.drawing.RgbColor (library not served): the DrawingML scrgbClr element.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class RgbColor extends ColorChoice {
	public RgbColor(InternalXMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}
}
