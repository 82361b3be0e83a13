package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.LinkedList;

/**
 * Pages through the views of an adapter: the displayed view sits in the middle with its neighbours
 * laid out beside it. A drag pans a zoomed view, a pinch zooms it, and a sideways fling moves to
 * the next or previous view. Subclasses hear of each step through the protected hooks.
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private static final int GAP = 20;
	private static final float MAX_SCALE = 5.0f;

	private Adapter mAdapter;
	private int mCurrent;
	private boolean mResetLayout;
	private final SparseArray<View> mChildViews = new SparseArray<View>(3);
	private final LinkedList<View> mViewCache = new LinkedList<View>();
	private float mScale = 1.0f;
	private int mXScroll;
	private int mYScroll;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;

	public ReaderView(Context context) {
		this(context, null);
	}

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	public void setDisplayedViewIndex(int i) {
		if (mAdapter == null || i < 0 || i >= mAdapter.getCount())
			return;
		onMoveOffChild(mCurrent);
		mCurrent = i;
		onMoveToChild(i);
		mResetLayout = true;
		requestLayout();
	}

	public void moveToNext() {
		setDisplayedViewIndex(mCurrent + 1);
	}

	public void moveToPrevious() {
		setDisplayedViewIndex(mCurrent - 1);
	}

	/** Scrolls a zoomed view down a screen, or moves to the next view once its bottom shows. */
	public void smartMoveForwards() {
		View v = getDisplayedView();
		if (v != null && v.getBottom() > getHeight()) {
			mYScroll = -Math.min(v.getBottom() - getHeight(), getHeight() * 9 / 10);
			requestLayout();
		} else {
			moveToNext();
		}
	}

	/** Scrolls a zoomed view up a screen, or moves to the previous view once its top shows. */
	public void smartMoveBackwards() {
		View v = getDisplayedView();
		if (v != null && v.getTop() < 0) {
			mYScroll = Math.min(-v.getTop(), getHeight() * 9 / 10);
			requestLayout();
		} else {
			moveToPrevious();
		}
	}

	public View getDisplayedView() {
		return mChildViews.get(mCurrent);
	}

	/** The laid-out view of an adapter position, or null when it is not near the displayed one. */
	public View getView(int i) {
		return mChildViews.get(i);
	}

	public void resetupChildren() {
		for (int i = 0; i < mChildViews.size(); i++)
			onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
	}

	protected void onChildSetup(int i, View v) {
	}

	protected void onMoveToChild(int i) {
	}

	protected void onMoveOffChild(int i) {
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	protected void onNotInUse(View v) {
	}

	protected void onScaleChild(View v, Float scale) {
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mChildViews.clear();
		mViewCache.clear();
		removeAllViewsInLayout();
		mCurrent = 0;
		mResetLayout = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getDisplayedView();
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mXScroll -= distanceX;
		mYScroll -= distanceY;
		requestLayout();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/** A sideways fling turns the view unless a zoomed view can still move that way. */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View v = getDisplayedView();
		if (v == null || Math.abs(velocityX) <= Math.abs(velocityY))
			return false;
		if (velocityX < 0 && v.getRight() <= getWidth())
			moveToNext();
		else if (velocityX > 0 && v.getLeft() >= 0)
			moveToPrevious();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	/** Zooms between 1 and MAX_SCALE, keeping the point between the fingers in place. */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		View v = getDisplayedView();
		if (v == null)
			return true;
		float previous = mScale;
		mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), 1.0f), MAX_SCALE);
		float factor = mScale / previous;
		float x = detector.getFocusX() - v.getLeft() - mXScroll;
		float y = detector.getFocusY() - v.getTop() - mYScroll;
		mXScroll += x - x * factor;
		mYScroll += y - y * factor;
		onScaleChild(v, mScale);
		requestLayout();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		View v = getDisplayedView();
		if (v != null && event.getActionMasked() == MotionEvent.ACTION_DOWN)
			onUnsettle(v);
		else if (v != null && event.getActionMasked() == MotionEvent.ACTION_UP)
			onSettle(v);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null || mAdapter.getCount() == 0)
			return;
		for (int k = mChildViews.size() - 1; k >= 0; k--) {
			int i = mChildViews.keyAt(k);
			if (i < mCurrent - 1 || i > mCurrent + 1) {
				View v = mChildViews.valueAt(k);
				onNotInUse(v);
				mViewCache.add(v);
				removeViewInLayout(v);
				mChildViews.removeAt(k);
			}
		}
		View cv = getOrCreateChild(mCurrent);
		int cvLeft = mResetLayout ? 0 : cv.getLeft() + mXScroll;
		int cvTop = mResetLayout ? 0 : cv.getTop() + mYScroll;
		mResetLayout = false;
		mXScroll = mYScroll = 0;
		measureView(cv);
		cvLeft = place(cvLeft, cv.getMeasuredWidth(), getWidth());
		cvTop = place(cvTop, cv.getMeasuredHeight(), getHeight());
		cv.layout(cvLeft, cvTop, cvLeft + cv.getMeasuredWidth(), cvTop + cv.getMeasuredHeight());
		if (mCurrent > 0) {
			View lv = getOrCreateChild(mCurrent - 1);
			measureView(lv);
			int lvTop = (getHeight() - lv.getMeasuredHeight()) / 2;
			lv.layout(cvLeft - GAP - lv.getMeasuredWidth(), lvTop, cvLeft - GAP, lvTop + lv.getMeasuredHeight());
		}
		if (mCurrent + 1 < mAdapter.getCount()) {
			View rv = getOrCreateChild(mCurrent + 1);
			measureView(rv);
			int rvLeft = cvLeft + cv.getMeasuredWidth() + GAP;
			int rvTop = (getHeight() - rv.getMeasuredHeight()) / 2;
			rv.layout(rvLeft, rvTop, rvLeft + rv.getMeasuredWidth(), rvTop + rv.getMeasuredHeight());
		}
		invalidate();
	}

	/** A view smaller than the space is centred; a larger one keeps the space covered. */
	private static int place(int pos, int size, int space) {
		return size <= space ? (space - size) / 2 : Math.min(0, Math.max(space - size, pos));
	}

	private View getOrCreateChild(int i) {
		View v = mChildViews.get(i);
		if (v == null) {
			v = mAdapter.getView(i, mViewCache.poll(), this);
			LayoutParams params = v.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addViewInLayout(v, 0, params, true);
			mChildViews.append(i, v);
			onChildSetup(i, v);
		}
		return v;
	}

	/** Fits the view's own size into this view, then applies the zoom. */
	private void measureView(View v) {
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		float fit = Math.min((float) getWidth() / v.getMeasuredWidth(), (float) getHeight() / v.getMeasuredHeight());
		v.measure(MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() * fit * mScale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() * fit * mScale), MeasureSpec.EXACTLY));
	}
}
