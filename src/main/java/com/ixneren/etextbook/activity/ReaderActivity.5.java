package com.ixneren.etextbook.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.ixneren.etextbook.AudioPlayerView;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.LabelDialog;
import com.ixneren.etextbook.MyLabelManagerDialog;
import com.ixneren.etextbook.NoteFolderDialog;
import com.ixneren.etextbook.NoteNamedDialog;
import com.ixneren.etextbook.PostilDialog;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.ResRenameDialog;
import com.ixneren.etextbook.ResizeLayout;
import com.ixneren.etextbook.SaveNoteToArchive;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import com.ixneren.etextbook.utils.ConstantUtil;
import java.util.List;

/**
 * This is the reader screen. It is the single listener for its radio groups, buttons, list items
 * and touches, and the handlers branch on the source view's id.
 */
public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener{
	public static int READERACTIVITY_STATE = 0;//0:表示目录 1：资源页中目录 2：笔记页 3：云笔记 4：习题
	public static int mNOTEMENU_STATE  = 0;//0:表示不在侧滑菜单上编辑操作  1 表示在编辑云文件操作  2表示编辑的是分类目录操作
	private SlidingMenu mPortraitMenu;//竖版侧滑菜单
	private LinearLayout mReaderSlideMenuContentView;//由于翻页的切换且slidingmenu和menupdf布局冲突故，将此水平菜单控件单独出来，只有在切换菜单项时再生成
	private ResizeLayout mMuPdfLayout;

	private int mCurrentCheckedLabelId;			//当前笔记分类列表中处于checked状态的分类（用户编辑）
	private NoteInfo.NoteType mCurrentCheckedNoteType = NoteInfo.NoteType.NoteNone;//笔记分类按钮，默认选中为"全部"
	private String mCurrentCheckedNoteLabel = "全部";//笔记标签按钮，
	private int mCLoudNoteShareType = 1;

	private RadioButton mLabelMngCheckedLabelRbtn;	//笔记分类列表中处于checked状态的分类的Button（用户编辑）

	// ----------------------------------------------------------------------
	// -- 笔记菜单
	// -- 笔记分类操作菜单
	private LinearLayout mLabelMngModifyLayout;		//编辑笔记分类布局（用户编辑）
	private TextView mLabelMngEditLabelTitleTv;		//编辑笔记分类的标题（用户编辑）
	private MyEditLabelPopWindow mEditLabelPopWindow;	//修改分类名称的弹出框（用户编辑）
	private MyLabelManagerDialog mLabelManagerDialog;// 笔记分类统计数据dialog
	private ResRenameDialog mResRenameDialog;//资源重命名dialog
	private TextView deleteNoteTv;//删除笔记dialog中的提示文字


	private String mBookId;
	private BookModel mBookModel;
	private ProgressDialog progressDialog;
	// -- 资源菜单
	private AudioPlayerView mAudioPlayerView; // 资源菜单下的input面板
	private LinearLayout mInsertOptionLayout;	//input面板中的第一个界面--资源操作和习题布局
	private LinearLayout mInsertChooseLayout;	//input面板中的第二个界面--资源的选择
	private WebView mExerciseView;	//input面板第三个界面
	// ----------------------------------------------------------------------
	// -- 云笔记菜单
	private DataBaseAdapter mDataBaseAdapter;	//用户表操作
	private TextBookUser mTextBookUser;	//用户数据

	private int mCLOUDNOTE_DATA = 0;//0表示展示我的笔记内容，1表示共享笔记内容
	private List<LabelInfo> mAllLabelList;

	private EditText mHyperLinkEt;
	public static List<NoteFolder> mNoteFolderList;
	public static NoteFolderDialog mNoteFolderDialog;

	private NoteNamedDialog mNoteNamedDialog;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if(200 == id){	//写批注Dialog
			NoteInfo noteInfo = args.getParcelable("NoteInfo");
			if(noteInfo != null){
				PostilDialog postilDialog = (PostilDialog)dialog;
				postilDialog.setNoteInfo(noteInfo);
			}
			
		}else if(212 == id){
			/**
			 * 保存笔记到侧滑菜单分类中
			 */
			// 获取笔记分类列表
			mNoteFolderList=mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
			


			SaveNoteToArchive snta= (SaveNoteToArchive) dialog;
            // Cleared first so repeated showings do not append duplicate names.
            snta.mList.clear();
			for (int i = 0; i < mNoteFolderList.size(); i++) {
				
				snta.mList.add(mNoteFolderList.get(i).getFodlerName().toString());

			}
			// Needs at least one folder for this book, since element 0 becomes the initial
			// selection.
			snta.mSelectedTv.setText(snta.mList.get(0).toString());
		}else if(204 == id){	//标签编辑Dialog
			NoteInfo noteInfo = args.getParcelable("NoteInfo");
			if(noteInfo != null){
				LabelDialog labelDialog = (LabelDialog)dialog;
				labelDialog.refreshLabelList(mAllLabelList);
				labelDialog.setNoteInfo(noteInfo);
			}
		}else if(202 == id){		//资源--工具栏
			if(mInsertOptionLayout != null && mInsertChooseLayout != null){
				mInsertOptionLayout.setVisibility(View.VISIBLE);
				mInsertChooseLayout.setVisibility(View.GONE);	
			}
		}else if(203 == id){
			// The playing audio is stopped before the player is pointed at the new "audio_path".
			closeCurrentAudioRes();
			if(mAudioPlayerView != null){
				mAudioPlayerView.reInit();//点击其他的音频时，刷新界面
				String resPath = args.getString("audio_path");
                mAudioPlayerView.setmAudioPath(resPath);
			}
		}else if(303 == id){  //分类Dialog
			mNoteFolderDialog =(NoteFolderDialog) dialog;
			// Every showing starts on the "myself" tab with index 0, whatever was chosen last
			// time.
			mNoteFolderDialog.mShareRb.setChecked(false);
			mNoteFolderDialog.mMyselfRb.setChecked(true);
			mNoteFolderDialog.index=0;
			
		}else if (205 == id) {
			if (mNOTEMENU_STATE == 1) {
				deleteNoteTv.setText("确定要删除所选的文档吗?");
			}else
			deleteNoteTv.setText("确定要删除所选的笔记吗?");


		}else if (207 == id) { //标签编辑
			mLabelManagerDialog  = (MyLabelManagerDialog)dialog;
		    mLabelManagerDialog.	reInit();
			
		}else if (208 == id) {
			
			mNoteNamedDialog = (NoteNamedDialog)dialog;
			mNoteNamedDialog.reInit();
		}
		else if (209 == id) { //设置笔记超链接
			mHyperLinkEt .setText("");
		}
		else if (210 == id) {
			NoteInfo noteInfo = args.getParcelable("NoteInfo");
			if (noteInfo != null) {
				mResRenameDialog = (ResRenameDialog)dialog;
				mResRenameDialog.resetNoteInfo(noteInfo);
				mResRenameDialog.setResName(noteInfo.getContent());
			}
		}else {
			// Ids not handled above fall through to the default handling without the args bundle.
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * MenuBar相关监听
	 * @param group
	 * @param checkedId
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
			case R.id.reader_title_options_rg:
				// -- close Current audio
				closeCurrentAudioRes();

				// Only one menu page is shown at a time, so the old page is removed before the
				// chosen one is added.
				mReaderSlideMenuContentView.removeAllViews();
				mMuPdfLayout.setVisibility(View.VISIBLE);
				// In landscape the menu content is shown inline. In portrait it lives in the
				// sliding menu, which is toggled instead.
				if(getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					mReaderSlideMenuContentView.setVisibility(View.VISIBLE);
				}else{
					mPortraitMenu.toggle();
				}

				switch (checkedId) {
					case R.id.reader_title_catalog_rbtn:
						// Leaving an edit state restores the page toolbar: state 1 re-adds the
						// free-note action, and state 2 also removes the delete action first. The
						// note tab skips this and only resets the state.
						if (mNOTEMENU_STATE == 1) {
							setViewPageAddFreeNote();
						} else if (mNOTEMENU_STATE == 2) {
							setViewPageDelete();
							setViewPageAddFreeNote();
						}
						mNOTEMENU_STATE = 0;// 恢复到不在编辑笔记状态
						View directoryView = getDirectoryMenuView();
						READERACTIVITY_STATE = 0;
						// The view is detached from any previous parent first, because a View can
						// only have one parent and addView would throw otherwise.
						if(directoryView.getParent()!=null){
							((ViewGroup)directoryView.getParent()).removeView(directoryView);
						}
						mReaderSlideMenuContentView.addView(directoryView);
						break;
					case R.id.reader_title_resources_rbtn:			//目录内容导航的资源目录界面
						READERACTIVITY_STATE = 1;
						if (mNOTEMENU_STATE == 1) {
							setViewPageAddFreeNote();
						} else if (mNOTEMENU_STATE == 2) {
							setViewPageDelete();
							setViewPageAddFreeNote();
						}
						mNOTEMENU_STATE = 0;
						View resourceMenuView = getResourceMenuView();
						if(resourceMenuView.getParent()!=null){
							((ViewGroup)resourceMenuView.getParent()).removeView(resourceMenuView);
						}
						mReaderSlideMenuContentView.addView(resourceMenuView);
						break;
					case R.id.reader_title_note_rbtn:
						READERACTIVITY_STATE = 2;
						mNOTEMENU_STATE = 0;
						View noteMenuView = getNoteMenuView(2, null);
						if(noteMenuView.getParent()!=null){
							((ViewGroup)noteMenuView.getParent()).removeView(noteMenuView);
						}
						mReaderSlideMenuContentView.addView(noteMenuView);
						break;
					case R.id.reader_title_note_rbtn_yun://云笔记菜单
						READERACTIVITY_STATE = 3;
						if (mNOTEMENU_STATE == 1) {
							setViewPageAddFreeNote();
						} else if (mNOTEMENU_STATE == 2) {
							setViewPageDelete();
							setViewPageAddFreeNote();
						}
						mNOTEMENU_STATE = 0;// 恢复到不在编辑笔记状态
						View cloudMenuView = getCloudMenuView();
						if(cloudMenuView.getParent()!=null){
							((ViewGroup)cloudMenuView.getParent()).removeView(cloudMenuView);
						}
						mReaderSlideMenuContentView.addView(cloudMenuView);
						break;
					case R.id.reader_exercrise_rbtn:
						READERACTIVITY_STATE = 4;
						if (mNOTEMENU_STATE == 1) {
							setViewPageAddFreeNote();
						} else if (mNOTEMENU_STATE == 2) {
							setViewPageDelete();
							setViewPageAddFreeNote();
						}
						mNOTEMENU_STATE = 0;
					  // No page is added here. The exercise view replaces the PDF layout instead.
					  initExerciseView(mTextBookUser);
						break;
				}//end of switch
				break;
			case R.id.notemenu_labelmng_rg://标签编辑按钮的监听
				mLabelMngCheckedLabelRbtn = (RadioButton) group.findViewById(checkedId);

				// findViewById can return null for an id outside this group, and then nothing
				// changes.
				if (mLabelMngCheckedLabelRbtn == null) {
					break;
				}

				if (checkedId == R.id.notemenu_labelmng_addlabel_rbtn) {
					mLabelMngModifyLayout.setVisibility(View.VISIBLE);	//显示标签编辑布局
					mLabelMngEditLabelTitleTv.setText(getString(R.string.add_label));
				} else {
					if (mLabelMngCheckedLabelRbtn.isChecked()) {
						// -- 显示选中状态的标签
						mCurrentCheckedLabelId = (Integer)mLabelMngCheckedLabelRbtn.getTag();//标签中的tag为各自的label_id
						mEditLabelPopWindow.showWindow(mLabelMngCheckedLabelRbtn);
						
					}
				}
				break;
			case R.id.notemenu_notelabel_rg:
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				mCurrentCheckedNoteLabel = rb.getText().toString();
				getScreenedNote(); //笔记筛选
				break;
			case R.id.notemenu_notetype_rg:
				// Reset first, so a checked id not listed below filters by "全部".
				mCurrentCheckedNoteType = NoteInfo.NoteType.NoteNone;//默认NoteNone为全部
				switch (checkedId) {
					case R.id.notemenu_notetype_underline_rbtn://划线
						mCurrentCheckedNoteType = NoteInfo.NoteType.NoteUnderLine;
						break;
					case R.id.notemenu_notetype_highlight_rbtn://高亮
						mCurrentCheckedNoteType = NoteInfo.NoteType.NoteHighLight;
						break;
					case R.id.notemenu_notetype_text_rbtn://文本
						mCurrentCheckedNoteType = NoteInfo.NoteType.NoteAdditionNote;
						break;
					case R.id.notemenu_notetype_freebrush_rbtn://自由笔记
						mCurrentCheckedNoteType = NoteInfo.NoteType.NoteFreedom;
						break;
					case R.id.notemenu_notetype_screenshots_rbtn://截屏笔记
						mCurrentCheckedNoteType = NoteInfo.NoteType.NoteScreen;
						break;
					case R.id.notemenu_notetype_res_rbtn://资源笔记
						mCurrentCheckedNoteType = NoteInfo.NoteType.NoteFile;
						break;
				}
				getScreenedNote();//笔记筛选
				break;
			//切换共享笔记和自己笔记按钮监听
			case R.id.cloudmenu_titlebar_rg:
				switch (checkedId) {
					case R.id.cloudmenu_sharednote_rbtn://共享笔记选择按钮
						// These two fields always move opposite each other: shared is 1/0, mine is
						// 0/1, and the share type is what is passed to updateCloudNoteList.
						mCLOUDNOTE_DATA = 1;
						mCLoudNoteShareType = 0;
						updateCloudNoteList(0);
						break;
					case R.id.cloudmenu_mynote_rbtn://我的笔记选择按钮
						mCLOUDNOTE_DATA = 0;
						mCLoudNoteShareType = 1;
						updateCloudNoteList(1);

						break;
					default:
						break;
				}//end of switch

				break;
			default:
				break;
		}
	}

	//--------------------------------------------------------------------------
	// 显示习题页面
	private void initExerciseView(TextBookUser user) {

		if (mReaderSlideMenuContentView != null) {
			// While MyBookActivity.isCopy is set, only a toast is shown and nothing else changes.
			if (MyBookActivity.isCopy) {
				Toast.makeText(this, "正在配置文件!请稍后...", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The last argument makes the progress dialog cancelable by the user.
				progressDialog = ProgressDialog.show(this, "正在加载习题", "请稍等...",
						true, true);
			}

			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				mReaderSlideMenuContentView.setVisibility(View.GONE);
			}else{
				mReaderSlideMenuContentView.setVisibility(View.GONE);
			}
		}// end of if

		if (mReaderSlideMenuContentView != null ) {
			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				mReaderSlideMenuContentView.setVisibility(View.GONE);
			}else{
				mPortraitMenu.toggle();
			}

			mMuPdfLayout.setVisibility(View.GONE);
			mExerciseView.setVisibility(View.VISIBLE);
			WebSettings websettings = mExerciseView.getSettings();
			websettings.setJavaScriptEnabled(true);
			// Page scripts reach JsInteration through the global name "ixneren". JavaScript
			// must be enabled for this to work.
			mExerciseView.addJavascriptInterface(new JsInteration(), "ixneren");
			mExerciseView.setWebChromeClient(new WebChromeClient() {});
			mExerciseView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});

			// 根据用户类型选择习题页面
			String url = null;
			int type = user.getType();

			// User type 2 loads the student exercise page and type 3 loads the teacher page.
			if (type == 2) {
				url = ConstantUtil.EXERCISE_STUDENT;
			} else if (type == 3) {
				url = ConstantUtil.EXERCISE_TEACHTER;
			}

			mExerciseView.loadUrl(url);
		}
	}

	/**
	 * 根据书名获取年级
	 */
	public int getGrade() {

		String mGradeStr = mBookModel.getBookName();
		int mGrade = 0;
		String catalogListItems[] = {"幼儿园", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
				"七年级", "八年级", "九年级", "高中一年级", "高中二年级", "高中三年级"	};

		// -- 获取grade
		if (mGrade == 0) {
			if (mGradeStr.length() > 0) {
				String strTemp = "";
				int iPos = mGradeStr.indexOf("年级");

				if (iPos != -1) {
					if( iPos >= 1 ) {
						// The window is the character before "年级" plus "年级" itself, so strTemp is
						// always three characters or empty. For "语文三年级上册" it is "三年级", which gives
						// 3.
						strTemp = mGradeStr.substring(iPos-1, iPos+2);
					}
				}
				// Grade is the array index. With no match, an empty name, or "年级" at position 0,
				// the result stays 0, the same value as "幼儿园".
				for (int i = 0; i < catalogListItems.length; i++) {
					if (catalogListItems[i].equals(strTemp)) {
						mGrade = i;
						break;
					}
				}
			}
		}

		return mGrade;
	}

	/**
	 * 获取term
	 * @return
	 */
	public int getTerm(){
		int mTerm = 0;

		// -- 获取term
		if (mTerm == 0) {
			mTerm = 1; // default
			// The term defaults to 1. It is 2 only when the book's catalog name is exactly "第二学期".
			String strTemp = mDataBaseAdapter.getCatalogNameById(mBookModel
					.getCatalogId());
			if ("第二学期".equals(strTemp)) {
				mTerm = 2;
			}
		}// end of if
		return mTerm;
	}
	}
