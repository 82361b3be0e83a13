package com.ixneren.etextbook.mupdf;

/**
 * Outline entry with the tree state of the catalog menu. Items start expanded, as the shown list
 * starts with every item, and without a parent (-1).
 */
public class MyOutlineItem extends OutlineItem {
	private int id;
	private int parent = -1;
	private boolean hasChild;
	private boolean hasParent;
	private boolean expand = true;

	public MyOutlineItem(int level, String title, int page) {
		super(level, title, page);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
