package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layer over a page holding a single DragEditText of that page, laid out at 300x100 where
 * setPosition puts it; the box keeps its place when it is dragged.
 */
public class DrawEditText extends ViewGroup {

	private DragEditText editText;
	private final static int defWidth = 300;
	private final static int defHeight = 100;

	private int textSize = 18;
	public DrawEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * editText is created only here; with the other two constructors it stays null.
	 */
	public DrawEditText(Context context, PageView pageView, OnFocusChangeListener listener) {
		super(context);
		editText = new DragEditText(context, pageView);
		editText.setTextSize(textSize);
		if (listener != null)
			editText.setOnFocusChangeListener(listener);
		this.setBackgroundColor(Color.parseColor("#00000000"));
		this.addView(editText);
	}

	/**
	 * Focus settings go to the inner text box, not to this group.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		editText.setFocusable(focusable);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusable) {
		editText.setFocusableInTouchMode(focusable);
	}
	
	
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Only the first child gets laid out, where it is; any other children get no position.
				switch (i) {
				case 0:
					child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
					break;
					
				default:
					break;
				}
			}
		}
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setBackgroundEditText(int bgEdittextIds) {
		if(editText != null)
		 editText.setBackgroundResource(bgEdittextIds);
	}

	public void setText(String text) {
		editText.setText(text);
	}
	
	public void setPosition(int x , int y)
	{
		// The size is always the fixed default, whatever the content.
		editText.layout(x, y, x + defWidth , y + defHeight);
	}
}
