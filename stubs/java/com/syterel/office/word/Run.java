// Stand-in for the office library's com.syterel.office.word.Run (library not served): w:r, texts and drawings in order.
package com.syterel.office.word;

import com.syterel.office.Util;

import java.util.ArrayList;
import java.util.List;

public class Run {
	private final List<Object> content = new ArrayList<Object>();

	public void add(DrawingObject drawing) {
		content.add(drawing);
	}

	public void addText(String text) {
		content.add(text);
	}

	String toXml(List<String> media) {
		StringBuilder xml = new StringBuilder("<w:r>");
		for (Object item : content) {
			xml.append(item instanceof DrawingObject ? ((DrawingObject) item).toXml(media)
					: "<w:t xml:space=\"preserve\">" + Util.encodeEscapeCharacters((String) item) + "</w:t>");
		}
		return xml.append("</w:r>").toString();
	}
}
