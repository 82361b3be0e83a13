package com.ixneren.etextbook.mupdf;

import android.graphics.RectF;

/**
 * A link area of a page, in page units; subclasses tell where it leads.
 */
public abstract class LinkInfo {
	public final RectF rect;

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
