// Stand-in for the office library's com.syterel.office.word.drawing.SimplePositioningCoordinates (library not served): wp:simplePos, in EMU.
package com.syterel.office.word.drawing;

public class SimplePositioningCoordinates {
	private final long x;
	private final long y;

	public SimplePositioningCoordinates(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "<wp:simplePos x=\"" + x + "\" y=\"" + y + "\"/>";
	}
}
