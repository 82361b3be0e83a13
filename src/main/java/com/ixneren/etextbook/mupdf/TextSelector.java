/*
 * Turns the page's nested characters (blocks, lines, spans, characters) into one TextWord per
 * line, then maps a selection box onto those lines. select walks the lines in order and decides
 * for each whether the box starts, covers or ends there. It takes boundary characters from
 * rectInTextChar, whole-line extents from getLineRect and the chosen characters from textInRect,
 * and hands each selected line's rectangle and text to the TextProcessor between onStarts and
 * onEnds.
 */
package com.ixneren.etextbook.mupdf;

import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

class TextSelector {
	/**
	 * One entry per kept line, built once at construction; each entry holds exactly one TextWord
	 * spanning the whole line.
	 */
	private final TextWord[][] mText;
	private final RectF mSelectBox;
	private final TextChar[][][][] mChars;

	public TextSelector(TextChar[][][][] chars, RectF selectBox) {

		mChars = chars;

		mSelectBox = selectBox;
		mText = getTextFromChars();

	}

	TextWord[][] getTextFromChars() {// 获取文本
		ArrayList<TextWord[]> lns = new ArrayList<TextWord[]>();

		for (TextChar[][][] bl : mChars) {
			if (bl == null)
				continue;
			// All spans of a line go into a single word, so wds ends with at most one element and
			// every stored line array has length one.
			for (TextChar[][] ln : bl) {
				ArrayList<TextWord> wds = new ArrayList<TextWord>();
				TextWord wd = new TextWord();

				for (TextChar[] sp : ln)
					for (TextChar tc : sp)
						wd.Add(tc);

				// Lines whose word gathered no text are dropped, which shifts the index of every
				// later line down by one.
				if (wd.w.length() > 0)
					wds.add(wd);

				if (wds.size() > 0)
					lns.add(wds.toArray(new TextWord[wds.size()]));
			}
		}

		return lns.toArray(new TextWord[lns.size()][]);
	}

	private RectF getLineRect(int lineindex) {// 获取文本行矩形
		if (lineindex < 0)
			return null;
		int index = -1;
		// rc starts empty, and RectF.union on an empty rect takes the other box as it is, so the
		// result is not stretched to the origin; an index past the last line returns this empty
		// rect.
		RectF rc = new RectF();
		RectF rect;
		for (TextWord[] blk : mText) {
			index++;
			if (index == lineindex) {
				for (TextWord line : blk) {

					rect = new RectF(line.left, line.top, line.right,line.bottom);
					rc.union(rect);
				}
			}
		}
		return rc;
	}

	/**
	 * Finds the first character on the line whose horizontal span covers rect.left (flag 0) or
	 * rect.right (any other flag); a left edge before the line's first character takes that
	 * character, and a right edge past its last character takes the last. It copies that
	 * character's box into rc and returns its index within the line. Example: chars spanning x
	 * 0-10, 10-20 and 20-30 with rect.left 15 return 1. With no match it returns -1 and rc is left
	 * unchanged.
	 */
	private int rectInTextChar(RectF rect, int lineindex, RectF rc, int flag) { // 在文本行中查找矩形，获取矩形文本的起止位置。
		// flag == 0 从左边开始选择，
		// flag == 1从右边开始选择。
		if (mChars == null || rect == null)
			return -1;
		int line = -1;
		int t = -1;
		for (TextChar[][][] bl : mChars) {
			if (bl == null)
				continue;
			for (TextChar[][] ln : bl) {
				if (isEmpty(ln))
					continue;
				line++;

				if (line == lineindex)
					for (TextChar[] sp : ln)
						for (TextChar tc : sp) {
							// t counts characters across every span of the line, so the returned
							// index is a position in the same concatenated string that textInRect
							// builds.
							t++;
							if (flag == 0) {// 左边开始边界
								if ((t == 0 || tc.left <= rect.left)
										&& tc.right >= rect.left) {
									rc.set(tc.left, tc.top, tc.right, tc.bottom);
									return t;
								}

							} else {// 右边边界
								if (tc.left <= rect.right && (tc.right >= rect.right
										|| tc.right >= getRightofLineByIndex(lineindex))) {
									rc.set(tc.left, tc.top, tc.right, tc.bottom);
									return t;
								}

							}

						}
			}
		}

		return -1;
	}

	private String textInRect(int begin, int end, int lineindex) { // 在文本行中查找矩形内的文本
		if (begin < 0 || end < -1 || lineindex < 0)
			return null;

		if (mChars == null)
			return null;
		int line = -1;

		StringBuilder textline = new StringBuilder();
		String text = null;
		for (TextChar[][][] bl : mChars) {

			if (bl == null)
				continue;

			for (TextChar[][] ln : bl) {
				if (isEmpty(ln))
					continue;
				line++;
				if (line == lineindex)

					for (TextChar[] sp : ln)

						for (TextChar tc : sp)
							textline.append(tc.c);
			}

		}

		// This branch runs to the end of the line. Example: for a 5-char line, begin 1 gives
		// characters 1 to 4.
		if (end == -1 || end >= textline.length() - 1 || begin < 0
				|| textline == null || textline.length() <= 0)
			text = textline.substring(begin, textline.length());
		else
			try {
				// end is inclusive, hence the +1; begin 1 and end 2 on "abcde" give "bc".
				// Out-of-range bounds land in the catch and leave text null.
				text = textline.substring(begin, end + 1);

			} catch (Exception e) {

				Log.d("pageview", "can not get the text selected!");
			}

		return text;
	}

