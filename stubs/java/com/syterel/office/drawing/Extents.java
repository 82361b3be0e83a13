// Stand-in for the office library's com.syterel.office.drawing.Extents (library not served): a:ext.
package com.syterel.office.drawing;

import com.syterel.office.Unit;

public class Extents {
	private final Unit width;
	private final Unit height;

	public Extents(Unit width, Unit height) {
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return "<a:ext cx=\"" + width.toEmu() + "\" cy=\"" + height.toEmu() + "\"/>";
	}
}
