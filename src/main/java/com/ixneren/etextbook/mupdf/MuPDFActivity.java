/*
 * Opens the book named by the intent's data with MuPDFCore and lays its pages out in a
 * MuPDFReaderView, whose adapter builds a MuPDFPageView for each page; a MuPDFDoubleReaderView is
 * added over it while the double view is on. Gestures come back through the view's overridden
 * hooks, and the tool modes turn taps, drags and strokes into NoteInfo records that saveNote
 * writes to the DataBaseAdapter, shows on the page, adds to the parent's list and logs. Every
 * button reaches onClick, which turns pages, switches views or searches, and passes other ids to
 * onToolClick to set mTool, the view's mode and the visible panel. The search state, the stroke in
 * progress, the open text box and the pending screenshot live in fields that later calls read, and
 * the read page is restored on create and stored on destroy.
 */
package com.ixneren.etextbook.mupdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.EditResPopWindow;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.TextBoxContentPopWinsow;
import com.ixneren.etextbook.TextBoxPopWindow;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The reader of one book, embedded in ReaderActivity under "mupdf": the pages in the single or the
 * double view, the status bar, the search bar and the outline, with the book's notes on the pages.
 * The single view stays laid out behind the double one at the same page, so getDocView() always
 * shows a PageView. The tools make the notes: lines and highlights over the selected text, text
 * boxes, links and resources placed by a tap, freehand drawings, and screenshots of a dragged box.
 */
