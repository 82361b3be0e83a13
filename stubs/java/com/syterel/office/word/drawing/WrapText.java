// Stand-in for the office library's com.syterel.office.word.drawing.WrapText (library not served); toString is the OOXML value.
package com.syterel.office.word.drawing;

public enum WrapText {
	BOTH_SIDES;

	public String toString() {
		return "bothSides";
	}
}
