package com.ixneren.etextbook.mupdf;

/**
 * A link to another document, named by its file specification.
 */
public class LinkInfoRemote extends LinkInfo {
	public final String fileSpec;

	public LinkInfoRemote(float l, float t, float r, float b, String fileSpec) {
		super(l, t, r, b);
		this.fileSpec = fileSpec;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
