// Stand-in for the office library's com.syterel.office.word.drawing.HorizontalRelativePositioning (library not served);
// toString is the OOXML value.
package com.syterel.office.word.drawing;

public enum HorizontalRelativePositioning {
	COLUMN;

	public String toString() {
		return "column";
	}
}
