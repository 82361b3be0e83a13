package com.ixneren.etextbook.activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.NoteFolderDialog;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.adapter.ReaderCloudAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteSaveArchive;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.LogUtils;
import com.ixneren.etextbook.utils.WebParams;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener {
	private static String TAG = "ReaderActivity";
	private static String MUPDFACTIVITY = "mupdf";
	
	/**
	 * Static menu mode shared with other classes. 0 means upload success resets the select-all
	 * box, 1 means folder uploads are chained, and 2 means folder counts are refreshed after a
	 * delete.
	 */
	public static int mNOTEMENU_STATE = 0;
	public static List<NoteFolder> mNoteFolderList;
	public static ReaderNoteSaveArchive mMySaveToArchive;
	public static ReaderNoteAdapter mNoteAdapter;
	public static ListView mNotemenu_archivenotes_lv;
	public static ArrayList<NoteFolder> mSelectedNotefolderlists;
	public static ArrayList<NoteInfo> mNoteList;
	public static CheckBox mNoteSelectAllCb;
	private HashMap<Integer, String> mAllLabelMap;
	private List<LabelInfo> mAllLabelList;
	private MuPDFActivity activity;
	private String mBookId;
	private BookModel mBookModel;
	private NoteInfo mCurrentRes;
	private DataBaseAdapter mDataBaseAdapter;
	private NoteFolder mItemNoteFolder;
	private LocalActivityManager mLocalActivityManager;
	private TextView mNoteExportProgressTv;
	private LinearLayout mNotemenu_export_layout;
	private ProgressDialog mProgressDialog;
	private TextBookUser mTextBookUser;
	
	protected void initNoteLabel() {
		mAllLabelMap = mDataBaseAdapter.getAllLabelInfos();
		mAllLabelList = getAllLabelList();
		initNoteLabelScreeningRg();
	}
	//cloud variables==========================================
	private LinearLayout mReaderCloudMenuLayout;
	
	private RadioGroup mCloudNoteTypeRg;
	private RadioButton mCloudMenu_mynote;
	private RadioButton mCloudMenu_sharednote;
	private ListView mCloudListView;
	private List<CloudNoteModel> mCloudSelfNoteList;//我的云笔记
	private List<CloudNoteModel> mCloudShareNoteList;//分享云笔记
	private ReaderCloudAdapter mCloudSelfAdapter;
	private ReaderCloudAdapter mCloudShareAdapter;
	private ImageView mReturnInCloud;
	private int mCLOUDNOTEMENU_STATE = 0;
	private int mCLOUDNOTE_DATA = 0;
	private boolean isCloudNote = false;
	private int mCLoudNoteShareType = 1;

	//upload notes====================================================
	private void uploadNotes(final File tempCloundZip,String cloudNoteName,boolean isShare) throws IOException {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams parames = new RequestParams();
		// Connection and socket timeouts are both 20 seconds.
		httpUtils.configTimeout(20000);
		httpUtils.configSoTimeout(20000);
		parames.addHeader("cookie",ConstantUtil.getPreferences(this, "SESSION-ID"));
		parames.addBodyParameter("Content-Length",String.valueOf(tempCloundZip.length()));

		FileInputStream fis = new FileInputStream(tempCloundZip);
		InputStreamUploadEntity inpus_entiy=new InputStreamUploadEntity(fis, fis.available());
		parames.setBodyEntity(inpus_entiy);
		
		String url = WebParams.UPLOAD_NOTES_URL;
		url = url + "?classId=" + mTextBookUser.getClassId() +
				"&bookId=" + mBookId + "&caption=" + cloudNoteName + "&fileName="+tempCloundZip.getName();
		if(isShare){
			url=url+"&share=1";
		}else{
			url=url+"&share=0";
		}
		Log.e("ltt", "upload url--->" + url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, parames, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(ReaderActivity.this,NoteFolderDialog.noteName+"文档上传失败,请重新上传 !!!", Toast.LENGTH_SHORT).show();
					tempCloundZip.delete();
					mNoteExportProgressTv.setVisibility(View.GONE);
					mNotemenu_export_layout.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				// Guards against dividing by zero when the total size is unknown. For example,
				// current 512 and total 2048 shows 25%.
				if(total > 0)
				mNoteExportProgressTv.setText("已导出  "+(int)(current*100/total)+"%");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(mNOTEMENU_STATE == 0){
					Toast.makeText(ReaderActivity.this, "文档上传成功!!!",Toast.LENGTH_SHORT).show();
					// performClick on a CheckBox toggles it, so forcing it checked first means it
					// always ends unchecked and its click listener runs.
					mNoteSelectAllCb.setChecked(true);
					mNoteSelectAllCb.performClick();
					mNoteExportProgressTv.setVisibility(View.GONE);
					mNotemenu_export_layout.setVisibility(View.GONE);
				}else if(mNOTEMENU_STATE == 1){
					// NoteFolderDialog.index has already moved past the folder just uploaded, so
					// index - 1 is that folder's position. If it is not the last selected folder,
					// the toast says more uploads follow.
					if(NoteFolderDialog.index - 1 < mSelectedNotefolderlists.size() -1)
						Toast.makeText(ReaderActivity.this, NoteFolderDialog.noteName+" 文档上传成功,继续上传其他文档!!!",Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ReaderActivity.this, NoteFolderDialog.noteName+" 文档上传成功,所有文档已上传成功!!!",Toast.LENGTH_LONG).show();
					// Batch folder upload chains itself: while index still points at a selected
					// folder, clicking the dialog's confirm button starts the next upload and
					// keeps the progress views shown. The last success hides them.
					if(NoteFolderDialog.index <= mSelectedNotefolderlists.size()-1){
						NoteFolderDialog.mConfirmImg.performClick();
						mNoteExportProgressTv.setVisibility(View.VISIBLE);
						mNotemenu_export_layout.setVisibility(View.VISIBLE);
					}else{
						mNoteExportProgressTv.setVisibility(View.GONE);
						mNotemenu_export_layout.setVisibility(View.GONE);
					}
				}
				tempCloundZip.delete();
			}
		});
	}

	/**
	 * Notes with an empty path are skipped, so the result can be shorter than the input. The path
	 * must not be null.
	 */
	private List<File> getResFile(List<NoteInfo> selectNoteList) throws IOException {
		List<File> fileList = new ArrayList<File>();
		for (NoteInfo noteItem : selectNoteList) {
			if (!noteItem.getNotePath().isEmpty())
				fileList.add(new File(noteItem.getNotePath()));
		}
		return fileList;
	}

	//open note==========================================================
	private void openNote(NoteInfo noteSelect) {
		// Only file notes and screenshot notes open anything. Other types, and screenshots without
		// a path, are ignored.
		NoteInfo.NoteType noteType = NoteInfo.NoteType.valueOf(noteSelect.getNoteType());
		if (NoteInfo.NoteType.NoteFile == noteType) {
			mCurrentRes = noteSelect;
			openRes();
		} else if (NoteInfo.NoteType.NoteScreen == noteType) {
			String path = noteSelect.getNotePath();
			if (path != null && !path.isEmpty()) {
				File screenshotsFile = new File(path);
				openOriginalImg(screenshotsFile);
			}
		}
	}
	
	private void openOriginalImg(File file){
		if(file.exists()){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = "image/*";
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}else{
			Toast.makeText(this, getString(R.string.screenshots_not_exist), Toast.LENGTH_LONG).show();
		}
	}
	
	//delete note====================================================
	private void deleteNotes() {
		int noteId;
		StringBuilder deleteNoteIds = new StringBuilder("");
		boolean isDelete;
		List<NoteInfo> selectNoteList = new ArrayList<NoteInfo>();
		for (int i = 0; i < mNoteList.size(); i++) {
			NoteInfo item = mNoteList.get(i);
			System.out.println(item.hashCode());
			noteId = item.getId();
			if (item.isSelected()) {
				// Selected ids are joined with commas and the trailing comma is trimmed, so ids 3
				// and 7 become "3,7". An empty builder means nothing was selected.
				deleteNoteIds.append(noteId + ",");
				selectNoteList.add(item);
			}
		}
		
		if (deleteNoteIds.toString().isEmpty()){
			Toast.makeText(this, getString(R.string.choose_delete_note), Toast.LENGTH_SHORT).show();
		}else {
			if (deleteNoteIds.length() > 1)
				deleteNoteIds.deleteCharAt(deleteNoteIds.length() - 1);
			if(isCloudNote){
				isDelete = mDataBaseAdapter.deleteCloudResOrNotesByIds(mBookId,deleteNoteIds.toString());
			}else{
				isDelete = mDataBaseAdapter.deleteResOrNotesByIds(mBookId,deleteNoteIds.toString());
			}
			
			if (isDelete) {
				Toast.makeText(this, getString(R.string.delete_successful), Toast.LENGTH_SHORT).show();
				mNoteList.removeAll(selectNoteList);
				mNoteAdapter.notifyDataSetChanged();
				// The page view drops the deleted notes only if the embedded mupdf activity is
				// still alive. Log entries are written only in that case too.
				MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
				if(activity != null){
					activity.deleteNoteInfos(selectNoteList);
					
					for(NoteInfo note : selectNoteList){
						String contentStr = "";
						LogData.LogType type = LogData.LogType.LOG_TYPE_READ;
						LogData.LogContent content = LogData.LogContent.CONTENT_DEL_LINE;
						// Known line types are logged as read-mode line deletions. Any other type
						// is logged as a note modification, using the type's name.
						if(note.getNoteType() == NoteInfo.NoteType.NoteFreedom.getCode()){
							contentStr = "删除自由画笔画线";
						}else if(note.getNoteType() == NoteInfo.NoteType.NoteUnderLine.getCode()){
							if(note.getLineType() == NoteInfo.LineType.FullLine.getCode()){
								contentStr = "删除直线画线";
							}else if(note.getLineType() == NoteInfo.LineType.DottedLine.getCode()){
								contentStr = "删除虚线画线";
							}else if(note.getLineType() == NoteInfo.LineType.WavyLine.getCode()){
								contentStr = "删除波浪线画线";
							}
						}else if(note.getNoteType() == NoteInfo.NoteType.NoteHighLight.getCode()){
							contentStr = "删除高亮画线";
						}else if(note.getNoteType() == NoteInfo.NoteType.NoteTextBox.getCode()){
							contentStr = "删除文本框"; 
						}else{
							type = LogData.LogType.LOG_TYPE_WRITE_NOTE;
							contentStr = NoteInfo.NoteType.valueOf(note.getNoteType()).getName();
							content = LogData.LogContent.CONTENT_MODIFY_NOTE;
						}
						LogManager.addLogByOperation(this, mBookModel.getBookName(), type,
								content, contentStr);
					}
					
				}
				// In folder mode the folder's note count is rewritten from the remaining list, and
				// the folder list is reloaded from the database.
				if (mNOTEMENU_STATE == 2) {
					mDataBaseAdapter.updateNoteFolderNum(mItemNoteFolder
							.getId(), mNoteList.size());
					mNoteFolderList = mDataBaseAdapter
							.getNoteFoldersByBookId(mBookId);
					mMySaveToArchive = new ReaderNoteSaveArchive(this,
							mNoteFolderList);
					mNotemenu_archivenotes_lv.setAdapter(mMySaveToArchive);
				}
			}else {
				Toast.makeText(this,
						getString(R.string.delete_failed), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private View getCloudMenuView() {
		mCLOUDNOTEMENU_STATE = 0;
		// The cloud menu is inflated and wired only once. Later calls reuse it and only refresh
		// the data and the return button.
		if (mReaderCloudMenuLayout == null) {
			mReaderCloudMenuLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.layout_cloud_note, null);
			mReturnInCloud = (ImageView) mReaderCloudMenuLayout.findViewById(R.id.return_in_cloud);
			mCloudNoteTypeRg = (RadioGroup) mReaderCloudMenuLayout.findViewById(R.id.cloudmenu_titlebar_rg);
			mCloudMenu_sharednote = (RadioButton) mReaderCloudMenuLayout.findViewById(R.id.cloudmenu_sharednote_rbtn);
			mCloudMenu_mynote = (RadioButton) mReaderCloudMenuLayout.findViewById(R.id.cloudmenu_mynote_rbtn);
			mCloudListView = (ListView) mReaderCloudMenuLayout.findViewById(R.id.cloudmenu_notes_lv);
			mCloudMenu_mynote.setChecked(true);
			
			mReturnInCloud.setOnClickListener(this);
			mCloudNoteTypeRg.setOnCheckedChangeListener(this);
			mCloudListView.setOnItemClickListener(this);
		}

		// The menu state and the server share flag are inverted: state 0 (own notes) requests type
		// 1, and state 1 (shared notes) requests type 0.
		if (mCLOUDNOTE_DATA == 0) {
			// 自己笔记
			mCLoudNoteShareType = 1;
		} else if (mCLOUDNOTE_DATA == 1) {
			// 分享笔记
			mCLoudNoteShareType = 0;
			mCloudMenu_sharednote.setChecked(true);
		}
		
		updateCloudNoteList(mCLoudNoteShareType);
		// 0 is SCREEN_ORIENTATION_LANDSCAPE, so the return button is shown only when landscape is
		// requested.
		if (getRequestedOrientation() == 0) {
			mReturnInCloud.setVisibility(View.VISIBLE);
		} else {
			mReturnInCloud.setVisibility(View.GONE);
		}

		return mReaderCloudMenuLayout;
	}
	
	/**
	 * Type 1 is own notes and type 0 is shared notes. Local database rows are shown at once, and
	 * the cloud request then appends its results. Lists are cleared and refilled in place because
	 * each adapter keeps the list object it was created with.
	 */
	private void updateCloudNoteList(int type) {
		if (type == 1 && mCloudSelfNoteList == null)
			mCloudSelfNoteList = new ArrayList<CloudNoteModel>();
		else if (type == 0 && mCloudShareNoteList == null)
			mCloudShareNoteList = new ArrayList<CloudNoteModel>();
		if (type == 1) {
			if (mCloudSelfAdapter == null)
				mCloudSelfAdapter = new ReaderCloudAdapter(this,
						mCloudListView, mCloudSelfNoteList, mBookId,
						mDataBaseAdapter,mLocalActivityManager);
			mCloudSelfNoteList.clear();
			mCloudSelfNoteList.addAll(mDataBaseAdapter.getAllCloudNotePackageByBookId(mBookId, type));
			mCloudListView.setAdapter(mCloudSelfAdapter);
			mCloudSelfAdapter.notifyDataSetChanged();
		}
		if (type == 0) {
			if (mCloudShareAdapter == null)
				mCloudShareAdapter = new ReaderCloudAdapter(this,mCloudListView, mCloudShareNoteList, mBookId,
						mDataBaseAdapter,mLocalActivityManager);
			mCloudShareNoteList.clear();
			mCloudShareNoteList.addAll(mDataBaseAdapter.getAllCloudNotePackageByBookId(mBookId, type));
			mCloudListView.setAdapter(mCloudShareAdapter);
			mCloudShareAdapter.notifyDataSetChanged();
		}
		getNotePackageByBookIdFromCloud(type);
	}
	
	/** 从云端按bookId获取笔记列表 */
	private void getNotePackageByBookIdFromCloud(final int type) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams parames = new RequestParams();
		parames.addHeader("cookie",
				ConstantUtil.getPreferences(this, "SESSION-ID"));

		String url = "";
		// Own notes are fetched by bookId only, while shared notes also need the user's classId.
		if (1 == type) {
			url = WebParams.GET_SELFNOTELIST_URL + "?";
		} else {
			url = WebParams.GET_NOTELIST_URL + "?classId="
					+ mTextBookUser.getClassId() + "&";
		}
		url = url + "bookId=" + mBookId;
		LogUtils.e(TAG, "获取笔记:" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, parames,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						int i = 0;
						int i1 = i + 1;
						Toast.makeText(ReaderActivity.this, "笔记获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject resultObj = JSONObject
									.parseObject(result);
							// A result of 0 means success. An empty or missing data field leaves
							// the lists unchanged, and only JSON parse errors are caught.
							if (resultObj.getIntValue("result") == 0) {
								String resultData = resultObj.getString("data");
								if (resultData == null || resultData.isEmpty())
									return;
								List<CloudNoteModel> cloudNotePackage = JSON.parseArray(resultData, CloudNoteModel.class);

								if (1 == type) {
									mCloudSelfNoteList.addAll(mDataBaseAdapter.addCloudNoteList(cloudNotePackage,type));
									mCloudSelfAdapter.notifyDataSetChanged();
								} else {
									mCloudShareNoteList.addAll(mDataBaseAdapter.addCloudNoteList(cloudNotePackage,type));

									mCloudShareAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void importNotes(List<NoteInfo> noteList){
		// before counts down once per newly imported note, so at the end it holds the number that
		// already existed. For example, 5 selected with 3 new gives count 3 and before 2.
		int before = noteList.size();
		
		if (noteList.size() <= 0)
			Toast.makeText(this, "请选择需要导入的笔记！", Toast.LENGTH_LONG).show();
		else {
			// The dialog is shown and dismissed within this same call, around a synchronous
			// database loop.
			mProgressDialog = ProgressDialog.show(ReaderActivity.this, "", "导入中,请稍后...", true, false);
			int count = 0;
			for (NoteInfo noteItem : noteList) {
				boolean result = mDataBaseAdapter.isExistNoteInfo(noteItem);
				if(!result){
					count ++;
					before --;
					if (noteItem.getSourceType() == NoteInfo.SourceType.PC.getCode() ||
							noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode()) {
						if (noteItem.getNoteType() == NoteInfo.NoteType.NoteHighLight.getCode()) {
							// PC and iPad colors are stored without alpha, so an alpha byte is
							// added here: 0x7F for highlights, 0xFF for everything else. For
							// example, 0x00FF00 becomes 0x7F00FF00 for a highlight. This assumes
							// the stored value has no alpha bits already.
							noteItem.setLineColor(0x7F000000 + noteItem.getLineColor());
						}else {
							noteItem.setLineColor(0xFF000000 + noteItem.getLineColor());
						}
					}
					if (noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode() &&
							noteItem.getNoteType() == NoteInfo.NoteType.NoteFreedom.getCode()) {
						// iPad freehand coordinates use ';' between values. They are rewritten
						// comma-separated and closed with one ';', so "1;2;3;4" becomes
						// "1,2,3,4;".
						String coord = noteItem.getCoord().replace(";", ",");
						coord += ";";
						noteItem.setCoord(coord);
					}
					
					mDataBaseAdapter.updateCloudNoteImportedState(noteItem.getId(), true);
					noteItem.setImport(true);
					
					// The max pdfId is read again for each note, so notes imported in one pass get
					// consecutive ids after the current maximum.
					int pdfId = mDataBaseAdapter.getMaxPdfId(mBookId) + 1;
					noteItem.setPdfId(pdfId);
					mDataBaseAdapter.addNoteInfo(noteItem, false);
					
					LogManager.addLogByOperation(this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_TURN_NOTE,
							LogData.LogContent.CONTENT_IMPORT_NOTE, NoteInfo.NoteType.valueOf(noteItem.getNoteType()).getName());
				}
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if(before == 0)
				Toast.makeText(this, "选择" + noteList.size() + "条笔记，成功导入" + count + "条", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, "选择" + noteList.size() + "条笔记,有" + before + "笔记界面已经存在,无需导入, 成功导入"+ count + "条", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A null range accepts every page. Otherwise both bounds are inclusive and the array needs at
	 * least two elements, so [3,7] accepts 3 and 7 but rejects 8.
	 */
	private boolean isInPageRange(
			int[] mPageRange, int pdfId) {
		boolean isInRange = true;
		if (mPageRange != null) {
			if (pdfId >= mPageRange[0] && pdfId <= mPageRange[1])
				isInRange = true;
			else
				isInRange = false;
		}
		return isInRange;
	}

}
