package com.ixneren.etextbook.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ixneren.etextbook.AdjustBrightnessPopWindow;
import com.ixneren.etextbook.AudioPlayerView;
import com.ixneren.etextbook.CreateFolderDialog;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.MyLabelManagerDialog;
import com.ixneren.etextbook.MyRadioGroup;
import com.ixneren.etextbook.NoteFolderDialog;
import com.ixneren.etextbook.NoteNamedDialog;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.ResRenameDialog;
import com.ixneren.etextbook.ResizeLayout;
import com.ixneren.etextbook.SaveNoteToArchive;
import com.ixneren.etextbook.adapter.ReaderCloudAdapter;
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
import com.ixneren.etextbook.model.TextBookExercise;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reader screen that embeds MuPDFActivity through a LocalActivityManager and adds a directory
 * slide menu, note and cloud-note panels, and battery tracking.
 */
public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	private static String TAG = "ReaderActivity";
	public static int READERACTIVITY_STATE = 0;
	public static int mNOTEMENU_STATE = 0;
	public static int mNOTEMENU_STATE_MYNOTE = 0;
	private static final int MENU_INDEX_NOTE = 2; // 笔记
	private static final int MENU_INDEX_CLOUDNOTE = 3;	/* 云笔记 */
	private static String MUPDFACTIVITY = "mupdf";
	
	public static int mGrade = 0;		// 学年
	public static int mTerm = 0;		// 上下学期
	
	public static ReaderNoteSaveArchive mMySaveToArchive;
	public static ReaderNoteAdapter mNoteAdapter;
	public static List<NoteFolder> mNoteFolderList;
	public static ArrayList<NoteInfo> mNoteList;
	public static ArrayList<NoteFolder> mSelectedNotefolderlists;
	
	int deviceHeight;
	int deviceWidth;
	int lastX;
	int lastY;
	
	private LocalActivityManager mLocalActivityManager;
	private RadioGroup mReaderTitleBarRg;
	private View mMuPdfView;
	private ResizeLayout mMuPdfLayout;
	private LinearLayout mReaderSlideMenuContentView;
	private LinearLayout mReaderdirectoryMenuLayout;
	private RadioButton mReader_title_note_rbtn;
	private DataBaseAdapter mDataBaseAdapter;
	private HashMap<Integer,String> mAllLabelMap;
	private List<LabelInfo> mAllLabelList;
	private BroadcastReceiver mBatteryReceiver;  // 监听电量变化
	private int mCurrentBattery; 
	private String mBookId;
	private BookModel mBookModel;
	private MyLabelDialog mLabelDialog;
	private ResCatalogAdapter mResCatalogAdapter;
	private List<Object> mResCatalogList;
	private List<Object> mShowResCatalogList;
	// 控件(电子教参故初始化)
	private Button mReturnBtn; 
	private ImageView mHideNotes;
	private ImageView mToolsImg;
	private ImageView mSearchImg;
	private ImageView mAdjustBrightnessImg;
	private TextView mBookNameTv;
	private AdjustBrightnessPopWindow mAdjustBrightnessPopWindow;
	
	// 音频播放
	Dialog mAudioPlayerDialog;
	private AudioPlayerView mAudioPlayerView;
	
	// 笔记
	private LinearLayout mReaderNoteMenuLayout;
	private LinearLayout mReaderNoteMenuNoteLayout;
	private LinearLayout mNoteSearchLayout;
	private ImageView mNoteSearchKeyImg; // 笔记查找图标
	private EditText mNoteSearchKeyEt; 
	private ListView mNoteListView;
	private LinearLayout mNoteChooseFileOtherwaysLayout;
	private ImageView mNoteImportNoteTv;
	private LinearLayout mNoteChooseFileLocalLayout;	
	private ImageView mNoteDeleteImg;
	private TextView deleteNoteTv;
	private TextView mNoteExportProgressTv;
	private ImageView mChooseCancel;
	private LinearLayout mNoteScreeningLayout; // 筛选笔记
	// 筛选笔记类型
	private RadioGroup mNoteLabelScreeningRg;
	private TextView mNoteScreeningPageConfirmTv;
	private RadioGroup mNoteTypeScreeningRg;
	private RadioButton mNoteTitleRb;
	private TextView mNoteScreeningStartDateTv;
	private TextView mNoteScreeningEndDateTv;
	private CheckBox mNoteScreeningAllDateCb; // 所有日期
	/**
	 * Tells the shared date listener which field the picked date belongs to.
	 */
	private boolean mIsStartDate; // 当前选择的是否为开始日期
	// 页码筛选
	private EditText mNoteScreeningStartPageEt;
	private EditText mNoteScreeningEndPageEt;
	private List<NoteInfo> mScreeningNoteList;
	private ArrayList<NoteFolder> mSreeningNoteFolderList;
	
	private TextView mNoteCompleteTv;
	
	// 工具按钮
	private ImageView mNoteMenuToolsUpLoading;
	private ImageView mNotemenu_archivNote;
	public static CheckBox mNoteSelectAllCb; // 全选
	private RadioButton mNotemenu_noteTools_archive;
	private LinearLayout mNotemenu_export_layout;
	private TextView mNotemenu_noteArchive_noteshow_tv;
	public static ListView mNotemenu_archivenotes_lv;

	private LinearLayout mNotemenu_tools_one;
	private RelativeLayout mNotemenu_titlebar_layout;
	
	private TextView mNotemenu_bigtitle;

	// 导入笔记的时候，选择笔记
	private LinearLayout mNoteChooseFileLayout;

	// 对话框
	private NoteNamedDialog mNoteNamedDialog;
	public static NoteFolderDialog mNoteFolderDialog;	
	private ResRenameDialog mResRenameDialog;
	private ArrayList<String> mNoteScreenNameList;
	private ArrayList<String> mFolderNameList;
	private SaveNoteToArchive mSaveNoteToArchive;
	private ArrayList<NoteFolder> mSelectedNoteFolders;
	
	// 云笔记
	private RadioGroup mCloudNoteTypeRg;
	private ListView mCloudListView;
	private CreateFolderDialog mFolderDialog;
	private ReaderCloudAdapter mCloudSelfAdapter;
	private ReaderCloudAdapter mCloudShareAdapter;
	private ImageView mReturnInCloud;		//云笔记返回
	private TextView mInsertCloudTv;				//云笔记插入按钮
	private TextView mCloudNoteTitleTv;   //云笔记（标题）
	private RadioButton mCloudMenu_mynote;
	private RadioButton mCloudMenu_sharednote;
	private LinearLayout mReaderCloudMenuLayout;
	private Dialog mCloudImportNote;
	private ArrayList<NoteInfo> mSelectCloudNoteList = new ArrayList<>();

	
	// 标签管理
	private RadioButton mLabelMngCheckedLabelRbtn; // 选中的标签
	private MyRadioGroup mNoteMenuLabelMngRg;
	private MyLabelManagerDialog mLabelManagerDialog;
	private int mCurrentCheckedLabelId;
	private EditText mLabelMngLabelNameEt; // 输入框
	private MyEditLabelPopWindow mEditLabelPopWindow; // 修改标签名字
	private LinearLayout mLabelMngModifyLayout;
	private TextView mLabelMngEditLabelTitleTv;
	private ImageView mNoteLabelMngImg;
	Dialog mNoteMenuDeleteDialog;
	
	private NoteInfo.NoteType mCurrentCheckedNoteType = NoteInfo.NoteType.NoteNone; // 默认无选中类型(筛选)
	private List<NoteInfo> mAllNoteInfoByNoteFolderIdList;
	
	private NoteFolder mItemNoteFolder;  
	private ListView mResListView;
	private NoteInfo mCurrentRes; // 当前点击的资源
	
	private String mCurrentCheckedNoteLabel = "全部";
	/**
	 * Holds {start, end} once both dates are accepted. It is set back to null when a picked date
	 * is rejected.
	 */
	private String mNoteScreeningSelectDate[] = null;
	private int mNoteScreeningSelectPage[] = null;
	// 筛选图片
	private ImageView mNoteScreeningImg;
	private Dialog mInsertResourceDialog;
	private LinearLayout mInsertImageLayout; // 图片
	private LinearLayout mInsertAudioLayout;
	private LinearLayout mInsertVideoLayout;
	private LinearLayout mInsertChooseLayout;
	private LinearLayout mInsertFileLayout;	
	private TextView mInsertFile;
	private TextView mInsertVideo;
	private TextView mInsertImage;
	private TextView mInsertAudio;

	//创建笔记的插入按钮
	private TextView mInsertFileTv;
	private TextView mInsertVideoTv;
	private TextView mInsertImageTv;
	private TextView mInsertAudioTv;
	private TextView mInsertGalleryTv;
	private TextView mInsertShootTv;
	
	private TextView mInsertSoundTv;								/* 创建笔记添加音频（录音）*/
	
	// 连接
	private Dialog mInsertHyperLinkDialog;
	private EditText mHyperLinkEt;
	
	
	// 获取手指在屏幕位置
	int left=0,top=0,right=0,bottom=0;
	
	//根据屏幕宽度，竖屏
	private SlidingMenu mPortraitMenu;
	
	private LinearLayout mReaderResourceMenuLayout;
	
	// 同步类型
	private int mCLoudNoteShareType =  1;
	private List<CloudNoteModel> mCloudSelfNoteList;
	private List<CloudNoteModel> mCloudShareNoteList;
	private int mCLOUDNOTEMENU_STATE = 0;
	private ImageView mReturnInSource;
	private ImageView mReturnInNote;
	private ImageView mReturnInOutline;
	private LinearLayout mInsertOptionLayout;
	private int mCLOUDNOTE_DATA =0;
	private boolean isCloudNote =false;
	
	//导出文件
	private LinearLayout mNoteExportFileOptionsLayout; // 导出文件选项框
	
	private TextBookExercise mTextBookExercise; // 习题
	private TextBookUser mTextBookUser; // 授课信息
	private WebView mExerciseView;
	private MuPDFActivity activity;
	
	private ProgressDialog mProgressDialog;
	private ProgressDialog progressDialog;
	
	/**
	 * Keeps mCurrentBattery updated with the battery percentage.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
		        // Battery level as a percentage of the reported scale: level 45 with scale 50
		        // gives 90. With no scale extra the divisor defaults to 100, and a missing level
		        // reads as 0.
		        mCurrentBattery = (level * 100) / scale; // 电量百分比
			}
		}
		
	}
	
	private final int GET_GRADE =101;
	private final int GET_TERM =102;
	
	/**
	 * Recomputes the static grade or term on the main thread when GET_GRADE or GET_TERM arrives.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GRADE:
				mGrade = getGrade();
				break;
			case GET_TERM:
				mTerm = getTerm();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 导出到印象笔记的回调
	private OnClientCallback<Note> mNoteCreateCallback = new OnClientCallback<Note>() {
		
		@Override
		public void onSuccess(Note note) {
			Toast.makeText(getApplicationContext(), R.string.success_export_notestore, Toast.LENGTH_LONG).show();
			// Dialog 101 is removed on both success and failure, so it never outlives the export
			// attempt.
			removeDialog(101);
		}
		
		@Override
		public void onException(Exception exception) {
			Log.e(TAG, "Error saving note", exception);
			Toast.makeText(getApplicationContext(), R.string.error_export_notestore, Toast.LENGTH_LONG).show();
			removeDialog(101);
		}
	};
	
	// 筛选笔记的日期选择
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 月、日补足两位
			String month = String.format("0%d", monthOfYear + 1);
			String day = String.format("0%d", dayOfMonth);
			String date = String.format("%d-%s-%s", year, month.substring(month.length() - 2),
					day.substring(day.length() - 2));
			if (mIsStartDate) {
				String endDate = mNoteScreeningEndDateTv.getText().toString();
				// If no end date is set yet, only the start text is filled in and no filtering
				// runs until both ends exist.
				if (!"".equals(endDate)) {
					// The new start date is checked against the end date already shown. If
					// isAfterDate(start, end) returns false, the filter range is cleared and the
					// start field is left blank.
					if (!isAfterDate(date, endDate)) {
						mNoteScreeningSelectDate = null;
						date = "";
						Toast.makeText(ReaderActivity.this, "开始日期不能大于结束日期，请重新选择。", Toast.LENGTH_SHORT).show();
					} else {
						mNoteScreeningAllDateCb.setChecked(false);
						mNoteScreeningSelectDate = new String[]{date, endDate};
						getScreenedNote();
					}
				}
				mNoteScreeningStartDateTv.setText(date);
			} else {
				String startDate = mNoteScreeningStartDateTv.getText().toString();
				if (!"".equals(startDate)) {
					// This mirrors the start-date branch: a rejected end date clears the range and
					// blanks the end field, and an accepted one turns off "all dates" and filters
					// at once.
					if (!isAfterDate(startDate, date)) {
						mNoteScreeningSelectDate = null;
						date = "";
						Toast.makeText(ReaderActivity.this, "结束日期不能小于开始日期，请重新选择。", Toast.LENGTH_SHORT).show();
					} else {
						mNoteScreeningAllDateCb.setChecked(false);
						mNoteScreeningSelectDate = new String[]{startDate, date};
						getScreenedNote();
					}
				}
				mNoteScreeningEndDateTv.setText(date);
			}
		}
	};
	
	// 查看当前页的习题
	public View.OnClickListener mExerciseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This reads the page shown in the embedded MuPDF view. It needs activity to be set,
			// and that happens only when the book file existed in initMuPdf.
			PageView pageView = (PageView) activity.getDocView().getDisplayedView();
			mTextBookExercise = mDataBaseAdapter.getExerciseByPage(mBookId, pageView.getPage());
			((RadioButton) findViewById(R.id.reader_exercrise_rbtn)).setChecked(true);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are static and outlive any one instance, so each new reader resets the menu
		// state.
		READERACTIVITY_STATE =0;
		mNOTEMENU_STATE = 0;
		setContentView(R.layout.reader);
		
		deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		deviceWidth =  getWindowManager().getDefaultDisplay().getWidth();
		
		mDataBaseAdapter = new DataBaseAdapter(this);
		// 得到传递的图书id
		mBookId = getIntent().getStringExtra("bookId");
		// An empty id skips the lookup and leaves mBookModel null, which ends the activity below.
		if (!mBookId.isEmpty()) {
			mBookModel = mDataBaseAdapter.getBookModelByBookId(mBookId);
		}
		if (mBookModel == null) {
			Toast.makeText(this, "图书错误", Toast.LENGTH_SHORT).show();
			finish();
			// The return stops the rest of setup, which dereferences mBookModel throughout.
			return;
		}
		
		// 获取授课信息
		String userName = ConstantUtil.getPreferences(this, "userName");
		mTextBookUser = mDataBaseAdapter.getTextBookUser(userName);
		
		mBatteryReceiver = new BatteryReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// right away. The receiver is unregistered in onDestroy.
		registerReceiver(mBatteryReceiver, new IntentFilter(
 				Intent.ACTION_BATTERY_CHANGED));
		
		// 设置屏幕亮度
		ConstantUtil.setScreenBrightness(this, ConstantUtil.getBrightness(this));
		// The order matters: initMuPdf creates mMuPdfView, and setViews later moves that view into
		// the reader layout. initSlideMenuLayout must bind mReaderSlideMenuContentView before its
		// children are added.
		initViews();
		initMuPdf(savedInstanceState);
		initSlideMenuLayout();
		setViews();
		setListeners();
		
		// Grade and term are loaded off the UI thread and written to the static fields. The
		// handler below can refresh them again.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mGrade = getGrade();
				mTerm = getTerm();
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the embedded MuPDF activity so it pauses together with this one.
		if (mLocalActivityManager != null)
			mLocalActivityManager.dispatchPause(true);
		closeCurrentAudioRes();
		if (mAudioPlayerDialog!=null && mAudioPlayerDialog.isShowing()) {
			// The player is released before the dialog is dismissed, so audio stops when the
			// screen is left.
			mAudioPlayerView.releasePlayer();
			mAudioPlayerDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		if (mBatteryReceiver != null) {
			  unregisterReceiver(mBatteryReceiver);
			  // The field is cleared after unregistering so a repeated call skips the unregister.
			  mBatteryReceiver = null;
			 }
		
		if (mLocalActivityManager != null)
			mLocalActivityManager.destroyActivity(MUPDFACTIVITY,true);
		// 日志
		if (mBookModel != null) {
			LogManager.addLogByOperation(this, mBookModel.getBookName(),LogData.LogType.LOG_TYPE_SYS,LogData.LogContent.CONTENT_BOOK_RUN,"退出教材");
		}
		super.onDestroy();
	}

	private void initMuPdf(Bundle savedInstanceState) {
		// Single mode: the manager hosts one embedded activity, the MuPDF reader under the id
		// "mupdf".
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(mBookModel.getBookFilePath());
		if (file.exists()) {
			// The URI carries the plain absolute path with no scheme.
			Uri uri = Uri.parse(file.getAbsolutePath());
			intent.setData(uri);
			intent.putExtra("bookId", mBookModel.getBookId());  // 图书id
			intent.putExtra("bookname", mBookModel.getBookName());
			mMuPdfView = mLocalActivityManager.startActivity(MUPDFACTIVITY,intent).getDecorView();
			activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
			// This gives the embedded MuPDFActivity a reference back to this activity through its
			// mParent field.
			activity.mParent = this;
		}else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initViews() {
		mAllLabelMap = mDataBaseAdapter.getAllLabelInfos();
		mAllLabelList = getAllLabelList();

		mAdjustBrightnessPopWindow = new AdjustBrightnessPopWindow(this);
	}

	// 按钮等
	private void setViews() {
		mExerciseView = (WebView)findViewById(R.id.exercise_students_view);
		mReturnBtn = (Button) findViewById(R.id.reader_title_return_btn);		
		mHideNotes = (ImageView) findViewById(R.id.reader_title_hide_notes_img);
		mToolsImg = (ImageView) findViewById(R.id.reader_title_tools_img);
		mSearchImg = (ImageView) findViewById(R.id.reader_title_search_img);
		mAdjustBrightnessImg = (ImageView) findViewById(R.id.reader_title_light_img);
		mBookNameTv = (TextView) findViewById(R.id.textview_bookname);
		mBookNameTv.setText(mBookModel.getBookName());
		
		mMuPdfLayout = (ResizeLayout) findViewById(R.id.reader_mupdf_layout);
		// A view can have only one parent and addView throws if it already has one, so the
		// embedded MuPDF decor view is detached before it is added to mMuPdfLayout.
		ViewGroup viewParent = (ViewGroup) mMuPdfView.getParent();
		if( viewParent != null )
			viewParent.removeView(mMuPdfView);
		if (mMuPdfLayout != null) {
			mMuPdfLayout.removeAllViews();
			mMuPdfLayout.addView(mMuPdfView);
		}
	}

	private void initSlideMenuLayout() {
		// In landscape the menu stays inside the activity layout. Otherwise a left SlidingMenu is
		// built and the fields are rebound to its views.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mReaderTitleBarRg = (RadioGroup) findViewById(R.id.reader_title_options_rg);
			mReader_title_note_rbtn = (RadioButton)mReaderTitleBarRg.findViewById(R.id.reader_title_note_rbtn);
			mReaderSlideMenuContentView = (LinearLayout) findViewById(R.id.reader_slide_menu_content_layout);
			mReaderSlideMenuContentView.setVisibility(View.VISIBLE);
		} else {
			mReaderTitleBarRg = (RadioGroup) findViewById(R.id.reader_title_options_rg);
			mReaderSlideMenuContentView = (LinearLayout) findViewById(R.id.reader_slide_menu_content_layout);
			
			// 设置slideMenu宽度
			ViewGroup.LayoutParams params = mReaderSlideMenuContentView.getLayoutParams();
			// The menu takes one third of the screen width: a 1080-pixel screen gives 360.
			params.width = (int) (getScreenWidth() * 1 / 3);
			mReaderSlideMenuContentView.setLayoutParams(params);
			mReaderSlideMenuContentView.setVisibility(View.VISIBLE);
			
			// An existing SlidingMenu is reused and only reconfigured.
			if (mPortraitMenu == null) {
				mPortraitMenu = new SlidingMenu(this);
			}
			mPortraitMenu.setMode(SlidingMenu.LEFT);
			mPortraitMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			mPortraitMenu.setShadowWidthRes(R.dimen.shadow_width);
			mPortraitMenu.setShadowDrawable(R.drawable.shadow);
			mPortraitMenu.setFadeEnabled(true);
			mPortraitMenu.setBehindOffsetRes(getScreenWidth() * 2/3);
			mPortraitMenu.setFadeDegree(0.35f);
			
			mPortraitMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			mPortraitMenu.setMenu(R.layout.leftmenu);
			
			// After setMenu, the menu views come from the sliding menu's layout. This replaces the
			// references found in the activity layout above.
			mReaderSlideMenuContentView = (LinearLayout) mPortraitMenu.getMenu().findViewById(R.id.reader_slide_menu_content_layout);
			mReaderTitleBarRg = (RadioGroup)mPortraitMenu.getMenu().findViewById(R.id.reader_title_options_rg);
		}
		
		mReaderSlideMenuContentView.removeAllViews();
		View v = getDirectoryMenuView();
		// This detaches the directory menu view for the same reason, in case it is still attached
		// from an earlier layout.
		if(v.getParent() != null)
			((ViewGroup)v.getParent()).removeView(v);
		mReaderSlideMenuContentView.addView(v);
	}
}
