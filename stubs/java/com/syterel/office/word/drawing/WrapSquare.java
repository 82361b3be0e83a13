// Stand-in for the office library's com.syterel.office.word.drawing.WrapSquare (library not served): wp:wrapSquare.
package com.syterel.office.word.drawing;

public class WrapSquare {
	private final WrapText wrapText;

	public WrapSquare(WrapText wrapText) {
		this.wrapText = wrapText;
	}

	public String toString() {
		return "<wp:wrapSquare wrapText=\"" + wrapText + "\"/>";
	}
}
