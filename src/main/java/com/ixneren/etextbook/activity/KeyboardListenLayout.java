package com.ixneren.etextbook.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the login screen. The soft keyboard shrinks the window's height and gives it back when
 * it hides, so a height change at the same width reports -3 (shown) or -2 (hidden).
 */
public class KeyboardListenLayout extends RelativeLayout {

	private IOnKeyboardStateChangedListener mListener;

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && oldh != 0 && w == oldw && h != oldh)
			mListener.onKeyboardStateChanged(h < oldh ? -3 : -2);
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
