package com.ixneren.etextbook.mupdf;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TextSelectorTest {

	private static TextChar[][] line(String s, float top) {
		TextChar[] chars = new TextChar[s.length()];
		for (int i = 0; i < s.length(); i++)
			chars[i] = new TextChar(i * 10, top, i * 10 + 10, top + 10, s.charAt(i));
		return new TextChar[][] { chars };
	}

	@Test
	public void lineAfterAnEmptyLineIsSelectedToItsLastCharacter() {
		TextChar[][][][] page = { { line("ab", 0), new TextChar[][] { {} }, line("cd", 20) } };
		final StringBuilder text = new StringBuilder();
		new TextSelector(page, new RectF(0, 15, 100, 35)).select(new TextProcessor() {
			public void onStarts() {
			}

			public void onChars(ArrayList<RectF> rects, String s) {
				text.append(s);
			}

			public void onEnds() {
			}
		});
		assertEquals("cd", text.toString());
	}
}