	// Lines without characters are skipped here as in getTextFromChars, so line indices agree.
	private static boolean isEmpty(TextChar[][] ln) {
		for (TextChar[] sp : ln)
			if (sp.length > 0)
				return false;
		return true;
	}

	private float getRightofLineByIndex(int line) {// 获取文本行最右端坐标
		// Precondition: line is a valid index into mText; the line's last word gives the right
		// edge.
		int arraysize = mText[line].length;
		return mText[line][arraysize - 1].right;
	}

	public void select(TextProcessor tp) {

		if (mText == null || mSelectBox == null)
			return;

		ArrayList<TextWord[]> lines = new ArrayList<TextWord[]>();
		for (TextWord[] line : mText) {
			if (line[0].bottom > mSelectBox.top
					&& line[0].top < mSelectBox.bottom) {
				lines.add(line);
			}
		}

		if (mSelectBox.top != mSelectBox.bottom) {
			Log.d("pageview", "move over line!");
		}

		RectF rc;
		RectF rcright;
		RectF rcleft;
		RectF rcline;

		String txt = null;
		int linecount = 0;
		int left = -1;
		int right = -1;

		tp.onStarts();
		ArrayList<RectF> lrcs;
		boolean isfirstline = true;
		lrcs = new ArrayList<RectF>();
		for (TextWord[] blk : mText) {

			// lrcs is reused and cleared for each line, so onChars receives only that line's
			// rectangle, and linecount stays in step with the helpers' line index.
			lrcs.clear();
			for (TextWord line : blk) {
				txt = null;

				rc = new RectF(line.left, line.top, line.right, line.bottom);

				if (RectF.intersects(rc, mSelectBox)) {
					// The box starts at or above this line's top and reaches into it, so the
					// selected text runs from the line start.
					if (mSelectBox.top <= rc.top && mSelectBox.bottom >= rc.top) {// 选区从本行上方开始

						// The box ends within this line: select from the line start to the
						// character under mSelectBox.right.
						if (mSelectBox.bottom <= rc.bottom) {
							rcright = new RectF(0, 0, 0, 0);
							right = rectInTextChar(mSelectBox, linecount,rcright, 1);
							rcline = getLineRect(linecount);
							if (rcright != null && rcline != null) {
								lrcs.add(new RectF(rcline.left, rc.top, rcright.right, rc.bottom));
								txt = textInRect(0, right, linecount);
							}
						} else {
							// The box extends below the line, so the whole line is taken; -1 asks
							// textInRect for the rest of the line.
							rcline = getLineRect(linecount);
							if (rcline != null) {
								lrcs.add(new RectF(rcline.left, rc.top, rcline.right, rc.bottom));
								txt = textInRect(0, -1, linecount);
							}
						}
					}

					// The box top falls strictly inside the line, so the selection starts mid-line
					// at the character under mSelectBox.left.
					if (mSelectBox.top > rc.top && mSelectBox.top < rc.bottom) {// 选区起点在本行内

						if (isfirstline) {

							// The box begins and ends on this line. With characters at x 0-10,
							// 10-20 and 20-30 and a box from x 5 to 25, left is 0 and right is 2,
							// so all three characters are taken.
							if (mSelectBox.bottom <= rc.bottom) {
								rcleft = new RectF(0, 0, 0, 0);
								rcright = new RectF(0, 0, 0, 0);

								left = rectInTextChar(mSelectBox, linecount,rcleft, 0);
								right = rectInTextChar(mSelectBox, linecount,rcright, 1);

								if (rcleft != null && rcright != null) {
									lrcs.add(new RectF(rcleft.left, rc.top, rcright.right, rc.bottom));
									isfirstline = false;
									txt = textInRect(left, right, linecount);
								}
							} else if (mSelectBox.bottom > rc.bottom) {
								rcleft = new RectF(0, 0, 0, 0);
								left = rectInTextChar(mSelectBox, linecount,rcleft, 0);

								rcline = getLineRect(linecount);
								if (rcleft != null && rcline != null) {
									lrcs.add(new RectF(rcleft.left, rc.top, rcline.right, rc.bottom));
									txt = textInRect(left, -1, linecount);
								}
							}
						} else {
							// Once a first line has been handled, a later line that the box top
							// falls inside is selected from its start, as above.
							if (mSelectBox.bottom <= rc.bottom) {// 最末行
								rcright = new RectF(0, 0, 0, 0);

								right = rectInTextChar(mSelectBox, linecount,rcright, 1);

								rcline = getLineRect(linecount);
								if (rcright != null && rcline != null) {
									lrcs.add(new RectF(rcline.left, rc.top, rcright.right, rc.bottom));
									txt = textInRect(0, right, linecount);
								}
							} else {
								rcline = getLineRect(linecount);
								if (rcline != null) {
									lrcs.add(new RectF(rcline.left, rc.top, rcline.right, rc.bottom));
									txt = textInRect(0, -1, linecount);
								}
							}
						}
					}
				}

				if (!lrcs.isEmpty() && txt != null) {
					tp.onChars(lrcs, txt);
				}

			}
			linecount++;
		}

		tp.onEnds();
	}

}
