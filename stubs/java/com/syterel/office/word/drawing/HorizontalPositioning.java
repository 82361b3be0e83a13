// Stand-in for the office library's com.syterel.office.word.drawing.HorizontalPositioning (library not served): wp:positionH, offset in EMU.
package com.syterel.office.word.drawing;

public class HorizontalPositioning {
	private final HorizontalRelativePositioning relativeFrom;
	private final long offset;

	public HorizontalPositioning(HorizontalRelativePositioning relativeFrom, long offset) {
		this.relativeFrom = relativeFrom;
		this.offset = offset;
	}

	public String toString() {
		return "<wp:positionH relativeFrom=\"" + relativeFrom + "\"><wp:posOffset>" + offset + "</wp:posOffset></wp:positionH>";
	}
}
