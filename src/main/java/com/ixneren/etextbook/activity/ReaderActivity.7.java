package com.ixneren.etextbook.activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.ResizeLayout;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteSaveArchive;
import com.ixneren.etextbook.adapter.ResCatalogAdapter;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import com.ixneren.etextbook.utils.ConstantUtil;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReaderActivity extends EvernoteParentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener


{
	public static int mNOTEMENU_STATE = 0;// 0表示默认，1表示归档点击后，2表示归档中文件点击后

	public static ListView mNotemenu_archivenotes_lv;

	public static CheckBox mNoteSelectAllCb;

	public static ArrayList<NoteInfo> mNoteList;// 屏幕下方笔记列表数据源
	public static ReaderNoteAdapter mNoteAdapter;// 屏幕下方笔记列表适配器-----唯一

	public static List<NoteFolder> mNoteFolderList;// 归档笔记列表的数据源
	public static ReaderNoteSaveArchive mMySaveToArchive;// 归档笔记的适配器

	public static int READERACTIVITY_STATE = 0;

	private DataBaseAdapter mDataBaseAdapter;
	private String mBookId;// 书本id
	private BookModel mBookModel;

	private LinearLayout mReaderSlideMenuContentView;// 横屏下一级侧滑菜单
	private ResCatalogAdapter mResCatalogAdapter;// 资源显示listView的适配器
	private List<Object> mShowResCatalogList;
	private NoteInfo mCurrentRes;// 当前打开的资源
	private ImageView mHideNotes;
	private ImageView mNoteScreeningImg;
	private SlidingMenu mPortraitMenu;
	private ListView mNoteListView;
	Dialog mNoteMenuDeleteDialog;



	// 笔记筛选菜单
	// 筛选时选定的标签状态;初始值为是所有笔记
	private NoteInfo.NoteType mCurrentCheckedNoteType = NoteInfo.NoteType.NoteNone;
	private String mCurrentCheckedNoteLabel = "全部";
	private String mNoteScreeningSelectDate[] = null;
	private int[] mNoteScreeningSelectPage = null;
	private CheckBox mNoteScreeningAllDateCb;
	private List<NoteInfo> mScreeningNoteList;

	private RelativeLayout mNotemenu_titlebar_layout;
	private LinearLayout mNotemenu_tools_one;
	private ImageView mNoteLabelMngImg;
	private ResizeLayout mMuPdfLayout;
	private TextView mNotemenu_noteArchive_noteshow_tv;
	private TextView mNotemenu_bigtitle;
	private static String MUPDFACTIVITY = "mupdf";
	private LocalActivityManager mLocalActivityManager;





	// 原生笔记的分享类型,0为共享,默认1分享到自己的空间
	private int mCLoudNoteShareType = 1;
	private ArrayList<NoteInfo> mSelectCloudNoteList = new ArrayList<NoteInfo>();


	private ArrayList<NoteFolder> mSelectedNoteFolders;

	private List<NoteInfo> mAllNoteInfoByNoteFolderIdList;

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * 删除选中的文档
	 */
	public void deleteNoteFolder(){
		// Builds a comma-separated id list for the database delete. For example, selected folders
		// 4 and 9 give "4,9" once the trailing comma is dropped.
		StringBuilder noteFolderIdStrs=new StringBuilder("");
		mSelectedNoteFolders=new ArrayList<NoteFolder>();
		for(int i=0;i<mNoteFolderList.size();i++){
			NoteFolder noteFolder=mNoteFolderList.get(i);
			int intNoteFolderId=noteFolder.getId();
			if(noteFolder.getIsSelected()){
				noteFolderIdStrs.append(intNoteFolderId+",");
				mSelectedNoteFolders.add(noteFolder);
			}
		}
		// An empty builder means nothing was selected, so the dialog is closed and nothing is
		// deleted.
		if(noteFolderIdStrs.toString().isEmpty()){
			Toast.makeText(this, "没有要删除的文档,请选择要删除的文档!!!", Toast.LENGTH_SHORT).show();
			mNoteMenuDeleteDialog.dismiss();
			return;
		}else{
			noteFolderIdStrs.deleteCharAt(noteFolderIdStrs.length()-1);
		}
		boolean isDelete=mDataBaseAdapter.deleteNoteFolderByIds(mBookId, noteFolderIdStrs.toString());
		if(isDelete){
			Toast.makeText(this, "删除成功!!!", Toast.LENGTH_SHORT).show();
			// The in-memory list is trimmed only after the database reports success, so a failed
			// delete leaves the archive view unchanged.
			mNoteFolderList.removeAll(mSelectedNoteFolders);
			mMySaveToArchive.notifyDataSetChanged();
		}else{
			Toast.makeText(this, "删除失败!!!", Toast.LENGTH_SHORT).show();
		}

	}


	private HashMap<Integer, String> mAllLabelMap;

	/**
	 * Every label starts unselected, and the order follows HashMap iteration, not label id.
	 */
	private List<LabelInfo> getAllLabelList() {
		List<LabelInfo> allLabelList = new ArrayList<LabelInfo>();
		for (Map.Entry<Integer, String> labelItem : mAllLabelMap.entrySet()) {
			LabelInfo item = new LabelInfo();
			item.setLabelId(labelItem.getKey());
			item.setLabelName(labelItem.getValue());
			item.setIsLabelSelected(false);
			allLabelList.add(item);
		}
		return allLabelList;
	}




	private List<CloudNoteModel> mCloudSelfNoteList;// 自己云笔记数据源
	private List<CloudNoteModel> mCloudShareNoteList;// 共享云笔记数据源

	private NoteFolder mItemNoteFolder;



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		switch (parent.getId())
		{
			case R.id.cloudmenu_notes_lv:
				this.mNOTEMENU_STATE=0;//一直显示全部笔记
				CloudNoteModel cloudNoteModel=null;
				// Share type 0 reads from the shared cloud list and any other value from the
				// user's own list, so the position must match the list currently shown.
				if(mCLoudNoteShareType==0){
					 cloudNoteModel=mCloudShareNoteList.get(position);
				}else{
					 cloudNoteModel=mCloudSelfNoteList.get(position);
				}
				// Only state 1 counts as downloaded; any other state stops here with a prompt.
				if (cloudNoteModel.getState() != 1)
				{
					Toast.makeText(this, "请先下载笔记！", Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					mReaderSlideMenuContentView.removeAllViews();
					mMuPdfLayout.setVisibility(View.VISIBLE);
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						mReaderSlideMenuContentView.setVisibility(View.VISIBLE);
					}
					else
					{
						mPortraitMenu.toggle();
					}
					View noteMenuView = getNoteMenuView(3, cloudNoteModel);
					// A view that already has a parent cannot be added again, so it is detached
					// from its old container first.
					if(noteMenuView.getParent()!=null){
						((ViewGroup)noteMenuView.getParent()).removeView(noteMenuView);
					}
					mReaderSlideMenuContentView.addView(noteMenuView);
				}
				break;
			case R.id.notemenu_notes_lv:
				NoteInfo noteSelect = null;
				//如果筛选后的数据源不为空
				if(mScreeningNoteList != null){
					noteSelect = mScreeningNoteList.get(position);
				}else{
					noteSelect = mNoteList.get(position);
				}
				switchToPagebyIndex(noteSelect.getPageIndex());
				openNote(noteSelect);
				break;
			case R.id.notemenu_archivenotes_lv:
				setViewPageAddArchive();
				// An empty folder shows a prompt and leaves mNOTEMENU_STATE unchanged.
				mItemNoteFolder = (NoteFolder) mNoteFolderList.get(position);
				if(mItemNoteFolder.getNoteNum() != 0){
					mNOTEMENU_STATE = 2;
					mAllNoteInfoByNoteFolderIdList = mDataBaseAdapter.getAllNoteInfoByNoteFolderId(mItemNoteFolder.getId());
					// The notes are loaded into the same mNoteList instance because the adapter
					// holds that reference.
					mNoteList.clear();
					mNoteList.addAll(mAllNoteInfoByNoteFolderIdList);
					initNoteInfosLabel(mNoteList);
					mNoteAdapter.notifyDataSetChanged();
					// This runs after the state is set to 2, so if the box was checked the
					// listener clears selection on the newly loaded notes.
					mNoteSelectAllCb.setChecked(false);
					//  归档点击后做相应的改变
					mNoteListView.setVisibility(View.VISIBLE);
					mNotemenu_archivenotes_lv.setVisibility(View.GONE);
					mNotemenu_noteArchive_noteshow_tv.setVisibility(View.VISIBLE);
					mNotemenu_bigtitle.setVisibility(View.GONE);
					mNotemenu_tools_one.setVisibility(View.INVISIBLE);
					mNoteScreeningImg.setVisibility(View.VISIBLE);
					mNoteLabelMngImg.setVisibility(View.VISIBLE);
					mNotemenu_titlebar_layout.setVisibility(View.GONE);
				}else{
					Toast.makeText(this, "文档为空,没有笔记,请先添加笔记!!!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.resmenu_resource_lv:
				if (mShowResCatalogList != null)
				{
					Object resourceObject = mShowResCatalogList.get(position);
					if (resourceObject instanceof ResourceCatalog)
					{
						ResourceCatalog resourceCatalog = (ResourceCatalog) resourceObject;

						if ((resourceCatalog.getChild() != null && resourceCatalog.getChild().size() > 0) || (resourceCatalog.getNoteInfos() != null && resourceCatalog.getNoteInfos().size() > 0))
						{
							// Collapsing removes every following row until a catalog at the same
							// or a higher level, which is a level number less than or equal to
							// this one. Nested catalogs and note rows below it go with them.
							if (resourceCatalog.isExpand())
							{
								resourceCatalog.setExpand(false);
								ArrayList<Object> temp = new ArrayList<Object>();
								for (int i = position + 1; i < mShowResCatalogList.size(); i++)
								{
									Object tempObj = mShowResCatalogList.get(i);
									if (tempObj instanceof ResourceCatalog)
									{
										int level = ((ResourceCatalog) tempObj).getLevel();
										if (resourceCatalog.getLevel() >= level)
										{
											break;
										}
									}

									temp.add(mShowResCatalogList.get(i));
								}

								mShowResCatalogList.removeAll(temp);

								mResCatalogAdapter.notifyDataSetChanged();
							}
							else
							{
								// Child catalogs take precedence, and attached notes are inserted
								// directly below the row only when there are none.
								resourceCatalog.setExpand(true);
								if (resourceCatalog.getChild() != null && resourceCatalog.getChild().size() > 0)
								{
									addResCatalog(mShowResCatalogList, position, resourceCatalog.getChild());
								}
								else if (resourceCatalog.getNoteInfos() != null && resourceCatalog.getNoteInfos().size() > 0)
								{
									mShowResCatalogList.addAll(position + 1, resourceCatalog.getNoteInfos());
								}

								mResCatalogAdapter.setSelectItem(position);
								mResCatalogAdapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						mResCatalogAdapter.setSelectItem(position);
						mResCatalogAdapter.notifyDataSetInvalidated();// 更新被选者
						// Any audio from the previous resource is stopped before mCurrentRes is
						// replaced.
						closeCurrentAudioRes();
						mCurrentRes = (NoteInfo) mShowResCatalogList.get(position);
						openRes();
						this.switchToPagebyIndex(mCurrentRes.getPageIndex());
					}
				}
				break;
		}
	}

	private void switchToPagebyIndex(int id){
		// The reader page lives in the embedded child activity registered under "mupdf".
		MuPDFActivity mMuPdfActivity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);
		mMuPdfActivity.setDisplayIndex(id);
	}

	private void openRes()
	{
		NoteInfo.ResType resType = NoteInfo.ResType.valueOf(mCurrentRes.getResType());
		String resPath = mCurrentRes.getNotePath();
		File resFile = new File(resPath);
		if (!resFile.exists())
		{
			Toast.makeText(this, getString(R.string.resource_not_exist), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// 打开资源
			Intent in = new Intent(Intent.ACTION_VIEW);
			if (NoteInfo.ResType.AUDIO == resType)
			{
				openAudioPlayer(resPath);

			}
			else
			{

				closeCurrentAudioRes();
				int dotIndex = resPath.lastIndexOf(".");
				String dataType = null;
				if (dotIndex < 0)
				{
					dataType = "*/*";
				}
				else
				{
					// ext keeps its leading dot. For example, "a.MP4" becomes ".mp4", so a video
					// gets "video/mp4".
					String ext = resPath.substring(dotIndex).toLowerCase(Locale.CHINA);
					if (NoteInfo.ResType.VIDIO == resType)
					{
						dataType = "video/" + ext.substring(1);
					}
					else
					{
						// 根据扩展名获取文件的MIME类型
						dataType = ConstantUtil.getMIMEType(ext);
					}
				}

				in.setDataAndType(Uri.fromFile(resFile), dataType);
				try
				{
					// If no installed app handles the type, the user gets a prompt instead of a
					// crash.
					startActivity(in);
				}
				catch (ActivityNotFoundException e)
				{
					// 提示没有可打开的程序
					Toast.makeText(this, "没有合适的应用打开此文件", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void closeCurrentAudioRes()
	{
		if (mCurrentRes != null)
		{
			closeAudioPlayer();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
		case R.id.notemenu_select_all_cb:
			if (isChecked) {
				mNoteSelectAllCb.setText(getString(R.string.select_no));
			} else {
				mNoteSelectAllCb.setText(getString(R.string.select_all));
			}
			// States 0 and 2 show notes, so select-all applies to notes. State 1 shows folders, so
			// it applies to folders.
			if (mNOTEMENU_STATE == 0 || mNOTEMENU_STATE == 2) {
				//  全部笔记或文件归档点击后的
				for (int i=0;i<mNoteList.size();i++){
					mNoteList.get(i).setSelected(isChecked);
				}
				mNoteAdapter.notifyDataSetChanged();
			} else if (mNOTEMENU_STATE == 1) {
				// 文件归档
				if (mNoteFolderList != null
						&& mNoteFolderList.size() > 0) {
					for (int i = 0; i < mNoteFolderList.size(); i++) {
						mNoteFolderList.get(i).setIsSelected(isChecked);
					}
					mMySaveToArchive.notifyDataSetChanged();
				}
			}
			break;

		// Every other checkbox only toggles its text colour to mark the checked state.
		default:
			if (isChecked) {
				buttonView.setTextColor(this.getResources().getColor(
						R.color.titlebar_bg));
			} else {
				buttonView.setTextColor(this.getResources().getColor(
						android.R.color.black));
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeCurrentAudioRes();

		}

		return super.onKeyDown(keyCode, event);
	}

	public void UpdateListView(NoteInfo noteInfo)
	{
		if (mNoteList != null)
		{
			// 检查对象地址
			int index = mNoteList.indexOf(noteInfo);
			if (index >= 0)
			{
				// 更新状态
				mNoteList.get(index).copy(noteInfo);
				if (mNoteAdapter != null)
				{
					mNoteAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				// 最初的点击笔记状态时应该显示所有笔记
				if(READERACTIVITY_STATE==2 && mNOTEMENU_STATE==0){
					mNoteList.add(noteInfo);
					Collections.sort(mNoteList);
					if (mNoteAdapter != null)
					{
						mNoteAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}


	/**
	 * 创建笔记菜单标签的单选框
	 * 
	 * @param tag
	 *            标签Id
	 * @param labelName
	 *            标签名称
	 * @return
	 */
	private RadioButton createLabelRadioButton(int tag, String labelName) {
		RadioButton labelRbtn = (RadioButton) LayoutInflater.from(this).inflate(
				R.layout.labelmng_label_item, null);
		labelRbtn.setText(labelName);
		// The tag carries the label id, boxed as an Integer.
		labelRbtn.setTag(tag);
		return labelRbtn;
	}


	/**
	 * 判断标签名是否合法
	 * 
	 * @param labelName
	 * @return
	 */
	private boolean isLabelNameLegal(String labelName) {
		boolean isNew = true;
		// A legal name is non-empty, at most 10 characters and not already used by another label.
		if (labelName.isEmpty()) {
			Toast.makeText(this, R.string.notelabel_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			isNew = false;
		} else if (labelName.length() > 10) {
			Toast.makeText(this, R.string.within_ten_words, Toast.LENGTH_SHORT)
					.show();
			isNew = false;

		} else if (mAllLabelMap.containsValue(labelName)) {
			Toast.makeText(this, R.string.notelabel_exist, Toast.LENGTH_SHORT)
					.show();
			isNew = false;
		}
		return isNew;
	}

	/**
	 * 删除笔记标签
	 * 
	 * @param labelId
	 */
	private void deleteNoteLabel(int labelId) {
		List<NoteInfo> needUpdateLabelNotes = new ArrayList<NoteInfo>();
		for (NoteInfo noteItem : mNoteList) {
			HashMap<Integer, String> labelMap = noteItem.getLabelMap();
			StringBuilder labelBuilder = new StringBuilder(noteItem
					.getLabelStringTag());
			if (labelMap != null && labelMap.size() > 0
					&& labelMap.containsKey(labelId)) {

				labelMap.remove(labelId);
				// The tag string holds one character per label, with label id n at index n-1. For
				// example, removing label 3 sets index 2 to '0'.
				labelBuilder.setCharAt(labelId - 1, '0');
				noteItem.setLabelMap(labelMap);
				noteItem.setLabelStringTag(labelBuilder.toString());
				needUpdateLabelNotes.add(noteItem);
			}
		}
		// Only the notes that actually lost the label are written back.
		if (needUpdateLabelNotes.size() > 0) {
			mDataBaseAdapter.updateNoteLabels(needUpdateLabelNotes,mBookId);
			mNoteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 修改信标签名后改变笔记列表标签名称
	 * 
	 * @param labelId
	 * @param labelName
	 */
	private void modifyNoteListLabelName(int labelId, String labelName) {
		for (NoteInfo noteItem : mNoteList) {
			HashMap<Integer, String> labelMap = noteItem.getLabelMap();
			if (labelMap != null && labelMap.size() > 0
					&& labelMap.containsKey(labelId)) {
				labelMap.put(labelId, labelName);
			}
		}
		mNoteAdapter.notifyDataSetChanged();
	}

	/**
	 * 更改笔记列表显示
	 */
	private void getScreenedNote() {
		// With no type, the "all" label, all dates and no page range, the full list is shown
		// unfiltered. Otherwise mScreeningNoteList is rebuilt from mNoteList.
		if (mCurrentCheckedNoteType == NoteInfo.NoteType.NoteNone
				&& mCurrentCheckedNoteLabel.equals(getString(R.string.all))
				&& mNoteScreeningAllDateCb.isChecked()
				&& mNoteScreeningSelectPage == null) {
			mNoteAdapter = new ReaderNoteAdapter(this, mNoteList, false);
			mNoteListView.setAdapter(mNoteAdapter);
		} else {
			if (mScreeningNoteList == null) {
				mScreeningNoteList = new ArrayList<NoteInfo>();
			} else {
				mScreeningNoteList.clear();
			}

			for (NoteInfo noteItem : mNoteList) {
				if (isNoteTypeEquals(noteItem.getNoteType(),
						mCurrentCheckedNoteType.getCode())
						&& isContainsLabel(noteItem.getLabelMap(),
								mCurrentCheckedNoteLabel)
						&& isInDateRange(mNoteScreeningSelectDate,
								noteItem.getUpdateTime()) && isInPageRange(
							mNoteScreeningSelectPage, noteItem.getPageIndex() + 1)) {
					mScreeningNoteList.add(noteItem);
				}
			}
			// A new adapter replaces the static mNoteAdapter, so later refreshes reach the list on
			// screen.
			mNoteAdapter = new ReaderNoteAdapter(this, mScreeningNoteList,
					false);
			mNoteListView.setAdapter(mNoteAdapter);
		}
		
		//笔记筛选，打log
		String msg = "";
		if(mCurrentCheckedNoteType != null)
		{
			msg += "笔记类型:" + mCurrentCheckedNoteType.getName();
		}
		if(!TextUtils.isEmpty(mCurrentCheckedNoteLabel))
		{
			msg += " 标签:" + mCurrentCheckedNoteLabel;
		}
		if(mNoteScreeningSelectDate != null)
		{
			msg += " 日期:";
			for(int i = 0; i < mNoteScreeningSelectDate.length; i++)
			{
				msg += " " + mNoteScreeningSelectDate[i].toString();
			}
		}
		if(mNoteScreeningSelectPage != null)
		{
			msg += " 页码 :";
			for(int i = 0; i < mNoteScreeningSelectPage.length; i++)
			{
				msg += " " + mNoteScreeningSelectPage[i];
			}
		}
		LogManager.addLogByOperation(this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_FIND, LogData.LogContent.CONTENT_FIND_NOTE, "笔记筛选",msg);
	}

	/**
	 * 检查笔记类型是否相同
	 * 
	 * @param typeSource
	 *            只能是笔记类型的 Code()
	 * @param type2
	 *            笔记类型的Code()或者全部笔记NoteNone.getCode()
	 * @return
	 */
	private boolean isNoteTypeEquals(int typeSource, int type2) {
		// The NoteNone code acts as a wildcard matching every type.
		return type2 == NoteInfo.NoteType.NoteNone.getCode() || typeSource == type2;

	}

	private boolean isContainsLabel(HashMap<Integer, String> labelMap,
			String label) {
		boolean isContains;
		// The localized "all" label matches every note, including notes with no labels.
		if (label.equals(getString(R.string.all))) {
			isContains = true;
		} else if (labelMap != null && labelMap.size() > 0) {
			isContains = labelMap.containsValue(label);
		} else {
			isContains = false;
		}
		return isContains;
	}

	/**
	 * 查找日期时候在范围内
	 * 
	 * @param dateRange
	 *            要查找的日期范围
	 * @param date
	 *            需比较的日期
	 * @return
	 */
	private boolean isInDateRange(String[] dateRange, String date) {
		// A null range accepts every date. Otherwise both ends are inclusive.
		return dateRange == null
				|| (isAfterDate(dateRange[0], date) && isAfterDate(date,
						dateRange[1]));

	}

	/**
	 * date2是否不早于date1
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private boolean isAfterDate(String date1, String date2) {
		boolean isAfter = false;
		// parse reads only the leading yyyy-MM-dd part, so any trailing time is ignored and
		// comparison is by day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date d1;
		Date d2;
		try {
			d1 = sdf.parse(date1);
			d2 = sdf.parse(date2);
			isAfter = !d2.before(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isAfter;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.CURRENT_ACTIVITY = this;
		// The button is transparent while notes are shown and blue while they are hidden.
		if(PageView.ismShowNotes()){
			mHideNotes.setBackgroundColor(Color.parseColor("#00000000"));
		}
		else{
			mHideNotes.setBackgroundColor(Color.parseColor("#0094e2"));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is re-inflated on rotation, so views and listeners must be bound again to the
		// new instances.
		setContentView(R.layout.reader);
		initSlideMenuLayout();
		setViews();
		setListeners();
	}

	/**
	 * 上传笔记到云
	 * 
	 * @throws IOException
	 */
	private void uploadNotesToCloud() throws IOException {
		Bundle data = new Bundle();
		// The selection is rebuilt from scratch on each export, and each selected note is logged
		// by type.
		mSelectCloudNoteList.clear();
		// "导出"类型
		for (int i = 0; i < mNoteList.size(); i++) {
			NoteInfo eachNoteInfo = mNoteList.get(i);
			if (eachNoteInfo.isSelected()) {
				mSelectCloudNoteList.add(eachNoteInfo);

				LogManager.addLogByOperation(ReaderActivity.this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_TURN_NOTE, LogData.LogContent.CONTENT_EXPORT_NOTE, NoteInfo.NoteType.valueOf(eachNoteInfo.getNoteType()).getName());

			}
		}

		// Dialog 208 opens only when at least one note is selected.
		if (mSelectCloudNoteList.size() == 0) {
			Toast.makeText(this, getString(R.string.choose_export_note),
					Toast.LENGTH_SHORT).show();
		} else {
			showDialog(208, data);

		}
	}

}
