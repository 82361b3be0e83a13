package com.ixneren.etextbook.mupdf;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared holder: get() creates an empty instance on first use, and set() can replace it.
 */
public class OutlineActivityData {
	private List<MyOutlineItem> myOutlineItems;
	private List<MyOutlineItem> showOutlineItems;

	public int position;

	public List<MyOutlineItem> getMyOutlineItems() {
		return myOutlineItems;
	}

	/**
	 * Ids are array indices. An item has a child when the next item is deeper. Its parent is the
	 * previous index when that item is shallower; on the same level it copies the sibling's
	 * parent. Levels 0,1,1 give item 2 parent 0; levels 0,1,2,1 give item 3 parent 0.
	 */
	public void setOutlineItems(OutlineItem[] outlineItems) {
		if (myOutlineItems == null) {
			myOutlineItems = new ArrayList<MyOutlineItem>();
		} else {
			myOutlineItems.clear();
		}
		for (int i = 0; i < outlineItems.length; i++) {
			MyOutlineItem item = new MyOutlineItem(outlineItems[i].level, outlineItems[i].title, outlineItems[i].page);
			item.setId(i);
			if (i == outlineItems.length - 1) {
				item.setHasChild(false);
			} else if (outlineItems[i + 1].level > item.level) {
				item.setHasChild(true);
			} else {
				item.setHasChild(false);
			}
			if (i == 0) {
				item.setHasParent(false);
			} else if (outlineItems[i - 1].level < item.level) {
				item.setHasParent(true);
				item.setParent(i - 1);
			} else if (outlineItems[i - 1].level == item.level) {
				item.setHasParent(myOutlineItems.get(i - 1).isHasParent());
				item.setParent(myOutlineItems.get(i - 1).getParent());
			} else {
				// After a deeper item, the parent is the nearest earlier item that is shallower.
				int p = i - 1;
				while (p >= 0 && outlineItems[p].level >= item.level)
					p--;
				item.setHasParent(p >= 0);
				item.setParent(p);
			}
			myOutlineItems.add(item);
		}
		// The shown list starts as a full copy of all items, which start expanded.
		if (showOutlineItems == null) {
			showOutlineItems = new ArrayList<MyOutlineItem>();
		} else {
			showOutlineItems.clear();
		}
		showOutlineItems.addAll(myOutlineItems);
	}

	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData d) {
		singleton = d;
	}

	public static OutlineActivityData get() {
		if (singleton == null) {
			singleton = new OutlineActivityData();
		}
		return singleton;
	}

	public List<MyOutlineItem> getShowOutlineItems() {
		return showOutlineItems;
	}

	public void setShowOutlineItems(List<MyOutlineItem> showOutlineItems) {
		this.showOutlineItems = showOutlineItems;
	}

}
