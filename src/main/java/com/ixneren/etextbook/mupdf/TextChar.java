package com.ixneren.etextbook.mupdf;

import android.graphics.RectF;

/**
 * One character of a page's text with its box in page units.
 */
public class TextChar extends RectF {
	public char c;

	public TextChar(float l, float t, float r, float b, char c) {
		super(l, t, r, b);
		this.c = c;
	}
}
