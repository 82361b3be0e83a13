package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.ixneren.etextbook.DataBaseAdapter;

/**
 * A page of the book's document: it shows the book's notes of the page from the database and
 * finds the document's links.
 */
public class MuPDFPageView extends PageView {
	private String mBookId;
	private DataBaseAdapter mDataBaseAdapter;

	public MuPDFPageView(Context c, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core, Point parentSize,
			Bitmap sharedHqBm) {
		super(c, core, parentSize);
	}

	public void setBookId(String bookId) {
		mBookId = bookId;
	}

	@Override
	public void setPage(int page, PointF size) {
		super.setPage(page, size);
		if (mDataBaseAdapter == null)
			mDataBaseAdapter = new DataBaseAdapter(getContext());
		setNoteInfos(mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, page));
		refresh();
	}

	/** The document's link under a point of this view, or null. */
	public LinkInfo hitLink(float x, float y) {
		float px = x / getScale(), py = y / getScale();
		for (LinkInfo link : mCore.getPageLinks(getPage()))
			if (link.rect.contains(px, py))
				return link;
		return null;
	}
}
