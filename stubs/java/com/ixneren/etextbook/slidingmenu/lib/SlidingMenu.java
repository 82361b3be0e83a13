/*
 * Stand-in for the side-menu library that the app imports under its own package (the library is
 * not served by any package registry). A small working sliding menu with only the members the app
 * calls: it moves the activity's content aside to show a menu on its left, with a shadow and a fade.
 */
package com.ixneren.etextbook.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	/** The menu slides the activity's content view, below the window's decor. */
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private View mMenu;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private int mBehindOffset;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private boolean mMenuShowing;
	private float mOpen;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mBehind.setVisibility(INVISIBLE);
	}

	/** LEFT is the only mode: the menu is always on the left. */
	public void setMode(int mode) {
	}

	/** TOUCHMODE_NONE is the only mode: the content never follows a swipe. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Width in pixels of the content that stays in sight while the menu is shown. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		mAbove.removeAllViews();
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
		mBehind.addView(mMenu);
	}

	public View getMenu() {
		return mMenu;
	}

	/** Slides the menu in when it is hidden and out when it is shown. */
	public void toggle() {
		mMenuShowing = !mMenuShowing;
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mOpen, mMenuShowing ? 1 : 0).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOpen = (Float) animation.getAnimatedValue();
				applyOpen();
			}
		});
		mAnimator.start();
	}

	private void applyOpen() {
		mAbove.setTranslationX(mOpen * mBehind.getWidth());
		mBehind.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
		mBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - mOpen) : 1);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), bottom - top);
		mAbove.layout(0, 0, right - left, bottom - top);
		applyOpen();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mOpen > 0) {
			int edge = (int) mAbove.getX();
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
