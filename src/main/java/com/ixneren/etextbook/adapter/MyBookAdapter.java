/*
 * Shows the user's books as list rows or grid cells and drives each book's download from its row.
 * The start and pause buttons hand the book to, or take it from, the shared DownloadManager, and
 * download callbacks redraw only that book's row. getView builds or reuses a BookViewHolder, whose
 * refresh turns the book's numeric state into button, label and progress visibility for the
 * current mode. Callbacks find the row through the view's visible range and call getView again on
 * the existing child. The mode, 1 for list and 2 for grid, is read by both the adapter and its
 * holders, and switching it forces rows to be inflated afresh.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.network.DownloadManager;
import com.ixneren.etextbook.network.DownloadService;
import com.ixneren.etextbook.utils.BitmapHelp;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MyBookAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookModel> mBookList;
	private int mViewMode;
	private BitmapUtils bitmapUtils;
	/**
	 * This is the list or grid the adapter feeds; download callbacks read its visible range to
	 * find the row to redraw.
	 */
	private final AbsListView mBookView;
	private DownloadManager mDownloadManager;

	public MyBookAdapter(Context context, final AbsListView mybooksView,
			List<BookModel> books, int viewMode) {

		mContext = context;
		mBookView = mybooksView;
		mBookList = books;
		mViewMode = viewMode;
		// Loads covers with caching into the public cover directory. RGB_565 uses two bytes per
		// pixel instead of four, which halves the memory each cover takes.
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext.getApplicationContext(),
				ConstantUtil.getPublicBookCoverDir());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		if (mDownloadManager == null) {
			// Every start and pause goes through this manager, obtained from DownloadService.
			mDownloadManager = DownloadService.getDownloadManager(context);
		}
	}

	public int getCount() {
		return mBookList.size();
	}

	public Object getItem(int position) {
		// An out-of-range position yields null instead of throwing.
		return position < mBookList.size() ? mBookList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setViewMode(int viewMode) {
		// Changing the mode only triggers a redraw. getView then sees that each holder's viewMode
		// no longer matches and inflates the other layout.
		this.mViewMode = viewMode;
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final BookModel item = mBookList.get(position);
		BookViewHolder holder;
		// A row inflated for the other mode (before setViewMode) is not reused.
		if (convertView == null || ((BookViewHolder) convertView.getTag()).viewMode != mViewMode) {
			// The holder's viewMode is fixed to the mode current at this moment, because field
			// initializers run before the constructor body.
			holder = new BookViewHolder(item);
			// 1 = list view mode, 2 = grid view mode
			if (1 == mViewMode) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mybook_listview_item, null);
				holder.bookThumb = (ImageView) convertView
						.findViewById(R.id.list_book_thumb);
				holder.bookNameTv = (TextView) convertView
						.findViewById(R.id.list_book_name_tv);
				holder.isHasSupportResourceImg = (ImageView) convertView
						.findViewById(R.id.list_support_resource_img);
				holder.noteImg = (ImageView) convertView
						.findViewById(R.id.list_note_img);
				holder.noteNumberTv = (TextView) convertView
						.findViewById(R.id.list_note_tv);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.list_time_tv);

				// 下载界面
				holder.bookInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.list_book_info_layout);

				holder.downloadLayout = (LinearLayout) convertView
						.findViewById(R.id.list_book_download_layout);

				holder.listDownloadLayout = (LinearLayout) convertView
						.findViewById(R.id.list_book_download_progress_layout);

				holder.downloadProgressBar = (ProgressBar) convertView
						.findViewById(R.id.list_book_download_progress_bar);

				holder.downloadProgressTv = (TextView) convertView
						.findViewById(R.id.list_book_download_percent_tv);

			} else if (2 == mViewMode) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mybook_gridview_item, null);
				holder.isHasSupportResourceImg = (ImageView) convertView
						.findViewById(R.id.grid_support_resource_img);
				holder.bookThumb = (ImageView) convertView
						.findViewById(R.id.grid_book_thumb);
				holder.bookNameTv = (TextView) convertView
						.findViewById(R.id.grid_book_name_tv);

				// 下载界面
				holder.gridDownloadLayout = (LinearLayout) convertView
						.findViewById(R.id.grid_download_layout);
			}

			// Both layouts carry start and pause buttons under the same ids, so these lookups are
			// shared.
			holder.startBtn = (Button) convertView
					.findViewById(R.id.book_start_btn);
			holder.pauseBtn = (Button) convertView
					.findViewById(R.id.book_pause_btn);

			// refresh uses the views looked up above, so it must run after all the findViewById
			// calls.
			holder.refresh();
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
			// A recycled row may have shown another book, so the holder is rebound to this
			// position's book.
			holder.update(item);

		}

		// A handler exists only for books handed to the download manager. ManagerCallBack has one
		// slot per mode, grid using GridCallBack and list BaseCallBack, each filled once so
		// rebinding never replaces or stacks callbacks.
		HttpHandler<File> handler = item.getHandler();
		if (handler != null) {
			RequestCallBack<File> callBack = handler.getRequestCallBack();
			if (callBack instanceof DownloadManager.ManagerCallBack) {
				DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
				if (2 == mViewMode) {
					if (managerCallBack.getGridCallBack() == null) {
						managerCallBack
								.setGridCallBack(new DownloadRequestCallBack(item.getBookId(), mBookView));
					}
				} else {
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack(item.getBookId(), mBookView));
					}
				}
			}
			// The callback gets only a weak reference to this holder, so a running download does
			// not keep a scrolled-away row alive. The reference is replaced on every bind so it
			// points at the current holder.
			callBack.setUserTag(new WeakReference<BookViewHolder>(holder));
		}

		final BookViewHolder bookViewHolder = holder;
		// One listener serves both buttons and branches on the clicked id. It reads the book and
		// holder captured for this bind.
		View.OnClickListener bookStateListener = new View.OnClickListener() {
			public void onClick(View v) {
				int state = item.getState();
				switch (v.getId()) {
				case R.id.book_start_btn: {

					bookViewHolder.startBtn.setVisibility(View.GONE);
					bookViewHolder.pauseBtn.setVisibility(View.VISIBLE);
					if (1 == mViewMode) {
						bookViewHolder.listDownloadLayout
								.setVisibility(View.VISIBLE);
						bookViewHolder.pauseBtn.setText("暂停");
					} else {
						bookViewHolder.pauseBtn.setText("等待下载");
					}

					// State 7 is set at once, so refresh shows the queued look before the manager
					// reports anything.
					state = 7;

					item.setState(state);
					// An existing callback is kept, so repeated starts do not replace it.
					if(item.getCallBack()==null ){
						item.setCallBack(new DownloadRequestCallBack(item.getBookId(), mBookView));
					}
					mDownloadManager.addDownload(item);
					// Redraws the rows so that refresh applies the new state 7.
					notifyDataSetChanged();
					break;
				}
				case R.id.book_pause_btn:
					bookViewHolder.startBtn.setVisibility(View.VISIBLE);
					bookViewHolder.pauseBtn.setVisibility(View.GONE);
					bookViewHolder.startBtn.setText("");
					if ((1 == mViewMode)) {
						bookViewHolder.startBtn
								.setText("继续下载");
					}
					// Pausing swaps the two buttons directly and calls no notifyDataSetChanged.
					mDownloadManager.stopDownload(item);
					break;
				}
			}
		};
		String bookCoverPath = item.getBookCoverPath();
		File bookCoverFile = new File(bookCoverPath);
		String coverUrl = item.getCoverUrl();
		// Covers are looked up in order: a local file first, then the remote URL. Otherwise the
		// image is cleared, so a recycled row does not keep the previous book's cover.
		if (bookCoverFile.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(bookCoverPath);
			holder.bookThumb.setImageBitmap(bm);
		} else if (coverUrl != null && !coverUrl.isEmpty()) {
			bitmapUtils.display(holder.bookThumb, coverUrl);
		} else {
			holder.bookThumb.setImageBitmap(null);
		}
		// Listeners are set on every bind, because they capture this position's book and holder.
		holder.startBtn.setOnClickListener(bookStateListener);
		holder.pauseBtn.setOnClickListener(bookStateListener);

		return convertView;
	}

	private class BookViewHolder {
		ImageView bookThumb;
		TextView bookNameTv;
		ImageView isHasSupportResourceImg;
		ImageView noteImg;
		TextView noteNumberTv;
		TextView timeTv;
		Button startBtn;
		Button pauseBtn;
		LinearLayout downloadLayout;
		LinearLayout bookInfoLayout;
		LinearLayout gridDownloadLayout;
		LinearLayout listDownloadLayout;
		ProgressBar downloadProgressBar;
		TextView downloadProgressTv;
		private BookModel bookInfo;
		/**
		 * This is the mode at creation, which getView compares with the adapter's current mode to
		 * decide on reuse.
		 */
		final int viewMode = mViewMode;

		public void update(BookModel bookInfo) {
			this.bookInfo = bookInfo;
			refresh();
		}

		public BookViewHolder(BookModel bookInfo) {
			this.bookInfo = bookInfo;
		}

		public void refresh() {
			// Only views of the current mode were looked up. In list mode the grid download layout
			// is null, and in grid mode the note, time and list download views are null, so each
			// branch touches only its own views.
			bookNameTv.setText(bookInfo.getBookName());
			// 设置是否有配套资源
			if (bookInfo.isHasSupportResource()) {
				isHasSupportResourceImg
						.setBackgroundResource(R.drawable.supporting_resources);
			} else {
				isHasSupportResourceImg
						.setBackgroundResource(R.drawable.no_supporting_resources);
			}
			int state = bookInfo.getState();
			if (1 == mViewMode) {
				// 设置列表视图的下载布局
				downloadLayout.setVisibility(View.VISIBLE);

				listDownloadLayout.setVisibility(View.VISIBLE);
				// 设置信息布局的显示与隐藏
				if (HttpHandler.State.SUCCESS.value() == state) {
					bookInfoLayout.setVisibility(View.VISIBLE);
					downloadLayout.setVisibility(View.GONE);
					// 设置是否是笔记图标
					int noteNumber = bookInfo.getNoteNumber();
					if (noteNumber > 0) {
						noteImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.note_icon));
						noteNumberTv
								.setText(Html
										.fromHtml("笔记"
												+ "<font color=red>"
												+ noteNumber + "</font>"
												+ "条"));
					} else {
						noteImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.no_note_icon));
						noteNumberTv.setText(mContext.getString(R.string.notes_number_0));
					}
				} else {
					bookInfoLayout.setVisibility(View.GONE);
				}
				// 设置时间
				timeTv.setText(bookInfo.getTime());

			} else {
				if (HttpHandler.State.SUCCESS.value() == state) {
					gridDownloadLayout.setVisibility(View.GONE);
				} else {
					gridDownloadLayout.setVisibility(View.VISIBLE);
				}
			}

			// Each numbered state sets the button pair and its text. A value with no case, such as
			// 5, leaves the buttons as they were last set.
			switch (state) {
			case 0:
				startBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
				if (1 == mViewMode) {
					downloadProgressBar.setVisibility(View.GONE);
					downloadProgressTv.setText("等待下载");
				} else {
					startBtn.setText("等待下载");
				}
				break;
			case 1:
				if (1 == mViewMode) {
					downloadProgressBar.setVisibility(View.GONE);
					downloadProgressTv.setText("开始下载");
				} else {
					pauseBtn.setText("开始下载");
				}
				break;
			case 2:
				// Brings back the pause button if an earlier state left it hidden.
				if (pauseBtn.getVisibility() == View.GONE) {
					startBtn.setVisibility(View.GONE);
					pauseBtn.setVisibility(View.VISIBLE);
				}
				if (1 == mViewMode) {
					downloadProgressBar.setVisibility(View.VISIBLE);
				}
				// Progress is shown only when the length is known; with a zero length the text
				// stays unchanged. Example: 512 of 2048 bytes gives 512*100/2048 = 25, shown as
				// 25%. Multiplying by 100L keeps the product in long arithmetic before the cast.
				if (bookInfo.getFileLength() > 0) {
					int progress = (int) (bookInfo.getProgress() * 100L / bookInfo
							.getFileLength());
					if (1 == mViewMode) {
						downloadProgressTv.setText(progress + "%");
						downloadProgressBar.setProgress(progress);
					} else {
						pauseBtn.setText(progress + "%");
					}
				}
				break;
			case 3:
				if (1 == mViewMode) {
					downloadProgressBar.setVisibility(View.VISIBLE);
					downloadProgressTv.setText("下载失败");
				}
				startBtn.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.GONE);

				startBtn.setText("重新下载");
				break;
			case 4:
				if (1 == mViewMode) {
					listDownloadLayout.setVisibility(View.VISIBLE);
					downloadProgressBar.setVisibility(View.VISIBLE);
				}
				startBtn.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.GONE);
				startBtn.setText("继续下载");
				break;
			case 6:
				startBtn.setVisibility(View.VISIBLE);
				pauseBtn.setVisibility(View.GONE);
				startBtn.setText("开始");
				if (1 == mViewMode) {
					listDownloadLayout.setVisibility(View.GONE);
				}
				break;
			case 7:
				startBtn.setVisibility(View.GONE);
				pauseBtn.setVisibility(View.VISIBLE);
				pauseBtn.setText("");
				if (1 == mViewMode) {
					listDownloadLayout.setVisibility(View.VISIBLE);
					pauseBtn.setText("暂停");
				} else {
					pauseBtn.setText("等待下载");
				}
				break;
			}
		}
	}

	/**
	 * Each instance serves one book and only redraws that book's visible row on every download
	 * event; it does not change the BookModel itself.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		
		private AbsListView mListView;
		private String mBookId;

		DownloadRequestCallBack(String bookId, AbsListView listview) {
			mListView= listview;
			mBookId= bookId;
		}

		/**
		 * Scans the visible positions for this book's id and rebinds that one row in place through
		 * getView on its existing child. Example: if the first visible position is 5 and the book
		 * is at 7, the child index is 7 - 5 = 2. An off-screen book is not redrawn and picks up
		 * its state when it is next bound.
		 */
		private void refreshListItem() {
			if (null != mListView) {
				int start = mListView.getFirstVisiblePosition();
				int last = mListView.getLastVisiblePosition();
				for (int i = start; i <= last; i++) {
					BookModel mBook = (BookModel) mListView.getItemAtPosition(i);
					if (null != mBook) {
						if (mBookId.equals(mBook.getBookId())) {
							View view = mListView.getChildAt(i - start);
							getView(i, view, mListView);
							break;
						}
					}
				}
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(
				ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error,
				String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
