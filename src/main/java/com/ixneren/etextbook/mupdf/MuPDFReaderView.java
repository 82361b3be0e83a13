package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ixneren.etextbook.model.NoteInfo;

/**
 * The single-page document view. In Viewing a tap opens the note or link under it, or turns the
 * page in the margins, and drags and flings move the pages; the tool modes keep the pages still.
 * In Additioning a tap gives the point of the page where a resource or link goes; in Selecting
 * and Capturing a drag marks a box of the page, and in Drawing it draws a stroke or, with the
 * eraser, deletes the notes it touches.
 */
public class MuPDFReaderView extends ReaderView {
	public enum Mode {
		Viewing, Selecting, Drawing, Additioning, Capturing
	}

	private Mode mMode = Mode.Viewing;
	private final int tapPageMargin;
	// Set when a pinch begins, so that it is not taken for a tap; cleared on the next touch down.
	private boolean tapDisabled = false;
	private boolean mEraser;
	private PointF mStart;

	public MuPDFReaderView(Context context) {
		super(context);
		// One inch, at least 100 px, at most a fifth of the width.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		tapPageMargin = Math.min(Math.max((int) dm.xdpi, 100), dm.widthPixels / 5);
	}

	protected void onHit(NoteInfo item) {
	}

	protected void onLongHit(NoteInfo item) {
	}

	protected void onHitLink(LinkInfo link) {
	}

	/** A tap in Additioning, at a point of the displayed page in page units. */
	protected void onTapAdd(PointF point) {
	}

	/** The box dragged in Selecting, in page units. */
	protected void onSelect(PageView pv, RectF box) {
	}

	/** The box dragged in Capturing, in page units. */
	protected void onCapture(PageView pv, RectF box) {
	}

	/** A point of a stroke in Drawing, in page units; start begins a new stroke. */
	protected void onStroke(PageView pv, PointF p, boolean start) {
	}

	/** A note that the eraser touches. */
	protected void onErase(NoteInfo note) {
	}

	public void setEraser(boolean eraser) {
		mEraser = eraser;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode m) {
		mMode = m;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		MuPDFPageView pv = (MuPDFPageView) getDisplayedView();
		if (pv == null || tapDisabled)
			return super.onSingleTapUp(e);
		float x = e.getX() - pv.getLeft(), y = e.getY() - pv.getTop();
		if (mMode == Mode.Additioning) {
			onTapAdd(new PointF(x / pv.getScale(), y / pv.getScale()));
		} else if (mMode == Mode.Viewing) {
			NoteInfo note = pv.hitNote(x, y);
			LinkInfo link = note == null ? pv.hitLink(x, y) : null;
			if (note != null)
				onHit(note);
			else if (link != null)
				onHitLink(link);
			else if (e.getX() < tapPageMargin)
				smartMoveBackwards();
			else if (e.getX() > getWidth() - tapPageMargin)
				smartMoveForwards();
			else if (e.getY() < tapPageMargin)
				smartMoveBackwards();
			else if (e.getY() > getHeight() - tapPageMargin)
				smartMoveForwards();
		}
		return super.onSingleTapUp(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		View pv = getDisplayedView();
		if (mMode == Mode.Viewing && pv != null) {
			NoteInfo note = ((PageView) pv).hitNote(e.getX() - pv.getLeft(), e.getY() - pv.getTop());
			if (note != null)
				onLongHit(note);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return mMode != Mode.Viewing || super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return mMode != Mode.Viewing || super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		tapDisabled = true;
		return super.onScaleBegin(d);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			tapDisabled = false;
		PageView pv = (PageView) getDisplayedView();
		if (pv == null || (mMode != Mode.Selecting && mMode != Mode.Drawing && mMode != Mode.Capturing))
			return super.onTouchEvent(event);
		float x = event.getX() - pv.getLeft(), y = event.getY() - pv.getTop();
		PointF p = new PointF(x / pv.getScale(), y / pv.getScale());
		if (action == MotionEvent.ACTION_DOWN)
			mStart = p;
		if (mMode == Mode.Drawing) {
			NoteInfo note = mEraser ? pv.hitNote(x, y) : null;
			if (note != null)
				onErase(note);
			else if (!mEraser && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE))
				onStroke(pv, p, action == MotionEvent.ACTION_DOWN);
		} else if (mStart != null) {
			RectF box = new RectF(Math.min(mStart.x, p.x), Math.min(mStart.y, p.y), Math.max(mStart.x, p.x),
					Math.max(mStart.y, p.y));
			pv.setSelectBox(action == MotionEvent.ACTION_UP ? null : box);
			if (action == MotionEvent.ACTION_UP && mMode == Mode.Selecting)
				onSelect(pv, box);
			else if (action == MotionEvent.ACTION_UP)
				onCapture(pv, box);
		}
		return true;
	}
}
