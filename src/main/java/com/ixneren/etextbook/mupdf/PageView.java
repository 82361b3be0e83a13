/*
 * Shows one page as a ViewGroup whose first two children are fixed: an ImageView holding the page
 * bitmap that mCore renders off the UI thread, and a plain View whose onDraw paints the notes, the
 * freehand note in progress, the drag box and the search hits. Each child from index 2 on is added
 * by refresh() for a text-box note, or is a DrawEditText, and onLayout places it. A caller first
 * calls blank() or setPage() for a page, then passes notes and hits. hitNote maps taps back to
 * notes with the same geometry the overlay draws.
 */
package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the book: its picture with the page's notes and the search hits drawn over it.
 * Notes and hits are in page units; getScale() turns them into view pixels.
 */
public class PageView extends ViewGroup {
	/** Side of the square of a resource, link or screenshot marker, as NoteInfo.getRectF gives it. */
	private static final float ICON_SIZE = 45.0F;
	/**
	 * Static, so one switch for every PageView; refresh, drawOverlay and hitNote read it, and a
	 * page shows a change once it is refreshed or redrawn.
	 */
	static boolean mShowNotes = true;

	protected final MuPDFCore mCore;
	private final Point mParentSize;
	private int mPageNumber;
	private PointF mPageSize;
	private Point mSize;
	private final ImageView mEntire;
	private final View mOverlay;
	private AsyncTask<Void, Void, Bitmap> mDrawTask;
	/**
	 * Owned by this view: setNoteInfos copies the caller's list, so later edits to that list do
	 * not change the page.
	 */
	private List<NoteInfo> mNoteInfos = new ArrayList<NoteInfo>();
	/**
	 * Hit rectangles in page units; mSearchIndex picks the one outlined in red, and an index
	 * outside the array leaves them all blue.
	 */
	RectF[] mSearchBoxes;
	int mSearchIndex;
	private RectF mSelectBox;
	/**
	 * Painted after the saved notes even while mShowNotes is false.
	 */
	private NoteInfo mDrawing;

