// Stand-in for the office library's com.syterel.office.word.drawing.VerticalRelativePositioning (library not served);
// toString is the OOXML value.
package com.syterel.office.word.drawing;

public enum VerticalRelativePositioning {
	PARAGRAPH;

	public String toString() {
		return "paragraph";
	}
}
