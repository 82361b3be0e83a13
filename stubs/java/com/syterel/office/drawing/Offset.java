// Stand-in for the office library's com.syterel.office.drawing.Offset (library not served): a:off, in EMU.
package com.syterel.office.drawing;

public class Offset {
	private final long x;
	private final long y;

	public Offset(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "<a:off x=\"" + x + "\" y=\"" + y + "\"/>";
	}
}
