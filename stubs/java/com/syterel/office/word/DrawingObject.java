// Stand-in for the office library's com.syterel.office.word.DrawingObject (library not served): w:drawing.
package com.syterel.office.word;

import com.syterel.office.word.drawing.Anchor;

import java.util.List;

public class DrawingObject {
	private final Anchor anchor;

	public DrawingObject(Anchor anchor) {
		this.anchor = anchor;
	}

	String toXml(List<String> media) {
		return "<w:drawing>" + anchor.toXml(media) + "</w:drawing>";
	}
}
