/*
 * A link area that leads to a web address, which it hands to the visitor's external-link case.
 */
package com.ixneren.etextbook.mupdf;

/**
 * A link to a URL.
 */
public class LinkInfoExternal extends LinkInfo {
	public final String url;

	public LinkInfoExternal(float l, float t, float r, float b, String url) {
		super(l, t, r, b);
		this.url = url;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitExternal(this);
	}
}
