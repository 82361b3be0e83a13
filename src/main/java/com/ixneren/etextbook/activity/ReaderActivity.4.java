package com.ixneren.etextbook.activity;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.ResRenameDialog;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteSaveArchive;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.transport.TTransportException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReaderActivity extends EvernoteParentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	private String mBookId;
	private BookModel mBookModel;
	private DataBaseAdapter mDataBaseAdapter;
	private MuPDFActivity activity;
	private LocalActivityManager mLocalActivityManager;
	private static String MUPDFACTIVITY = "mupdf";
	private LinearLayout mInsertChooseLayout;
	private LinearLayout mInsertOptionLayout;
	private Dialog mInsertResourceDialog;// 插入资源提示菜单
	private EditText mNoteSearchKeyEt;// 笔记搜索关键字
	public static int mNOTEMENU_STATE = 0;// 笔记菜单栏显示状态
	private static String TAG = "ReaderActivity";
	
	public static List<NoteFolder> mNoteFolderList;// 档案列表
	public static ReaderNoteSaveArchive mMySaveToArchive;// 档案列表适配器
	public static ArrayList<NoteInfo> mNoteList;						// 笔记列表
	public static ArrayList<NoteFolder> mSelectedNotefolderlists;		// 用来记录用户选中后的多个文件夹
	public static ListView mNotemenu_archivenotes_lv;					// 档案列表
	public static ReaderNoteAdapter mNoteAdapter;						// 笔记列表适配器
	private ListView mNoteListView;										// 笔记列表
	private List<NoteInfo> mScreeningNoteList;							// 筛选笔记列表
	private ArrayList<NoteFolder> mSreeningNoteFolderList;				// 筛选档案列表
	
	private ArrayList<String> mNoteScreenNameList;
	private OnClientCallback<Note> mNoteCreateCallback;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only a successful result starts the Evernote export; any other result for this request
		// code does nothing.
		case 14390:
			if(resultCode == RESULT_OK){
				exportNoteToEvernote();							
			}			
			break;
		default:
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "data saved to:\n" + data.getData());
				
				NoteInfo.ResType restype = NoteInfo.ResType.NONE;
				// Request codes map to resource types: 101/105 image, 102/106 video, 103/107
				// audio, 104 file. Any other code stays NONE.
				if(101==requestCode || 105==requestCode){
					restype = NoteInfo.ResType.IMAGE;
				}else if(102==requestCode || 106==requestCode){
					restype = NoteInfo.ResType.VIDIO;
				}else if(103==requestCode || 107==requestCode){
					restype = NoteInfo.ResType.AUDIO;
				}else if(104==requestCode){
					restype = NoteInfo.ResType.FILE;
				}				
				addResourceToDb(data.getData(), restype);
			}else{
				// When the user backs out of a pick that was meant to be placed on the page, the
				// insert menus and dialog are closed.
				MuPDFActivity mupdfActivity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);		
				boolean isIneedAddRes = mupdfActivity.isAddResInPageView(); 
				if(isIneedAddRes){
					mInsertOptionLayout.setVisibility(View.GONE);
					mInsertChooseLayout.setVisibility(View.GONE);
					mInsertResourceDialog.dismiss();
				}
			}
			break;
		}

	} 
	
	/**
	 * Gathers the selected folders and stops at the first empty one. That folder is deselected and
	 * the list refreshed, and dialog 303 is not shown. With nothing selected only a toast appears.
	 */
	private void uploadNoteFoldersToCloud() {
		Bundle data = new Bundle();
		if (mSelectedNotefolderlists == null) {
			mSelectedNotefolderlists = new ArrayList<NoteFolder>();
		} else {
			mSelectedNotefolderlists.clear();
		}
		// 收集用户选中的档案
		for (int i = 0; i < mNoteFolderList.size(); i++) {
			NoteFolder noteFolder = mNoteFolderList.get(i);
			if (noteFolder.getIsSelected()) {
				mSelectedNotefolderlists.add(noteFolder);
			}
		}
		if (mSelectedNotefolderlists.size() > 0) {
			// 选中的档案中有空档案时取消其选中并停止导出
			for (int i = 0; i < mSelectedNotefolderlists.size(); i++) {
				NoteFolder noteFolder = mSelectedNotefolderlists.get(i);
				if (noteFolder.getNoteInfos().size() <= 0) {
					Toast.makeText(this, noteFolder.getFodlerName() + "文档为空,请添加笔记后再导出!!!",
							Toast.LENGTH_LONG).show();
					noteFolder.setIsSelected(false);
					mMySaveToArchive.notifyDataSetChanged();
					return;
				}
			}
			showDialog(303, data);
			return;
		}
		Toast.makeText(this, "您还没有选择要导出的文档,请重新选择要到出的文档!!!", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * getNoteContent() must run before getNoteResources(), because it rebuilds
	 * mNoteScreenNameList, which getNoteResources() reads. Swapping them would attach screenshots
	 * from an earlier export.
	 */
	private void exportNoteToEvernote() {
        Log.e("ltt", "exportNoteToEvernote");
        // Create the note object which will be uploaded
        String title = getString(R.string.app_name) + "笔记";
        StringBuilder mContent = new StringBuilder();
		String content = getNoteContent();
		Note mNote = new Note();
		mNote.setTitle(title);
		
		// The ENML body is the XML declaration, the DOCTYPE, then an en-note root holding the text
		// first and one media tag per attached resource after it.
		mContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");                       
		mContent.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
		mContent.append("<en-note>");
		mContent.append(content);
		List<Resource> mResources = getNoteResources();
		if(mResources.size()>0){
			mNote.setResources(mResources);
			
			for (Resource mResource : mResources) {
				mContent.append(EvernoteUtil.createEnMediaTag(mResource));
	        }
		}
		mContent.append("</en-note>");
		mNote.setContent(mContent.toString());
		
        // Export the object to the authenticated user's default notebook only
        if (!mEvernoteSession.getAuthenticationResult().isAppLinkedNotebook()) {
            showDialog(101);
            try {
                mEvernoteSession.getClientFactory().createNoteStoreClient().
                		createNote(mNote, mNoteCreateCallback);
            } catch (TTransportException exception) {
                Log.e(TAG, "Error creating notestore", exception);
                Toast.makeText(getApplicationContext(), R.string.error_export_notestore,
                        Toast.LENGTH_LONG).show();
                removeDialog(101);
            }
        }
        // If we're authenticated to an app-linked notebook, use the inherited create note
        // method.
        else {
            super.createNoteInAppLinkedNotebook(mNote, mNoteCreateCallback);
        }
    }
	
	/**
	 * A screenshot that cannot be read is skipped, so the note may carry fewer images than there
	 * are screenshot notes.
	 */
	private ArrayList<Resource> getNoteResources(){
		String SDCardRoot = Environment.getExternalStorageDirectory().getPath() + "/com.ixneren.etextbook/screenshot/";//截图所在目录
		ArrayList<Resource> resList = new ArrayList<Resource>();
		for (String screenshot : mNoteScreenNameList) {
			Resource imgRes;
			try {
				imgRes = createNoteResource(SDCardRoot+screenshot);
				resList.add(imgRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resList;
	}
	/**
	 * The hash is computed from a stream that is closed afterwards. The file itself goes into
	 * FileData, and the MIME type is always image/jpeg.
	 */
	private Resource createNoteResource(String imgAbsoluteName)
			throws Exception {
		Resource mResource = new Resource();
		File imgFile = new File(imgAbsoluteName);
		InputStream in = new BufferedInputStream(new FileInputStream(
				imgAbsoluteName));
		FileData mNoteData = new FileData(EvernoteUtil.hash(in), imgFile);
		in.close();

		mResource.setData(mNoteData);
		mResource.setMime("image/jpeg");
		ResourceAttributes attributes = new ResourceAttributes();
		attributes.setFileName(imgFile.getName());
		mResource.setAttributes(attributes);

		return mResource;
	}
	
	/**
	 * Screenshot notes contribute only their stored content, used as a file name, to the resource
	 * list. All other notes add their content to the body followed by two line breaks.
	 */
	private String getNoteContent(){
		StringBuilder sb = new StringBuilder("");
		mNoteScreenNameList = new ArrayList<String>();
		for (NoteInfo noteInfo : mNoteList) {
			if(NoteInfo.NoteType.NoteScreen.getCode() == noteInfo.getNoteType()){
        		mNoteScreenNameList.add(noteInfo.getContent());
        	}else{
        		sb.append(noteInfo.getContent());
        		sb.append("<br /><br />");
        	}
		}
		return sb.toString();
	}
	
	private void searchNote() {
		ConstantUtil.hideKeyboard(mNoteSearchKeyEt, this);

		String keyword = mNoteSearchKeyEt.getText().toString().trim();
		if (keyword.isEmpty()) {
			// An empty keyword reloads from the database only when no list is held yet and the
			// menu state is 0. Otherwise the current mNoteList is shown again.
			if (mNoteList == null && mNOTEMENU_STATE == 0) {
				mNoteList = mDataBaseAdapter.getAllNoteByBookId(mBookId);
			} 
			mNoteAdapter = new ReaderNoteAdapter(this, mNoteList, false);
			mNoteListView.setAdapter(mNoteAdapter);

		} else {
			if (mScreeningNoteList == null) {
				mScreeningNoteList = new ArrayList<NoteInfo>();
			} else {
				mScreeningNoteList.clear();
			}
			mScreeningNoteList.addAll(getSearchNoteResultWithKey(keyword,
					mNoteList));
			mNoteAdapter = new ReaderNoteAdapter(ReaderActivity.this, mScreeningNoteList, false);
			mNoteListView.setAdapter(mNoteAdapter);
		}	
		LogManager.addLogByOperation(ReaderActivity.this, mBookModel.getBookName(), 
				LogData.LogType.LOG_TYPE_FIND, LogData.LogContent.CONTENT_FIND_NOTE, "笔记搜索");
	}
	
	private void SearchNoteFolder() {
		ConstantUtil.hideKeyboard(mNoteSearchKeyEt, this);

		String keyword = mNoteSearchKeyEt.getText().toString().trim();
		if (keyword.isEmpty()) {
			
			if (mNoteFolderList == null) {
				mNoteFolderList = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
			}  
			
			mMySaveToArchive = new ReaderNoteSaveArchive(this, mNoteFolderList);
			mNotemenu_archivenotes_lv.setAdapter(mMySaveToArchive);

		} else {
			if (mSreeningNoteFolderList == null) {
				mSreeningNoteFolderList = new ArrayList<NoteFolder>();
			} else {
				mSreeningNoteFolderList.clear();
			}
			mSreeningNoteFolderList.addAll(getSearchNoteFolderWithKey(keyword,
					mNoteFolderList));
			mMySaveToArchive = new ReaderNoteSaveArchive(ReaderActivity.this, mSreeningNoteFolderList);
			mNotemenu_archivenotes_lv.setAdapter(mMySaveToArchive);
			
			if(mSreeningNoteFolderList.size()==0){
				Toast.makeText(ReaderActivity.this, "没有与此相关的文档!!!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Matching is a case-sensitive substring test on content or annotation. A null annotation
	 * counts as no match.
	 */
	private List<NoteInfo> getSearchNoteResultWithKey(String keywords,
			List<NoteInfo> onlineReaderNoteList) {
		List<NoteInfo> screeningDataList = new ArrayList<NoteInfo>();
		for (NoteInfo onlineReaderNote : onlineReaderNoteList) {
			String notePostil = onlineReaderNote.getNotePostil();
			boolean notePostilFlag = false;
			if (notePostil == null) {
				notePostilFlag = false;
			} else {
				notePostilFlag = notePostil.contains(keywords);
			}

			if (onlineReaderNote.getContent().contains(keywords) || notePostilFlag) {
				screeningDataList.add(onlineReaderNote);
			}
		}

		return screeningDataList;
	}

	private List<NoteFolder> getSearchNoteFolderWithKey(String keywords,
			List<NoteFolder> onlineReaderNoteFolderList) {
		ArrayList<NoteFolder> screeningDataList = new ArrayList<NoteFolder>();
		for (NoteFolder onlineReaderNoteFolder : onlineReaderNoteFolderList) {
			String noteFolderName = onlineReaderNoteFolder.getFodlerName();

			if (noteFolderName.contains(keywords)) {
				screeningDataList.add(onlineReaderNoteFolder);
			}
		}

		return screeningDataList;
	}
	private void addResourceToDb(Uri uri, NoteInfo.ResType doneRestype){
		String resPath = "";
		String resName = "";
		
		
		if(NoteInfo.ResType.FILE == doneRestype){
			resPath = uri.toString();
			resName = resPath.substring(resPath.lastIndexOf("/") + 1);
		}else{
			String[] filePathColumn = { MediaStore.MediaColumns.DATA,MediaStore.MediaColumns.DISPLAY_NAME };
			Cursor cursor = null;
			try {
				cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
				// No matching row ends the method with no rename dialog shown.
				if (!cursor.moveToFirst()) {
					return;
				}                       

				int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				resPath = cursor.getString(column_index);
				column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				resName = cursor.getString(column_index);
			}catch(Exception ex){
				
			}  
		}
		final String oldName = resName;
		final String oldPath = resPath;
		ResRenameDialog rrd = new ResRenameDialog(this, R.style.myDialogTheme) {
			
			@Override
			public void confirmResName(String newName) {
				// The old extension is kept whatever the user types. "pic.jpg" renamed to "cat"
				// becomes ".../cat.jpg".
				String oldEx = "";
				if (oldName.lastIndexOf('.') >= 0) {
					oldEx = oldName.substring(oldName.lastIndexOf('.'));
				}
				String newPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + newName + oldEx;
				

				File newfile = new File(newPath);
				// An unchanged name yields the same path and is not treated as a clash. A clash
				// keeps the dialog open so the user can choose again.
				if (!newPath.equals(oldPath) && newfile.exists()) {
					Toast.makeText(ReaderActivity.this, "该名称已存在，请重新命名！", Toast.LENGTH_SHORT).show();
					
				} else {
					
					File f = new File(oldPath);
					boolean isRenamed = f.renameTo(new File(newPath));

					if (isRenamed) {
						ReaderActivity.this.addResource(newName, newPath);
					} else {
						Toast.makeText(ReaderActivity.this, "重命名失败！", Toast.LENGTH_SHORT).show();
					}
					
					// The dialog closes after a rename attempt whether or not the rename
					// succeeded.
					this.dismiss();
				}
			}
			
			@Override
			public void cancelResName() {
				Toast.makeText(ReaderActivity.this, "取消插入资源！", Toast.LENGTH_SHORT).show();
			}
		};
		// The dialog is pre-filled with the name minus its extension, so "pic.jpg" shows "pic".
		if(oldName.lastIndexOf('.')>=0){
			rrd.setResName(resName.substring(0, oldName.lastIndexOf('.')));
		}else{
			rrd.setResName(resName);
		}
		rrd.show();
		
		Log.e(TAG, "resPath==="+resPath+", resName==="+resName);
	}
	
	private void addResource(String resName, String resPath){
		Date date = new Date();
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		
		MuPDFActivity mupdfActivity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);		
		boolean isIneedAddRes = mupdfActivity.isAddResInPageView(); 	
		
		NoteInfo noteObj = new NoteInfo();
		NoteInfo.ResType restype = ConstantUtil.getResType(resPath);
		noteObj.setBookId(mBookId);
		// The new note takes the next pdfId after the largest one stored for this book.
		int pdfId = mDataBaseAdapter.getMaxPdfId(mBookId);
		noteObj.setPdfId(++pdfId);
		noteObj.setContent(resName);
		noteObj.setUpdateTime(sim.format(date));
		noteObj.setNoteType(NoteInfo.NoteType.NoteFile.getCode());
		noteObj.setNotePath(resPath);
		noteObj.setResType(restype.getCode());
		noteObj.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		// Coordinates are stored as "x,y;" with six decimals, for example "12.500000,40.000000;".
		// The placement flag is cleared so the next insert is not placed.
		if(isIneedAddRes){
			PointF point = mupdfActivity.getResPoint();
	                
			noteObj.setCoord("" + String.format("%f,%f;", Float.valueOf(point.x), Float.valueOf(point.y)));
			mupdfActivity.setAddResInPageView(false);
			
			PageView selectedView = (PageView) mupdfActivity.getDocView().getDisplayedView();
			noteObj.setPageIndex(selectedView.getPage());
			
			mInsertOptionLayout.setVisibility(View.GONE);
			mInsertChooseLayout.setVisibility(View.GONE);
			mInsertResourceDialog.dismiss();
		}else{
			// A resource that is not placed on a page gets page index -1 and coordinate "0".
			noteObj.setPageIndex(-1);
			noteObj.setCoord("0");
		}
		
		// The note is written to the database before the list and the page view are updated with
		// it.
		mDataBaseAdapter.addNoteInfo(noteObj, false);
		UpdateListView(noteObj);
		Toast.makeText(this, getString(R.string.resource_add_successful), Toast.LENGTH_SHORT).show();
		
		if(isIneedAddRes){
			mupdfActivity.showReaderTools();
		
			PageView selectedView = (PageView) mupdfActivity.getDocView().getDisplayedView();
			selectedView.addNoteInfo(noteObj);
		}
		LogManager.addLogByOperation(ReaderActivity.this, 
				mBookModel.getBookName(), LogData.LogType.LOG_TYPE_RESOURCE,
				LogData.LogContent.CONTENT_OPEN_RES, restype.getName());
	}
}
