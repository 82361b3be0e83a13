/*
 * Runs TextSelector under Robolectric on small hand-built pages and gathers what it passes to a
 * TextProcessor's onChars, checking which text and which highlight boxes a selection box yields;
 * each page is one block of lines, and every line is a single span.
 */
package com.ixneren.etextbook.mupdf;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextSelectorTest {

	/**
	 * Character i of s gets the box x i*10 to i*10+10 and y top to top+10, so line("ab", 20) puts
	 * a at (0,20,10,30) and b at (10,20,20,30); the span is wrapped as a one-span line.
	 */
	private static TextChar[][] line(String s, float top) {
		TextChar[] chars = new TextChar[s.length()];
		for (int i = 0; i < s.length(); i++)
			chars[i] = new TextChar(i * 10, top, i * 10 + 10, top + 10, s.charAt(i));
		return new TextChar[][] { chars };
	}

	@Test
	public void lineAfterAnEmptyLineIsSelectedToItsLastCharacter() {
		// Three lines in one block: "ab" at y 0..10, a line whose only span is empty, and "cd" at
		// y 20..30; the box y 15..35 touches only "cd", which must still come out whole after the
		// empty line.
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

	/** The text of each selected line, one a row; their highlight boxes go into rects. */
	private static String select(TextChar[][][][] page, RectF box, final List<RectF> rects) {
		final StringBuilder text = new StringBuilder();
		new TextSelector(page, box).select(new TextProcessor() {
			public void onStarts() {
			}

			public void onChars(ArrayList<RectF> lineRects, String s) {
				rects.addAll(lineRects);
				text.append(s).append('\n');
			}

			public void onEnds() {
			}
		});
		return text.toString();
	}

	@Test
	public void aBoxReachingPastBothEndsOfTheLinesTakesThemWhole() {
		List<RectF> rects = new ArrayList<RectF>();
		// The box x -5..100 overhangs both ends of the 0..40 line and its y 5..8 lies inside it,
		// so all four characters are taken and the highlight is their union, 0..40 by 0..10.
		assertEquals("abcd\n", select(new TextChar[][][][] { { line("abcd", 0) } }, new RectF(-5, 5, 100, 8), rects));
		assertEquals(new RectF(0, 0, 40, 10), rects.get(0));

		rects.clear();
		TextChar[][][][] page = { { line("abcd", 0), line("efgh", 20) } };
		// With y 5..25 the box starts in the first line and ends in the second; both come back
		// whole, each with its own rectangle in rects.
		assertEquals("abcd\nefgh\n", select(page, new RectF(-5, 5, 100, 25), rects));
		assertEquals(new RectF(0, 0, 40, 10), rects.get(0));
		assertEquals(new RectF(0, 20, 40, 30), rects.get(1));
	}
}
