package com.ixneren.etextbook.mupdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.EditResPopWindow;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.TextBoxContentPopWinsow;
import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The reader of one book, embedded in ReaderActivity under "mupdf": the pages in the single or the
 * double view, the status bar, the search bar and the outline, with the book's notes on the pages.
 * The single view stays laid out behind the double one at the same page, so getDocView() always
 * shows a PageView.
 */
public class MuPDFActivity extends Activity implements FilePicker.FilePickerSupport, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	public static int[] NOTECOLOR = { 0xFFFF0000, 0xFFFF8000, 0xFFE0B000, 0xFF00A000, 0xFF0094E2, 0xFF8000C0, 0xFF000000 };
	public static int POPUPWINDOW_SIZE = 1;
	public static String content;
	public static String str;
	public static String mTextContext;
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
	private int mSearchPage = -1;
	private RectF[] mSearchHits;
	private int mSearchHit;
	private boolean mOutlineLoaded;
	private boolean mAddResInPageView;
	private PointF mResPoint = new PointF();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBookId = getIntent().getStringExtra("bookId");
		mBookPath = getIntent().getData().toString();
		try {
			core = new MuPDFCore(this, mBookPath);
		} catch (IOException e) {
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
		mPageSlider.setMax(core.countPages() - 1);
		mPageSlider.setOnSeekBarChangeListener(this);
		((TextView) findViewById(R.id.textview_pagenumber_total)).setText(String.valueOf(core.countPages()));

		mDocView = new MuPDFReaderView(this) {
			@Override
			protected void onMoveToChild(int i) {
				mPageNumberView.setText(String.valueOf(i + 1));
				mPageSlider.setProgress(i);
			}

			@Override
			protected void onHit(NoteInfo item) {
				openNote(item);
			}

			@Override
			protected void onLongHit(NoteInfo item) {
				if (item.getNoteType() == NoteInfo.NoteType.NoteFile.getCode())
					showResMenu(item);
			}

			@Override
			protected void onHitLink(LinkInfo link) {
				link.acceptVisitor(mLinkVisitor);
			}

			@Override
			protected void onTapAdd(PointF point) {
				mResPoint = point;
				mAddResInPageView = true;
				mToolsView.setVisibility(View.GONE);
				MuPDFActivity.this.mParent.showDialog(202);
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
				MuPDFPageView pageView = convertView != null ? (MuPDFPageView) convertView : new MuPDFPageView(
						MuPDFActivity.this, MuPDFActivity.this, core, new Point(parent.getWidth(), parent.getHeight()), null);
				pageView.setBookId(mBookId);
				pageView.setPage(position, core.getPageSize(position));
				if (position == mSearchPage)
					pageView.setSearchBoxes(mSearchHits, mSearchHit);
				return pageView;
			}
		});
		mDocLayout.addView(mDocView);
		setDisplayIndex(mDataBaseAdapter.getReadIndex(mBookId));
	}

	@Override
	protected void onDestroy() {
		if (core != null) {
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
		if (mDoubleView != null)
			mDoubleView.setDisplayedViewIndex(page / 2);
	}

	/** Fills OutlineActivityData with the book's outline, once. */
	public void showOutLine() {
		if (!mOutlineLoaded) {
			OutlineItem[] outline = core.getOutline();
			OutlineActivityData.get().setOutlineItems(outline != null ? outline : new OutlineItem[0]);
			mOutlineLoaded = true;
		}
	}

	/** Shows or hides the tools; returns true when they show. Hiding them ends the tool's mode. */
	public boolean setToolsVisible() {
		boolean show = mToolsView.getVisibility() != View.VISIBLE;
		mToolsView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show)
			mDocView.setMode(MuPDFReaderView.Mode.Viewing);
		return show;
	}

	public void showReaderTools() {
		mToolsView.setVisibility(View.VISIBLE);
		mDocView.setMode(MuPDFReaderView.Mode.Viewing);
	}

	/** Shows or hides the search bar; returns true when it shows. Hiding it clears the hits. */
	public boolean openSearchBar() {
		boolean show = mSearchView.getVisibility() != View.VISIBLE;
		mSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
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
		for (PageView pv : pageViews())
			pv.updateNoteInfo(info);
	}

	public void deleteNoteInfos(List<NoteInfo> infos) {
		for (PageView pv : pageViews())
			pv.deleteNoteInfos(infos);
	}

	@Override
	public void onClick(View v) {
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
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser)
			mPageNumberView.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setDisplayIndex(seekBar.getProgress());
	}

	/** The double view shows the pair of the current page, and keeps the single view on its first page. */
	private void setDoublePage(boolean on) {
		if (on) {
			mDoubleView = new MuPDFDoubleReaderView(this) {
				@Override
				protected void onMoveToChild(int i) {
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
		mDocView.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		mDoubleButton.setVisibility(on ? View.GONE : View.VISIBLE);
		mSingleButton.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/**
	 * A new word is searched through the book from the current page on; next and previous step
	 * through the hits of the page, then on to the nearest page that has any.
	 */
	private void search(int direction) {
		String key = mSearchText.getText().toString().trim();
		if (key.length() == 0)
			return;
		ConstantUtil.hideKeyboard(mSearchText, this);
		int from, count = core.countPages();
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
			from = mSearchPage + direction;
		}
		for (int k = 0; k < count; k++) {
			int p = fresh ? (from + k) % count : from + k * direction;
			if (p < 0 || p >= count)
				break;
			RectF[] hits = core.searchPage(p, key);
			if (hits.length > 0) {
				mSearchPage = p;
				mSearchHits = hits;
				mSearchHit = direction < 0 ? hits.length - 1 : 0;
				setDisplayIndex(p);
				showSearchHits();
				return;
			}
		}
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
		if (v instanceof PageView) {
			views.add((PageView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectPageViews(((ViewGroup) v).getChildAt(i), views);
		}
	}

	/** A tap on a note opens it: a resource, a link, a text box, a screenshot, or a line's postil. */
	private void openNote(final NoteInfo note) {
		switch (NoteInfo.NoteType.valueOf(note.getNoteType())) {
		case NoteFile:
			openRes(note);
			break;
		case NoteLink:
			openUrl(note.getContent());
			break;
		case NoteTextBox:
			mTextContext = note.getContent();
			textColor = note.getLineColor();
			textSize = note.getLineWidth();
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
				openRes(note);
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
		mParent.showDialog(200, args);
	}

	private void deleteNote(NoteInfo note) {
		mParent.deleteNote(note);
		deleteNoteInfos(Collections.singletonList(note));
	}

	private void openRes(NoteInfo note) {
		File file = new File(note.getNotePath());
		NoteInfo.ResType resType = NoteInfo.ResType.valueOf(note.getResType());
		String name = file.getName().toLowerCase(Locale.CHINA);
		int dot = name.lastIndexOf('.');
		if (!file.exists()) {
			Toast.makeText(this, R.string.resource_not_exist, Toast.LENGTH_SHORT).show();
		} else if (resType == NoteInfo.ResType.AUDIO) {
			mParent.openAudioPlayer(file.getPath());
		} else if (dot < 0) {
			viewFile(file, "*/*");
		} else {
			viewFile(file, resType == NoteInfo.ResType.VIDIO ? "video/" + name.substring(dot + 1)
					: ConstantUtil.getMIMEType(name.substring(dot)));
		}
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
			viewFile(new File(new File(mBookPath).getParentFile(), li.fileSpec), "application/pdf");
		}
	};
}
