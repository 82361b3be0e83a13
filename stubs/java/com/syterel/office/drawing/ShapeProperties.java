// Stand-in for the office library's com.syterel.office.drawing.ShapeProperties (library not served): a picture's pic:spPr.
package com.syterel.office.drawing;

public class ShapeProperties {
	private PresetGeometry presetGeometry;
	private Transform2D transform2D;

	public void setPresetGeometry(PresetGeometry presetGeometry) {
		this.presetGeometry = presetGeometry;
	}

	public void setTransform2D(Transform2D transform2D) {
		this.transform2D = transform2D;
	}

	public String toString() {
		return "<pic:spPr>" + (transform2D == null ? "" : transform2D) + (presetGeometry == null ? "" : presetGeometry) + "</pic:spPr>";
	}
}
