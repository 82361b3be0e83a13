/*
 * Shows a dialog listing archive folder names from mList and moves the notes ticked in
 * ReaderActivity.mNoteList into the chosen folder. A row click sets mSelect, which is the
 * highlighted row, and mSelectedTv, which holds the folder name. Confirm then runs a fixed
 * sequence through DataBaseAdapter: it looks up the folder id by that name, reassigns the notes,
 * recounts the folder's notes, stores the count and rereads the folders to check the write. Only
 * when that check passes does it remove the notes from ReaderActivity's shared list, refresh its
 * adapter and redraw the page shown in the activity's document view.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;

import java.util.ArrayList;
import java.util.List;

public class SaveNoteToArchive extends Dialog implements android.view.View.OnClickListener {

	public List<NoteFolder> mNoteFolderList;
	public ArrayList<String> mList;
	public ListView mListView;
	public TextView mSelectedTv;
	public ImageView mCloseImg;

	/**
	 * Index of the highlighted row. It starts at 0 to match the first name shown in mSelectedTv,
	 * and close, confirm and cancel reset it to 0.
	 */
	private int mSelect = 0;
	private String mBookId;
	private TextView mChoosedTv;
	private ImageView mConfirmImg;
	private ImageView mCancelImg;
	private MyAdapter myAdapter;
	private MuPDFActivity activity;
	private Context mContext;
	private DataBaseAdapter mDataBaseAdapter;
	private String mNoteFoldName;
	private int NoteFolderID;
	private List<NoteInfo> mSelectNoteList;

	public SaveNoteToArchive(Context context, int theme, ArrayList<String> list,
			DataBaseAdapter mDataBaseAdapter, String mBookId, MuPDFActivity activity) {
		super(context, theme);
		this.mContext = context;
		this.mList = list;
		this.activity = activity;
		this.mBookId = mBookId;
		this.mDataBaseAdapter = mDataBaseAdapter;
		initeDialog();

	}

	private void initeDialog() {

		View mDialog_savetoarchive = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_savetoarchive, null);
		setContentView(mDialog_savetoarchive);

		mListView = (ListView) mDialog_savetoarchive
				.findViewById(R.id.save_archive_listView);
		mSelectedTv = (TextView) mDialog_savetoarchive
				.findViewById(R.id.selected_item);
		mChoosedTv = (TextView) mDialog_savetoarchive
				.findViewById(R.id.choosed);
		mCloseImg = (ImageView) mDialog_savetoarchive
				.findViewById(R.id.save_archive_close_img);
		mConfirmImg = (ImageView) mDialog_savetoarchive
				.findViewById(R.id.save_archive_confirm_img);
		mCancelImg = (ImageView) mDialog_savetoarchive
				.findViewById(R.id.save_archive_cancel_img);
		mCloseImg.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
		mCancelImg.setOnClickListener(this);

		this.setCanceledOnTouchOutside(false);
		// The list must hold at least one name, or get(0) throws while the dialog is being built.
		mSelectedTv.setText(mList.get(0).toString());

		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedTv.setVisibility(View.VISIBLE);
				mChoosedTv.setVisibility(View.VISIBLE);
				// mSelectedTv holds the chosen folder name, and confirm later uses its text to
				// find the folder.
				mSelectedTv.setText(mList.get(position).toString());
				myAdapter.changeSelected(position);
			}
		});
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection by focus, such as a keyboard or trackball, only moves the highlight
				// and leaves mSelectedTv unchanged.
				myAdapter.changeSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_archive_close_img:
			mSelectedTv.setVisibility(View.INVISIBLE);
			mChoosedTv.setVisibility(View.INVISIBLE);
			mSelect = 0;
			dismiss();
			break;
		case R.id.save_archive_confirm_img:
			mSelectNoteList = new ArrayList<NoteInfo>();
			boolean isSaveArchive = false;
			StringBuilder saveNoteIds = new StringBuilder("");
			NoteInfo noteInfo;
			int seledNoteInfoId;
			// Collects every ticked note and builds a comma-joined id string, for example ids 3
			// and 7 give "3,7,".
			for (int i = 0; i < ReaderActivity.mNoteList.size(); i++) {
				noteInfo = ReaderActivity.mNoteList
						.get(i);
				System.out.println(noteInfo.toString());
				seledNoteInfoId = noteInfo.getId();
				if (noteInfo.isSelected()) {
					mSelectNoteList.add(noteInfo);
					saveNoteIds.append(seledNoteInfoId + ",");
				}
			}
			// An empty builder means nothing was ticked, so the dialog closes without touching the
			// database.
			if (saveNoteIds.toString().isEmpty()) {
				Toast.makeText(mContext, "您没有选择要归档的笔记,请选择要归档的笔记!!!",
						Toast.LENGTH_LONG).show();
				dismiss();
				break;
			}
			// Drops the trailing comma, so "3,7," becomes "3,7", the form passed to
			// updateFolderId.
			saveNoteIds.deleteCharAt(saveNoteIds.length() - 1);
			mNoteFoldName = mSelectedTv.getText().toString();
			mNoteFolderList = mDataBaseAdapter
					.getNoteFoldersByBookId(mBookId);
			NoteFolder noteFolder;
			// Matches by the displayed text, so the names in mList must equal the stored folder
			// names exactly. The first match wins.
			for (int i = 0; i < mNoteFolderList.size(); i++) {
				noteFolder = mNoteFolderList.get(i);
				if (noteFolder.getFodlerName().equals(mNoteFoldName)) {
					NoteFolderID = noteFolder.getId();
					break;
				}
			}
			mDataBaseAdapter.updateFolderId(saveNoteIds.toString(),
					NoteFolderID);
			// The folder's count is recomputed from the database after the move, not added to, so
			// notes already in the folder are counted too.
			List<NoteInfo> noteInfoList = mDataBaseAdapter
					.getAllNoteInfoByNoteFolderId(NoteFolderID);
			mDataBaseAdapter.updateFolderNum(NoteFolderID,
					noteInfoList.size());
			mNoteFolderList = mDataBaseAdapter
					.getNoteFoldersByBookId(mBookId);
			// Reads the folders again to confirm the write: success needs a folder with the chosen
			// name whose stored count equals the count just queried.
			for (int i = 0; i < mNoteFolderList.size(); i++) {
				noteFolder = mNoteFolderList.get(i);
				if (noteFolder.getFodlerName().equals(mNoteFoldName)
						&& noteFolder.getNoteNum() == noteInfoList.size()) {
					isSaveArchive = true;
					break;
				}
				isSaveArchive = false;
			}
			if (isSaveArchive) {
				Toast.makeText(mContext, "归档成功", Toast.LENGTH_LONG)
						.show();
				// 删除listview中的笔记
				ReaderActivity.mNoteList.removeAll(mSelectNoteList);
				// 刷新listView
				ReaderActivity.mNoteAdapter.notifyDataSetChanged();
				// 重新绘制该页上的笔记信息
				PageView pageView = (PageView) activity.mDocView
						.getDisplayedView();
				// The removal above uses NoteInfo equality, and the same selected objects are
				// passed here so the page drops their drawn notes.
				pageView.deleteNoteInfos(mSelectNoteList);
			} else {
				Toast.makeText(mContext, "归档失败,请重新归档", Toast.LENGTH_LONG).show();
			}
			mSelectedTv.setVisibility(View.INVISIBLE);
			mChoosedTv.setVisibility(View.INVISIBLE);
			mSelect = 0;
			dismiss();
			
			// Unchecks the shared select-all box once the ticked notes have been archived or the
			// attempt has failed.
			ReaderActivity.mNoteSelectAllCb.setChecked(false);
			break;
		case R.id.save_archive_cancel_img:
			mSelectedTv.setVisibility(View.INVISIBLE);
			mChoosedTv.setVisibility(View.INVISIBLE);
			cancelSaveToArchive();
			mSelect = 0;
			break;

		default:
			break;
		}

	}

	public void cancelSaveToArchive() {
		Toast.makeText(mContext, "取消保存笔记到归档！", Toast.LENGTH_SHORT).show();
		dismiss();
	}

	/**
	 * Binds mList to rows and paints only the mSelect row blue. changeSelected triggers a rebind
	 * only when the index actually changes.
	 */
	private class MyAdapter extends BaseAdapter {
		public void changeSelected(int positon) {
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Rows are identified by position alone, and the click listeners index mList directly, so
		 * getItem and getItemId are not consulted here.
		 */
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
			// 判断 convertView 是否为空
			ViewHolder holder = null;
			
			if (convertView == null) {
				// 如果为空则创建一个 convertView
				holder = new ViewHolder();
				convertView = View.inflate(parent.getContext(),R.layout.save_listview_item, null);
				holder.mTextView = (TextView) convertView.findViewById(R.id.listView_item_tv);
				convertView.setTag(holder);
			}else {
				//否则直接获取 holder
				holder = (ViewHolder) convertView.getTag();
			}
			String mContent = mList.get(position).toString();
			holder.mTextView.setText(mContent);
			
			// The background is set on every bind because recycled views keep whatever background
			// they had before.
			if (mSelect == position) {
				convertView.setBackgroundResource(R.drawable.color_blue);
			} else {
				convertView.setBackgroundResource(android.R.color.transparent);

			}

			return convertView;
		}

		class ViewHolder {
			TextView mTextView;
		}
		private TextView mTextView;
		private LinearLayout mSave_list_item_ll;
	}
}