public class MuPDFActivity extends Activity implements FilePicker.FilePickerSupport, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * The colour radios of each panel pick entries 0 to 5 by their offset from the panel's first
	 * radio id.
	 */
	public static int[] NOTECOLOR = { 0xFFFF0000, 0xFFFF8000, 0xFFE0B000, 0xFF00A000, 0xFF0094E2, 0xFF8000C0, 0xFF000000 };
	public static int POPUPWINDOW_SIZE = 1;
	/** The text of the text box being written or shown. */
	public static String content;
	/**
	 * Defaults for a new text box; opening an existing text box overwrites both with that note's
	 * colour and size, and a new box keeps whatever values were last used.
	 */
	public static int textSize = 18;
	public static int textColor = NOTECOLOR[0];

	public ReaderActivity mParent;
	public MuPDFReaderView mDocView;
	private MuPDFDoubleReaderView mDoubleView;
	private MuPDFCore core;
	private String mBookId;
	private String mBookPath;
	private DataBaseAdapter mDataBaseAdapter;
	private FrameLayout mDocLayout;
	private View mToolsView;
	private View mSearchView;
	private TextView mPageNumberView;
	private SeekBar mPageSlider;
	private View mDoubleButton;
	private View mSingleButton;
	private EditText mSearchText;
	private String mSearchKey;
	/**
	 * The page whose hits are held in mSearchHits, or -1 while there are none; mSearchHit indexes
	 * the current hit in that array.
	 */
	private int mSearchPage = -1;
	private RectF[] mSearchHits;
	private int mSearchHit;
	private boolean mOutlineLoaded;
	private boolean mAddResInPageView;
	/**
	 * Replaced by the tap point of each Additioning tap other than the text box tool's, and read
	 * back through getResPoint.
	 */
	private PointF mResPoint = new PointF();
	private static final int[] PANELS = { R.layout.line_tool, R.layout.highlight_tool, R.layout.freedom_colors,
			R.layout.thickness_toolbar, R.layout.screen_shot };
	/**
	 * Each panel layout is inflated once and kept under its layout id, so showPanel can show
	 * exactly one by id, and 0 hides them all.
	 */
	private final SparseArray<View> mPanels = new SparseArray<View>();
	/** The toolbar button of the tool in use, 0 for none. */
	private int mTool;
	private int mLineColor = NOTECOLOR[0];
	private int mLineWidth = 2;
	private int mLineType = NoteInfo.LineType.FullLine.getCode();
	private int mHighColor = highlight(NOTECOLOR[0]);
	private int mFreeColor = NOTECOLOR[0];
	private int mFreeWidth = 2;
	/** The note of the last selection, which copy and postil take. */
	private NoteInfo mSelected;
	/**
	 * The freehand stroke being drawn and the page it belongs to; both stay set until endDrawing
	 * saves the note.
	 */
	private NoteInfo mDrawing;
	private PageView mDrawingPage;
	/**
	 * The text box on the page now, or null; set by putTextBox and cleared when it loses focus.
	 */
	private DrawEditText mTextBox;
	/**
	 * The cropped screenshot, its box in page units and its page, held between capture and
	 * saveShot.
	 */
	private Bitmap mShot;
	private RectF mShotBox;
	private PageView mShotPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBookId = getIntent().getStringExtra("bookId");
		// The intent's data string is kept as the book path; the remote-link visitor resolves
		// other files against its parent folder.
		mBookPath = getIntent().getData().toString();
		try {
			core = new MuPDFCore(this, mBookPath);
		} catch (IOException e) {
			// On failure the activity finishes with core still null, so onDestroy skips saving the
			// read page.
			Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mDataBaseAdapter = new DataBaseAdapter(this);
		setContentView(R.layout.mupdf);
		mDocLayout = (FrameLayout) findViewById(R.id.view_mupdf);
		mToolsView = findViewById(R.id.view_tools);
		mSearchView = findViewById(R.id.view_search);
		mPageNumberView = (TextView) findViewById(R.id.textview_pagenumber_per);
		mPageSlider = (SeekBar) findViewById(R.id.seekbar_pageslider);
		mDoubleButton = findViewById(R.id.btn_double_page_shortcut);
		mSingleButton = findViewById(R.id.btn_single_page_shortcut);
		mSearchText = (EditText) findViewById(R.id.search_content_text);
		for (int id : new int[] { R.id.btn_first, R.id.btn_prev, R.id.btn_next, R.id.btn_last,
				R.id.btn_double_page_shortcut, R.id.btn_single_page_shortcut, R.id.search_start, R.id.search_pre_btn,
				R.id.search_next_btn, R.id.search_cancel })
			findViewById(id).setOnClickListener(this);
		// Panels go into the tools view hidden; startTool and showPanel later make one of them
		// visible.
		for (int layout : PANELS) {
			View panel = getLayoutInflater().inflate(layout, (ViewGroup) mToolsView, false);
			panel.setVisibility(View.GONE);
			((ViewGroup) mToolsView).addView(panel);
			mPanels.put(layout, panel);
		}
		for (int id : new int[] { R.id.btn_line, R.id.btn_highlight, R.id.btn_copy, R.id.btn_notation,
				R.id.btn_drag_edittext, R.id.btn_hyperlink, R.id.btn_free, R.id.btn_color, R.id.btn_thickness,
				R.id.btn_eraser, R.id.btn_inresource, R.id.btn_screen_shot, R.id.btn_cancel_tools,
				R.id.line_tool_close_img, R.id.btn_reduce, R.id.btn_add, R.id.radio_line1, R.id.radio_line2,
				R.id.radio_line3, R.id.highlight_tool_close_img, R.id.tv_copy, R.id.tv_add_postil,
				R.id.btn_save_screen_shot, R.id.btn_shot_tool_close })
			findViewById(id).setOnClickListener(this);
		// Registers six consecutive ids from each first radio, so the colour and width radios of
		// each panel reach onClick and then onToolClick's offset checks.
		for (int i = 0; i < 6; i++)
			for (int id : new int[] { R.id.radio_note_color1, R.id.radio_high_color1, R.id.radio_free_color1,
					R.id.radio_thickness1 })
				findViewById(id + i).setOnClickListener(this);
		// Progress is the 0-based page, so the last page is one less than the count.
		mPageSlider.setMax(core.countPages() - 1);
		mPageSlider.setOnSeekBarChangeListener(this);
		((TextView) findViewById(R.id.textview_pagenumber_total)).setText(String.valueOf(core.countPages()));

		mDocView = new MuPDFReaderView(this) {
			@Override
			protected void onMoveToChild(int i) {
				// Keeps the number and slider in step when the page changes by swipe or tap, and
				// saves any stroke, since a stroke is tied to the page it began on.
				mPageNumberView.setText(String.valueOf(i + 1));
				mPageSlider.setProgress(i);
				endDrawing();
			}

			@Override
			protected void onHit(NoteInfo item) {
				openNote(item);
			}

			@Override
			protected void onLongHit(NoteInfo item) {
				// A long press only acts on resource notes; other note types ignore it.
				if (item.getNoteType() == NoteInfo.NoteType.NoteFile.getCode())
					showResMenu(item);
			}

			@Override
			protected void onHitLink(LinkInfo link) {
				link.acceptVisitor(mLinkVisitor);
			}

			@Override
			protected void onTapAdd(PointF point) {
				// The text box tool asks for the box's words at once; the other Additioning tools
				// keep the point, hide the tools and ask the parent for dialog 202 for a resource
				// or 209 otherwise, and mAddResInPageView tells the later code which was chosen.
				if (mTool == R.id.btn_drag_edittext) {
					openTextBox(point, null);
					return;
				}
				mResPoint = point;
				mAddResInPageView = mTool == R.id.btn_inresource;
				mToolsView.setVisibility(View.GONE);
				MuPDFActivity.this.mParent.showDialog(mAddResInPageView ? 202 : 209);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// While a text box is open, a tap only takes its focus away, which saves and
				// removes it, and is consumed so it does not place another box or open a note.
				if (mTextBox == null)
					return super.onSingleTapUp(e);
				mTextBox.clearFocus();
				return true;
			}

			@Override
			protected void onSelect(PageView pv, RectF box) {
				select(pv, box);
			}

			@Override
			protected void onCapture(PageView pv, RectF box) {
				capture(pv, box);
			}

			@Override
			protected void onStroke(PageView pv, PointF p, boolean start) {
				// The first point of a drawing creates the note and binds it to that page; later
				// points append to it even across new strokes.
				if (mDrawing == null) {
					mDrawing = new NoteInfo();
					mDrawing.setNoteType(NoteInfo.NoteType.NoteFreedom.getCode());
					mDrawingPage = pv;
				}
				// Colour and width are set on every point, so the last choice before saving
				// applies to the whole drawing.
				mDrawing.setLineColor(mFreeColor);
				mDrawing.setLineWidth(mFreeWidth);
				String coord = mDrawing.getCoord();
				// The first point gets no separator, a new stroke starts after a semicolon and
				// later points of a stroke follow a comma: points (1,2), (3,4) then a new stroke
				// at (5,6) give "1.0,2.0,3.0,4.0;5.0,6.0".
				mDrawing.setCoord(coord + (coord.length() == 0 ? "" : start ? ";" : ",") + p.x + "," + p.y);
				pv.setDrawing(mDrawing);
			}

			@Override
			protected void onErase(NoteInfo note) {
				deleteNote(note);
			}
		};
		mDocView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return core.countPages();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled page view when there is one; setPage reloads that page's
				// notes from the database.
				MuPDFPageView pageView = convertView != null ? (MuPDFPageView) convertView : new MuPDFPageView(
						MuPDFActivity.this, MuPDFActivity.this, core, new Point(parent.getWidth(), parent.getHeight()), null);
				pageView.setBookId(mBookId);
				pageView.setPage(position, core.getPageSize(position));
				// A page view built again for the search page gets its hits back, so scrolling
				// away and back keeps them.
				if (position == mSearchPage)
					pageView.setSearchBoxes(mSearchHits, mSearchHit);
				return pageView;
			}
		});
		mDocLayout.addView(mDocView);
		// The stored page is restored here; a value outside the book is ignored by
		// setDisplayIndex, leaving the view at its default page.
		setDisplayIndex(mDataBaseAdapter.getReadIndex(mBookId));
	}

	@Override
	protected void onDestroy() {
		if (core != null) {
			// The displayed page is stored before the core is released.
			mDataBaseAdapter.updateReadIndex(mBookId, mDocView.getDisplayedViewIndex());
			core.onDestroy();
		}
		super.onDestroy();
	}

	public MuPDFReaderView getDocView() {
		return mDocView;
	}

	/** Goes to a 0-based page; one outside the book, such as an unplaced resource's -1, is ignored. */
	public void setDisplayIndex(int page) {
		if (page < 0 || page >= core.countPages())
			return;
		mDocView.setDisplayedViewIndex(page);
		// The double view shows pairs, so page 5 puts it on pair 2.
		if (mDoubleView != null)
			mDoubleView.setDisplayedViewIndex(page / 2);
	}

	/** Fills OutlineActivityData with the book's outline, once. */
	public void showOutLine() {
		if (!mOutlineLoaded) {
			OutlineItem[] outline = core.getOutline();
			// A book without an outline still gets an empty array, and the flag stops the core
			// from being asked again.
			OutlineActivityData.get().setOutlineItems(outline != null ? outline : new OutlineItem[0]);
			mOutlineLoaded = true;
		}
	}

	/** Shows or hides the tools; returns true when they show. Hiding them ends the tool's mode. */
	public boolean setToolsVisible() {
		boolean show = mToolsView.getVisibility() != View.VISIBLE;
		mToolsView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show)
			startTool(0, MuPDFReaderView.Mode.Viewing, 0);
		return show;
	}

	public void showReaderTools() {
		mToolsView.setVisibility(View.VISIBLE);
		// Unlike setToolsVisible this only shows the tools, and it still resets to viewing with no
		// tool.
		startTool(0, MuPDFReaderView.Mode.Viewing, 0);
	}

	/** Shows or hides the search bar; returns true when it shows. Hiding it clears the hits. */
	public boolean openSearchBar() {
		boolean show = mSearchView.getVisibility() != View.VISIBLE;
		mSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			// Clearing mSearchPage to -1 before showSearchHits wipes the hit boxes from every page
			// view.
			ConstantUtil.hideKeyboard(mSearchText, this);
			mSearchKey = null;
			mSearchPage = -1;
			mSearchHits = null;
			showSearchHits();
		}
		return show;
	}

	/** Shows or hides the notes on every page; returns true when they show. */
	public boolean setNoteShow() {
		// The flag is static, so it is shared by all page views; each one laid out now redraws at
		// once.
		PageView.mShowNotes = !PageView.mShowNotes;
		for (PageView pv : pageViews())
			pv.refresh();
		return PageView.mShowNotes;
	}

	public boolean isAddResInPageView() {
		return mAddResInPageView;
	}

	public void setAddResInPageView(boolean addResInPageView) {
		mAddResInPageView = addResInPageView;
	}

	/** The point of the page, in page units, where the resource or link is placed. */
	public PointF getResPoint() {
		return mResPoint;
	}

	public void updateNoteInfo(NoteInfo info) {
		// Each page view laid out now, in either view, gets the change.
		for (PageView pv : pageViews())
			pv.updateNoteInfo(info);
	}

	public void deleteNoteInfos(List<NoteInfo> infos) {
		for (PageView pv : pageViews())
			pv.deleteNoteInfos(infos);
	}

	@Override
	public void onClick(View v) {
		// The double view turns two pages at a time; setDisplayIndex ignores a target outside the
		// book, so prev on page 0 or next on the last page does nothing.
		int page = mDocView.getDisplayedViewIndex(), step = mDoubleView != null ? 2 : 1;
		switch (v.getId()) {
		case R.id.btn_first:
			setDisplayIndex(0);
			break;
		case R.id.btn_prev:
			setDisplayIndex(page - step);
			break;
		case R.id.btn_next:
			setDisplayIndex(page + step);
			break;
		case R.id.btn_last:
			setDisplayIndex(core.countPages() - 1);
			break;
		case R.id.btn_double_page_shortcut:
			setDoublePage(true);
			break;
		case R.id.btn_single_page_shortcut:
			setDoublePage(false);
			break;
		case R.id.search_start:
			search(0);
			break;
		case R.id.search_next_btn:
			search(1);
			break;
		case R.id.search_pre_btn:
			search(-1);
			break;
		case R.id.search_cancel:
			openSearchBar();
			break;
		default:
			onToolClick(v.getId());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label follows the drag; the page moves when the touch is released.
		if (fromUser)
			mPageNumberView.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The page moves only when the drag ends, to the slider's 0-based progress.
		setDisplayIndex(seekBar.getProgress());
	}

	/**
	 * A tool button starts its tool in its mode with its panel; the panels set the colours, the line
	 * and the width, and copy or write a postil for the last selection.
	 */
	private void onToolClick(int id) {
		switch (id) {
		case R.id.btn_line:
		case R.id.btn_highlight:
			startTool(id, MuPDFReaderView.Mode.Selecting,
					id == R.id.btn_line ? R.layout.line_tool : R.layout.highlight_tool);
			return;
		case R.id.btn_free:
		case R.id.btn_color:
			// The colour and thickness buttons both run the free-drawing tool, so switching
			// between them keeps mTool and the stroke in progress.
			startTool(R.id.btn_free, MuPDFReaderView.Mode.Drawing, R.layout.freedom_colors);
			return;
		case R.id.btn_thickness:
			startTool(R.id.btn_free, MuPDFReaderView.Mode.Drawing, R.layout.thickness_toolbar);
			return;
		case R.id.btn_eraser:
			startTool(id, MuPDFReaderView.Mode.Drawing, 0);
			return;
		case R.id.btn_drag_edittext:
		case R.id.btn_hyperlink:
		case R.id.btn_inresource:
			startTool(id, MuPDFReaderView.Mode.Additioning, 0);
			return;
		case R.id.btn_screen_shot:
			startTool(id, MuPDFReaderView.Mode.Capturing, 0);
			return;
		case R.id.btn_cancel_tools:
		case R.id.line_tool_close_img:
		case R.id.highlight_tool_close_img:
			startTool(0, MuPDFReaderView.Mode.Viewing, 0);
			return;
		case R.id.btn_copy:
		case R.id.tv_copy:
			// Copy and postil work on the note of the last selection, which stays set after the
			// tool changes.
			if (mSelected != null)
				((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text",
						mSelected.getContent()));
			Toast.makeText(this, mSelected != null ? R.string.copied_to_clipboard : R.string.no_text_selected,
					Toast.LENGTH_SHORT).show();
			return;
		case R.id.btn_notation:
		case R.id.tv_add_postil:
			if (mSelected != null)
				showPostil(mSelected);
			else
				Toast.makeText(this, R.string.no_text_selected, Toast.LENGTH_SHORT).show();
			return;
		case R.id.btn_reduce:
		case R.id.btn_add:
			// Steps the underline width by one and clamps it to 1 through 10: at 10 the add button
			// leaves it at 10.
			mLineWidth = Math.min(Math.max(mLineWidth + (id == R.id.btn_add ? 1 : -1), 1), 10);
			((TextView) findViewById(R.id.text_thickness)).setText(String.valueOf(mLineWidth));
			return;
		case R.id.btn_save_screen_shot:
			saveShot();
			return;
		case R.id.btn_shot_tool_close:
			showPanel(0);
			return;
		}
		// The colour, width and line buttons of each panel have consecutive ids.
		int i;
		if ((i = id - R.id.radio_note_color1) >= 0 && i < 6)
			mLineColor = NOTECOLOR[i];
		else if ((i = id - R.id.radio_high_color1) >= 0 && i < 6)
			mHighColor = highlight(NOTECOLOR[i]);
		else if ((i = id - R.id.radio_free_color1) >= 0 && i < 6)
			mFreeColor = NOTECOLOR[i];
		else if ((i = id - R.id.radio_thickness1) >= 0 && i < 6)
			mFreeWidth = i + 1;
		else if ((i = id - R.id.radio_line1) >= 0 && i < 3)
			mLineType = NoteInfo.LineType.values()[i].getCode();
	}

	/** A highlight lets the text show through. */
	private static int highlight(int color) {
		// Keeps the colour's RGB and sets alpha to 0x60 of 0xFF: 0xFF00A000 becomes 0x6000A000.
		return 0x60000000 | (color & 0xFFFFFF);
	}

	/** Ends the tool in use, saving its drawing or text box, and starts another; 0 is none. */
	private void startTool(int tool, MuPDFReaderView.Mode mode, int panel) {
		// Only a change of tool saves the stroke and clears the text box's focus; choosing the
		// same tool again leaves them in place.
		if (tool != mTool) {
			endDrawing();
			if (mTextBox != null)
				mTextBox.clearFocus();
		}
		// Every tool works on the single view, so any tool turns the double view off.
		if (tool != 0)
			setDoublePage(false);
		mTool = tool;
		mDocView.setMode(mode);
		mDocView.setEraser(tool == R.id.btn_eraser);
		showPanel(panel);
	}

	private void showPanel(int layout) {
		for (int i = 0; i < mPanels.size(); i++)
			mPanels.valueAt(i).setVisibility(mPanels.keyAt(i) == layout ? View.VISIBLE : View.GONE);
	}

	/** Saves the text under the box as a line or a highlight note, in the chosen colour and line. */
	private void select(PageView pv, RectF box) {
		final StringBuilder coord = new StringBuilder(), text = new StringBuilder();
		// Each text line the box covers adds one "left,top,right,bottom;" rectangle per char rect
		// to coord, and its chars to text, with lines separated by newlines.
		new TextSelector(core.textLines(pv.getPage()), box).select(new TextProcessor() {
			@Override
			public void onStarts() {
			}

			@Override
			public void onChars(ArrayList<RectF> rects, String chars) {
				for (RectF r : rects)
					coord.append(String.format("%f,%f,%f,%f;", r.left, r.top, r.right, r.bottom));
				text.append(text.length() > 0 ? "\n" : "").append(chars);
			}

			@Override
			public void onEnds() {
			}
		});
		// A box that covers no text saves nothing and keeps the previous selection.
		if (coord.length() == 0)
			return;
		NoteInfo note = new NoteInfo();
		boolean line = mTool == R.id.btn_line;
		note.setNoteType((line ? NoteInfo.NoteType.NoteUnderLine : NoteInfo.NoteType.NoteHighLight).getCode());
		note.setLineColor(line ? mLineColor : mHighColor);
		if (line) {
			note.setLineType(mLineType);
			note.setLineWidth(mLineWidth);
		}
		note.setCoord(coord.toString());
		note.setContent(text.toString());
		// The saved note becomes the target of the copy and postil buttons.
		mSelected = saveNote(note, pv, LogData.LogContent.CONTENT_LINE);
	}

	private void endDrawing() {
		if (mDrawing == null)
			return;
		// The page drops its live preview before the note is saved and added to it, and the
		// trailing semicolon closes the last stroke.
		mDrawingPage.setDrawing(null);
		mDrawing.setCoord(mDrawing.getCoord() + ";");
		saveNote(mDrawing, mDrawingPage, LogData.LogContent.CONTENT_WRITE_NOTE);
		mDrawing = null;
	}

	/** Takes the box of the page as it shows into the screenshot panel. */
	private void capture(PageView pv, RectF box) {
		float s = pv.getScale();
		// The box is in page units and the page view draws at its scale: with scale 2, box
		// (10,20,60,50) becomes pixels (20,40,120,100), a 100 by 60 crop.
		Rect r = new Rect((int) (box.left * s), (int) (box.top * s), (int) (box.right * s), (int) (box.bottom * s));
		// Boxes under 2 pixels wide or high, or wholly outside the view, are dropped; intersect
		// also clips a box that hangs over the view's edge.
		if (r.width() < 2 || r.height() < 2 || !r.intersect(0, 0, pv.getWidth(), pv.getHeight()))
			return;
		// The whole page view is drawn into a bitmap and then cropped, so notes and search boxes
		// shown on it are in the shot.
		Bitmap page = Bitmap.createBitmap(pv.getWidth(), pv.getHeight(), Bitmap.Config.ARGB_8888);
		pv.draw(new Canvas(page));
		mShot = Bitmap.createBitmap(page, r.left, r.top, r.width(), r.height());
		mShotBox = box;
		mShotPage = pv;
		((ImageView) findViewById(R.id.screen_shot_image)).setImageBitmap(mShot);
		showPanel(R.layout.screen_shot);
	}

	/** Writes the screenshot under <external storage>/com.ixneren.etextbook/screenshot/ and saves its note. */
	private void saveShot() {
		// The file name is the current time in milliseconds; mkdirs creates the screenshot folder
		// when it is missing.
		File file = new File(ConstantUtil.getPublicStorageDir() + "screenshot", System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			mShot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// On a write error a short toast shows and no note is saved; the shot stays in the
			// panel.
			Toast.makeText(this, "截图保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		NoteInfo note = new NoteInfo();
		note.setNoteType(NoteInfo.NoteType.NoteScreen.getCode());
		note.setContent(file.getName());
		note.setNotePath(file.getPath());
		// The coord keeps the box in page units, in the same "l,t,r,b;" form as a selection.
		note.setCoord(String.format("%f,%f,%f,%f;", mShotBox.left, mShotBox.top, mShotBox.right, mShotBox.bottom));
		saveNote(note, mShotPage, LogData.LogContent.CONTENT_SCREEN_SHOT);
		showPanel(0);
	}

	/**
	 * Asks for a text box's words, colour and size, then puts the box on the page at the point,
	 * where it can be dragged and edited; it is saved when it loses focus, as at the next tap beside it.
	 */
	private void openTextBox(final PointF point, final NoteInfo note) {
		// These statics carry the box's words, colour and size; putTextBox reads them when the
		// window is confirmed.
		content = note != null ? note.getContent() : null;
		if (note != null) {
			textColor = note.getLineColor();
			textSize = note.getLineWidth();
		}
		new TextBoxPopWindow(this) {
			@Override
			public void closed() {
				getPop().dismiss();
			}

			@Override
			public void confirmTextBoxContent() {
				getPop().dismiss();
				// The box is only put on the page when the window is confirmed; closing it adds
				// nothing.
				putTextBox(point, note);
			}

			@Override
			public void sizeReduce() {
			}

			@Override
			public void sizeAdd() {
			}
		}.showWindow(mDocView, Gravity.CENTER, 0, 0);
	}

	private void putTextBox(PointF point, final NoteInfo note) {
		final PageView pv = (PageView) mDocView.getDisplayedView();
		mTextBox = new DrawEditText(this, pv, new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					return;
				// Losing focus removes the box from the page and clears mTextBox, so the next tap
				// reaches the view again.
				pv.removeView(mTextBox);
				mTextBox = null;
				// The list update and the log happen only when the view that lost focus carries a
				// note as its tag; the log tells a new box from an edited one by whether a note
				// was passed in.
				if (v.getTag() != null) {
					mParent.UpdateListView((NoteInfo) v.getTag());
					LogManager.addLogByOperation(MuPDFActivity.this, getIntent().getStringExtra("bookname"),
							LogData.LogType.LOG_TYPE_WRITE_NOTE, note == null ? LogData.LogContent.CONTENT_WRITE_NOTE
									: LogData.LogContent.CONTENT_MODIFY_NOTE, NoteInfo.NoteType.NoteTextBox.getName());
				}
			}
		});
		DragEditText box = (DragEditText) mTextBox.getChildAt(0);
		box.setTag(note);
		box.setTextColor(textColor);
		box.setTextSize(textSize);
		mTextBox.setText(content);
		pv.addView(mTextBox);
		// The point is in page units, so it is scaled to the page view's pixels before the box is
		// placed.
		mTextBox.setPosition((int) (point.x * pv.getScale()), (int) (point.y * pv.getScale()));
		box.requestFocus();
	}

	/** Saves a new note of the page with the book's next pdfId, shows it there and in the note list, and logs it. */
	private NoteInfo saveNote(NoteInfo note, PageView pv, LogData.LogContent log) {
		note.setBookId(mBookId);
		// The id is one above the book's largest stored pdfId: with 7 stored the note gets 8.
		note.setPdfId(mDataBaseAdapter.getMaxPdfId(mBookId) + 1);
		note.setPageIndex(pv.getPage());
		note.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		note.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		// The record is written first, then the page view and the parent's list are given the same
		// object, which is also returned.
		mDataBaseAdapter.addNoteInfo(note, false);
		pv.addNoteInfo(note);
		mParent.UpdateListView(note);
		LogManager.addLogByOperation(this, getIntent().getStringExtra("bookname"), LogData.LogType.LOG_TYPE_WRITE_NOTE,
				log, NoteInfo.NoteType.valueOf(note.getNoteType()).getName());
		return note;
	}

	/** The double view shows the pair of the current page, and keeps the single view on its first page. */
	private void setDoublePage(boolean on) {
		if (on) {
			// A new double view is built each time it is turned on.
			mDoubleView = new MuPDFDoubleReaderView(this) {
				@Override
				protected void onMoveToChild(int i) {
					// The single view only moves when it is off the pair: on page 5 with pair 2
					// shown it stays, while pair 3 moves it to page 6.
					if (mDocView.getDisplayedViewIndex() / 2 != i)
						mDocView.setDisplayedViewIndex(i * 2);
				}
			};
			mDoubleView.setAdapter(new MuPDFPageAdapter2(this, this, core, mBookId));
			mDoubleView.setDisplayedViewIndex(mDocView.getDisplayedViewIndex() / 2);
			mDocLayout.addView(mDoubleView);
		} else {
			mDocLayout.removeView(mDoubleView);
			mDoubleView = null;
		}
		// The single view is made invisible rather than gone, so it keeps its layout under the
		// double view.
		mDocView.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		mDoubleButton.setVisibility(on ? View.GONE : View.VISIBLE);
		mSingleButton.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/**
	 * A new word is searched through the book from the current page on; next and previous step
	 * through the hits of the page, then on to the nearest page that has any.
	 */
	private void search(int direction) {
		// Blank or space-only text does nothing, not even hiding the keyboard.
		String key = mSearchText.getText().toString().trim();
		if (key.length() == 0)
			return;
		ConstantUtil.hideKeyboard(mSearchText, this);
		int from, count = core.countPages();
		// Search starts over on the start button, on changed text, or when nothing was found last
		// time; otherwise next and previous continue from the current hit.
		boolean fresh = direction == 0 || !key.equals(mSearchKey) || mSearchHits == null;
		if (fresh) {
			mSearchKey = key;
			mSearchHits = null;
			from = mDocView.getDisplayedViewIndex();
			direction = 1;
		} else if (mSearchHit + direction >= 0 && mSearchHit + direction < mSearchHits.length) {
			mSearchHit += direction;
			setDisplayIndex(mSearchPage);
			showSearchHits();
			return;
		} else {
			// Stepping past the page's first or last hit continues from the neighbouring page in
			// that direction.
			from = mSearchPage + direction;
		}
		for (int k = 0; k < count; k++) {
			// A fresh search wraps round the book: 10 pages from page 8 search 8, 9, 0 and so on
			// up to 7; a continued search stops at the book's first or last page instead.
			int p = fresh ? (from + k) % count : from + k * direction;
			if (p < 0 || p >= count)
				break;
			RectF[] hits = core.searchPage(p, key);
			if (hits.length > 0) {
				mSearchPage = p;
				mSearchHits = hits;
				// Going backwards lands on the page's last hit, forwards on its first.
				mSearchHit = direction < 0 ? hits.length - 1 : 0;
				setDisplayIndex(p);
				showSearchHits();
				return;
			}
		}
		// A fresh search that found nothing has null hits and says not found; a continued one
		// keeps the old hits and says there are no more.
		Toast.makeText(this, mSearchHits == null ? R.string.text_not_found : R.string.no_further_occurrences_found,
				Toast.LENGTH_SHORT).show();
	}

	private void showSearchHits() {
		for (PageView pv : pageViews())
			pv.setSearchBoxes(pv.getPage() == mSearchPage ? mSearchHits : null, mSearchHit);
	}

	/** The page views of both views that are laid out now. */
	private List<PageView> pageViews() {
		List<PageView> views = new ArrayList<PageView>();
		collectPageViews(mDocLayout, views);
		return views;
	}

	private static void collectPageViews(View v, List<PageView> views) {
		// A PageView is collected without searching its own children; any other group is walked
		// fully.
		if (v instanceof PageView) {
			views.add((PageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectPageViews(((ViewGroup) v).getChildAt(i), views);
		}
	}

	/** A tap on a note opens it: a resource, a link, a text box, a screenshot, or a line's postil. */
	private void openNote(final NoteInfo note) {
		// Resources and screenshots open outside the page, links go to the browser, text boxes
		// show their own window, and every other type opens the postil dialog.
		switch (NoteInfo.NoteType.valueOf(note.getNoteType())) {
		case NoteFile:
			mParent.openNote(note);
			break;
		case NoteLink:
			openUrl(note.getContent());
			break;
		case NoteTextBox:
			new TextBoxContentPopWinsow(this) {
				@Override
				public void completeClick() {
					getPop().dismiss();
				}

				@Override
				public void deleteClick() {
					getPop().dismiss();
					deleteNote(note);
				}

				@Override
				public void editClick() {
					getPop().dismiss();
					// Editing reopens the text window at the note's top-left corner, with the note
					// passed on so its focus listener logs an edit.
					openTextBox(new PointF(note.getRectF().left, note.getRectF().top), note);
				}
			}.showWindow(mDocView, Gravity.CENTER, 0, 0, note.getContent(), note.getLineColor(), note.getLineWidth());
			break;
		case NoteScreen:
			viewFile(new File(note.getNotePath()), "image/*");
			break;
		default:
			showPostil(note);
			break;
		}
	}

	private void showResMenu(final NoteInfo note) {
		new EditResPopWindow(this) {
			@Override
			public void openResOfPopWindow() {
				mParent.openNote(note);
			}

			@Override
			public void resAddPostilOfPopWindow() {
				showPostil(note);
			}

			@Override
			public void deleteResOfPopWindow() {
				deleteNote(note);
			}
		}.showWindow(mDocView, Gravity.CENTER, 0, 0);
	}

	private void showPostil(NoteInfo note) {
		Bundle args = new Bundle();
		args.putParcelable("NoteInfo", note);
		// Dialog 200 of the parent gets the note under the key "NoteInfo".
		mParent.showDialog(200, args);
	}

	private void deleteNote(NoteInfo note) {
		// The parent deletes the note first, then each page view laid out now drops it.
		mParent.deleteNote(note);
		deleteNoteInfos(Collections.singletonList(note));
	}

	private void openUrl(String url) {
		view(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url)));
	}

	private void viewFile(File file, String type) {
		view(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type));
	}

	private void view(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the intent, a short toast shows instead of a crash.
			Toast.makeText(this, "没有合适的应用打开此文件", Toast.LENGTH_SHORT).show();
		}
	}

	private final LinkInfoVisitor mLinkVisitor = new LinkInfoVisitor() {
		@Override
		public void visitInternal(LinkInfoInternal li) {
			setDisplayIndex(li.pageNumber);
		}

		@Override
		public void visitExternal(LinkInfoExternal li) {
			openUrl(li.url);
		}

		@Override
		public void visitRemote(LinkInfoRemote li) {
			// The link's file specification is taken relative to the folder of the book's path,
			// and opened by another app as a PDF.
			viewFile(new File(new File(mBookPath).getParentFile(), li.fileSpec), "application/pdf");
		}
	};
}
