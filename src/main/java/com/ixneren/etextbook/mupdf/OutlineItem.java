package com.ixneren.etextbook.mupdf;

/**
 * One entry of a document's outline: depth, title and 0-based page.
 */
public class OutlineItem {
	public final int level;
	public final String title;
	public final int page;

	public OutlineItem(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}
}