	public PageView(Context context, MuPDFCore core, Point parentSize) {
		super(context);
		mCore = core;
		mParentSize = parentSize;
		setBackgroundColor(Color.WHITE);
		mEntire = new ImageView(context);
		mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mEntire);
		mOverlay = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawOverlay(canvas);
			}
		};
		addView(mOverlay);
	}

	public static boolean ismShowNotes() {
		return mShowNotes;
	}

	public int getPage() {
		return mPageNumber;
	}

	/** View pixels per page unit. */
	public float getScale() {
		// Before setPage mSize is null and the scale is 1. Before layout the fitted width stands
		// in for the real width. Example: a page 600 units wide laid out 1200 px wide gives 2.0.
		return mSize == null ? 1 : (getWidth() > 0 ? getWidth() : mSize.x) / mPageSize.x;
	}

	/** Shows the page empty until its size is known. */
	public void blank(int page) {
		// cancel(false) lets drawPage finish, but a cancelled AsyncTask skips onPostExecute, so
		// the old page's bitmap never lands on the new page.
		if (mDrawTask != null)
			mDrawTask.cancel(false);
		mPageNumber = page;
		mPageSize = null;
		mSize = null;
		mEntire.setImageBitmap(null);
		mNoteInfos.clear();
		mSearchBoxes = null;
		// The list was just cleared, so this only strips the old text-box views and redraws an
		// empty overlay.
		refresh();
	}

	/** Fits the page into the parent's size and draws its picture in the background. */
	public void setPage(final int page, PointF size) {
		blank(page);
		mPageSize = size;
		// The page is fitted whole into the parent. Example: parent 1080x1920 and page 612x792
		// give min(1.765, 2.424) = 1.765, so 1080x1397.
		float scale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
		final int width = (int) (size.x * scale);
		mSize = new Point(width, (int) (size.y * scale));
		mDrawTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Rendered at the fitted width; FIT_XY stretches the bitmap when the view is laid
				// out larger or smaller.
				return mCore.drawPage(page, width);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				mEntire.setImageBitmap(bitmap);
			}
		};
		mDrawTask.execute();
		// Lets onMeasure pick up the new mSize.
		requestLayout();
	}

	public void setNoteInfos(List<NoteInfo> noteInfos) {
		// Does not refresh; refresh() must follow before these notes show.
		mNoteInfos = new ArrayList<NoteInfo>(noteInfos);
	}

	public void addNoteInfo(NoteInfo info) {
		mNoteInfos.add(info);
		refresh();
	}

	public void updateNoteInfo(NoteInfo info) {
		// Matched through NoteInfo's equals. A note not in the list is ignored, but the page is
		// still refreshed.
		int i = mNoteInfos.indexOf(info);
		if (i >= 0)
			mNoteInfos.set(i, info);
		refresh();
	}

	public void deleteNoteInfos(List<NoteInfo> infos) {
		mNoteInfos.removeAll(infos);
		refresh();
	}

	/** Outlines the hits, the current one in red. */
	public void setSearchBoxes(RectF[] boxes, int current) {
		mSearchBoxes = boxes;
		mSearchIndex = current;
		// Hits live only on the overlay, so a redraw is enough and the child views stay as they
		// are.
		mOverlay.invalidate();
	}

	/** Outlines the box being dragged by a tool, in page units; null hides it. */
	public void setSelectBox(RectF box) {
		mSelectBox = box;
		mOverlay.invalidate();
	}

	/** Shows the freehand note being drawn before it is saved; null hides it. */
	public void setDrawing(NoteInfo drawing) {
		mDrawing = drawing;
		mOverlay.invalidate();
	}

	/** Redraws the notes; a text box shows as its first character. */
	public void refresh() {
		// Keeps children 0 and 1, the bitmap and the overlay; onLayout relies on that order.
		removeViews(2, getChildCount() - 2);
		if (mShowNotes)
			for (NoteInfo note : mNoteInfos)
				if (note.getNoteType() == NoteInfo.NoteType.NoteTextBox.getCode() && note.getRectF() != null) {
					MyTextView view = new MyTextView(getContext());
					// The scale is rounded to at least 1, so 0.4 gives 1 and 2.6 gives 3. The view
					// keeps that value until the next refresh.
					view.setNoteInfo(note, Math.max(1, Math.round(getScale())));
					// onLayout reads the rectangle from this tag.
					view.setTag(note);
					addView(view);
				}
		requestLayout();
		mOverlay.invalidate();
	}

	/** The note drawn under a point of this view, the topmost first; none while notes are hidden. */
	public NoteInfo hitNote(float x, float y) {
		if (!mShowNotes)
			return null;
		// View pixels to page units; at scale 2 a tap at (300, 400) tests (150, 200).
		float px = x / getScale(), py = y / getScale();
		// Walks backwards because later notes are drawn on top.
		for (int i = mNoteInfos.size() - 1; i >= 0; i--) {
			NoteInfo note = mNoteInfos.get(i);
			// Null for line notes, which are tested by their line rectangles below. Text boxes and
			// file or link markers are tested by getRectF().
			RectF rect = markerRect(note);
			if (rect != null && rect.contains(px, py))
				return note;
			if (isLineNote(note))
				for (RectF line : note.getLineRectF())
					if (line.contains(px, py))
						return note;
			if (note.getNoteType() == NoteInfo.NoteType.NoteFreedom.getCode()) {
				// Splitting on both separators flattens every stroke into one list of pairs. A tap
				// within ICON_SIZE/4, or 11.25 units, of any point on both axes counts as a hit.
				String[] v = note.getCoord().split("[,;]");
				for (int k = 0; k + 1 < v.length; k += 2)
					if (Math.abs(Float.parseFloat(v[k]) - px) < ICON_SIZE / 4
							&& Math.abs(Float.parseFloat(v[k + 1]) - py) < ICON_SIZE / 4)
						return note;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until setPage gives a size, the page measures as the parent's size.
		Point size = mSize != null ? mSize : mParentSize;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			setMeasuredDimension(size.x, size.y);
		} else {
			// Keeps the page's aspect inside the given space. Example: 2000x2000 for a 1080x1397
			// page gives fit = min(1.852, 1.432), so 1546x2000.
			float fit = Math.min((float) MeasureSpec.getSize(widthMeasureSpec) / size.x,
					(float) MeasureSpec.getSize(heightMeasureSpec) / size.y);
			setMeasuredDimension((int) (size.x * fit), (int) (size.y * fit));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mEntire.layout(0, 0, r - l, b - t);
		mOverlay.layout(0, 0, r - l, b - t);
		float scale = getScale();
		for (int i = 2; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A DrawEditText gets the whole page and has no NoteInfo tag; like any child past
			// index 1, the next refresh() removes it.
			if (child instanceof DrawEditText) {
				child.layout(0, 0, r - l, b - t);
				continue;
			}
			// The other children come from refresh(), which only adds notes with a non-null
			// rectangle, so the tag and the rectangle are both set.
			RectF rect = ((NoteInfo) child.getTag()).getRectF();
			child.layout((int) (rect.left * scale), (int) (rect.top * scale), (int) (rect.right * scale),
					(int) (rect.bottom * scale));
		}
	}

	private void drawOverlay(Canvas canvas) {
		float scale = getScale();
		// One Paint is shared; drawNote resets colour, width and path effect for each note, and
		// each branch sets its own style.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mShowNotes)
			for (NoteInfo note : mNoteInfos)
				drawNote(canvas, note, scale, paint);
		if (mDrawing != null)
			drawNote(canvas, mDrawing, scale, paint);
		if (mSelectBox != null) {
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setPathEffect(new DashPathEffect(new float[] { 6, 6 }, 0));
			canvas.drawRect(mSelectBox.left * scale, mSelectBox.top * scale, mSelectBox.right * scale,
					mSelectBox.bottom * scale, paint);
		}
		// Drawn last so hits sit above the notes.
		if (mSearchBoxes != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setPathEffect(null);
			for (int i = 0; i < mSearchBoxes.length; i++) {
				paint.setColor(i == mSearchIndex ? Color.RED : Color.BLUE);
				RectF box = mSearchBoxes[i];
				canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, paint);
			}
		}
	}

	private void drawNote(Canvas canvas, NoteInfo note, float scale, Paint paint) {
		NoteInfo.NoteType type = NoteInfo.NoteType.valueOf(note.getNoteType());
		paint.setColor(note.getLineColor());
		// The line width is in page units, at least 1, and grows with the zoom.
		paint.setStrokeWidth(Math.max(1, note.getLineWidth()) * scale);
		paint.setPathEffect(null);
		// Tested before isLineNote, which also covers highlights, so highlights get filled boxes
		// rather than underlines.
		if (type == NoteInfo.NoteType.NoteHighLight) {
			paint.setStyle(Paint.Style.FILL);
			for (RectF r : note.getLineRectF())
				canvas.drawRect(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale, paint);
		} else if (isLineNote(note)) {
			NoteInfo.LineType lineType = NoteInfo.LineType.valueOf(note.getLineType());
			paint.setStyle(Paint.Style.STROKE);
			if (lineType == NoteInfo.LineType.DottedLine)
				paint.setPathEffect(new DashPathEffect(new float[] { 4 * scale, 4 * scale }, 0));
			for (RectF r : note.getLineRectF())
				canvas.drawPath(underline(r, lineType == NoteInfo.LineType.WavyLine, scale), paint);
		} else if (type == NoteInfo.NoteType.NoteFreedom) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(strokes(note.getCoord(), scale), paint);
		} else if (markerIcon(note) != 0 && markerRect(note) != null) {
			RectF r = markerRect(note);
			Drawable icon = getResources().getDrawable(markerIcon(note));
			icon.setBounds((int) (r.left * scale), (int) (r.top * scale), (int) (r.right * scale), (int) (r.bottom * scale));
			icon.draw(canvas);
		}
	}

	private static boolean isLineNote(NoteInfo note) {
		int type = note.getNoteType();
		return type == NoteInfo.NoteType.NoteUnderLine.getCode() || type == NoteInfo.NoteType.NoteHighLight.getCode()
				|| type == NoteInfo.NoteType.NoteAdditionNote.getCode();
	}

	private static Path underline(RectF r, boolean wavy, float scale) {
		Path path = new Path();
		// The wavy line zigzags in 3-unit steps between the bottom edge and 3 units above it.
		// Example at scale 2 with left 10 and right 20: y is the bottom edge and step is 6, with
		// points at x 26 (raised), 32, 38 (raised), stopping short of 40.
		float y = r.bottom * scale, step = 3 * scale;
		path.moveTo(r.left * scale, y);
		if (wavy) {
			boolean up = true;
			for (float x = r.left * scale + step; x < r.right * scale; x += step, up = !up)
				path.lineTo(x, up ? y - step : y);
		} else {
			path.lineTo(r.right * scale, y);
		}
		return path;
	}

	/** Freehand strokes are stored as "x,y,x,y,...;" with one ';' after each stroke. */
	private static Path strokes(String coord, float scale) {
		Path path = new Path();
		// Each ';'-separated stroke starts a new subpath with moveTo. split drops the empty piece
		// after the final ';', and trim() tolerates spaces.
		for (String stroke : coord.split(";")) {
			String[] v = stroke.split(",");
			for (int i = 0; i + 1 < v.length; i += 2) {
				float x = Float.parseFloat(v[i].trim()) * scale, y = Float.parseFloat(v[i + 1].trim()) * scale;
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
		}
		return path;
	}

	private static int markerIcon(NoteInfo note) {
		// Returns 0 for any note type without a marker icon; drawNote then draws nothing for it.
		switch (NoteInfo.NoteType.valueOf(note.getNoteType())) {
		case NoteFile:
			switch (NoteInfo.ResType.valueOf(note.getResType())) {
			case AUDIO:
				return R.drawable.audio_view_icon;
			case VIDIO:
				return R.drawable.video_view_icon;
			case IMAGE:
				return R.drawable.picture_view_icon;
			default:
				return R.drawable.file_view_icon;
			}
		case NoteLink:
			return R.drawable.hyperlink;
		case NoteScreen:
			return R.drawable.shot_icon;
		default:
			return 0;
		}
	}

	/** The square of a marker note; a screenshot's starts at the first point of its coord. */
	private static RectF markerRect(NoteInfo note) {
		// Line notes have no marker square; other types use their stored rectangle.
		if (note.getNoteType() != NoteInfo.NoteType.NoteScreen.getCode())
			return isLineNote(note) ? null : note.getRectF();
		String[] v = note.getCoord().split("[,;]");
		if (v.length < 2)
			return null;
		float x = Float.parseFloat(v[0]), y = Float.parseFloat(v[1]);
		// Example: coord "100,200,..." gives the square (100, 200, 145, 245).
		return new RectF(x, y, x + ICON_SIZE, y + ICON_SIZE);
	}
}
