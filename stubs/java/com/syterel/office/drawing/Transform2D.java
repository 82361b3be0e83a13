// Stand-in for the office library's com.syterel.office.drawing.Transform2D (library not served): a:xfrm.
package com.syterel.office.drawing;

public class Transform2D {
	private final Offset offset;
	private final Extents extents;

	public Transform2D(Offset offset, Extents extents) {
		this.offset = offset;
		this.extents = extents;
	}

	public String toString() {
		return "<a:xfrm>" + offset + extents + "</a:xfrm>";
	}
}
