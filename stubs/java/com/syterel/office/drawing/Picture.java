// Stand-in for the office library's com.syterel.office.drawing.Picture (library not served): pic:pic showing an image file.
package com.syterel.office.drawing;

import com.syterel.office.Util;

import java.util.List;

public class Picture {
	private final String path;
	private final ShapeProperties shapeProperties = new ShapeProperties();
	private String id;
	private String name;

	public Picture(String path) {
		this.path = path;
	}

	public ShapeProperties getShapeProperties() {
		return shapeProperties;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Adds the image file to the document's media; its relationship is rId + its place there. */
	public String toXml(List<String> media) {
		media.add(path);
		return "<pic:pic><pic:nvPicPr><pic:cNvPr id=\"" + id + "\" name=\"" + Util.encodeEscapeCharacters(name)
				+ "\"/><pic:cNvPicPr/></pic:nvPicPr><pic:blipFill><a:blip r:embed=\"rId" + media.size()
				+ "\"/><a:stretch><a:fillRect/></a:stretch></pic:blipFill>" + shapeProperties + "</pic:pic>";
	}
}
