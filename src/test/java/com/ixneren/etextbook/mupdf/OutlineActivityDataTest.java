/*
 * Builds outline data from a flat list of items with depths and checks the parent index each item
 * is given.
 */
package com.ixneren.etextbook.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OutlineActivityDataTest {

	@Test
	public void itemAfterADeeperOneHangsUnderTheNearestShallowerItem() {
		OutlineActivityData data = new OutlineActivityData();
		// The first constructor argument serves as the depth: 0, 1, 2, 1, 0.
		data.setOutlineItems(new OutlineItem[] { new OutlineItem(0, "一", 0), new OutlineItem(1, "1.1", 1),
				new OutlineItem(2, "1.1.1", 2), new OutlineItem(1, "1.2", 3), new OutlineItem(0, "二", 4) });
		MyOutlineItem item = data.getMyOutlineItems().get(3);
		assertTrue(item.isHasParent());
		// "1.2" follows a depth-2 item, yet its parent is index 0, the nearest earlier item at a
		// shallower depth. A depth-0 item has no parent, which is -1.
		assertEquals(0, item.getParent());
		assertEquals(-1, data.getMyOutlineItems().get(4).getParent());
	}
}
