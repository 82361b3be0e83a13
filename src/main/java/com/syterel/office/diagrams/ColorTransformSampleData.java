/*
 * Reads a diagram clrData element from an XML stream into an optional DataModel and a useDef flag,
 * makes deep copies with clone, and writes the element back as clrData markup with toString.
 */
package com.syterel.office.diagrams;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class ColorTransformSampleData
{
	private DataModel dataModel;
	private boolean defaultValue;

	public ColorTransformSampleData()
	{
		
	}

	ColorTransformSampleData(InternalXMLStreamReader reader) throws XMLStreamException
	{
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException
	{
		// The reader must sit on the clrData start element so its useDef attribute can be read; an
		// absent or empty value leaves the flag false.
		String useDef = reader.get().getAttributeValue(null, "useDef");
		
		if(useDef != null && useDef.length() > 0)
		{
			defaultValue = AttributeValues.parseBoolean(useDef);			
		}
		
		// Walks forward until the clrData end tag in the diagram namespace, building a DataModel
		// from a dataModel child on the way; if several appear, the last one wins. The reader is
		// left on that end tag.
		while (true)
		{
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("dataModel") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/diagram"))
			{
				dataModel = new DataModel(reader);
			}			
	
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("clrData") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/diagram"))
			{
				break;
			}
	
			reader.get().next();
		}	
	}

	public ColorTransformSampleData clone()
	{
		ColorTransformSampleData clrData = new ColorTransformSampleData();

		if (dataModel != null)
		{
			// The DataModel is cloned, not shared, so edits to the copy do not reach the original.
			clrData.dataModel = dataModel.clone();
		}

		clrData.defaultValue = defaultValue;

		return clrData;
	}

	public String toString()
	{
		String str = "<dgm:clrData";

		// useDef is written only when true, so a false flag round-trips as an absent attribute.
		if (defaultValue)
		{
			str += " useDef=\"1\"";
		}
		
		str += ">";

		if (dataModel != null)
		{
			str += dataModel.toString();
		}

		str += "</dgm:clrData>";

		return str;
	}

	public DataModel getDataModel()
	{
		return dataModel;
	}

	public void setDataModel(DataModel dataModel)
	{
		this.dataModel = dataModel;
	}

	public boolean isDefault()
	{
		return defaultValue;
	}

	public void setDefault(boolean defaultValue)
	{
		this.defaultValue = defaultValue;
	}
}
