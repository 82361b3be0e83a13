/*
 * Builds a MuPDFCore on the stub server's three-page book and checks how MuPDFPageAdapter2 pairs
 * the pages. Three pages make two rows, and the second slot of the last row is hidden because it
 * has no page.
 */
package com.ixneren.etextbook.mupdf;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixneren.etextbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MuPDFPageAdapter2Test {

	@Test
	public void lastRowOfAnOddBookHidesItsSecondSlot() throws Exception {
		MuPDFCore core = new MuPDFCore(RuntimeEnvironment.getApplication(),
				new File("stubs/server/data/books/shuxue3a.pdf").getPath());
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// The parent is given a fixed 320 by 470 size before getView, so the row is built against
		// known bounds.
		parent.layout(0, 0, 320, 470);
		MuPDFPageAdapter2 adapter = new MuPDFPageAdapter2(RuntimeEnvironment.getApplication(), null, core, "1001");
		View row = adapter.getView(1, null, parent);
		PageView second = (PageView) ((LinearLayout) row.findViewById(R.id.layout_second)).getChildAt(0);
		assertEquals(2, adapter.getCount());
		assertEquals(View.INVISIBLE, second.getVisibility());
	}
}
