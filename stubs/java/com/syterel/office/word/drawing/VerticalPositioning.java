// Stand-in for the office library's com.syterel.office.word.drawing.VerticalPositioning (library not served): wp:positionV.
package com.syterel.office.word.drawing;

import com.syterel.office.Unit;

public class VerticalPositioning {
	private final VerticalRelativePositioning relativeFrom;
	private final Unit offset;

	public VerticalPositioning(VerticalRelativePositioning relativeFrom, Unit offset) {
		this.relativeFrom = relativeFrom;
		this.offset = offset;
	}

	public String toString() {
		return "<wp:positionV relativeFrom=\"" + relativeFrom + "\"><wp:posOffset>" + offset.toEmu() + "</wp:posOffset></wp:positionV>";
	}
}
