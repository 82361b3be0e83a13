/*
 * Custom view that draws the first character of a NoteInfo's content, centred in the view and
 * drawn in the note's line colour. setNoteInfo must be called before the view draws, because
 * onDraw reads both mNoteInfo and mScale. setText only stores a string that drawing never reads.
 */
package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixneren.etextbook.model.NoteInfo;

public class MyTextView extends View {
	private Paint mPaint;
	private String text;
	private NoteInfo mNoteInfo;
	private int mScale;

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true); // 抗锯齿
		// onDraw replaces this size with mScale * 40 pixels before drawing.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources()
				.getDisplayMetrics())); // 转换为sp
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// The content must be non-empty, because substring(0, 1) throws on an empty string.
		String firstChar = mNoteInfo.getContent().substring(0, 1);
		// 设置画笔宽度
		mPaint.setStrokeWidth(1);
		// 设置颜色
		mPaint.setColor(mNoteInfo.getLineColor());
		// 设置scale
		mPaint.setTextSize(mScale * 40);
		// 抗锯齿
		mPaint.setAntiAlias(true);
		// 测量text宽度
		float textWidth = mPaint.measureText(firstChar);
		// 计算x轴位置
		float x = getWidth() / 2 - textWidth / 2;
		// The baseline goes half the glyph height below the centre, minus the descent. For height
		// 100, ascent -30 and descent 10: y = 50 + 20 - 10 = 60.
		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		// 得到y轴高度值 最重要的一步是这步，因为要想确保text垂直居中，y轴起始坐标必须是处于高度一半，之后要做的就是计算这条基线的位置了
		float textHeight = fontMetrics.descent - fontMetrics.ascent;
		// 计算出基线的位置
		float y = getHeight() / 2 + textHeight / 2 - fontMetrics.descent;
		// 画出文字
		canvas.drawText(firstChar, x, y, mPaint);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setNoteInfo(NoteInfo noteinfo, int scale) {
		mNoteInfo = noteinfo;
		mScale = scale;
	}

}
