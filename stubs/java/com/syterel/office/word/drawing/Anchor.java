// Stand-in for the office library's com.syterel.office.word.drawing.Anchor (library not served): wp:anchor, a picture
// placed beside the text.
package com.syterel.office.word.drawing;

import com.syterel.office.Util;
import com.syterel.office.drawing.Picture;

import java.util.List;

public class Anchor {
	private final Picture picture;
	private DrawingObjectSize size;
	private String id;
	private String name;
	private String description;
	private WrapSquare wrapType;
	private SimplePositioningCoordinates simplePositioningCoordinates;
	private HorizontalPositioning horizontalPositioning;
	private VerticalPositioning verticalPositioning;

	public Anchor(Picture picture) {
		this.picture = picture;
	}

	public void setSize(DrawingObjectSize size) {
		this.size = size;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWrapType(WrapSquare wrapType) {
		this.wrapType = wrapType;
	}

	public void setSimplePositioningCoordinates(SimplePositioningCoordinates simplePositioningCoordinates) {
		this.simplePositioningCoordinates = simplePositioningCoordinates;
	}

	public void setHorizontalPositioning(HorizontalPositioning horizontalPositioning) {
		this.horizontalPositioning = horizontalPositioning;
	}

	public void setVerticalPositioning(VerticalPositioning verticalPositioning) {
		this.verticalPositioning = verticalPositioning;
	}

	public String toXml(List<String> media) {
		return "<wp:anchor distT=\"0\" distB=\"0\" distL=\"0\" distR=\"0\" simplePos=\"0\" relativeHeight=\"0\" behindDoc=\"0\""
				+ " locked=\"0\" layoutInCell=\"1\" allowOverlap=\"1\">" + simplePositioningCoordinates + horizontalPositioning
				+ verticalPositioning + size + wrapType + "<wp:docPr id=\"" + id + "\" name=\"" + Util.encodeEscapeCharacters(name)
				+ "\" descr=\"" + Util.encodeEscapeCharacters(description) + "\"/><a:graphic><a:graphicData"
				+ " uri=\"http://schemas.openxmlformats.org/drawingml/2006/picture\">" + picture.toXml(media)
				+ "</a:graphicData></a:graphic></wp:anchor>";
	}
}
