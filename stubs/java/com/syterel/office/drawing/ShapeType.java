// Stand-in for the office library's com.syterel.office.drawing.ShapeType (library not served); toString is the OOXML value.
package com.syterel.office.drawing;

public enum ShapeType {
	RECTANGLE;

	public String toString() {
		return "rect";
	}
}
