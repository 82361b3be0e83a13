// Stand-in for the office library's com.syterel.office.drawing.PresetColor (library not served): the DrawingML prstClr element.
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class PresetColor extends ColorChoice {
	public PresetColor(InternalXMLStreamReader reader) throws XMLStreamException {
		super(reader);
	}
}
