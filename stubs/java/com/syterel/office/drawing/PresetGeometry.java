// Stand-in for the office library's com.syterel.office.drawing.PresetGeometry (library not served): a:prstGeom.
package com.syterel.office.drawing;

public class PresetGeometry {
	private final ShapeType shape;

	public PresetGeometry(ShapeType shape) {
		this.shape = shape;
	}

	public String toString() {
		return "<a:prstGeom prst=\"" + shape + "\"><a:avLst/></a:prstGeom>";
	}
}
