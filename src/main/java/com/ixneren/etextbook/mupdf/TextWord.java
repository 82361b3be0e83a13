package com.ixneren.etextbook.mupdf;

import android.graphics.RectF;

/**
 * A run of characters; its box is the union of theirs.
 */
public class TextWord extends RectF {
	public String w = "";

	public void Add(TextChar tc) {
		union(tc);
		w = w + tc.c;
	}
}
