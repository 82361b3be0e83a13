// Stand-in for the office library's com.syterel.office.word.drawing.DrawingObjectSize (library not served): wp:extent.
package com.syterel.office.word.drawing;

import com.syterel.office.Unit;

public class DrawingObjectSize {
	private final Unit width;
	private final Unit height;

	public DrawingObjectSize(Unit width, Unit height) {
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return "<wp:extent cx=\"" + width.toEmu() + "\" cy=\"" + height.toEmu() + "\"/>";
	}
}
