/*
 * Extends ReaderView with gesture handling that depends on the current mode. In Viewing mode, a
 * single tap near the left or top edge moves backwards and a tap near the right or bottom edge
 * moves forwards, while a tap elsewhere calls onTapMainDocArea. Scroll and fling reach the base
 * class only in Viewing mode. setup, run from both constructors, sizes that edge margin from the
 * display. onScaleBegin sets tapDisabled and onTouchEvent clears it on the next down, so a pinch
 * is not taken as a tap or as document motion.
 */
package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.ixneren.etextbook.model.NoteInfo;

public class MuPDFDoubleReaderView extends ReaderView {
	private final Context mContext;
	private boolean mLinksEnabled = false;
	private MuPDFReaderView.Mode mMode = MuPDFReaderView.Mode.Viewing;
	/**
	 * Edge band width in pixels, computed once in setup and used by onSingleTapUp for both axes.
	 */
	private int tapPageMargin;
	private float mX;
	private float mY;
	private static final float TOUCH_TOLERANCE = 2;

	// Set when a pinch-zoom begins so that taps and motion callbacks are
	// ignored; cleared again on the next touch down.
	private boolean tapDisabled = false;

	/**
	 * Empty hooks for subclasses: this one runs for central taps in Viewing mode, and onDocMotion
	 * runs for Viewing scrolls while taps are enabled.
	 */
	protected void onTapMainDocArea() {
	}

	protected void onDocMotion() {
	}

	protected void onHit(NoteInfo item) {}

	public void setLinksEnabled(boolean b) {
		mLinksEnabled = b;
		resetupChildren();
	}

	public MuPDFReaderView.Mode getMode() {
		return mMode;
	}

	public MuPDFDoubleReaderView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public MuPDFDoubleReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	public void setMode(MuPDFReaderView.Mode m) {
		mMode = m;
	}

	private void setup() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// The 100-pixel floor is applied before the 20% cap, so the cap wins on narrow screens;
		// xdpi 320 with width 1080 gives 216, and width 400 gives 80.
		tapPageMargin = (int) dm.xdpi; // <-- 1 Inch
		if (tapPageMargin < 100)
			tapPageMargin = 100; // <-- At least 100 pixels
		if (tapPageMargin > dm.widthPixels / 5)
			tapPageMargin = dm.widthPixels / 5; // <-- Use 20% as a max
	}

	@Override
	protected void onChildSetup(int i, View v) {
	}

	@Override
	protected void onMoveToChild(int i) {
	}

	@Override
	protected void onMoveOffChild(int i) {
	}

	@Override
	protected void onSettle(View v) {
	}

	@Override
	protected void onUnsettle(View v) {
	}

	@Override
	protected void onNotInUse(View v) {
	}

	@Override
	protected void onScaleChild(View v, Float scale) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// The x tests come first, so a tap in the top-right corner moves forwards and one in the
		// bottom-left corner moves backwards. The base handler runs whether or not a move
		// happened.
		if (mMode == MuPDFReaderView.Mode.Viewing && !tapDisabled) {
			if (e.getX() < tapPageMargin) {
				super.smartMoveBackwards();
			} else if (e.getX() > super.getWidth() - tapPageMargin) {
				super.smartMoveForwards();
			} else if (e.getY() < tapPageMargin) {
				super.smartMoveBackwards();
			} else if (e.getY() > super.getHeight() - tapPageMargin) {
				super.smartMoveForwards();
			} else {
				onTapMainDocArea();
			}
		}
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return super.onDown(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Every mode except Viewing consumes the scroll by returning true without calling the base
		// class, so the view does not pan while selecting, drawing, adding or capturing.
		switch (mMode) {
		case Selecting:
			return true;
		case Viewing:
			if (!tapDisabled)
				onDocMotion();
			return super.onScroll(e1, e2, distanceX, distanceY);
		case Drawing:
			return true;
		case Additioning:
			return true;
		case Capturing:
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings only reach the base class in Viewing mode; the other modes return true so no
		// fling motion starts.
		switch (mMode) {
		case Viewing:
			return super.onFling(e1, e2, velocityX, velocityY);
		case Drawing:
			return true;
		case Additioning:
			return true;
		case Capturing:
			return true;
		default:
			return true;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		// Ignore taps until the next touch down so that a pinch
		// is not handled as a tap
		tapDisabled = true;
		return super.onScaleBegin(d);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Drawing and Capturing pass down and move events to their helpers, while Selecting and
		// Additioning only report the final up to onTouchUp.
		if (mMode == MuPDFReaderView.Mode.Drawing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				break;
			default:
				break;
			}
		} else if (mMode == MuPDFReaderView.Mode.Selecting || mMode == MuPDFReaderView.Mode.Additioning) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				onTouchUp(event);
		} else if (mMode == MuPDFReaderView.Mode.Capturing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				screen_shot_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				screen_shot_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
			default:
				break;
			}
		}

		// Remove tap flag on touch down. See comment at definition.
		if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN)
			tapDisabled = false;

		// The base handler runs in every mode after the mode handling above.
		return super.onTouchEvent(event);
	}

	public void onTouchUp(MotionEvent event) {
	}

	private void touch_start(float x, float y) {
	}

	private void touch_move(float x, float y) {
	}

	private void screen_shot_start(float x, float y) {
	}

	private void screen_shot_move(float x, float y) {

	}

	private void touch_up() {
	}

}
