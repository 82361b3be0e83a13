package com.ixneren.etextbook.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ixneren.etextbook.R;

/**
 * Adapter where each item is a pair of pages side by side: item n holds pages 2n and 2n+1.
 */
public class MuPDFPageAdapter2 extends BaseAdapter {
	private final Context mContext;
	private final FilePicker.FilePickerSupport mFilePickerSupport;
	private final MuPDFCore mCore;
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	private Bitmap mSharedHqBm;

	private LayoutInflater mLayoutInflater;
	private String mBookId;

	public MuPDFPageAdapter2(Context c, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core, String bookId) {
		mContext = c;
		mFilePickerSupport = filePickerSupport;
		mCore = core;
		mBookId = bookId;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The count is pages / 2 rounded up: 7 pages give 4 items, the last holding only page 6; 0
		// pages give 0.
		if (mCore.countPages() % 2 == 0) {
			return mCore.countPages() / 2;
		} else {
			return (mCore.countPages() + 1) / 2;
		}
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

		LinearLayout linearLayout;

		// A row hides its second slot when the page is past the end.
		if (convertView == null) {
			linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.layout_double_page, null);

			LinearLayout layoutFirst = (LinearLayout) linearLayout.findViewById(R.id.layout_first);
			layoutFirst.addView(getPageView(position * 2, null, parent));

			LinearLayout layoutSecond = (LinearLayout) linearLayout.findViewById(R.id.layout_second);
			// Past the end the slot holds a hidden copy of the last page, so a reused row has it.
			layoutSecond.addView(getPageView(Math.min(position * 2 + 1, mCore.countPages() - 1), null, parent));
			if (position * 2 + 1 >= mCore.countPages())
				layoutSecond.getChildAt(0).setVisibility(View.INVISIBLE);
		} else {
			linearLayout = (LinearLayout) convertView;

			LinearLayout layoutFirst = (LinearLayout) linearLayout.findViewById(R.id.layout_first);
			getPageView(position * 2, layoutFirst.getChildAt(0), parent);

			LinearLayout layoutSecond = (LinearLayout) linearLayout.findViewById(R.id.layout_second);
			// For example, with 7 pages, row 3 would need page 7, which does not exist, so the
			// slot goes invisible.
			if ((position * 2 + 1) < mCore.countPages()) {
				layoutSecond.getChildAt(0).setVisibility(View.VISIBLE);
				getPageView(position * 2 + 1, layoutSecond.getChildAt(0), parent);
			} else {
				layoutSecond.getChildAt(0).setVisibility(View.INVISIBLE);
			}
		}

		return linearLayout;
	}

	public PageView getPageView(final int position, View convertView, ViewGroup parent) {
		MuPDFPageView pageView;

		if (convertView == null) {
			// Each page gets half the parent width. All new page views share one bitmap, which is
			// recreated only when that size changes.
			int w = parent.getWidth() / 2;
			int h = parent.getHeight();

			if (mSharedHqBm == null || mSharedHqBm.getWidth() != w || mSharedHqBm.getHeight() != h)
				mSharedHqBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			pageView = new MuPDFPageView(mContext, mFilePickerSupport, mCore, new Point(w, h), mSharedHqBm);
		} else {
			pageView = (MuPDFPageView) convertView;
		}

		pageView.setBookId(mBookId);

		PointF pageSize = mPageSizes.get(position);
		if (pageSize != null) {
			// We already know the page size. Set it up
			// immediately
			pageView.setPage(position, pageSize);
		} else {
			// Page size as yet unknown. Blank it for now, and
			// start a background task to find the size
			pageView.blank(position);
			// The task keeps this view even if the adapter later hands it another page, hence the
			// page check on completion.
			final MuPDFPageView view = pageView;
			AsyncTask<Void, Void, PointF> sizingTask = new AsyncTask<Void, Void, PointF>() {
				@Override
				protected PointF doInBackground(Void... arg0) {
					return mCore.getPageSize(position);
				}

				@Override
				protected void onPostExecute(PointF result) {
					super.onPostExecute(result);
					// We now know the page size
					mPageSizes.put(position, result);
					// Check that this view hasn't been reused for
					// another page since we started
					if (view.getPage() == position)
						view.setPage(position, result);
				}
			};

			sizingTask.execute((Void) null);
		}
		return pageView;
	}
}
