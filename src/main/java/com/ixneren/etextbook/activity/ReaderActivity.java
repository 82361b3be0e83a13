/*
 * Shows one textbook in an embedded MuPDF activity and surrounds it with a side menu for the
 * outline, resource catalog, personal notes, cloud notes and a web exercise page. onCreate loads
 * the book named by the intent's bookId and starts MuPDFActivity inside a LocalActivityManager,
 * then builds the menu, binds views and sets listeners, in that order; a missing book or file
 * finishes the activity early. Shared click, check and item handlers switch on view ids, while
 * READERACTIVITY_STATE and mNOTEMENU_STATE tell them which screen is open. Notes and labels come
 * from DataBaseAdapter, numbered managed dialogs do the editing, and JsInteration answers the
 * exercise page's scripts.
 */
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
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Note;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import com.ixneren.etextbook.adapter.OutlineTreeViewAdapter;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.mupdf.MyOutlineItem;
import com.ixneren.etextbook.mupdf.OutlineActivityData;
import java.util.Map;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import com.ixneren.etextbook.ExportWordNote;
import com.ixneren.etextbook.mupdf.ChoosePDFActivity;
import com.ixneren.etextbook.network.NetworkUtils;
import java.io.IOException;
import android.database.Cursor;
import android.graphics.PointF;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.transport.TTransportException;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import com.ixneren.etextbook.LabelDialog;
import com.ixneren.etextbook.PostilDialog;
import android.content.DialogInterface;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.utils.LogUtils;
import com.ixneren.etextbook.utils.WebParams;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.ixneren.etextbook.EditLabelPopWindow;
import com.ixneren.etextbook.mupdf.MuPDFPageView;
import android.webkit.JavascriptInterface;
import com.alibaba.fastjson.JSONArray;
import com.ixneren.etextbook.model.Chapter;
import com.ixneren.etextbook.model.EList;
import com.ixneren.etextbook.model.StudResult;
import com.ixneren.etextbook.model.TextBookExerciseAttachment;
import com.ixneren.etextbook.model.TextBookUserExercise;
import java.util.UUID;

public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	private static String TAG = "ReaderActivity";
	/**
	 * Which side-menu screen is open: onCheckedChanged sets 0 for the outline, 1 for resources, 2
	 * for notes, 3 for cloud notes and 4 for exercises. Being static, it outlives an instance, so
	 * onCreate resets it; UpdateListView adds new notes to the list only while it is 2.
	 */
	public static int READERACTIVITY_STATE = 0;
	/**
	 * Which note screen the note menu shows: 0 is the book's full note list, 1 the folder list, 2
	 * the notes of one opened folder. Search, upload, select all, delete and the folder button all
	 * branch on it, so it must change before the views are refreshed.
	 */
	public static int mNOTEMENU_STATE = 0;
	public static int mNOTEMENU_STATE_MYNOTE = 0;
	private static final int MENU_INDEX_NOTE = 2; // 笔记
	private static final int MENU_INDEX_CLOUDNOTE = 3;	/* 云笔记 */
	/**
	 * Key under which the embedded MuPDFActivity is registered; every getActivity lookup and the
	 * destroyActivity call in onDestroy use this same key.
	 */
	private static String MUPDFACTIVITY = "mupdf";
	
	/**
	 * Written by the background thread started in onCreate and by mHandler, and read by the
	 * exercise queries in JsInteration; getGrade also returns 0 when it finds no match in its
	 * table.
	 */
	public static int mGrade = 0;		// 学年
	/**
	 * Either 1 or 2 as computed by getTerm; it stays 0 until the background thread in onCreate has
	 * run.
	 */
	public static int mTerm = 0;		// 上下学期
	
	/**
	 * These public statics are shared across instances and are not cleared in onCreate, so they
	 * keep whatever an earlier reader left until the note menu reloads them.
	 */
	public static ReaderNoteSaveArchive mMySaveToArchive;
	public static ReaderNoteAdapter mNoteAdapter;
	public static List<NoteFolder> mNoteFolderList;
	/**
	 * The list behind the note menu's list view. It is replaced when the menu opens and refilled
	 * in place when a folder is opened, so mNoteAdapter keeps the same object. It is the source
	 * for select all, delete, labels, upload, import and the Word and Evernote exports.
	 */
	public static ArrayList<NoteInfo> mNoteList;
	/**
	 * Folders picked for upload; filled by uploadNoteFoldersToCloud and read by dialog 303 and by
	 * the upload success callback, which uses its size to decide whether another folder follows.
	 */
	public static ArrayList<NoteFolder> mSelectedNotefolderlists;
	
	/**
	 * Screen size in pixels, captured once in onCreate. onTouch uses it as the bounds when the
	 * floating audio player is dragged, and to turn the player's final bounds into right and
	 * bottom margins.
	 */
	int deviceHeight;
	int deviceWidth;
	/**
	 * Raw screen coordinates of the last touch event seen while dragging the audio player; each
	 * move measures its offset from them.
	 */
	int lastX;
	int lastY;
	
	/**
	 * Hosts MuPDFActivity inside this activity; its create, pause, resume and destroy calls are
	 * forwarded from this activity's own lifecycle methods.
	 */
	private LocalActivityManager mLocalActivityManager;
	private RadioGroup mReaderTitleBarRg;
	/**
	 * Decor view of the embedded reader. setViews takes it out of any old parent and places it
	 * into mMuPdfLayout, including again after rotation.
	 */
	private View mMuPdfView;
	private ResizeLayout mMuPdfLayout;
	private LinearLayout mReaderSlideMenuContentView;
	private LinearLayout mReaderdirectoryMenuLayout;
	private RadioButton mReader_title_note_rbtn;
	private DataBaseAdapter mDataBaseAdapter;
	/**
	 * Label id to name. An id indexes the 15-character label tag stored on each note, with id n at
	 * position n-1. initNoteLabel reloads the map from the database.
	 */
	private HashMap<Integer,String> mAllLabelMap;
	/**
	 * LabelInfo copies of mAllLabelMap for the label dialogs; the add, rename and delete paths
	 * update it alongside the map.
	 */
	private List<LabelInfo> mAllLabelList;
	private BroadcastReceiver mBatteryReceiver;  // 监听电量变化
	/**
	 * Battery percentage from BatteryReceiver. It reads 0 until the first battery broadcast
	 * arrives, and the brightness button refuses to work below 5.
	 */
	private int mCurrentBattery; 
	private String mBookId;
	private BookModel mBookModel;
	private MyLabelDialog mLabelDialog;
	private ResCatalogAdapter mResCatalogAdapter;
	/**
	 * Every catalog and resource row of the resource menu, flattened depth first;
	 * mShowResCatalogList holds only the rows currently visible, which collapse and expand edit.
	 */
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
	private AudioPlayerView mAudioDialogPlayerView; // dialog 203's own player; mAudioPlayerView is the floating one
	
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
	 * Set before date dialog 201 is shown, so dateListener knows which end of the range the picked
	 * date belongs to.
	 */
	private boolean mIsStartDate; // 当前选择的是否为开始日期
	// 页码筛选
	private EditText mNoteScreeningStartPageEt;
	private EditText mNoteScreeningEndPageEt;
	/**
	 * Reusable result list for search and filtering; it is cleared and refilled rather than
	 * replaced, and set to null when the filter panel is closed.
	 */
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
	/**
	 * Notes chosen for upload, collected by uploadNotesToCloud and serialized by dialog 208.
	 */
	private ArrayList<NoteInfo> mSelectCloudNoteList = new ArrayList<>();

	
	// 标签管理
	private RadioButton mLabelMngCheckedLabelRbtn; // 选中的标签
	private MyRadioGroup mNoteMenuLabelMngRg;
	private MyLabelManagerDialog mLabelManagerDialog;
	/**
	 * Id of the label button last tapped in label management, taken from the button's tag and used
	 * by rename and delete.
	 */
	private int mCurrentCheckedLabelId;
	private EditText mLabelMngLabelNameEt; // 输入框
	private MyEditLabelPopWindow mEditLabelPopWindow; // 修改标签名字
	private LinearLayout mLabelMngModifyLayout;
	private TextView mLabelMngEditLabelTitleTv;
	private ImageView mNoteLabelMngImg;
	Dialog mNoteMenuDeleteDialog;
	
	/**
	 * Type filter for the note list; NoteNone lets every type pass isNoteTypeEquals.
	 */
	private NoteInfo.NoteType mCurrentCheckedNoteType = NoteInfo.NoteType.NoteNone; // 默认无选中类型(筛选)
	private List<NoteInfo> mAllNoteInfoByNoteFolderIdList;
	
	private NoteFolder mItemNoteFolder;  
	private ListView mResListView;
	/**
	 * Resource most recently opened from the resource menu or note list. A non-null value is what
	 * makes closeCurrentAudioRes stop the floating player, and when a clip ends the player looks
	 * for the row after this one.
	 */
	private NoteInfo mCurrentRes; // 当前点击的资源
	
	/**
	 * Label filter. getScreenedNote and isContainsLabel compare it with R.string.all, so this
	 * initial text means no label filter only if it equals that resource.
	 */
	private String mCurrentCheckedNoteLabel = "全部";
	/**
	 * Null means no date filter; otherwise start and end as yyyy-MM-dd, both inclusive, set by
	 * dateListener.
	 */
	private String mNoteScreeningSelectDate[] = null;
	/**
	 * Null means no page filter; otherwise inclusive start and end as typed, 1-based, compared
	 * with a note's pageIndex plus one.
	 */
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
	/**
	 * Note packages of the user and of the class for the cloud menu; each is filled from the
	 * database first, then appended to by the server reply.
	 */
	private List<CloudNoteModel> mCloudSelfNoteList;
	private List<CloudNoteModel> mCloudShareNoteList;
	/**
	 * Set to 1 while the note menu shows the notes of one cloud package, so the note menu's return
	 * button goes back to the cloud list; getCloudMenuView resets it to 0.
	 */
	private int mCLOUDNOTEMENU_STATE = 0;
	private ImageView mReturnInSource;
	private ImageView mReturnInNote;
	private ImageView mReturnInOutline;
	private LinearLayout mInsertOptionLayout;
	/**
	 * Last cloud tab chosen, 0 for own packages and 1 for shared, so getCloudMenuView reopens the
	 * same tab.
	 */
	private int mCLOUDNOTE_DATA =0;
	/**
	 * True while the note menu shows a cloud package; deleteNotes then deletes from the cloud note
	 * tables instead of the book's own notes.
	 */
	private boolean isCloudNote =false;
	
	//导出文件
	private LinearLayout mNoteExportFileOptionsLayout; // 导出文件选项框
	
	private TextBookExercise mTextBookExercise; // 习题
	private TextBookUser mTextBookUser; // 授课信息
	private WebView mExerciseView;
	private MuPDFActivity mMuPdfActivity;
	
	private ProgressDialog mProgressDialog;
	private ProgressDialog mExerciseProgressDialog;
	
	/**
	 * Turns the battery broadcast into a percentage: level 45 with scale 50 gives 45*100/50 = 90.
	 * Integer division drops any fraction, and a broadcast without a level extra counts as 0.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
		        mCurrentBattery = (level * 100) / scale; // 电量百分比
			}
		}
		
	}
	
	/**
	 * Message codes for mHandler; each makes the handler recompute one of the static grade or term
	 * fields on the main thread.
	 */
	private final int GET_GRADE =101;
	private final int GET_TERM =102;
	
	/**
	 * Recomputes mGrade or mTerm when a GET_GRADE or GET_TERM message is delivered; other codes
	 * are ignored.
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
		
		// Completion callback given to createNote and createNoteInAppLinkedNotebook in
		// exportNoteToEvernote; it reports the outcome with a toast.
		@Override
		public void onSuccess(Note note) {
			Toast.makeText(getApplicationContext(), R.string.success_export_notestore, Toast.LENGTH_LONG).show();
			// The progress dialog is removed on both success and failure, so it never outlives the
			// export attempt.
			removeDialog(DIALOG_PROGRESS);
		}
		
		@Override
		public void onException(Exception exception) {
			Log.e(TAG, "Error saving note", exception);
			Toast.makeText(getApplicationContext(), R.string.error_export_notestore, Toast.LENGTH_LONG).show();
			removeDialog(DIALOG_PROGRESS);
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
			// A range is applied only once both ends are set. If the other end is still empty, the
			// chosen text is just stored; if the pair is out of order, the filter is cleared and
			// the chosen field emptied.
			if (mIsStartDate) {
				String endDate = mNoteScreeningEndDateTv.getText().toString();
				if (!"".equals(endDate)) {
					// isAfterDate is true when the end is not before the start, so a one-day range
					// such as 2015-03-15 to 2015-03-15 is accepted.
					if (!isAfterDate(date, endDate)) {
						mNoteScreeningSelectDate = null;
						date = "";
						Toast.makeText(ReaderActivity.this, "开始日期不能大于结束日期，请重新选择。", Toast.LENGTH_SHORT).show();
					} else {
						// Unchecking all-dates matters because getScreenedNote takes its
						// unfiltered shortcut while that box is checked.
						mNoteScreeningAllDateCb.setChecked(false);
						mNoteScreeningSelectDate = new String[]{date, endDate};
						getScreenedNote();
					}
				}
				mNoteScreeningStartDateTv.setText(date);
			} else {
				String startDate = mNoteScreeningStartDateTv.getText().toString();
				if (!"".equals(startDate)) {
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
		
		// Looks up the exercise for the page now on screen and checks the exercise tab. That check
		// runs onCheckedChanged, which opens the exercise page, and getUserInfo then reports this
		// exercise instead of the last saved status.
		@Override
		public void onClick(View v) {
			// This reads the page shown in the embedded MuPDF view. It needs mMuPdfActivity to be
			// set, and that happens only when the book file existed in initMuPdf.
			PageView pageView = (PageView) mMuPdfActivity.getDocView().getDisplayedView();
			mTextBookExercise = mDataBaseAdapter.getExerciseByPage(mBookId, pageView.getPage());
			((RadioButton) findViewById(R.id.reader_exercrise_rbtn)).setChecked(true);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These statics survive from any earlier instance, so a new reader starts on the outline
		// and the full note list.
		READERACTIVITY_STATE =0;
		mNOTEMENU_STATE = 0;
		setContentView(R.layout.reader);
		
		// The default display's height and width are read once; onTouch clamps the audio player to
		// these values.
		deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		deviceWidth =  getWindowManager().getDefaultDisplay().getWidth();
		
		mDataBaseAdapter = new DataBaseAdapter(this);
		// 得到传递的图书id
		mBookId = getIntent().getStringExtra("bookId");
		// An empty id skips the lookup, leaving mBookModel null so the check below finishes the
		// activity.
		if (!mBookId.isEmpty()) {
			mBookModel = mDataBaseAdapter.getBookModelByBookId(mBookId);
		}
		if (mBookModel == null) {
			Toast.makeText(this, "图书错误", Toast.LENGTH_SHORT).show();
			// Returning right after finish keeps the rest of onCreate from touching the null book;
			// onDestroy copes because the receiver is never registered on this path.
			finish();
			return;
		}
		
		// 获取授课信息
		String userName = ConstantUtil.getPreferences(this, "userName");
		// This user's class id and school id are used by cloud uploads, cloud lists and answer
		// submission, and the user type chooses the exercise page.
		mTextBookUser = mDataBaseAdapter.getTextBookUser(userName);
		
		mBatteryReceiver = new BatteryReceiver();
		// The battery broadcast is sticky, so the receiver gets the current level right after
		// registration and mCurrentBattery is filled early.
		registerReceiver(mBatteryReceiver, new IntentFilter(
 				Intent.ACTION_BATTERY_CHANGED));
		
		// 设置屏幕亮度
		ConstantUtil.setScreenBrightness(this, ConstantUtil.getBrightness(this));
		// Order matters: initMuPdf needs the book model, and initSlideMenuLayout and setViews need
		// the embedded activity and the decor view that initMuPdf creates.
		initViews();
		initMuPdf(savedInstanceState);
		// initMuPdf calls finish when the book file is missing; returning here skips setViews,
		// which would otherwise read the reader view that was never made.
		if (isFinishing()) return; // 文件不存在
		initSlideMenuLayout();
		setViews();
		setListeners();
		
		// Grade and term are loaded off the UI thread and written to the static fields. mHandler
		// can refresh them again.
		new Thread(new Runnable() {
			
			// Grade comes from the book name and term from the catalog name in the database; both
			// land in the statics that JsInteration reads.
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
		// Forwards the pause to the embedded MuPDF activity so it pauses together with this one;
		// it is marked finishing only when this one is, so onResume resumes it again.
		if (mLocalActivityManager != null)
			mLocalActivityManager.dispatchPause(isFinishing());
		// Stops the floating player only when a resource has been opened; the dialog's own player
		// is released separately just below.
		closeCurrentAudioRes();
		if (mAudioPlayerDialog!=null && mAudioPlayerDialog.isShowing()) {
			mAudioDialogPlayerView.releasePlayer();
			mAudioPlayerDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers an onCreate that returned before registering, and clearing the
		// field prevents a second unregister.
		if (mBatteryReceiver != null) {
			  unregisterReceiver(mBatteryReceiver);
			  mBatteryReceiver = null;
			 }
		
		// Destroys the embedded reader with finishing set, so it does not outlive this activity.
		if (mLocalActivityManager != null)
			mLocalActivityManager.destroyActivity(MUPDFACTIVITY,true);
		// 日志
		if (mBookModel != null) {
			// Logged only when the book loaded; the book name labels the log entry.
			LogManager.addLogByOperation(this, mBookModel.getBookName(),LogData.LogType.LOG_TYPE_SYS,LogData.LogContent.CONTENT_BOOK_RUN,"退出教材");
		}
		super.onDestroy();
	}

	private void initMuPdf(Bundle savedInstanceState) {
		// The manager must get dispatchCreate with the saved state before any child activity is
		// started.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		
		Intent intent = new Intent(this, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(mBookModel.getBookFilePath());
		if (file.exists()) {
			// The data URI is built from the bare absolute path, with no file scheme;
			// MuPDFActivity receives the book through it.
			Uri uri = Uri.parse(file.getAbsolutePath());
			intent.setData(uri);
			intent.putExtra("bookId", mBookModel.getBookId());  // 图书id
			intent.putExtra("bookname", mBookModel.getBookName());
			// startActivity returns the child's window; only its decor view is kept, to be
			// embedded by setViews.
			mMuPdfView = mLocalActivityManager.startActivity(MUPDFACTIVITY,intent).getDecorView();
			mMuPdfActivity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
			// Gives the embedded reader a reference back to this activity.
			mMuPdfActivity.mParent = this;
			// 查看当前页的习题: a button beside the status bar's page buttons
			Button exerciseBtn = new Button(this);
			exerciseBtn.setText("习题");
			exerciseBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.into_exercises, 0, 0, 0);
			// Added to the same container as the double-page shortcut, so the exercise button sits
			// in the reader's own bar.
			exerciseBtn.setOnClickListener(mExerciseListener);
			((ViewGroup) mMuPdfActivity.findViewById(R.id.btn_double_page_shortcut).getParent()).addView(exerciseBtn);
		}else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			// onCreate checks isFinishing right after this call and stops there.
			finish();
		}
	}

	private void initViews() {
		// Labels are loaded before any menu is built, since the note menu's filter buttons and the
		// label dialogs read the map and the list.
		mAllLabelMap = mDataBaseAdapter.getAllLabelInfos();
		mAllLabelList = getAllLabelList();

		mAdjustBrightnessPopWindow = new AdjustBrightnessPopWindow(this);
	}

	// 按钮等
	private void setViews() {
		// Called from onCreate and again after rotation, so every lookup binds to the views of the
		// current layout.
		mExerciseView = (WebView)findViewById(R.id.exercise_students_view);
		mReturnBtn = (Button) findViewById(R.id.reader_title_return_btn);		
		mHideNotes = (ImageView) findViewById(R.id.reader_title_hide_notes_img);
		mToolsImg = (ImageView) findViewById(R.id.reader_title_tools_img);
		mSearchImg = (ImageView) findViewById(R.id.reader_title_search_img);
		mAdjustBrightnessImg = (ImageView) findViewById(R.id.reader_title_light_img);
		mBookNameTv = (TextView) findViewById(R.id.textview_bookname);
		mBookNameTv.setText(mBookModel.getBookName());
		
		mMuPdfLayout = (ResizeLayout) findViewById(R.id.reader_mupdf_layout);
		// A view that already has a parent cannot be added elsewhere, so the reader view is
		// detached from the old layout first.
		ViewGroup viewParent = (ViewGroup) mMuPdfView.getParent();
		if( viewParent != null )
			viewParent.removeView(mMuPdfView);
		if (mMuPdfLayout != null) {
			mMuPdfLayout.removeAllViews();
			mMuPdfLayout.addView(mMuPdfView);
		}
	}

	private void initSlideMenuLayout() {
		// In landscape the menu is a panel inside the main layout. In portrait it lives in a
		// SlidingMenu built from leftmenu, and the fields are rebound to the views inside that
		// menu.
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
			// On a 1200-pixel-wide screen the panel is 400 pixels wide, and the sliding menu gets
			// a behind offset of 800.
			params.width = getScreenWidth() * 1 / 3;
			mReaderSlideMenuContentView.setLayoutParams(params);
			mReaderSlideMenuContentView.setVisibility(View.VISIBLE);
			
			// Reused across rotations once made; it is only created in portrait.
			if (mPortraitMenu == null) {
				mPortraitMenu = new SlidingMenu(this);
			}
			mPortraitMenu.setMode(SlidingMenu.LEFT);
			mPortraitMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			mPortraitMenu.setShadowWidthRes(R.dimen.shadow_width);
			mPortraitMenu.setShadowDrawable(R.drawable.shadow);
			mPortraitMenu.setFadeEnabled(true);
			mPortraitMenu.setBehindOffset(getScreenWidth() * 2/3);
			mPortraitMenu.setFadeDegree(0.35f);
			
			mPortraitMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			mPortraitMenu.setMenu(R.layout.leftmenu);
			
			// After setMenu, the content and title group fields point at the copies inside the
			// sliding menu, replacing the ones found in the main layout.
			mReaderSlideMenuContentView = (LinearLayout) mPortraitMenu.getMenu().findViewById(R.id.reader_slide_menu_content_layout);
			mReaderTitleBarRg = (RadioGroup)mPortraitMenu.getMenu().findViewById(R.id.reader_title_options_rg);
		}
		
		// The menu always starts on the outline.
		mReaderSlideMenuContentView.removeAllViews();
		View v = getDirectoryMenuView();
		if(v.getParent() != null)
			((ViewGroup)v.getParent()).removeView(v);
		mReaderSlideMenuContentView.addView(v);
	}
	
	public int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private View getDirectoryMenuView() {
		// showOutLine fills OutlineActivityData before the adapter is made from its visible items.
		MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
		activity.showOutLine();
		// Built once and reused until a return action sets the field back to null.
		if (mReaderdirectoryMenuLayout == null) {
			// 从一个xml创建组件目录大纲
			mReaderdirectoryMenuLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.outline, null);
			// 得到ListView
			ListView list = (ListView) mReaderdirectoryMenuLayout.findViewById(R.id.list_outline);
			
			final OutlineTreeViewAdapter adapter=new OutlineTreeViewAdapter(this, OutlineActivityData.get()
					.getShowOutlineItems());
			list.setAdapter(adapter);
			// 添加点击的监听器
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// nodes is the visible, indented list the adapter shows; allNodes is every
					// outline item, searched for children when a node expands.
					List<MyOutlineItem> nodes=OutlineActivityData.get().getShowOutlineItems();
					List<MyOutlineItem> allNodes=OutlineActivityData.get().getMyOutlineItems();
					MyOutlineItem node=nodes.get(position);
					MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
			        // Any tapped node moves the reader to its page, whether or not it also expands
			        // or collapses.
			        activity.setDisplayIndex(node.page);
			        if(node.isHasChild()){
					if (node.isExpand()) { // 折叠
						node.setExpand(false);
						// 把该节点下面的全部节点删除

						ArrayList<MyOutlineItem> removeNodes=new ArrayList<MyOutlineItem>();
						// Collapsing removes the run of deeper rows that follows the node. For a
						// level 1 node at position 3 followed by levels 2, 3 and 1, positions 4
						// and 5 go and the scan stops at 6. Removed rows are also marked
						// collapsed, so re-expanding shows only direct children.
						for (int i = position + 1; i < nodes.size(); i++)
						{
							// 层级更深的是子孙节点
							if (node.level < nodes.get(i).level) {
								nodes.get(i).setExpand(false);
								removeNodes.add(nodes.get(i));
							} else // 如果是小于或者等于则终止循环
								break;
						}

						nodes.removeAll(removeNodes);
						adapter.notifyDataSetChanged();
					} else { // 展开
						node.setExpand(true);
						// 把该节点的所有子节点添加进来，注意是所有
						// 所以要从所有的节点里面去查找
						
						int k = position + 1;
						// Only direct children are inserted, those whose parent is this node's id,
						// placed right after the node in allNodes order.
						for(int i=0;i<allNodes.size();i++){
							if (allNodes.get(i).getParent() == node.getId()) {
								// 把节点插入到node节点的后面，并且是按添加的顺序逐一插入
								nodes.add(k++, allNodes.get(i));
							}	
						}
						adapter.notifyDataSetChanged();
					}
			      }
				}
			});
			
			mReturnInOutline = (ImageView) mReaderdirectoryMenuLayout.findViewById(R.id.return_in_outline);
			mReturnInOutline.setOnClickListener(this);
		}	
		// The return button shows only in landscape.
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			// In portrait the sliding menu is closed by toggling it, so the close button is needed
			// only in landscape.
			mReturnInOutline.setVisibility(View.VISIBLE);
		}else{
			mReturnInOutline.setVisibility(View.GONE);
		}
		return mReaderdirectoryMenuLayout;
	}
	
	/**
	 * MENU_INDEX_NOTE shows the user's own notes and MENU_INDEX_CLOUDNOTE shows a cloud notebook.
	 * Any other value only updates the return button. cloudNoteModel is read only for
	 * MENU_INDEX_CLOUDNOTE and must be non-null then.
	 */
	private View getNoteMenuView(int menuType,CloudNoteModel cloudNoteModel) {
		// The layout, its bindings and its listeners are set up once and reused until a return
		// action sets the field to null; the code after this block runs on every call and adapts
		// the same views to the requested menu.
		if (mReaderNoteMenuLayout == null) {
			mReaderNoteMenuLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.layout_note_menu, null);
			
			
	        //笔记菜单--bigtitle
			mNotemenu_bigtitle=(TextView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_bigtitle);
			//笔记title布局
			mNotemenu_titlebar_layout=(RelativeLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_titlebar_layout);
			//笔记title
			mNoteTitleRb=(RadioButton)mReaderNoteMenuLayout.findViewById(R.id.notemenu_notetitle_rb);
			//笔记工具布局
			mNotemenu_tools_one=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_tools_one);
			//笔记转移
			mNotemenu_noteTools_archive=(RadioButton)mReaderNoteMenuLayout.findViewById(R.id.notemenu_noteTools_archive);
			//笔记转移显示
			mNotemenu_noteArchive_noteshow_tv=(TextView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_noteArchive_noteshow_tv);
			//复制分享云笔记标题显示
			mCloudNoteTitleTv=(TextView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_cloudnotetitle_tv);
			//返回！
			mReturnInNote=(ImageView) mReaderNoteMenuLayout.findViewById(R.id.return_in_note);
			//搜索布局
			mNoteSearchLayout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_search_layout);
			//搜索编辑框
			mNoteSearchKeyEt=(EditText) mReaderNoteMenuLayout.findViewById(R.id.notemenu_search_key_et);
			//搜索
			mNoteSearchKeyImg=(ImageView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_search_key_img);
			//全选
			mNoteSelectAllCb=(CheckBox) mReaderNoteMenuLayout.findViewById(R.id.notemenu_select_all_cb);
			//笔记完成
			mNoteCompleteTv=(TextView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_complete_tv);
			//上传
			mNoteMenuToolsUpLoading=(ImageView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_Tools_upLoading);
			//转移
			mNotemenu_archivNote=(ImageView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_archivNote);
			//笔记筛选布局
			mNoteScreeningLayout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_screening_layout);
			//笔记筛选图标
			mNoteScreeningImg=(ImageView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_screening_img);
			//笔记标签图标
			mNoteLabelMngImg=(ImageView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_labelmng_img);
			//笔记删除图片
			mNoteDeleteImg=(ImageView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_delete_img);
			//笔记筛选
			mNoteTypeScreeningRg=(RadioGroup) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notetype_rg);
			// Both filter groups start on their all button, matching the default type and label
			// filters.
			mNoteTypeScreeningRg.check(R.id.notemenu_notetype_all_rbtn);
			//笔记标签筛选
			mNoteLabelScreeningRg=(RadioGroup) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notelabel_rg);
			mNoteLabelScreeningRg.check(R.id.notemenu_notelabel_all_rbtn);
			//筛选checkbox
			mNoteScreeningAllDateCb=(CheckBox) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notedate_all_cb);
			//checkbox--checked
			mNoteScreeningAllDateCb.setChecked(true);
			//便签日期icon开始
			mNoteScreeningStartDateTv=(TextView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notedate_startdate_tv);
			//便签日期icon结束
			mNoteScreeningEndDateTv=(TextView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_notedate_enddate_tv);
			//笔记页码开始edit
			mNoteScreeningStartPageEt=(EditText) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notepage_start_et);
			//笔记页码结束edit
			mNoteScreeningEndPageEt=(EditText) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notepage_end_et);
			//笔记页码确认
			mNoteScreeningPageConfirmTv=(TextView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_notepage_confirm_tv);
			//笔记列表list
			mNoteListView=(ListView) mReaderNoteMenuLayout.findViewById(R.id.notemenu_notes_lv);
			//笔记归档lv
			mNotemenu_archivenotes_lv = (ListView)  mReaderNoteMenuLayout.findViewById(R.id.notemenu_archivenotes_lv);
			//笔记导出布局
			mNotemenu_export_layout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_export_layout);
			//笔记导出文字显示
			mNoteExportProgressTv=(TextView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_export_progress_tv);
			//笔记导入ICON
			mNoteImportNoteTv=(ImageView)mReaderNoteMenuLayout.findViewById(R.id.notemenu_import_iv);
			//创建标签筛选rg
			initNoteLabelScreeningRg();
			
			// These buttons share onClick, onItemClick and the two onCheckedChanged methods, which
			// tell them apart by view id.
			mNoteTitleRb.setOnClickListener(this);
			
			mNotemenu_noteTools_archive.setOnClickListener(this);
			
			mNoteListView.setOnItemClickListener(this);
			
			mNotemenu_archivenotes_lv.setOnItemClickListener(this);
			

	        //笔记归档
			mNotemenu_archivNote.setOnClickListener(this);
			//返回
			mReturnInNote.setOnClickListener(this);
			//完成
			mNoteCompleteTv.setOnClickListener(this);
			//筛选
			
			mNoteScreeningImg.setOnClickListener(this);
			//标签管理
			mNoteLabelMngImg.setOnClickListener(this);
			//删除
			mNoteDeleteImg.setOnClickListener(this);
			//全选
			mNoteSelectAllCb.setOnCheckedChangeListener(this);
			//上传
			mNoteMenuToolsUpLoading.setOnClickListener(this);
			//搜索
			mNoteSearchKeyImg.setOnClickListener(this);
			//选择筛选
			mNoteTypeScreeningRg.setOnCheckedChangeListener(this);
			//标签筛选监听
			mNoteLabelScreeningRg.setOnCheckedChangeListener(this);
			//日期筛选监听
			mNoteScreeningAllDateCb.setOnClickListener(this);
			//日期筛选开始
			mNoteScreeningStartDateTv.setOnClickListener(this);
			//日期筛选结束 
			mNoteScreeningEndDateTv.setOnClickListener(this);
			//页码确认
			mNoteScreeningPageConfirmTv.setOnClickListener(this);
			
			mNoteImportNoteTv.setOnClickListener(this);
			//笔记导出选项
			mNoteExportFileOptionsLayout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_export_file_options_layout);
			mNoteChooseFileLayout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_choose_file_layout);
			mNoteChooseFileLocalLayout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_choose_file_local_layout);
			mNoteChooseFileOtherwaysLayout=(LinearLayout) mReaderNoteMenuLayout.findViewById(R.id.notemenu_choose_file_otherways_layout);
			// The export and choose-file buttons also go through onClick.
			for (int exportId : new int[] {R.id.notemenu_export_file_img, R.id.notemenu_export_otherways_img,
					R.id.notemenu_cancel_img, R.id.notemenu_word_tv, R.id.notemenu_evernote_tv}) {
				mReaderNoteMenuLayout.findViewById(exportId).setOnClickListener(this);
			}
			
		}
		
		//初始化页面
		if(menuType==MENU_INDEX_NOTE){ //我的笔记
			 // Opening the personal notes clears select all and leaves cloud mode, so delete acts
			 // on the book's own notes again.
			 mNoteSelectAllCb.setChecked(false);
			 isCloudNote=false;
			//标题栏显示
			 mNotemenu_bigtitle.setVisibility(View.VISIBLE);
			//返回按钮
			mReturnInNote.setVisibility(View.VISIBLE);
			//笔记title布局显示
			mNotemenu_titlebar_layout.setVisibility(View.VISIBLE);
			//复制分享云笔记标题显示
			mCloudNoteTitleTv.setVisibility(View.GONE);
			
			
			//是否显示搜索
			mNoteSearchLayout.setVisibility(View.VISIBLE);
			//隐藏笔记归档显示
			mNotemenu_noteArchive_noteshow_tv.setVisibility(View.GONE);
			
			mNotemenu_tools_one.setVisibility(View.VISIBLE);
			//筛选按钮
			mNoteScreeningImg.setVisibility(View.VISIBLE);
			//导入笔记
			mNoteImportNoteTv.setVisibility(View.GONE);
			//标签管理
			mNoteLabelMngImg.setVisibility(View.VISIBLE);
			
			//如果菜单为运行功能
			if(mNOTEMENU_STATE==0){
	    		//标题显示
	    		mNotemenu_titlebar_layout.setVisibility(View.VISIBLE);
	    		//显示笔记本名称
	    		mNoteTitleRb.setVisibility(View.VISIBLE);
	    		//显示标题
	    		mNotemenu_bigtitle.setVisibility(View.VISIBLE);
	    		//将笔记归档笔记内容影藏
	    		mNotemenu_archivenotes_lv.setVisibility(View.GONE);
	    		//笔记显示
	    		mNoteListView.setVisibility(View.VISIBLE);
	    		//运行功能，默认运行修改，那么按钮默认true
	    		mNoteTitleRb.performClick();
	    		// performClick on the title runs its onClick case, which with mNOTEMENU_STATE 0
	    		// only shows the label button and returns; the list itself is reloaded from the
	    		// database on the next lines.
	    		mNoteTitleRb.setChecked(true);
				mNoteList=mDataBaseAdapter.getAllNoteByBookId(mBookModel.getBookId());
				initNoteInfosLabel(mNoteList);
				mNoteAdapter=new ReaderNoteAdapter(this,mNoteList ,false);
				mNoteListView.setAdapter(mNoteAdapter);
			}//如果菜单为归档功能
			else if(mNOTEMENU_STATE==1){
				//归档功能
				//隐藏标签管理
				mNoteLabelMngImg.setVisibility(View.GONE);
				// Folder mode: the folder list replaces the note list, clicking the folder tab
				// reloads it, and setViewPageDelete removes the current notes' marks from the
				// pages.
				mNoteListView.setVisibility(View.GONE);
				mNotemenu_archivenotes_lv.setVisibility(View.VISIBLE);
				//自动为归档标签
				mNotemenu_noteTools_archive.performClick();
				setViewPageDelete();
			}
		}else if(menuType==MENU_INDEX_CLOUDNOTE){ //云笔记
			//复位笔记菜单状态
			mNOTEMENU_STATE=0;
    		//云笔记
			isCloudNote=true;
			// Marks the cloud package view, so the return button goes back to the cloud list.
			mCLOUDNOTEMENU_STATE=1;
			
			mNoteSelectAllCb.setChecked(false);
			//标题栏不显示
			mNotemenu_bigtitle.setVisibility(View.GONE);
			//笔记工具栏 完成不显示-->>删除按钮不可见
			mNotemenu_tools_one.setVisibility(View.INVISIBLE);
			//标题不可用
			mNotemenu_titlebar_layout.setVisibility(View.GONE);
			//隐藏筛选按钮
			mNoteScreeningImg.setVisibility(View.INVISIBLE);
			//隐藏搜索
			mNoteSearchLayout.setVisibility(View.GONE);
			//显示云笔记标题
			mCloudNoteTitleTv.setVisibility(View.VISIBLE);
			//隐藏完成
			mNoteCompleteTv.setVisibility(View.GONE);
			//隐藏筛选布局
			mNoteScreeningLayout.setVisibility(View.GONE);
			//笔记归档影藏
			mNotemenu_noteArchive_noteshow_tv.setVisibility(View.GONE);
			
			mNoteImportNoteTv.setVisibility(View.VISIBLE);
			
			mNoteLabelMngImg.setVisibility(View.GONE);
			
			//设置title
			mCloudNoteTitleTv.setText("分享人 : "+ cloudNoteModel.getCloudNoteAuthor());
			//先清除加载列表
        	if(mNoteList!=null){
        		// clear empties the old list object itself, so an adapter still holding it shows
        		// no rows before the cloud notes replace it.
        		mNoteList.clear();
        	}
			//根据云笔记id获取笔记
			mNoteList=mDataBaseAdapter.getAllCloudNoteByBookIdAndNoteId(mBookId,cloudNoteModel.getCloudNoteId());
			//初始化标签
			initNoteInfosLabel(mNoteList);
			//创建适配器
			mNoteAdapter=new ReaderNoteAdapter(this, mNoteList , true);
			// The adapter's third argument is true only here, for notes from a cloud package.
			mNoteListView.setAdapter(mNoteAdapter);
			mNoteListView.setVisibility(View.VISIBLE);
			mNotemenu_archivenotes_lv.setVisibility(View.GONE);
		}
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mReturnInNote.setVisibility(View.VISIBLE);
		}else{
			mReturnInNote.setVisibility(View.GONE);
		}
		return mReaderNoteMenuLayout;
	}
	

	
	/**
	 * Builds each note's label map from its 15-character tag, where a 1 at position i means label
	 * id i+1: 010000000000001 gives ids 2 and 15. Tags of any other length keep their old map, and
	 * an id missing from mAllLabelMap maps to null.
	 */
	private void initNoteInfosLabel(List<NoteInfo> noteList){
		if(noteList.size()>0){
			for (NoteInfo noteItem : noteList) {
				String labelTag=noteItem.getLabelStringTag();
				if(labelTag.length()==15){
					HashMap<Integer,String> noteItemLabel=new HashMap<Integer,String>();
					for (int i = 0; i < labelTag.length(); i++) {
						if('1'==labelTag.charAt(i)){
							noteItemLabel.put(i+1, mAllLabelMap.get(i+1));
						}
					}
					noteItem.setLabelMap(noteItemLabel);
				}
			}
		}					
	}
	/**
	 * 初始化笔记标签筛选
	 */
	private void initNoteLabelScreeningRg(){
		// Keeps the first child, the all button, and rebuilds one button per label; the group must
		// already hold at least that one child.
		mNoteLabelScreeningRg.removeViews(1, mNoteLabelScreeningRg.getChildCount()-1);
		for (Map.Entry<Integer, String> labelItem : mAllLabelMap.entrySet()) {
			mNoteLabelScreeningRg.addView(createScreenLabelRadioButton(labelItem.getKey(), labelItem.getValue()));
		}
	}
	
	/**
	 * The tag holds the label id, so rename and delete can find the button with findViewWithTag.
	 */
	private RadioButton createScreenLabelRadioButton(int tag,String labelName){
		RadioButton labelRbtn=(RadioButton) LayoutInflater.from(this).inflate(R.layout.notescreen_label_item, null);
		labelRbtn.setText(labelName);
		labelRbtn.setTag(tag);
		return labelRbtn;
	}
    
	private View getResourceMenuView(){
		// Built once. Top-level catalogs are those returned for level 0 and parent 0; if there are
		// none, the list gets no adapter and no click listener.
		if(mReaderResourceMenuLayout==null){
			mReaderResourceMenuLayout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_resource_menu, null);
			mReturnInSource=(ImageView)mReaderResourceMenuLayout.findViewById(R.id.return_in_resource);
			mResListView=(ListView)mReaderResourceMenuLayout.findViewById(R.id.resmenu_resource_lv);
			mReturnInSource.setOnClickListener(this);
			List<ResourceCatalog> headList=mDataBaseAdapter.getAllResourceCatalogByBookId(mBookId,0,0);
			if(headList!=null&&headList.size()!=0){
			// listAllResCatalog appends to mResCatalogList, so it is reset first to start the
			// flattened list from empty.
			mResCatalogList = null; // 重建时从空列表开始
			listAllResCatalog(headList);
			mResCatalogAdapter=new ResCatalogAdapter(this,mShowResCatalogList);
            mResListView.setOnItemClickListener(this);
			mResListView.setAdapter(mResCatalogAdapter);
			}
		}		
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mReturnInSource.setVisibility(View.VISIBLE);
		}else{
			mReturnInSource.setVisibility(View.GONE);
		}
		return mReaderResourceMenuLayout;
	}
	
	/**
	 * 显示左侧菜单
	 * 
	 * @param v
	 */
	public void showLeftMenu(View v) {
		// The sliding menu exists only in portrait, so in landscape this does nothing.
		if (mPortraitMenu != null) {
			mPortraitMenu.toggle();
		}
	}
	
	private void setListeners() {
		try {
			mReaderTitleBarRg.setOnCheckedChangeListener(this);

			mHideNotes.setOnClickListener(this);
			
			mToolsImg.setOnClickListener(this);
			
			mSearchImg.setOnClickListener(this);
			
			mReturnBtn.setOnClickListener(this);
		
			mAdjustBrightnessImg.setOnClickListener(this);
			
			//布局监听
			mMuPdfLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
/**
					 * 布局尺寸变化时回调
					 *
					 * @param w
					 *            改变后的宽
					 * @param h
					 *            改变后的高
					 * @param oldw
					 *            改变前的宽
					 * @param oldh
					 *            改变前的高
					 */
					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// Runs when the reader area grows taller after an earlier measured size,
						// an old width of 0 marking the first pass; setting the display index to
						// the current page redraws it at the new size.
						if (h>oldh&&oldw!=0) {
							MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
					        PageView pageView=(PageView) activity.getDocView().getDisplayedView();
					        activity.setDisplayIndex(pageView.getPage());
						}

					}
				});
			
			Button protraitButton = (Button) findViewById(R.id.reader_title_verticalscreen_btn);
			protraitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each orientation button acts only when the other orientation is requested,
					// and empties the menu first; onConfigurationChanged rebuilds the layout and
					// menu when it is called.
					if(ReaderActivity.this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						if(mReaderSlideMenuContentView!=null)
						mReaderSlideMenuContentView.removeAllViews();
						ReaderActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			});
			Button landButton = (Button) findViewById(R.id.reader_title_landscape_btn);
			landButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ReaderActivity.this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
						if(mReaderSlideMenuContentView!=null)
						mReaderSlideMenuContentView.removeAllViews();
						ReaderActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			});
		
		} catch (NullPointerException e) {

		} 
	}

    @Override
    public void onClick(View v) {
        // Fetched first because cases in all three switches call the embedded reader. The first
        // switch covers reader tools, the second menu closing and title buttons, the third the
        // note menu and dialogs.
        MuPDFActivity mupdf = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
        switch (v.getId()) {
            case R.id.reader_title_tools_img:
                // setToolsVisible and openSearchBar return the new state; the button turns blue
                // when its panel is on and transparent when off.
                if (mupdf.setToolsVisible()) {
                    mToolsImg.setBackgroundColor(Color.parseColor("#0094e2"));
                } else {
                    mToolsImg.setBackgroundColor(Color.parseColor("#00000000"));
                }
                return;
            case R.id.reader_title_search_img:
                if (mupdf.openSearchBar()) {
                    mSearchImg.setBackgroundColor(Color.parseColor("#0094e2")); // 设置背景为蓝色
                } else {
                    mSearchImg.setBackgroundColor(Color.parseColor("#00000000")); // 设置背景为透明
                }
                return;
        }
        switch (v.getId()) {
            case R.id.reader_title_return_btn: // 返回按钮
                // finish does not end this method, so uploadUserExerciseResult is still called for
                // this user and course afterwards.
                finish();
                String userId = ConstantUtil.getPreferences(ReaderActivity.this, "userId");
                NetworkUtils.uploadUserExerciseResult(this, userId, mBookModel.getCourseCode());
                return;
            case R.id.reader_title_light_img:
                // 调节亮度，先判断电量，>=5，则关闭自动亮度
                if (mCurrentBattery < 5) {
                    // mCurrentBattery reads 0 before the first broadcast, which also lands here;
                    // otherwise automatic brightness is switched off first so the popup's setting
                    // holds.
                    Toast.makeText(ReaderActivity.this, getString(R.string.cannot_adjust_brightness), Toast.LENGTH_LONG).show();
                } else {
                    if (ConstantUtil.isAutoBrightness(this)) {
                        Log.e(TAG, "isAutoBrightness");
                        ConstantUtil.stopAutoBrightness(ReaderActivity.this);
                    }
                    mAdjustBrightnessPopWindow.showWindow(mAdjustBrightnessImg);
                }
                return;
            case R.id.reader_title_hide_notes_img:
                // setNoteShow returns whether notes are now shown; the colours are the reverse of
                // the tools button, blue meaning hidden, as in onResume.
                if (mupdf.setNoteShow()) {
                    mHideNotes.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    mHideNotes.setBackgroundColor(Color.parseColor("#0094e2"));
                }
                return;
            case R.id.return_in_resource: // 资源-x/outline[关闭按钮]
            case R.id.return_in_outline:
                // Clearing the check and nulling the cached layouts closes the menu; the next open
                // inflates fresh layouts, so filters and list positions are not kept.
                mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                mReaderSlideMenuContentView.removeAllViews();
                mReaderSlideMenuContentView.setVisibility(View.GONE);
                mReaderResourceMenuLayout = null;
                mReaderdirectoryMenuLayout = null;
                mReaderNoteMenuLayout = null;
                return;
            case R.id.return_in_cloud:// cloud_x
                mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                mReaderSlideMenuContentView.removeAllViews();// 删除所有的View组件
                mReaderSlideMenuContentView.setVisibility(View.GONE);// 设置LayOut的View隐藏
                mReaderResourceMenuLayout = null;
                mReaderdirectoryMenuLayout = null;
                mReaderNoteMenuLayout = null;
                return;
        }

        switch (v.getId()) {
            // 笔记菜单一级菜单
            case R.id.notemenu_noteTools_archive:// 笔记栏-归档
                // Opening the folder tab reloads the folders, shows them in place of the notes and
                // turns the folder button into create-folder.
                mNoteFolderList = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                mMySaveToArchive = new ReaderNoteSaveArchive(ReaderActivity.this, mNoteFolderList);
                mNotemenu_archivenotes_lv.setAdapter(mMySaveToArchive);
                mNotemenu_archivNote.setImageResource(R.drawable.creat_notefolder);

                mNoteLabelMngImg.setVisibility(View.GONE);// 标签管理
                mNoteScreeningImg.setVisibility(View.INVISIBLE);
                mNoteListView.setVisibility(View.GONE);
                mNotemenu_archivenotes_lv.setVisibility(View.VISIBLE);
                // Any open filter panel is closed first through its done button, which restores
                // the note list adapter.
                if (mNoteCompleteTv.getVisibility() == View.VISIBLE) {
                    mNoteCompleteTv.performClick();// 点击完成，防止在筛选界面归档
                }
                // After switching to state 1, checking and then unchecking select all always ends
                // in a change to false, whatever the box held, so onCheckedChanged deselects every
                // folder and redraws the list.
                if (mNOTEMENU_STATE == 0) {
                    mNOTEMENU_STATE = 1;
                    mNoteSelectAllCb.setChecked(true);// 自动全选
                    mNoteSelectAllCb.setChecked(false);// 自动取消全选，才会刷新ListView

                }
                setViewPageDelete();
                return;
            case R.id.return_in_note:
                // From an opened folder the menu returns to the folder list: state goes back to 1,
                // select all is reset and getNoteMenuView rebuilds the folder view.
                if (mNOTEMENU_STATE == 2) {
                    mNOTEMENU_STATE = 1;//文档视图
                    mNotemenu_tools_one.setVisibility(View.VISIBLE);
                    mNoteScreeningImg.setVisibility(View.GONE);
                    mNotemenu_noteArchive_noteshow_tv.setVisibility(View.GONE);
                    mNotemenu_noteArchive_noteshow_tv.setVisibility(View.GONE);
                    mNotemenu_bigtitle.setVisibility(View.VISIBLE);
                    mNotemenu_titlebar_layout.setVisibility(View.VISIBLE);

                    mNoteSelectAllCb.setChecked(true);// 自动全选
                    // The box was just checked, so performClick toggles it off, firing the change
                    // that clears the selections.
                    mNoteSelectAllCb.performClick();// 自动取消全选，才会刷新ListView

                    getNoteMenuView(MENU_INDEX_NOTE, null);
                } else if (mCLOUDNOTEMENU_STATE == 1 && mNOTEMENU_STATE == 0) {// cloudNoteMenu
                    // From a cloud package back to the cloud list: the check handler is called
                    // directly with the cloud tab id, since the tab is already checked and would
                    // not fire again.
                    mCLOUDNOTEMENU_STATE = 0;
                    onCheckedChanged(mReaderTitleBarRg, R.id.reader_title_note_rbtn_yun);
                    mReturnInNote.setVisibility(View.GONE);
                } else if (READERACTIVITY_STATE==2 && mNOTEMENU_STATE == 1){
                	// Leaving the folder list from the notes screen puts all the book's notes back
                	// on the pages before the menu closes.
                	mNOTEMENU_STATE = 0;
                	setViewPageAddFreeNote();
                	mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                	mReaderSlideMenuContentView.removeAllViews();// 删除所有的View组件
                	mReaderSlideMenuContentView.setVisibility(View.GONE);// 设置LayOut的View隐藏
                	mReaderResourceMenuLayout = null;
                	mReaderdirectoryMenuLayout = null;
                	mReaderNoteMenuLayout = null;
                	mReturnInNote.setVisibility(View.GONE);
                	// 再次清除菜单状态
                	mReaderTitleBarRg.check(-1);
                	mReaderSlideMenuContentView.removeAllViews();
                	mReaderSlideMenuContentView.setVisibility(View.GONE);
                	mReaderResourceMenuLayout = null;
                	mReaderdirectoryMenuLayout = null;
                	mReaderNoteMenuLayout = null;
                } else {
                    mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                    mReaderSlideMenuContentView.removeAllViews();// 删除所有的View组件
                    mReaderSlideMenuContentView.setVisibility(View.GONE);// 设置LayOut的View隐藏
                    mReaderResourceMenuLayout = null;
                    mReaderdirectoryMenuLayout = null;
                    mReaderNoteMenuLayout = null;
                    mReturnInNote.setVisibility(View.GONE);
                }
                return;

            case R.id.notemenu_export_file_img:// 导出到本地
                // Local and other-way export are two panels in one chooser; showing one hides the
                // other and the option row.
                mNoteChooseFileLayout.setVisibility(View.VISIBLE);
                mNoteChooseFileLocalLayout.setVisibility(View.VISIBLE);
                mNoteChooseFileOtherwaysLayout.setVisibility(View.GONE);
                mNoteExportFileOptionsLayout.setVisibility(View.GONE);
                return;
            case R.id.notemenu_export_otherways_img:// 导出到其他方式
                mNoteChooseFileLayout.setVisibility(View.VISIBLE);
                mNoteChooseFileOtherwaysLayout.setVisibility(View.VISIBLE);
                mNoteChooseFileLocalLayout.setVisibility(View.GONE);
                mNoteExportFileOptionsLayout.setVisibility(View.GONE);
                return;
            case R.id.notemenu_cancel_img:// 导出页面x
                mNoteChooseFileLayout.setVisibility(View.GONE);
                mNoteExportFileOptionsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.notemenu_word_tv:// word二级菜单
                ExportWordNote exportNote = new ExportWordNote();
                try {
                    // Writes to a fixed path under the external storage root. An IOException is
                    // logged and the user told.
                    exportNote.exportNote(mNoteList, Environment.getExternalStorageDirectory() + "/com.ixneren.etextbook/note.docx");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ReaderActivity.this, "导出失败！", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.notemenu_evernote_tv:// evernote二级菜单

                // Export needs notes, a connection and a login; when not logged in, authentication
                // runs and onActivityResult starts the export once it succeeds.
                if (mNoteList != null && mNoteList.size() > 0) {
                    if (ConstantUtil.isNetworkConnected(ReaderActivity.this)) {
                        if (mEvernoteSession.isLoggedIn()) {
                            exportNoteToEvernote();
                        } else {
                            mEvernoteSession.authenticate(this);
                        }
                    } else {
                        Toast.makeText(ReaderActivity.this, getString(R.string.net_connection_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReaderActivity.this, "还没有笔记，请添加笔记后再导出。", Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.notemenu_import_iv:// 导入
                // Dialog 304 imports the selected notes of the cloud package now shown.
                ReaderActivity.this.showDialog(304);
                return;
            case R.id.notemenu_search_key_img:// 搜索
                // In the folder list the keyword searches folder names; otherwise it searches note
                // text and annotations.
                if (mNOTEMENU_STATE == 1) {
                    SearchNoteFolder();
                } else {
                    searchNote();
                }
                return;

            // 筛选笔记菜单
            case R.id.notemenu_screening_img:// 筛选笔记-切换
                // Shows the filter panel reset to no filters: all types, all labels, all dates and
                // no page range. Select all is hidden while the panel is open.
                mNoteScreeningLayout.setVisibility(View.VISIBLE);
                mNoteLabelScreeningRg.check(R.id.notemenu_notelabel_all_rbtn);
                mNoteTypeScreeningRg.check(R.id.notemenu_notetype_all_rbtn);
                mNoteCompleteTv.setVisibility(View.VISIBLE);
                mNoteSelectAllCb.setVisibility(View.GONE);

                mNoteScreeningAllDateCb.setChecked(true);
                mNoteScreeningStartDateTv.setText("");
                mNoteScreeningEndDateTv.setText("");
                mNoteScreeningSelectDate = null;
                mNoteScreeningSelectPage = null;
                return;
            case R.id.notemenu_notetitle_rb:// 学科笔记
                // The title tab does nothing more while the full list is already shown. From the
                // folder list it sets state 0, clears the note selections, reloads the notes and
                // puts them back on the pages.
                mNoteLabelMngImg.setVisibility(View.VISIBLE);
                if (mNOTEMENU_STATE == 1) {
                    mNOTEMENU_STATE = 0;
                    mNoteSelectAllCb.setChecked(true);
                    mNoteSelectAllCb.setChecked(false);
                } else if (mNOTEMENU_STATE == 0) {
                    return;
                }

                mNoteList.clear();
                mNoteList = mDataBaseAdapter.getAllNoteByBookId(mBookModel.getBookId());
                initNoteInfosLabel(mNoteList);
                mNoteAdapter = new ReaderNoteAdapter(ReaderActivity.this, mNoteList, false);
                mNoteListView.setAdapter(mNoteAdapter);
                mNotemenu_archivNote.setImageResource(R.drawable.img_notemenu_savetoarchive);

                mNoteScreeningImg.setVisibility(View.VISIBLE);
                mNotemenu_archivenotes_lv.setVisibility(View.GONE);
                mNoteListView.setVisibility(View.VISIBLE);
                setViewPageAddFreeNote();
                return;

            case R.id.notemenu_notepage_confirm_tv:// 页码确定
                // Pages are typed 1-based and both are needed; a start greater than the end is
                // rejected, and equal values select one page.
                String startPage = mNoteScreeningStartPageEt.getText().toString().trim();
                String endPage = mNoteScreeningEndPageEt.getText().toString().trim();
                if (startPage.isEmpty() || endPage.isEmpty()) {
                    Toast.makeText(ReaderActivity.this, "页码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Integer.parseInt(startPage) > Integer.parseInt(endPage)) {
                    Toast.makeText(ReaderActivity.this, "页码不合法", Toast.LENGTH_SHORT).show();
                    return;
                }
                ConstantUtil.hideKeyboard(mNoteScreeningStartPageEt, ReaderActivity.this);
                mNoteScreeningSelectPage = new int[]{Integer.parseInt(startPage),
                        Integer.parseInt(endPage)};
                getScreenedNote();
                break;
            case R.id.notemenu_complete_tv:// 筛选完成
                // Closing the panel drops the filtered list and shows the full mNoteList again.
                mScreeningNoteList = null;
                mNoteScreeningLayout.setVisibility(View.GONE);
                mNoteCompleteTv.setVisibility(View.GONE);
                mNoteSelectAllCb.setVisibility(View.VISIBLE);
                mNoteAdapter = new ReaderNoteAdapter(ReaderActivity.this, mNoteList, false);
                mNoteListView.setAdapter(mNoteAdapter);
                return;
            case R.id.notemenu_notedate_all_cb:
                // Checking all-dates clears both date fields and filters again; unchecking alone
                // changes nothing until a date is picked.
                if (mNoteScreeningAllDateCb.isChecked()) {
                    mNoteScreeningEndDateTv.setText("");
                    mNoteScreeningStartDateTv.setText("");
                    getScreenedNote();
                }
                return;
            case R.id.notemenu_notedate_startdate_tv:
                // Both date fields open the same dialog 201; the flag tells dateListener which one
                // to fill.
                mIsStartDate = true;
                showDialog(201, null);
                break;
            case R.id.notemenu_notedate_enddate_tv:
                mIsStartDate = false;
                showDialog(201, null);
                break;

            // 笔记标签管理页面
            case R.id.notemenu_labelmng_img:// 标签管理
                // Removing the dialog first makes showDialog build it anew, so it starts from the
                // current label list.
                removeDialog(207);
                showDialog(207);
                return;
            case R.id.labelmng_confirm_img:// 标签确定
                String labelName = mLabelMngLabelNameEt.getText().toString().trim();
                // The edit panel's title tells add from rename. A new label gets its id from the
                // database, and -1 means it was refused, so nothing is added.
                if (isLabelNameLegal(labelName)) {
                    String editLabelTitle = mLabelMngEditLabelTitleTv.getText().toString();
                    if (getString(R.string.add_label).equals(editLabelTitle)) {
                        int labelId = mDataBaseAdapter.addLabel(labelName);
                        if (labelId == -1) {
                            Toast.makeText(ReaderActivity.this, R.string.more_than_labelnumber, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Inserted before the group's last child, keeping that child at the end.
                        mNoteMenuLabelMngRg.addView(createLabelRadioButton(labelId, labelName), mNoteMenuLabelMngRg.getChildCount() - 1);
                        mNoteLabelScreeningRg.addView(createScreenLabelRadioButton(labelId, labelName));

                        // The map, the label list and both button groups are updated together so
                        // the dialogs and filters agree.
                        mAllLabelMap.put(labelId, labelName);
                        LabelInfo labelInfo = new LabelInfo();
                        labelInfo.setLabelId(labelId);
                        labelInfo.setLabelName(labelName);
                        labelInfo.setIsLabelSelected(false);
                        mAllLabelList.add(labelInfo);
                        mLabelMngLabelNameEt.setText("");

                    } else {
                        // Rename finds the button by the label id in its tag, then updates the
                        // database, both button groups, the names shown on notes and the label
                        // list.
                        RadioButton labelRbtn = (RadioButton) mNoteMenuLabelMngRg
                                .findViewWithTag(mCurrentCheckedLabelId);
                        if (labelRbtn != null) {
                            labelRbtn.setText(labelName);
                            mDataBaseAdapter.updateLabel(mCurrentCheckedLabelId, labelName, true);
                            mAllLabelMap.put(mCurrentCheckedLabelId, labelName);
                            RadioButton screenRbtn = (RadioButton) mNoteLabelScreeningRg.findViewWithTag(mCurrentCheckedLabelId);
                            if (screenRbtn != null) {
                                screenRbtn.setText(labelName);
                            }
                            modifyNoteListLabelName(mCurrentCheckedLabelId, labelName);

                            for (LabelInfo labelInfo : mAllLabelList) {
                                if (mCurrentCheckedLabelId == labelInfo.getLabelId()) {
                                    labelInfo.setLabelName(labelName);
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    mLabelMngLabelNameEt.requestFocus();
                }
                return;
            case R.id.labelmng_cancel_img:// 标签取消
                if (mLabelMngCheckedLabelRbtn != null) {
                    mLabelMngCheckedLabelRbtn.setChecked(false);
                }
                mLabelMngLabelNameEt.setText("");
                mLabelMngModifyLayout.setVisibility(View.GONE);
                return;
            // 插入资源菜单
            case R.id.insert_video_img:
                // Each insert category shows the choice panel with only its own sub-panel and
                // hides the category row.
                mInsertChooseLayout.setVisibility(View.VISIBLE);
                mInsertImageLayout.setVisibility(View.GONE);
                mInsertVideoLayout.setVisibility(View.VISIBLE);
                mInsertAudioLayout.setVisibility(View.GONE);
                mInsertFileLayout.setVisibility(View.GONE);
                mInsertOptionLayout.setVisibility(View.GONE);
                return;
            case R.id.insert_audio_img:// 插入音频
                mInsertChooseLayout.setVisibility(View.VISIBLE);
                mInsertImageLayout.setVisibility(View.GONE);
                mInsertVideoLayout.setVisibility(View.GONE);
                mInsertAudioLayout.setVisibility(View.VISIBLE);
                mInsertFileLayout.setVisibility(View.GONE);
                mInsertOptionLayout.setVisibility(View.GONE);
                return;
            case R.id.insert_pictrue_img:// img
                mInsertChooseLayout.setVisibility(View.VISIBLE);
                mInsertImageLayout.setVisibility(View.VISIBLE);
                mInsertVideoLayout.setVisibility(View.GONE);
                mInsertAudioLayout.setVisibility(View.GONE);
                mInsertFileLayout.setVisibility(View.GONE);
                mInsertOptionLayout.setVisibility(View.GONE);
                return;
            case R.id.insert_file_img:// file
                mInsertChooseLayout.setVisibility(View.VISIBLE);
                mInsertImageLayout.setVisibility(View.GONE);
                mInsertVideoLayout.setVisibility(View.GONE);
                mInsertAudioLayout.setVisibility(View.GONE);
                mInsertFileLayout.setVisibility(View.VISIBLE);
                mInsertOptionLayout.setVisibility(View.GONE);
                return;
            case R.id.resource_photograph_tv:// 图片二级菜单
                // Request codes here map to resource types in onActivityResult: 101 and 105 give
                // images, 102 and 106 video, 103 and 107 audio, and 104 a file.
                Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mInsertResourceDialog.dismiss();
                startActivityForResult(imgIntent, 101);
                return;
            case R.id.resource_gallery_tv:// 图片二级菜单
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 105);
                return;
            case R.id.resource_localvideo_tv:// 视频二级菜单
                Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                videoIntent.setType("video/*");
                startActivityForResult(videoIntent, 106);
                return;
            case R.id.resource_shooting_tv:// 视频二级菜单
                Intent shootingvideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(shootingvideoIntent, 102);
                return;
            case R.id.resource_localaudio_tv:// 音频二级菜单
                Intent localaudioIntent = new Intent(Intent.ACTION_GET_CONTENT);
                localaudioIntent.setType("audio/amr");
                startActivityForResult(localaudioIntent, 107);
                return;
            case R.id.resource_sound_record_tv://录音
                try {
                    Intent soundintent = new Intent("android.provider.MediaStore.RECORD_SOUND");
                    // Sound recording needs an app that handles this action; without one the user
                    // is asked to install a recorder.
                    startActivityForResult(soundintent, 103);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ReaderActivity.this, "请安装录音机", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.resource_filemng_tv:// 文件二级菜单
                Intent fileIntent = new Intent(this, ChoosePDFActivity.class);
                // ChoosePDFActivity picks a file for this action, and its result carries the
                // chosen file's URI.
                fileIntent.setAction("com.artifex.mupdfdemo.PICK_KEY_FILE");
                startActivityForResult(fileIntent, 104);
                return;
            case R.id.resource_cancel_img:
                mInsertResourceDialog.dismiss();
                return;
            case R.id.dialog_url_cancel_btn:
                mInsertHyperLinkDialog.dismiss();
                mupdf.showReaderTools();
                return;
            case R.id.dialog_url_confirm_btn:
                // Both link buttons bring back the reader tools afterwards; confirm also saves the
                // link when it is not empty.
                addHyperLinkNoteToDb();
                mupdf.showReaderTools();
                return;

            case R.id.notemenu_Tools_upLoading:// 上传笔记
                // In state 0 selected notes go up through dialog 208, in state 1 selected folders
                // through dialog 303; both need a connection and something to send.
                if (mNOTEMENU_STATE == 0) {
                    if (mNoteList != null && mNoteList.size() > 0) {
                        if (ConstantUtil.isNetworkConnected(ReaderActivity.this)) {
                            try {
                                uploadNotesToCloud();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ReaderActivity.this, getString(R.string.net_connection_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ReaderActivity.this, "还没有笔记，请添加笔记后再导出。", Toast.LENGTH_LONG).show();
                    }
                } else if (mNOTEMENU_STATE == 1) {
                    if (mNoteFolderList != null && mNoteFolderList.size() > 0) {
                        if (ConstantUtil.isNetworkConnected(ReaderActivity.this)) {
                            uploadNoteFoldersToCloud();
                        } else {
                            Toast.makeText(ReaderActivity.this, getString(R.string.net_connection_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ReaderActivity.this, "还没有文档，请添加文档后再导出 !", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            case R.id.notemenu_delete_img:// 删除笔记按钮
                // Closing the filter panel first means deletion acts on the full list's
                // selections, which is what deleteNotes reads.
                if (mNoteCompleteTv.getVisibility() == View.VISIBLE) {
                    mNoteCompleteTv.setVisibility(View.GONE);
                    mNoteSelectAllCb.setVisibility(View.VISIBLE);
                }
                mNoteScreeningLayout.setVisibility(View.GONE);

                showDialog(205);
                return;

            case R.id.notemenu_archivNote:// 添加文档/创建文档
                // In state 0 the folder button saves the selected notes into a folder and needs at
                // least one folder to exist; in state 1 it creates a new folder with dialog 211.
                if (mNOTEMENU_STATE == 0) {
                    mFolderNameList = new ArrayList<String>();
                    if (mNoteFolderList == null || mNoteFolderList.size() <= 0) {
                        mNoteFolderList = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                    }
                    for (int i = 0; i < mNoteFolderList.size(); i++) {
                        mFolderNameList.add(mNoteFolderList.get(i).getFodlerName().toString());
                    }
                    if (mFolderNameList.size() <= 0) {
                        Toast.makeText(ReaderActivity.this, "还未创建文档,请先创建文档!!!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog(212);
                    }
                } else if (mNOTEMENU_STATE == 1) {
                    System.out.println("创建文档");
                    mNoteSelectAllCb.setChecked(true);// 文档先全选
                    mNoteSelectAllCb.performClick();
                    showDialog(211);
                    // 刷新文档列表
                    mNoteFolderList = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                    mMySaveToArchive = new ReaderNoteSaveArchive(this, mNoteFolderList);
                    mNotemenu_archivenotes_lv.setAdapter(mMySaveToArchive);
                }
                return;
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Evernote login results and the media pickers both land here, told apart by request code.
		switch (requestCode) {
		case EvernoteSession.REQUEST_CODE_OAUTH:
			if(resultCode == RESULT_OK){
				exportNoteToEvernote();							
			}			
			break;
		default:
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "data saved to:\n" + data.getData());
				
				// Camera and gallery codes give an image, shooting and picking give video,
				// recording and picking give audio, and 104 gives a file.
				NoteInfo.ResType restype = NoteInfo.ResType.NONE;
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
				// On cancel, if the resource was being placed at a point on the page, the insert
				// panels close and the dialog is dismissed.
				MuPDFActivity mupdfActivity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);		
				if(mupdfActivity.isAddResInPageView()){
					mInsertOptionLayout.setVisibility(View.GONE);
					mInsertChooseLayout.setVisibility(View.GONE);
					mInsertResourceDialog.dismiss();
				}
			}
			break;
		}

	} 
	
	private void uploadNoteFoldersToCloud() {
		// The empty Bundle is passed only so the args that the dialog's callback checks is
		// non-null.
		Bundle data = new Bundle();
		if (mSelectedNotefolderlists == null) {
			mSelectedNotefolderlists = new ArrayList<NoteFolder>();
		} else {
			mSelectedNotefolderlists.clear();
		}
		// 收集用户选中的档案
		for (int i = 0; i < mNoteFolderList.size(); i++) {
			// Only folders marked selected in the list are sent.
			NoteFolder noteFolder = mNoteFolderList.get(i);
			if (noteFolder.getIsSelected()) {
				mSelectedNotefolderlists.add(noteFolder);
			}
		}
		if (mSelectedNotefolderlists.size() > 0) {
			// 选中的档案中有空档案时取消其选中并停止导出
			for (int i = 0; i < mSelectedNotefolderlists.size(); i++) {
				// Stops at the first empty folder, unselects it and redraws, so the user can
				// confirm again without it.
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
	
	private void exportNoteToEvernote() {
        Log.e("ltt", "exportNoteToEvernote");
        // Create the note object which will be uploaded
        String title = getString(R.string.app_name) + "笔记";
        StringBuilder mContent = new StringBuilder();
		// getNoteContent must run before getNoteResources, since it rebuilds the screenshot name
		// list the resources are made from.
		String content = getNoteContent();
		Note mNote = new Note();
		mNote.setTitle(title);
		
		// The body is ENML: an XML header, the en-note doctype, the escaped note text and then one
		// media tag per screenshot resource.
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
            // The progress dialog is removed by mNoteCreateCallback, or in the catch below when
            // the note store client cannot be made.
            showDialog(DIALOG_PROGRESS);
            try {
                mEvernoteSession.getClientFactory().createNoteStoreClient().
                		createNote(mNote, mNoteCreateCallback);
            } catch (TTransportException exception) {
                Log.e(TAG, "Error creating notestore", exception);
                Toast.makeText(getApplicationContext(), R.string.error_export_notestore,
                        Toast.LENGTH_LONG).show();
                removeDialog(DIALOG_PROGRESS);
            }
        }
        // If we're authenticated to an app-linked notebook, use the inherited create note
        // method.
        else {
            // For an app-linked notebook the note goes through the parent class's own create
            // method with the same callback.
            super.createNoteInAppLinkedNotebook(mNote, mNoteCreateCallback);
        }
    }
	
	private ArrayList<Resource> getNoteResources(){
		// Screenshot notes store only a file name; the images are read from this folder under
		// external storage.
		String SDCardRoot = Environment.getExternalStorageDirectory().getPath() + "/com.ixneren.etextbook/screenshot/";//截图所在目录
		ArrayList<Resource> resList = new ArrayList<Resource>();
		for (String screenshot : mNoteScreenNameList) {
			Resource imgRes;
			try {
				// A screenshot that cannot be read is skipped and the others are still attached.
				imgRes = createNoteResource(SDCardRoot+screenshot);
				resList.add(imgRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resList;
	}
	private Resource createNoteResource(String imgAbsoluteName)
			throws Exception {
		Resource mResource = new Resource();
		File imgFile = new File(imgAbsoluteName);
		InputStream in = new BufferedInputStream(new FileInputStream(
				imgAbsoluteName));
		// FileData needs the content hash, which EvernoteUtil.hash takes from the stream; the
		// stream is then closed and the file itself is given as the data.
		FileData mNoteData = new FileData(EvernoteUtil.hash(in), imgFile);
		in.close();

		mResource.setData(mNoteData);
		// Every attachment is declared as JPEG and named after its file.
		mResource.setMime("image/jpeg");
		ResourceAttributes attributes = new ResourceAttributes();
		attributes.setFileName(imgFile.getName());
		mResource.setAttributes(attributes);

		return mResource;
	}
	
	private String getNoteContent(){
		StringBuilder sb = new StringBuilder("");
		mNoteScreenNameList = new ArrayList<String>();
		for (NoteInfo noteInfo : mNoteList) {
			// Screenshot notes add their file name to mNoteScreenNameList; every other note adds
			// its HTML-escaped text followed by two line breaks.
			if(NoteInfo.NoteType.NoteScreen.getCode() == noteInfo.getNoteType()){
        		mNoteScreenNameList.add(noteInfo.getContent());
        	}else{
        		sb.append(TextUtils.htmlEncode(noteInfo.getContent()));
        		sb.append("<br /><br />");
        	}
		}
		return sb.toString();
	}
	
	private void searchNote() {
		ConstantUtil.hideKeyboard(mNoteSearchKeyEt, this);

		// An empty keyword shows the full list again; any other keyword fills mScreeningNoteList
		// with matches. The search is logged either way.
		String keyword = mNoteSearchKeyEt.getText().toString().trim();
		if (keyword.isEmpty()) {
			// The list is fetched only if it has never been loaded and the full note list is the
			// active screen.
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
			
			// Same as searchNote, but over folder names, with a toast when no folder matches.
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

	private List<NoteInfo> getSearchNoteResultWithKey(String keywords,
			List<NoteInfo> onlineReaderNoteList) {
		List<NoteInfo> screeningDataList = new ArrayList<NoteInfo>();
		// Matches are case-sensitive substrings of the note's content or annotation; a note
		// without an annotation matches on content alone.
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

			// Keeps folders whose name contains the keyword, case-sensitive.
			if (noteFolderName.contains(keywords)) {
				screeningDataList.add(onlineReaderNoteFolder);
			}
		}

		return screeningDataList;
	}
	private void addResourceToDb(Uri uri, NoteInfo.ResType doneRestype){
		String resPath = "";
		String resName = "";
		
		
		// A picked file's URI already is its path; media URIs are resolved to a path and display
		// name through MediaStore.
		if(NoteInfo.ResType.FILE == doneRestype){
			resPath = uri.toString();
			resName = resPath.substring(resPath.lastIndexOf("/") + 1);
		}else{
			String[] filePathColumn = { MediaStore.MediaColumns.DATA,MediaStore.MediaColumns.DISPLAY_NAME };
			Cursor cursor = null;
			try {
				cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
				// An empty cursor or any query error leaves without adding anything.
				if (!cursor.moveToFirst()) {
					return;
				}                       

				int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				resPath = cursor.getString(column_index);
				column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				resName = cursor.getString(column_index);
			}catch(Exception ex){
				return;
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		final String oldName = resName;
		final String oldPath = resPath;
		ResRenameDialog rrd = new ResRenameDialog(this, R.style.myDialogTheme) {
			
			@Override
			public void confirmResName(String newName) {
				// The new file keeps the old extension in the old folder: /sd/clip.mp4 renamed
				// lesson1 becomes /sd/lesson1.mp4.
				String oldEx = "";
				if (oldName.lastIndexOf('.') >= 0) {
					oldEx = oldName.substring(oldName.lastIndexOf('.'));
				}
				String newPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + newName + oldEx;
				

				File newfile = new File(newPath);
				// Another file already at the new path is refused; keeping the same name passes
				// this check.
				if (!newPath.equals(oldPath) && newfile.exists()) {
					Toast.makeText(ReaderActivity.this, "该名称已存在，请重新命名！", Toast.LENGTH_SHORT).show();
					
				} else {
					
					File f = new File(oldPath);
					boolean isRenamed = f.renameTo(new File(newPath));

					// The note is added only after the file has been renamed.
					if (isRenamed) {
						ReaderActivity.this.addResource(newName, newPath);
					} else {
						Toast.makeText(ReaderActivity.this, "重命名失败！", Toast.LENGTH_SHORT).show();
					}
					
					this.dismiss();
				}
			}
			
			@Override
			public void cancelResName() {
				Toast.makeText(ReaderActivity.this, "取消插入资源！", Toast.LENGTH_SHORT).show();
			}
		};
		// The name field starts with the file name without its extension.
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
		boolean isAddResInPageView = mupdfActivity.isAddResInPageView(); 	
		
		NoteInfo noteObj = new NoteInfo();
		NoteInfo.ResType restype = ConstantUtil.getResType(resPath);
		noteObj.setBookId(mBookId);
		// The new note's pdfId is the book's highest pdfId plus one.
		int pdfId = mDataBaseAdapter.getMaxPdfId(mBookId);
		noteObj.setPdfId(++pdfId);
		noteObj.setContent(resName);
		noteObj.setUpdateTime(sim.format(date));
		noteObj.setNoteType(NoteInfo.NoteType.NoteFile.getCode());
		noteObj.setNotePath(resPath);
		noteObj.setResType(restype.getCode());
		noteObj.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		// When the resource is placed on the page, the tapped point is stored as x,y; so (120.5,
		// 300) gives 120.500000,300.000000; and the displayed page is used. Otherwise page -1 and
		// coordinate 0 mark a note with no place.
		if(isAddResInPageView){
			PointF point = mupdfActivity.getResPoint();
	                
			noteObj.setCoord("" + String.format("%f,%f;", Float.valueOf(point.x), Float.valueOf(point.y)));
			// The flag is reset so the next insert is not pinned to this point.
			mupdfActivity.setAddResInPageView(false);
			
			PageView selectedView = (PageView) mupdfActivity.getDocView().getDisplayedView();
			noteObj.setPageIndex(selectedView.getPage());
			
			mInsertOptionLayout.setVisibility(View.GONE);
			mInsertChooseLayout.setVisibility(View.GONE);
			mInsertResourceDialog.dismiss();
		}else{
			noteObj.setPageIndex(-1);
			noteObj.setCoord("0");
		}
		
		mDataBaseAdapter.addNoteInfo(noteObj, false);
		// UpdateListView shows the note in the menu list when the note screen is open; the page
		// view gets it after the database insert.
		UpdateListView(noteObj);
		Toast.makeText(this, getString(R.string.resource_add_successful), Toast.LENGTH_SHORT).show();
		
		if(isAddResInPageView){
			mupdfActivity.showReaderTools();
		
			PageView selectedView = (PageView) mupdfActivity.getDocView().getDisplayedView();
			selectedView.addNoteInfo(noteObj);
		}
		LogManager.addLogByOperation(ReaderActivity.this, 
				mBookModel.getBookName(), LogData.LogType.LOG_TYPE_RESOURCE,
				LogData.LogContent.CONTENT_INSERT_RES, restype.getName());
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Managed dialogs are built once per id and reused, so each id refreshes its cached dialog
		// here from the current args and fields.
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
			


			// Refills the folder names; the folder button shows 212 only when at least one folder
			// exists, which get(0) relies on.
			SaveNoteToArchive snta= (SaveNoteToArchive) dialog;
            snta.mList.clear();
			for (int i = 0; i < mNoteFolderList.size(); i++) {
				
				snta.mList.add(mNoteFolderList.get(i).getFodlerName().toString());

			}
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
			// The floating player is stopped before the dialog player takes the new path.
			closeCurrentAudioRes();
			if(mAudioDialogPlayerView != null){
				mAudioDialogPlayerView.reInit();//点击其他的音频时，刷新界面
				String resPath = args.getString("audio_path");
                mAudioDialogPlayerView.setmAudioPath(resPath);
			}
		}else if(303 == id){  //分类Dialog
			mNoteFolderDialog =(NoteFolderDialog) dialog;
			// Each upload round starts on the private option and the first folder.
			mNoteFolderDialog.mShareRb.setChecked(false);
			mNoteFolderDialog.mMyselfRb.setChecked(true);
			mNoteFolderDialog.index=0;
			
		}else if (205 == id) {
			// The field may hold the text view of dialog 206, built later.
			deleteNoteTv = (TextView) dialog.findViewById(R.id.delete_note_info_tv);
			if (mNOTEMENU_STATE == 1) {
				deleteNoteTv.setText("确定要删除所选的文档吗?");
			}else
			deleteNoteTv.setText("确定要删除所选的笔记吗?");


		}else if (207 == id) { //标签编辑
			// The label manager is reset each time it is shown.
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
				// The rename dialog is pointed at the note given in args and starts with its
				// current name.
				mResRenameDialog = (ResRenameDialog)dialog;
				mResRenameDialog.resetNoteInfo(noteInfo);
				mResRenameDialog.setResName(noteInfo.getContent());
			}
		}else {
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
			// The title bar's tabs swap the menu content. Each tab first stops audio, empties the
			// menu and shows the reader again, then opens the menu: in landscape by showing the
			// panel, in portrait by toggling the sliding menu.
			case R.id.reader_title_options_rg:
				// -- close Current audio
				closeCurrentAudioRes();

				mReaderSlideMenuContentView.removeAllViews();
				mMuPdfLayout.setVisibility(View.VISIBLE);
				mExerciseView.setVisibility(View.GONE);
				if(getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					mReaderSlideMenuContentView.setVisibility(View.VISIBLE);
				}else{
					mPortraitMenu.toggle();
				}

				switch (checkedId) {
					case R.id.reader_title_catalog_rbtn:
						// Leaving a note screen restores the pages' marks: from the folder list
						// the full notes are loaded again, and from an opened folder its notes are
						// removed first.
						if (mNOTEMENU_STATE == 1) {
							setViewPageAddFreeNote();
						} else if (mNOTEMENU_STATE == 2) {
							setViewPageDelete();
							setViewPageAddFreeNote();
						}
						mNOTEMENU_STATE = 0;// 恢复到不在编辑笔记状态
						View directoryView = getDirectoryMenuView();
						READERACTIVITY_STATE = 0;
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
						// The notes tab always opens on the full list.
						mNOTEMENU_STATE = 0;
						View noteMenuView = getNoteMenuView(MENU_INDEX_NOTE, null);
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
					  initExerciseView(mTextBookUser);
						break;
				}//end of switch
				break;
			case R.id.notemenu_labelmng_rg://标签编辑按钮的监听
				// The add button opens the edit panel titled for adding; any other label button,
				// when checked, remembers its id and opens the popup to rename or delete it.
				mLabelMngCheckedLabelRbtn = (RadioButton) group.findViewById(checkedId);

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
				// The label filter is the checked button's text, which matches the names in each
				// note's label map.
				mCurrentCheckedNoteLabel = rb.getText().toString();
				getScreenedNote(); //笔记筛选
				break;
			case R.id.notemenu_notetype_rg:
				// An id not among the cases below, such as the all button, leaves the type filter
				// off.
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
						// Shared packages are type 0 and own packages type 1, both in the database
						// query and in the server request.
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
			// While MyBookActivity is copying files the exercise page is not opened; otherwise a
			// cancelable progress dialog shows until the page finishes loading or the chapter list
			// is returned.
			if (MyBookActivity.isCopy) {
				Toast.makeText(this, "正在配置文件!请稍后...", Toast.LENGTH_SHORT).show();
				return;
			} else {
				mExerciseProgressDialog = ProgressDialog.show(this, "正在加载习题", "请稍等...",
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

			// The exercise page replaces the reader view; the next tab change shows the reader
			// again.
			mMuPdfLayout.setVisibility(View.GONE);
			mExerciseView.setVisibility(View.VISIBLE);
			WebSettings websettings = mExerciseView.getSettings();
			// Scripts on the page reach JsInteration only with JavaScript on.
			websettings.setJavaScriptEnabled(true);
			// Page scripts reach JsInteration through the global name "ixneren". JavaScript
			// must be enabled for this to work.
			mExerciseView.addJavascriptInterface(new JsInteration(), "ixneren");
			mExerciseView.setWebChromeClient(new WebChromeClient() {});
			mExerciseView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					mExerciseProgressDialog.dismiss();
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

			// Type 2 opens the student page and type 3 the teacher page.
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

		// Takes the character before 年级 together with 年级, and the grade is the index of the table
		// entry equal to those three characters: a book named 三年级语文上册 gives 三年级, index 3. No match
		// leaves 0.
		String bookName = mBookModel.getBookName();
		int grade = 0;
		String catalogListItems[] = {"幼儿园", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
				"七年级", "八年级", "九年级", "高中一年级", "高中二年级", "高中三年级"	};

		// -- 获取grade
		if (grade == 0) {
			if (bookName.length() > 0) {
				String strTemp = "";
				int iPos = bookName.indexOf("年级");

				if (iPos != -1) {
					if( iPos >= 1 ) {
						strTemp = bookName.substring(iPos-1, iPos+2);
					}
				}
				for (int i = 0; i < catalogListItems.length; i++) {
					if (catalogListItems[i].equals(strTemp)) {
						grade = i;
						break;
					}
				}
			}
		}

		return grade;
	}

	/**
	 * 获取term
	 * @return
	 */
	public int getTerm(){
		// The term is 1 unless the book's catalog name in the database is the second-term name,
		// which gives 2.
		int term = 0;

		// -- 获取term
		if (term == 0) {
			term = 1; // default
			String strTemp = mDataBaseAdapter.getCatalogNameById(mBookModel
					.getCatalogId());
			if ("第二学期".equals(strTemp)) {
				term = 2;
			}
		}// end of if
		return term;
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		// args is captured by the anonymous dialogs at creation; since a managed dialog is created
		// once unless removed, their callbacks see the args of the first showDialog and use them
		// only as a non-null check.
		Dialog mDialog = null;
		if (200 == id) { // 笔记对话框
			// A saved annotation is pushed to both the note list and the embedded reader's page.
			mDialog = new PostilDialog(this, R.style.myDialogTheme) {

				@Override
				public void UpdateView(NoteInfo noteInfo) {
					UpdateListView(noteInfo);
					MuPDFActivity mupdfActivity = (MuPDFActivity) mLocalActivityManager
							.getActivity(MUPDFACTIVITY);
					if (mupdfActivity != null) {
						mupdfActivity.updateNoteInfo(noteInfo);
					}

				}

			};

		} else if (204 == id) { // 标签对话框
			mLabelDialog = new MyLabelDialog(this, R.style.resourceDialog,
					mAllLabelList);
			mDialog = mLabelDialog;
		} else if (201 == id) { // 日期选择
			// Starts on today's date, taken from the yyyy-MM-dd part of getCurrentDate; if that
			// part does not split into three, 2014-01-01 is used. DatePickerDialog counts months
			// from 0, hence the -1.
			String currentDateString = ConstantUtil.getCurrentDate();
			String[] dateStrings = currentDateString.split(" ")[0].split("-");
			int year = 2014;
			int monthOfYear = 1;
			int dayOfMonth = 1;
			if (dateStrings.length == 3) {
				year = Integer.parseInt(dateStrings[0]);
				monthOfYear = Integer.parseInt(dateStrings[1]);
				dayOfMonth = Integer.parseInt(dateStrings[2]);
			}
			mDialog = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_DARK, dateListener, year,
					monthOfYear - 1, dayOfMonth);
		} 
		else if (209 == id) {// 插入超链接
			// The link dialog's two buttons go to onClick.
			mInsertHyperLinkDialog = new Dialog(this, R.style.resourceDialog);
			LinearLayout mOptionsLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.insert_hyperlink_dialog, null);
			mInsertHyperLinkDialog.setContentView(mOptionsLayout);
			mHyperLinkEt = (EditText) mOptionsLayout
					.findViewById(R.id.dialog_input_url_et);
			mOptionsLayout.findViewById(R.id.dialog_url_confirm_btn)
					.setOnClickListener(this);
			mOptionsLayout.findViewById(R.id.dialog_url_cancel_btn)
					.setOnClickListener(this);
			mDialog = mInsertHyperLinkDialog;
		} 
		
		else if (202 == id) { // 资源插入窗口
			// The resource dialog opens on its category row with the choice panel hidden;
			// onPrepareDialog resets the same state on later shows.
			mInsertResourceDialog = new Dialog(this, R.style.resourceDialog);
			LinearLayout mOptionsLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.resource_insert_dialog, null);
			mInsertResourceDialog.setContentView(mOptionsLayout);
			mInsertVideo = (TextView) mOptionsLayout
					.findViewById(R.id.insert_video_img);
			mInsertAudio = (TextView) mOptionsLayout
					.findViewById(R.id.insert_audio_img);
			mInsertImage = (TextView) mOptionsLayout
					.findViewById(R.id.insert_pictrue_img);
			mInsertFile = (TextView) mOptionsLayout
					.findViewById(R.id.insert_file_img);
			mInsertOptionLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.insert_resource_options_layout);
			mInsertChooseLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.insert_resource_choose_layout);
			mInsertVideoLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_video_layout);
			mInsertAudioLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_audio_layout);
			mInsertImageLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_pictrue_layout);
			mInsertFileLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_file_layout);

			mInsertFileTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_filemng_tv);
			mInsertCloudTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_cloud_tv);
			mInsertVideoTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_localvideo_tv);
			mInsertShootTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_shooting_tv);
			mInsertImageTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_photograph_tv);
			mInsertGalleryTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_gallery_tv);
			mInsertAudioTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_localaudio_tv);
			mInsertSoundTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_sound_record_tv);
			mChooseCancel = (ImageView) mOptionsLayout
					.findViewById(R.id.resource_cancel_img);

			mInsertVideo.setOnClickListener(this);
			mInsertAudio.setOnClickListener(this);
			mInsertImage.setOnClickListener(this);
			mInsertFile.setOnClickListener(this);
			mInsertFileTv.setOnClickListener(this);
			mInsertCloudTv.setOnClickListener(this);
			mInsertVideoTv.setOnClickListener(this);
			mInsertShootTv.setOnClickListener(this);
			mInsertImageTv.setOnClickListener(this);
			mInsertGalleryTv.setOnClickListener(this);
			mInsertAudioTv.setOnClickListener(this);
			mInsertSoundTv.setOnClickListener(this);
			mChooseCancel.setOnClickListener(this);
			mInsertOptionLayout.setVisibility(View.VISIBLE);
			mInsertChooseLayout.setVisibility(View.GONE);
			mDialog = mInsertResourceDialog;
		} else if (203 == id) { // 语音播放
			// The player's close button dismisses the dialog; cancelling it releases the player.
			mAudioPlayerDialog = new Dialog(this, R.style.myDialogTheme);
			LinearLayout mAudioPlayerLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.audio_player_dialog, null);
			mAudioPlayerDialog.setContentView(mAudioPlayerLayout);
			mAudioDialogPlayerView = (AudioPlayerView) mAudioPlayerLayout
					.findViewById(R.id.audio_player_view);

			mAudioDialogPlayerView.setClosePlayer(new AudioPlayerView.ClosePlayer() {
				@Override
				public void closePlayer() {
					mAudioPlayerDialog.dismiss();
				}
			});
			mAudioPlayerDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mAudioDialogPlayerView.releasePlayer();
						}
					});
			mDialog = mAudioPlayerDialog;

		} else if (304 == id) { // 笔记导入
			mCloudImportNote = new Dialog(this, R.style.resourceDialog);
			LinearLayout mCloudImportNoteLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.dialog_notemenu_importnote,
							null);
			mCloudImportNote.setContentView(mCloudImportNoteLayout);
			// 对话框的关闭按钮
			ImageView close_Img = (ImageView) mCloudImportNoteLayout
					.findViewById(R.id.delete_dialog_close_img);
			// 确认导入
			ImageView confirm_img = (ImageView) mCloudImportNoteLayout
					.findViewById(R.id.note_named_confirm_img);
			// 取消导入
			ImageView cancle_img = (ImageView) mCloudImportNoteLayout
					.findViewById(R.id.note_named_cancel_img);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					/* 导入所选的笔记 */
					case R.id.note_named_confirm_img:
						dismissDialog(id);
						// Imports the selected notes of the shown list, clears their selection
						// flags and redraws the page marks.
						if (304 == id) { // 导入
							if (mNoteList != null && mNoteList.size() > 0) {
								List<NoteInfo> selectNotes = new ArrayList<NoteInfo>();
								for (NoteInfo noteItem : mNoteList) {
									if (noteItem.isSelected()) {
										noteItem.setSelected(false);
										selectNotes.add(noteItem);
									}
								}
								importNotes(selectNotes); // importNotes：导入笔记
								setViewPageAddFreeNote();
							} else {
								Toast.makeText(ReaderActivity.this,
										"没有笔记可导入!", Toast.LENGTH_LONG).show();
							}
						}
						// Checking and then clicking always leaves select all off, firing the
						// change that clears any remaining selections.
						mNoteSelectAllCb.setChecked(true);
						mNoteSelectAllCb.performClick();
						break;
					case R.id.note_named_cancel_img:
						dismissDialog(id);
						break;
					case R.id.delete_dialog_close_img:
						/* 关闭对话框 */
						dismissDialog(id);
						break;
					default:
						break;
					}
				}

			};
			cancle_img.setOnClickListener(clickListener);
			close_Img.setOnClickListener(clickListener);
			confirm_img.setOnClickListener(clickListener);

			mDialog = mCloudImportNote;
		}

		else if (205 == id || 206 == id) { // 删除笔记或标签对话框
			// 205 and 206 share one layout: 205 shows the note or folder message, 206 the label
			// message.
			mNoteMenuDeleteDialog = new Dialog(this, R.style.resourceDialog);
			LinearLayout mMenuDeleteLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.dialog_notemenu_delete, null);
			mNoteMenuDeleteDialog.setContentView(mMenuDeleteLayout);
			// 删除对话框的关闭按钮
			ImageView closeImg = (ImageView) mMenuDeleteLayout
					.findViewById(R.id.delete_dialog_close_img);
			deleteNoteTv = (TextView) mMenuDeleteLayout
					.findViewById(R.id.delete_note_info_tv);
			TextView deleteLabelTv = (TextView) mMenuDeleteLayout
					.findViewById(R.id.delete_label_info_tv);
			Button confirmBtn = (Button) mMenuDeleteLayout
					.findViewById(R.id.delete_dialog_confirm_btn);
			if (205 == id) {
				// The text is chosen when the dialog is built. The dialog is cached per id, so
				// onPrepareDialog sets it again for the current mNOTEMENU_STATE on each show.
				if (mNOTEMENU_STATE == 1) {
					deleteNoteTv.setText("确定要删除所选的文档吗?");
				} else {
					deleteNoteTv.setText("确定要删除所选的笔记吗?");
				}
				deleteNoteTv.setVisibility(View.VISIBLE);
				deleteLabelTv.setVisibility(View.GONE);
			} else {
				deleteLabelTv.setVisibility(View.VISIBLE);
				deleteNoteTv.setVisibility(View.GONE);
			}
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.delete_dialog_close_img:
						/* 关闭对话框 */
						dismissDialog(id);
						break;
					case R.id.delete_dialog_confirm_btn:
						/* 确认删除 */
						dismissDialog(id);
						// Confirming deletes folders in state 1 or notes otherwise for 205, and
						// the labels selected in the manager for 206.
						if (205 == id) {
							if (mNOTEMENU_STATE == 1) {
								deleteNoteFolder();// 将文档以及文档及的所有内容删除
							} else {
								deleteNotes();// 删除笔记
							}

						} else {
							if (mLabelManagerDialog != null) {

								mLabelManagerDialog.deleteSelectedLabels();
							}
						}
						mNoteSelectAllCb.setChecked(false);
						break;
					}
				}
			};
			/* 删除窗口按钮操作 */
			closeImg.setOnClickListener(clickListener);
			confirmBtn.setOnClickListener(clickListener);

			mDialog = mNoteMenuDeleteDialog;
		}

		else if (207 == id) { // 标签管理
			mLabelManagerDialog = new MyLabelManagerDialog(this,
					R.style.resourceDialog, mAllLabelList) {

				@Override
				public void confirmEdit() {
					// Applies the labels ticked in the manager to every selected note by setting
					// their bits, never clearing: labels 2 and 5 on 000000000000000 give
					// 010010000000000. The notes are saved, the labels reloaded and the list
					// redrawn.
					List<LabelInfo> newLabelList = getLabelList();
					List<LabelInfo> selectLabelInfos = new ArrayList<LabelInfo>();
					List<NoteInfo> selectNoteInfos = new ArrayList<NoteInfo>();
					initNoteLabel();// 刷新标签
					for (LabelInfo labelItem : newLabelList) {
						if (labelItem.isLabelSelected()) {
							selectLabelInfos.add(labelItem);
						}
					}
					if (selectLabelInfos.size() > 0) {

						for (NoteInfo noteItem : mNoteList) {
							if (noteItem.isSelected()) {
								String labelTag = noteItem.getLabelStringTag();
								StringBuilder strBuilder = new StringBuilder(
										labelTag);
								for (LabelInfo labelItem : selectLabelInfos) {
									strBuilder.setCharAt(
											labelItem.getLabelId() - 1, '1');
								}
								noteItem.setLabelStringTag(strBuilder
										.toString());// 更新笔记标签
								selectNoteInfos.add(noteItem);
							}
						}
						mDataBaseAdapter.updateNoteLabels(selectNoteInfos,
								mBookId);
					}
					mNoteSelectAllCb.setChecked(false);
					initNoteInfosLabel(mNoteList);
					mNoteAdapter = new ReaderNoteAdapter(ReaderActivity.this,
							mNoteList, false);
					mNoteListView.setAdapter(mNoteAdapter);
					LogManager.addLogByOperation(ReaderActivity.this,
							mBookModel.getBookName(),
							LogData.LogType.LOG_TYPE_WRITE_NOTE,
							LogData.LogContent.CONTENT_LINE, "添加标签");
				}

				// Notes are reloaded only when labels were deleted, since their tags and maps
				// changed in the database.
				@Override
				public void closeEdit() {
					initNoteLabel();// 刷新标签
					if (getDeletedLabelList() != null
							&& getDeletedLabelList().size() > 0) {
						mNoteList = mDataBaseAdapter.getAllNoteByBookId(mBookId);
						initNoteInfosLabel(mNoteList);
						mNoteAdapter = new ReaderNoteAdapter(
								ReaderActivity.this, mNoteList, false);
						mNoteListView.setAdapter(mNoteAdapter);
					}
				}
			};
			mDialog = mLabelManagerDialog;
		} else if (208 == id) { // 命名并上传笔记
			mNoteNamedDialog = new NoteNamedDialog(this, R.style.resourceDialog) {

				@Override
				public void confirmNoteName(String noteName, boolean isShare) {
					// Uploads the selected notes as a zip holding their resource files and a JSON
					// list of the notes, under the name the user typed.
					if (args != null) {
						if (mSelectCloudNoteList != null
								&& mSelectCloudNoteList.size() > 0) {
							// 云笔记的选中状态恢复
							if (mNoteSelectAllCb.isChecked()) {
								// Unchecking select all clears the selection flags; if it is
								// already off, no change event would fire, so the list is only
								// redrawn.
								mNoteSelectAllCb.setChecked(false);
							} else {
								mNoteAdapter.notifyDataSetChanged();
							}

							try {
								mNotemenu_export_layout.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setText("上传中...");
								// Only the listed NoteInfo properties are written to the JSON; any
								// other field stays out of the upload.
								SimplePropertyPreFilter noteInfoFilter = new SimplePropertyPreFilter(
										NoteInfo.class, "id",
										"bookId", "pdfId",
										"noteType", "content",
										"updateTime",
										"noteCatalog", "pageIndex",
										"contentStartPos",
										"coord", "lineColor",
										"lineType", "labelStringTag",
										"notePath", "noteOrigin",
										"pageWidth", "pageHeight",
										"userName", "pageAngle",
										"lineWidth", "notePostil",
										"sourceType");
								String noteInfosJson = JSON.toJSONString(
										mSelectCloudNoteList, noteInfoFilter,
										new SerializerFeature[0]);
								// The JSON goes to a temporary file, which is zipped together with
								// the notes' resource files into the temporary cloud zip that
								// uploadNotes sends.
								File jsonFile = ConstantUtil.getTempJsonFile();
								byte[] jsonByte = noteInfosJson
										.getBytes("utf-8");
								BufferedOutputStream buffstream = new BufferedOutputStream(
										new FileOutputStream(jsonFile));
								try {
									buffstream.write(jsonByte);
								} finally {
									buffstream.close();
								}
								List<File> fileList = getResFile(mSelectCloudNoteList);
								ConstantUtil.zipFiles(fileList,
										ConstantUtil.getTempCloundZip(),
										"attachmentFile", jsonFile);
								uploadNotes(ConstantUtil.getTempCloundZip(),
										noteName, isShare);
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(ReaderActivity.this, noteName+"文档上传失败,请重新上传 !!!", Toast.LENGTH_SHORT).show();
								mNoteExportProgressTv.setVisibility(View.GONE);
								mNotemenu_export_layout.setVisibility(View.GONE);
							}

						} else {// 说明没有笔记可上传
							Toast.makeText(
									ReaderActivity.this,
									"没有选择要上传的的笔记,请选择要上传的笔记!!!",
									Toast.LENGTH_SHORT).show();
						}

					}
				}

			};
			mDialog = mNoteNamedDialog;
		} else if (303 == id) { // 笔记文件夹导出
			mNoteFolderDialog = new NoteFolderDialog(this,
					R.style.resourceDialog) {

				@Override
				public void confirmNoteName(String noteName, boolean isShare) {
					// Same zip and upload as dialog 208, but for the notes of one folder; the
					// upload success callback clicks confirm again for the next folder.
					if (args != null) {
						if (mSelectedNotefolderlists != null
								&& mSelectedNotefolderlists.size() > 0) {
							try {
								mNotemenu_export_layout.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setText("导出中...");
								SimplePropertyPreFilter noteInfoFilter = new SimplePropertyPreFilter(
										NoteInfo.class, "id",
										"bookId", "pdfId",
										"noteType", "content",
										"updateTime",
										"noteCatalog", "pageIndex",
										"contentStartPos",
										"coord", "lineColor",
										"lineType", "labelStringTag",
										"notePath", "noteOrigin",
										"pageWidth", "pageHeight",
										"userName", "pageAngle",
										"lineWidth", "notePostil",
										"sourceType");
								String noteInfosJson = JSON.toJSONString(
										mNoteFolder.getNoteInfos(),
										noteInfoFilter,
										new SerializerFeature[0]);
								File jsonFile = ConstantUtil.getTempJsonFile();
								byte[] jsonByte = noteInfosJson
										.getBytes("utf-8");
								BufferedOutputStream buffstream = new BufferedOutputStream(
										new FileOutputStream(jsonFile));
								try {
									buffstream.write(jsonByte);
								} finally {
									buffstream.close();
								}
								List<File> fileList = getResFile(mNoteFolder
										.getNoteInfos());
								ConstantUtil.zipFiles(fileList,
										ConstantUtil.getTempCloundZip(),
										"attachmentFile", jsonFile);
								uploadNotes(ConstantUtil.getTempCloundZip(),
										noteName, isShare);
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(ReaderActivity.this, noteName+"文档上传失败,请重新上传 !!!", Toast.LENGTH_SHORT).show();
								mNoteExportProgressTv.setVisibility(View.GONE);
								mNotemenu_export_layout.setVisibility(View.GONE);
							}

						} else {// 说明没有文档可上传
							Toast.makeText(ReaderActivity.this,
									"没有选择要上传的的文档,请选择要上传的笔记!!!",
									Toast.LENGTH_LONG).show();
						}
						// Afterwards the folder selections are reset or the list redrawn.
						if (mNoteSelectAllCb.isChecked()) {
							mNoteSelectAllCb.setChecked(false);
						} else {
							mMySaveToArchive.notifyDataSetChanged();
						}
					}
				}
			};
			mDialog = mNoteFolderDialog;
		} else if (210 == id) { // 资源重命名
			mResRenameDialog = new ResRenameDialog(this, R.style.resourceDialog) {

				@Override
				public void confirmResName(String resName) {
					// The file is renamed in its own folder keeping its extension; an existing
					// target is refused and the dialog stays open. On success the note's content
					// and path are updated in the database and the list.
					if (args != null && mCurrentNoteInfo != null) {
						String resPath = mCurrentNoteInfo.getNotePath();
						String suffix = "";
						if (resPath.lastIndexOf('.') >= 0) {
							suffix = resPath.substring(resPath
									.lastIndexOf('.'));
						}
						String dstPath = resPath.substring(0,
								resPath.lastIndexOf('/') + 1)
								+ resName + suffix;
						File dstFile = new File(dstPath);
						if (dstFile.exists()) {
							Toast.makeText(ReaderActivity.this,
									"该名称已存在，请重新命名！", Toast.LENGTH_SHORT).show();
						} else {
							File srcFile = new File(resPath);
							boolean isRenamed = srcFile.renameTo(new File(dstPath));
							if (isRenamed) {
								mCurrentNoteInfo.setContent(resName);
								mCurrentNoteInfo.setNotePath(dstPath);
								mDataBaseAdapter.updateNoteInfo(mCurrentNoteInfo);
								UpdateListView(mCurrentNoteInfo);
							} else {
								Toast.makeText(ReaderActivity.this, "重命名失败！",
										Toast.LENGTH_SHORT).show();
							}

							dismiss();
						}
					}
				}

				@Override
				public void cancelResName() {
					Toast.makeText(ReaderActivity.this, "取消重命名！",
							Toast.LENGTH_SHORT).show();

				}
			};
			mDialog = mResRenameDialog;
		} else if (211 == id) { // 创建文件夹
			// Create-folder dialog; it writes through the same DataBaseAdapter for this book.
			mFolderDialog = new CreateFolderDialog(this,
					R.style.resourceDialog, mBookId, mDataBaseAdapter);
			mDialog = mFolderDialog;
		} else if (212 == id) { // 保存笔记到文档
			// Built with the folder names gathered by the folder button; onPrepareDialog refills
			// them on later shows.
			mSaveNoteToArchive = new SaveNoteToArchive(this,
					R.style.resourceDialog, mFolderNameList, mDataBaseAdapter,
					mBookId, mMuPdfActivity);
			mDialog = mSaveNoteToArchive;
		} else {
			mDialog = super.onCreateDialog(id);
		}
		return mDialog;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * 删除选中的文档
	 */
	public void deleteNoteFolder(){
		// Selected folder ids are joined with commas and the last comma dropped, so ids 3 and 7
		// give 3,7. With no selection the dialog closes with a message.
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
			// On success the folders are removed from the shown list without reloading.
			mNoteFolderList.removeAll(mSelectedNoteFolders);
			mMySaveToArchive.notifyDataSetChanged();
		}else{
			Toast.makeText(this, "删除失败!!!", Toast.LENGTH_SHORT).show();
		}

	}

	private List<LabelInfo> getAllLabelList() {
		// One unselected LabelInfo per map entry, in the map's iteration order.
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



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		switch (parent.getId())
		{
			case R.id.cloudmenu_notes_lv:
				// A cloud package's notes open in the full-list note screen.
				this.mNOTEMENU_STATE=0;//一直显示全部笔记
				CloudNoteModel cloudNoteModel=null;
				if(mCLoudNoteShareType==0){
					 cloudNoteModel=mCloudShareNoteList.get(position);
				}else{
					 cloudNoteModel=mCloudSelfNoteList.get(position);
				}
				// A package must be downloaded before its notes can be shown; the row is read from
				// the list of the active tab.
				if (cloudNoteModel.getState() != CloudNoteModel.STATE_DOWNLOAD)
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
					View noteMenuView = getNoteMenuView(MENU_INDEX_CLOUDNOTE, cloudNoteModel);
					if(noteMenuView.getParent()!=null){
						((ViewGroup)noteMenuView.getParent()).removeView(noteMenuView);
					}
					mReaderSlideMenuContentView.addView(noteMenuView);
				}
				break;
			case R.id.notemenu_notes_lv:
				// Tapping a note moves to its page and, for file and screenshot notes, opens the
				// file.
				NoteInfo noteSelect = (NoteInfo) parent.getItemAtPosition(position);
				switchToPagebyIndex(noteSelect.getPageIndex());
				openNote(noteSelect);
				break;
			case R.id.notemenu_archivenotes_lv:
				// Opening a folder puts its archived notes on the pages and its notes into
				// mNoteList in place, so mNoteAdapter redraws without a new adapter. An empty
				// folder is refused.
				setViewPageAddArchive();
				mItemNoteFolder = (NoteFolder) parent.getItemAtPosition(position);
				if(mItemNoteFolder.getNoteNum() != 0){
					mNOTEMENU_STATE = 2;
					mAllNoteInfoByNoteFolderIdList = mDataBaseAdapter.getAllNoteInfoByNoteFolderId(mItemNoteFolder.getId());
					mNoteList.clear();
					mNoteList.addAll(mAllNoteInfoByNoteFolderIdList);
					initNoteInfosLabel(mNoteList);
					mNoteAdapter.notifyDataSetChanged();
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

						// Only catalogs with children or resources expand or collapse; tapping a
						// resource row opens it.
						if ((resourceCatalog.getChild() != null && resourceCatalog.getChild().size() > 0) || (resourceCatalog.getNoteInfos() != null && resourceCatalog.getNoteInfos().size() > 0))
						{
							if (resourceCatalog.isExpand())
							{
								resourceCatalog.setExpand(false);
								// Collapsing removes the following rows until a catalog at the
								// same or a shallower level: a level 1 catalog followed by a level
								// 2 catalog, two resources and a level 1 catalog loses three rows.
								// Nested catalogs keep their own expanded flag, which
								// addResCatalog uses when the parent opens again.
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
								resourceCatalog.setExpand(true);
								if (resourceCatalog.getChild() != null && resourceCatalog.getChild().size() > 0)
								{
									// Expanding inserts the children, together with whatever of
									// them was expanded before, or for a leaf its resources, right
									// after the row.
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
						// A resource row becomes the selected row, stops the current audio, opens
						// the resource and moves to its page.
						mResCatalogAdapter.setSelectItem(position);
						mResCatalogAdapter.notifyDataSetInvalidated();// 更新被选者
						closeCurrentAudioRes();
						mCurrentRes = (NoteInfo) mShowResCatalogList.get(position);
						openRes();
						this.switchToPagebyIndex(mCurrentRes.getPageIndex());
					}
				}
				break;
		}
	}

	private void switchToPagebyIndex(int pageIndex){
		MuPDFActivity mupdfActivity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);
		mupdfActivity.setDisplayIndex(pageIndex);
	}

	private void openRes()
	{
		// The stored resource type decides between the floating audio player and an outside app.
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

				// When no app can open the type, the user gets a message instead.
				in.setDataAndType(Uri.fromFile(resFile), dataType);
				try
				{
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
		// mCurrentRes is set only by opening a resource, so nothing is closed before that.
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
			// The box's label switches between select all and select none; in states 0 and 2 the
			// flags of every note in mNoteList follow it, in state 1 those of every folder.
			if (isChecked) {
				mNoteSelectAllCb.setText(getString(R.string.select_no));
			} else {
				mNoteSelectAllCb.setText(getString(R.string.select_all));
			}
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

		default:
			// Any other button routed here only changes its text colour to show its state.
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
			// Back stops the floating audio before the normal key handling.
			closeCurrentAudioRes();

		}

		return super.onKeyDown(keyCode, event);
	}

	public void UpdateListView(NoteInfo noteInfo)
	{
		// indexOf uses NoteInfo's equals: a known note is copied over the list's entry, while a
		// new note is added and the list sorted only on the full note screen.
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
					// Collections.sort uses NoteInfo's own ordering.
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
		// The tag carries the label id used for later lookups.
		RadioButton labelRbtn = (RadioButton) LayoutInflater.from(this).inflate(
				R.layout.labelmng_label_item, null);
		labelRbtn.setText(labelName);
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
		// Rejects empty names, names over 10 characters and names already in use, each with its
		// own message.
		boolean isLegal = true;
		if (labelName.isEmpty()) {
			Toast.makeText(this, R.string.notelabel_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			isLegal = false;
		} else if (labelName.length() > 10) {
			Toast.makeText(this, R.string.within_ten_words, Toast.LENGTH_SHORT)
					.show();
			isLegal = false;

		} else if (mAllLabelMap.containsValue(labelName)) {
			Toast.makeText(this, R.string.notelabel_exist, Toast.LENGTH_SHORT)
					.show();
			isLegal = false;
		}
		return isLegal;
	}

	/**
	 * 删除笔记标签
	 * 
	 * @param labelId
	 */
	private void deleteNoteLabel(int labelId) {
		// Removes the label from every note that has it: the map entry goes and the tag's
		// character at labelId-1 becomes 0. Only changed notes are saved.
		List<NoteInfo> needUpdateLabelNotes = new ArrayList<NoteInfo>();
		for (NoteInfo noteItem : mNoteList) {
			HashMap<Integer, String> labelMap = noteItem.getLabelMap();
			StringBuilder labelBuilder = new StringBuilder(noteItem
					.getLabelStringTag());
			if (labelMap != null && labelMap.size() > 0
					&& labelMap.containsKey(labelId)) {

				labelMap.remove(labelId);
				labelBuilder.setCharAt(labelId - 1, '0');
				noteItem.setLabelMap(labelMap);
				noteItem.setLabelStringTag(labelBuilder.toString());
				needUpdateLabelNotes.add(noteItem);
			}
		}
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
		// Label names on notes come from their label maps, so a rename updates the maps in place.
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
		// With every filter at its default the full list is shown. Otherwise a note must pass all
		// four checks: type, label, date and page.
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
			mNoteAdapter = new ReaderNoteAdapter(this, mScreeningNoteList,
					false);
			mNoteListView.setAdapter(mNoteAdapter);
		}
		
		//笔记筛选，打log
		String msg = "";
		// The log message lists each filter that is set.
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
		// NoteNone's code as the wanted type accepts every note.
		return type2 == NoteInfo.NoteType.NoteNone.getCode() || typeSource == type2;

	}

	private boolean isContainsLabel(HashMap<Integer, String> labelMap,
			String label) {
		boolean isContains;
		// The all label accepts every note; otherwise the note needs a label with that name, and
		// notes with no labels fail.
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
		// Both ends are inclusive; a note date that cannot be parsed fails because isAfterDate
		// returns false.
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
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date d1;
		Date d2;
		try {
			d1 = sdf.parse(date1);
			d2 = sdf.parse(date2);
			// For 2015-03-15 and 2015-03-15 this is true; a parse failure leaves it false.
			isAfter = !d2.before(d1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isAfter;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this instance as the current activity in MyApplication.
		MyApplication.CURRENT_ACTIVITY = this;
		// Resumes the embedded reader along with this one.
		if (mLocalActivityManager != null)
			mLocalActivityManager.dispatchResume();
		// Brings the hide-notes button in line with PageView's shared show-notes flag, which may
		// have changed while paused.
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
		// new instances; the floating player of the old layout is closed and found anew.
		closeAudioPlayer();
		// Clearing the field makes openAudioPlayer find the player in the new layout.
		mAudioPlayerView = null;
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
		// Each selected note is added and logged by its type's name; with none selected the user
		// is asked to choose.
		mSelectCloudNoteList.clear();
		// "导出"类型
		for (int i = 0; i < mNoteList.size(); i++) {
			NoteInfo eachNoteInfo = mNoteList.get(i);
			if (eachNoteInfo.isSelected()) {
				mSelectCloudNoteList.add(eachNoteInfo);

				LogManager.addLogByOperation(ReaderActivity.this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_TURN_NOTE, LogData.LogContent.CONTENT_EXPORT_NOTE, NoteInfo.NoteType.valueOf(eachNoteInfo.getNoteType()).getName());

			}
		}

		if (mSelectCloudNoteList.size() == 0) {
			Toast.makeText(this, getString(R.string.choose_export_note),
					Toast.LENGTH_SHORT).show();
		} else {
			// The Bundle is passed only to make args non-null in dialog 208.
			showDialog(208, data);

		}
	}
	
	protected void initNoteLabel() {
		// Reloads labels from the database and rebuilds the filter buttons.
		mAllLabelMap = mDataBaseAdapter.getAllLabelInfos();
		mAllLabelList = getAllLabelList();
		initNoteLabelScreeningRg();
	}

	//upload notes====================================================
	private void uploadNotes(final File tempCloundZip,String cloudNoteName,boolean isShare) throws IOException {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams parames = new RequestParams();
		// Connect and read timeouts of 20 seconds each; the session id is sent as the cookie
		// header.
		httpUtils.configTimeout(20000);
		httpUtils.configSoTimeout(20000);
		parames.addHeader("cookie",ConstantUtil.getPreferences(this, "SESSION-ID"));
		parames.addBodyParameter("Content-Length",String.valueOf(tempCloundZip.length()));

		// The zip is streamed as the request body, and its length also goes in a body parameter.
		FileInputStream fis = new FileInputStream(tempCloundZip);
		InputStreamUploadEntity uploadEntity=new InputStreamUploadEntity(fis, fis.available());
		parames.setBodyEntity(uploadEntity);
		
		String url = WebParams.UPLOAD_NOTES_URL;
		// The class, book, caption and file name go in the query string, caption and file name
		// URL-encoded, followed by share=1 or share=0.
		url = url + "?classId=" + mTextBookUser.getClassId() +
				"&bookId=" + mBookId + "&caption=" + URLEncoder.encode(cloudNoteName, "UTF-8") + "&fileName="+URLEncoder.encode(tempCloundZip.getName(), "UTF-8");
		if(isShare){
			url=url+"&share=1";
		}else{
			url=url+"&share=0";
		}
		Log.e("ltt", "upload url--->" + url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, parames, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
					// On failure the temporary zip is deleted and the progress display hidden.
					Toast.makeText(ReaderActivity.this,cloudNoteName+"文档上传失败,请重新上传 !!!", Toast.LENGTH_SHORT).show();
					tempCloundZip.delete();
					mNoteExportProgressTv.setVisibility(View.GONE);
					mNotemenu_export_layout.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				// Progress is shown as a whole percentage: 512000 of 2048000 bytes shows 25%.
				if(total > 0)
				mNoteExportProgressTv.setText("已导出  "+(int)(current*100/total)+"%");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// In state 0 one upload ends the task. In state 1 the callback drives a folder
				// loop: while NoteFolderDialog.index is still within the selected folders, its
				// confirm button is clicked for the next one.
				if(mNOTEMENU_STATE == 0){
					Toast.makeText(ReaderActivity.this, "文档上传成功!!!",Toast.LENGTH_SHORT).show();
					mNoteSelectAllCb.setChecked(true);
					mNoteSelectAllCb.performClick();
					mNoteExportProgressTv.setVisibility(View.GONE);
					mNotemenu_export_layout.setVisibility(View.GONE);
				}else if(mNOTEMENU_STATE == 1){
					if(NoteFolderDialog.index - 1 < mSelectedNotefolderlists.size() -1)
						Toast.makeText(ReaderActivity.this, NoteFolderDialog.noteName+" 文档上传成功,继续上传其他文档!!!",Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ReaderActivity.this, NoteFolderDialog.noteName+" 文档上传成功,所有文档已上传成功!!!",Toast.LENGTH_LONG).show();
					if(NoteFolderDialog.index <= mSelectedNotefolderlists.size()-1){
						NoteFolderDialog.mConfirmImg.performClick();
						mNoteExportProgressTv.setVisibility(View.VISIBLE);
						mNotemenu_export_layout.setVisibility(View.VISIBLE);
					}else{
						mNoteExportProgressTv.setVisibility(View.GONE);
						mNotemenu_export_layout.setVisibility(View.GONE);
					}
				}
				// The temporary zip is deleted after every successful upload as well.
				tempCloundZip.delete();
			}
		});
	}

	private List<File> getResFile(List<NoteInfo> selectNoteList) throws IOException {
		List<File> fileList = new ArrayList<File>();
		for (NoteInfo noteItem : selectNoteList) {
			// Notes without a path add no file; the rest are added whether or not the file exists.
			if (!noteItem.getNotePath().isEmpty())
				fileList.add(new File(noteItem.getNotePath()));
		}
		return fileList;
	}

	//open note==========================================================
	public void openNote(NoteInfo noteSelect) {
		// File notes open through openRes, screenshot notes open their image in a viewer, and
		// other types open nothing.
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
			// Needs an app that views images; a missing file gives a message instead.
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
				deleteNoteIds.append(noteId + ",");
				selectNoteList.add(item);
			}
		}
		
		// No selection shows a message; otherwise the ids are joined with commas for one database
		// call.
		if (deleteNoteIds.toString().isEmpty()){
			Toast.makeText(this, getString(R.string.choose_delete_note), Toast.LENGTH_SHORT).show();
		}else {
			// A non-empty list always ends in a comma, which is dropped.
			if (deleteNoteIds.length() > 1)
				deleteNoteIds.deleteCharAt(deleteNoteIds.length() - 1);
			// Notes shown from a cloud package are deleted from the cloud tables.
			if(isCloudNote){
				isDelete = mDataBaseAdapter.deleteCloudResOrNotesByIds(mBookId,deleteNoteIds.toString());
			}else{
				isDelete = mDataBaseAdapter.deleteResOrNotesByIds(mBookId,deleteNoteIds.toString());
			}
			
			if (isDelete) {
				Toast.makeText(this, getString(R.string.delete_successful), Toast.LENGTH_SHORT).show();
				mNoteList.removeAll(selectNoteList);
				mNoteAdapter.notifyDataSetChanged();
				// On success the notes leave the list, are removed from the embedded reader's
				// pages and are logged: line notes by line style, highlight and text box by name,
				// other types as note changes.
				MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
				if(activity != null){
					activity.deleteNoteInfos(selectNoteList);
					
					for(NoteInfo note : selectNoteList){
						String contentStr = "";
						LogData.LogType type = LogData.LogType.LOG_TYPE_READ;
						LogData.LogContent content = LogData.LogContent.CONTENT_DEL_LINE;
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
				// In an opened folder the folder's note count is updated and the folder list
				// rebuilt.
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
		// Entering the cloud list means no cloud package view is open.
		mCLOUDNOTEMENU_STATE = 0;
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

		// Reopens the last chosen tab.
		if (mCLOUDNOTE_DATA == 0) {
			// 自己笔记
			mCLoudNoteShareType = 1;
		} else if (mCLOUDNOTE_DATA == 1) {
			// 分享笔记
			mCLoudNoteShareType = 0;
			mCloudMenu_sharednote.setChecked(true);
		}
		
		updateCloudNoteList(mCLoudNoteShareType);
		// The return button is shown only when landscape is requested.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mReturnInCloud.setVisibility(View.VISIBLE);
		} else {
			mReturnInCloud.setVisibility(View.GONE);
		}

		return mReaderCloudMenuLayout;
	}
	
	private void updateCloudNoteList(int type) {
		// Each list is created on first use and emptied before the database rows are added; the
		// server rows are then appended by getNotePackageByBookIdFromCloud.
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
		// Own packages are requested by book; shared ones also by class id.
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
						Toast.makeText(ReaderActivity.this, "笔记获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject resultObj = JSONObject
									.parseObject(result);
							// A result of 0 means success. The data array is parsed into
							// CloudNoteModel rows and stored by addCloudNoteList, and the rows it
							// returns are appended to the tab's list.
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
		// before starts at the number selected and drops by one per import, so it ends as the
		// count already present: 5 selected with 3 new gives 3 imported and 2 present.
		int before = noteList.size();
		
		if (noteList.size() <= 0)
			Toast.makeText(this, "请选择需要导入的笔记！", Toast.LENGTH_LONG).show();
		else {
			mProgressDialog = ProgressDialog.show(ReaderActivity.this, "", "导入中,请稍后...", true, false);
			int count = 0;
			for (NoteInfo noteItem : noteList) {
				String cloudCoord = noteItem.getCoord();
				if (noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode() &&
						noteItem.getNoteType() == NoteInfo.NoteType.NoteFreedom.getCode()) {
					// Freehand notes from iPad store points in another form: ';' becomes ',' and
					// one ';' ends the string, so 1,2;3,4 gives 1,2,3,4;. This form is used for
					// the existence check and the insert, and the original is put back on the
					// object afterwards.
					String coord = noteItem.getCoord().replace(";", ",");
					coord += ";";
					noteItem.setCoord(coord);
				}
				boolean result = mDataBaseAdapter.isExistNoteInfo(noteItem);
				if(!result){
					count ++;
					before --;
					if (noteItem.getSourceType() == NoteInfo.SourceType.PC.getCode() ||
							noteItem.getSourceType() == NoteInfo.SourceType.IPad.getCode()) {
						if (noteItem.getNoteType() == NoteInfo.NoteType.NoteHighLight.getCode()) {
							// PC and iPad colours arrive without alpha: highlights get 0x7F, about
							// half opaque, so 0x00FF00 becomes 0x7F00FF00; other notes become
							// fully opaque with 0xFF.
							noteItem.setLineColor(0x7F000000 + noteItem.getLineColor());
						}else {
							noteItem.setLineColor(0xFF000000 + noteItem.getLineColor());
						}
					}
					
					// The cloud copy is marked imported, and the local copy gets the book's next
					// pdfId.
					mDataBaseAdapter.updateCloudNoteImportedState(noteItem.getId(), true);
					noteItem.setImport(true);
					
					int pdfId = mDataBaseAdapter.getMaxPdfId(mBookId) + 1;
					noteItem.setPdfId(pdfId);
					mDataBaseAdapter.addNoteInfo(noteItem, false);
					
					LogManager.addLogByOperation(this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_TURN_NOTE,
							LogData.LogContent.CONTENT_IMPORT_NOTE, NoteInfo.NoteType.valueOf(noteItem.getNoteType()).getName());
				}
				noteItem.setCoord(cloudCoord);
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
	
	private boolean isInPageRange(
			int[] pageRange, int page) {
		boolean isInRange = true;
		// Both ends are inclusive; with no range every page passes.
		if (pageRange != null) {
			if (page >= pageRange[0] && page <= pageRange[1])
				isInRange = true;
			else
				isInRange = false;
		}
		return isInRange;
	}

    public void openAudioPlayer(String filePath){
        // The player is bound on first use: it can be dragged through onTouch, its close button
        // hides it, and when a clip ends in mode 1 the next resource row after mCurrentRes is
        // played.
        if (mAudioPlayerView ==null){
            mAudioPlayerView = (AudioPlayerView)findViewById(R.id.view_audioplayer);
            mAudioPlayerView.setOnTouchListener(this);
            mAudioPlayerView.setClosePlayer(new AudioPlayerView.ClosePlayer() {
                @Override
                public void closePlayer() {
                    mAudioPlayerView.setVisibility(View.GONE);
                }
            });

            //音频播放完毕后播放下一个音频
            mAudioPlayerView.setOnMyCompletionListener(new AudioPlayerView.OnMyCompletionListener() {
                @Override
                public void onMyCompletion() {
                    if (mAudioPlayerView.getAudioMode()==1){
                        boolean isfind = false;
                        if (mShowResCatalogList!=null){
                            // Walks the visible catalog rows, finds the current resource and plays
                            // the next resource row, selecting it and moving to its page; catalog
                            // rows are skipped and nothing happens after the last one.
                            for (int i = 0; i < mShowResCatalogList.size(); i++) {
                                Object obj = mShowResCatalogList.get(i);
                                if (obj instanceof NoteInfo){
                                    if (obj.equals(mCurrentRes)){
                                        isfind = true;
                                        continue;
                                    }else {
                                        if (isfind){
                                            mCurrentRes = (NoteInfo) obj;
                                            mResListView.setSelection(i);
                                            mResCatalogAdapter.setSelectItem(i);
                                            mResCatalogAdapter.notifyDataSetInvalidated();
                                            openRes();
                                            switchToPagebyIndex(mCurrentRes.getPageIndex());
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        mAudioPlayerView.setmAudioPath(filePath);
        mAudioPlayerView.reInit();
        FrameLayout readerFrameLayout = (FrameLayout)findViewById(R.id.reader_framlayout);
        // Brought to front so the player floats above the reader in the frame layout.
        readerFrameLayout.bringChildToFront(mAudioPlayerView);
        mAudioPlayerView.setVisibility(View.VISIBLE);
    }

    public void closeAudioPlayer(){
        if (mAudioPlayerView!=null){
            // The player is released and hidden, but stays bound for the next openAudioPlayer.
            mAudioPlayerView.releasePlayer();
            mAudioPlayerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Drags the floating player and consumes only touches on it.
        if(R.id.view_audioplayer==view.getId()){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下
                    // 获取触摸事件触摸位置的原始X坐标
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // A tap without a move keeps the player where it is.
                    left = view.getLeft(); top = view.getTop(); right = view.getRight(); bottom = view.getBottom();
                    break;
                case MotionEvent.ACTION_UP: // 抬起
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) mAudioPlayerView.getLayoutParams();
                    // The bounds become margins so the position survives the next layout pass:
                    // with a 1080-pixel width and right at 1000, the right margin is 80; the
                    // bottom margin also subtracts the status bar height.
                    ps.setMargins(left, top, deviceWidth -right, deviceHeight -bottom-statusBarHeight); // 这里是指离viewgroup层左边和上边的距离
                    ps.width= mAudioPlayerView.getWidth();
                    ps.height= mAudioPlayerView.getHeight();
                    mAudioPlayerView.setLayoutParams(ps); // 这句话运行完即能更新拖动后的位置了
                    break;
                case MotionEvent.ACTION_MOVE: // 移动
                    // 计算手指移动了多少
                    int dx = (int) event.getRawX() - lastX;
                    // Moves the bounds by the finger's offset, then clamps each edge: moving left
                    // past 0 gives left 0 and right equal to the view's width.
                    int dy = (int) event.getRawY() - lastY;
                    left = view.getLeft() + dx;
                    top = view.getTop() + dy;
                    right = view.getRight() + dx;
                    bottom = view.getBottom() + dy;
                    // 不能够划出边界
                    if (left < 0) {
                        left = 0;
                        right = left + view.getWidth();
                    }
                    if (right > deviceWidth) {
                        right = deviceWidth;
                        left = right - view.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + view.getHeight();
                    }
                    if (bottom > deviceHeight) {
                        bottom = deviceHeight;
                        top = bottom - view.getHeight();
                    }
                    // Lays the view out at once at the new bounds; the last touch point then
                    // becomes the base for the next move.
                    view.layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * 添加超链接笔记到数据库
     */
    private void addHyperLinkNoteToDb() {
        String hyperLinkStr = mHyperLinkEt.getText().toString();
        // An empty link keeps the dialog open with a message; otherwise the link is saved as a
        // note at the tapped point of the page on screen, shown in the list and drawn on the page.
        if (hyperLinkStr.isEmpty()) {
            Toast.makeText(ReaderActivity.this, "超链接不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            mInsertHyperLinkDialog.dismiss();

            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            NoteInfo noteInfo = new NoteInfo();
            noteInfo.setBookId(mBookId);
            // The link note gets the book's highest pdfId plus one.
            noteInfo.setPdfId((mDataBaseAdapter.getMaxPdfId(mBookId) + 1));
            noteInfo.setContent(hyperLinkStr);
            noteInfo.setUpdateTime(df.format(date));
            noteInfo.setNoteType(NoteInfo.NoteType.NoteLink.getCode());
            noteInfo.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());

            MuPDFActivity activity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);
            PointF point = activity.getResPoint();
            noteInfo.setCoord("" + String.format("%f,%f;", point.x, point.y));

            PageView pageView = (PageView)activity.getDocView().getDisplayedView();
            noteInfo.setPageIndex(pageView.getPage());
            mDataBaseAdapter.addNoteInfo(noteInfo, false);

            UpdateListView(noteInfo);

            pageView.addNoteInfo(noteInfo);

            LogManager.addLogByOperation(ReaderActivity.this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_RESOURCE, LogData.LogContent.CONTENT_INSERT_LINK,"");
        }
    }

    private void listAllResCatalog(List<ResourceCatalog> resCatalogList){
        // Flattens the tree depth first: each catalog, then its children, or for a catalog without
        // children the resources stored at the next level. Leaves keep their resources, which
        // expanding reuses.
        if (mResCatalogList == null){
            mResCatalogList = new ArrayList<Object>();
        }
        for (ResourceCatalog resCatalog : resCatalogList) {
            mResCatalogList.add(resCatalog);
            if (resCatalog.getChild()!=null && resCatalog.getChild().size()>0){
                listAllResCatalog(resCatalog.getChild());
            }else {
                List<NoteInfo> infos = mDataBaseAdapter.getAllNoteInfoByNoteCatalog(mBookId, resCatalog.getId(), resCatalog.getLevel()+1);
                if (infos!=null && infos.size()>0){
                    resCatalog.setNoteInfos(infos);
                    mResCatalogList.addAll(infos);
                }
            }
        }

        // Every call, including recursive ones, copies the whole list so far into the visible
        // list; the outermost call's copy holds everything.
        if (mShowResCatalogList == null){
            mShowResCatalogList = new ArrayList<Object>();
        }else {
            mShowResCatalogList.clear();
        }
        mShowResCatalogList.addAll(mResCatalogList);
    }

    public void addResCatalog(List<Object> origin, int index, List<ResourceCatalog> addList){
        if (origin == null){
            origin = new ArrayList<Object>();
        }
        // currentpos always points at the last position inserted. Each item goes right after it,
        // and an expanded item's rows (its children, or a leaf's notes) follow the item. For
        // example, with index 2, the item lands at 3. Two notes then land at 4 and 5, and
        // currentpos becomes 4+2-1=5.
        int currentpos = index;
        for (ResourceCatalog item : addList) {
            origin.add(++currentpos, item);

            if (item.isExpand()){
                if (item.getChild()!=null && item.getChild().size()>0){
                    // The rows added by the recursive call are counted by the change in list size:
                    // three children and two resources make 5, so currentpos moves past all of
                    // them.
                    int before = origin.size();
                    addResCatalog(origin, currentpos, item.getChild());
                    currentpos += origin.size() - before;
                }else {
                    List<NoteInfo> noteInfos = item.getNoteInfos();
                    if (noteInfos!=null && noteInfos.size()>0){
                        origin.addAll(++currentpos, noteInfos);
                        currentpos = currentpos+noteInfos.size()-1;
                    }
                }
            }
        }
    }

    public void clearPageView(List<NoteInfo> noteInfos){
        // Clears the given notes from the embedded reader's pages, if the reader was started.
        if(null != mMuPdfActivity){
            mMuPdfActivity.deleteNoteInfos(noteInfos);
        }
    }

    /**
     * 删除笔记
     */
    public void deleteNote(NoteInfo currentNoteInfo) {
        // Deletes one note by id and removes it from the list on success.
        if (null != currentNoteInfo) {
            boolean isDelete = mDataBaseAdapter.deleteResOrNotesByIds(mBookId,
                    String.valueOf(currentNoteInfo.getId()));
            if (isDelete) {
                Toast.makeText(this, getString(R.string.delete_successful), Toast.LENGTH_SHORT).show();
                if(null != mNoteList){
                    mNoteList.remove(currentNoteInfo);
                    mNoteAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void setViewPageAddArchive(){
        // Reloads the archived notes onto the displayed page and its neighbours; a neighbour whose
        // view is not built comes back null and is skipped.
        MuPDFPageView pv = (MuPDFPageView) mMuPdfActivity.getDocView().getDisplayedView();
        if(null == pv) return;
        if(null != pv) {
            List<NoteInfo> noteInfolist = mDataBaseAdapter.getAllArchraveNoteByBookIdAndPageIndex(mBookId, pv.getPage());
            pv.setNoteInfos(noteInfolist);
            pv.refresh();
        }
        MuPDFPageView pv_next = (MuPDFPageView)mMuPdfActivity.getDocView().getView(pv.getPage()+1);
        if(null != pv_next){
            List<NoteInfo> noteInfolist_next = mDataBaseAdapter.getAllArchraveNoteByBookIdAndPageIndex(mBookId, pv.getPage()+1);
            pv_next.setNoteInfos(noteInfolist_next);
            pv_next.refresh();
        }
        MuPDFPageView pv_previous = (MuPDFPageView)mMuPdfActivity.getDocView().getView(pv.getPage()-1);
        if(null != pv_previous){
            List<NoteInfo> noteInfolist_previous = mDataBaseAdapter.getAllArchraveNoteByBookIdAndPageIndex(mBookId, pv.getPage()-1);
            pv_previous.setNoteInfos(noteInfolist_previous);
            pv_previous.refresh();
        }
    }


    private void setViewPageAddFreeNote(){
        // Same as setViewPageAddArchive, but with all the book's notes.
        MuPDFPageView pv = (MuPDFPageView) mMuPdfActivity.getDocView().getDisplayedView();
        if(null == pv) return;
        if(null != pv) {
            List<NoteInfo> noteInfolist = mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, pv.getPage());
            pv.setNoteInfos(noteInfolist);
            pv.refresh();
        }
        MuPDFPageView pv_next = (MuPDFPageView)mMuPdfActivity.getDocView().getView(pv.getPage()+1);
        if(null != pv_next){
            List<NoteInfo> noteInfolist_next = mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, pv.getPage()+1);
            pv_next.setNoteInfos(noteInfolist_next);
            pv_next.refresh();
        }
        MuPDFPageView pv_previous = (MuPDFPageView)mMuPdfActivity.getDocView().getView(pv.getPage()-1);
        if(null != pv_previous){
            List<NoteInfo> noteInfolist_previous = mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, pv.getPage()-1);
            pv_previous.setNoteInfos(noteInfolist_previous);
            pv_previous.refresh();
        }
    }

    private void setViewPageDelete(){
        // Removes the notes in mNoteList from the displayed page and its neighbours.
        PageView pv = (PageView) mMuPdfActivity.getDocView().getDisplayedView();
        if(null == pv) return;
        if(null != pv && null != mNoteList) pv.deleteNoteInfos(mNoteList);
        PageView pv_next = (PageView)mMuPdfActivity.getDocView().getView(pv.getPage()+1);
        if(null != pv_next && null != mNoteList) pv_next.deleteNoteInfos(mNoteList);
        PageView pv_previous = (PageView)mMuPdfActivity.getDocView().getView(pv.getPage()-1);
        if(null != pv_previous && null != mNoteList) pv_previous.deleteNoteInfos(mNoteList);
    }

    class MyLabelDialog extends LabelDialog{
        public MyLabelDialog(Context context, List<LabelInfo> labelList) {
            super(context, labelList);
        }

        public MyLabelDialog(Context context, int theme, List<LabelInfo> labelList) {
            super(context, theme, labelList);
        }

        @Override
        public void updateNoteLabel(NoteInfo currentNoteInfo) {
            dismiss();
            if(null != currentNoteInfo && null != mNoteList){
                // The dialog's note matches the list entry through indexOf; the entry's label map
                // and tag are replaced and saved.
                int index = mNoteList.indexOf(currentNoteInfo);
                NoteInfo mNoteInfo = mNoteList.get(index);
                mNoteInfo.setLabelMap(currentNoteInfo.getLabelMap());
                mNoteInfo.setLabelStringTag(currentNoteInfo.getLabelStringTag());
                List<NoteInfo> repalceNoteList = new ArrayList<NoteInfo>();
                repalceNoteList.add(mNoteInfo);
                mDataBaseAdapter.updateNoteLabels(repalceNoteList, mBookId);
                mNoteAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void clickNewLabel() {
            // Removing the dialog makes it be built again with the new labels.
            removeDialog(204);
        }
    }

    private class MyEditLabelPopWindow extends EditLabelPopWindow {

        public MyEditLabelPopWindow(Context context) {
            super(context);
        }

        @Override
        public void deleteLabel() {
            // Deleting a label removes it from the map, both button groups, every note using it
            // and the list; the database row is updated with an empty name.
            mAllLabelMap.remove(mCurrentCheckedLabelId);
            mNoteMenuLabelMngRg.removeView(mLabelMngCheckedLabelRbtn);
            deleteNoteLabel(mCurrentCheckedLabelId);

            RadioButton rb = (RadioButton) mNoteLabelScreeningRg.findViewWithTag(mCurrentCheckedLabelId);
            if (null != rb) {
                mNoteLabelScreeningRg.removeView(rb);
            }

            mDataBaseAdapter.updateLabel(mCurrentCheckedLabelId, "", false);

            for (LabelInfo labelItem : mAllLabelList) {
                if (mCurrentCheckedLabelId == labelItem.getLabelId()) {
                    mAllLabelList.remove(labelItem);
                    break;
                }
            }
        }

        @Override
        public void modifyLabel() {
            mLabelMngModifyLayout.setVisibility(View.VISIBLE);
            mLabelMngEditLabelTitleTv.setText(R.string.modify_notelabel);
        }

        @Override
        public void onDismiss() {
            // Clears the label selection when the popup closes.
            mNoteMenuLabelMngRg.clearCheck();
        }
    }

    /**
     * Methods exposed to the exercise page as window.ixneren; the WebView calls them on its own
     * background thread, not the main thread.
     */
    public class JsInteration {
        @JavascriptInterface
        public String getUserInfo() {
            // Reports user, last position and server URL; the exercise chosen from the reader's
            // button wins over the last saved status.
            String userName = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userName");
            String userCode = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId");
            TextBookUser textBookUserInfo = mDataBaseAdapter
                    .getTextBookUser(userName);
            TextBookExercise statu = null;
            if (mTextBookExercise != null) {
                statu = mTextBookExercise;
            } else {
                statu = mDataBaseAdapter.getLastExerciseStatu(userCode,
                        mBookModel.getCourseCode(), mGrade, mTerm);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userCode", textBookUserInfo.getUserId());
            jsonObject.put("userName", textBookUserInfo.getUsername());
            jsonObject.put("userType", textBookUserInfo.getType());
            jsonObject.put("lastChapterCode", statu.getChapter());
            jsonObject.put("lastSection", statu.getSection());
            jsonObject.put("lastClassIndex", statu.getClassIndex());
            jsonObject.put("bookCode", mBookModel.getBookId());
            jsonObject.put("serverURL", WebParams.API_URL);
            return jsonObject.toJSONString();
        }

        @JavascriptInterface
        public String getChapterListWke(String params) {
            // Chapters come from the database. If none are saved yet, getTextbookExerciseList is
            // called and the database polled up to 50 times at 200 ms, about 10 seconds, with one
            // more wait and read after.
            List<Chapter> chapters = mDataBaseAdapter
                    .getExerciseChapterList(mGrade, mTerm, mBookModel.getCourseCode());

            if (chapters == null || chapters.size() < 1) {
                // The download answers asynchronously: wait on the page's bridge thread until its list is saved
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.getTextbookExerciseList(ReaderActivity.this,
                                ConstantUtil.getPreferences(ReaderActivity.this, "userId"),
                                mBookModel.getCourseCode(), mGrade, mTerm, null, mBookModel.getBookId());
                    }
                }).run();
                try {
                    for (int i = 0; i < 50 && chapters.size() < 1; i++) {
                        Thread.sleep(200);
                        chapters = mDataBaseAdapter.getExerciseChapterList(mGrade, mTerm, mBookModel.getCourseCode());
                    }
                    Thread.sleep(200); // the rest of the list
                } catch (InterruptedException e) {
                }
                chapters = mDataBaseAdapter.getExerciseChapterList(mGrade, mTerm, mBookModel.getCourseCode());
            }
            // Builds nested JSON: each chapter holds an sList, each of those a cList, and each of
            // those an eList of name and code pairs.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < chapters.size(); i++) {
                JSONObject jsonChapter = new JSONObject();
                jsonChapter.put("chapterName", chapters.get(i).getChapterName());

                JSONArray sList = new JSONArray();
                for (int j = 0; j < chapters.get(i).getsList().size(); j++) {
                    JSONObject jsonSList = new JSONObject();
                    jsonSList.put("name",
                            chapters.get(i).getsList().get(j).getName());
                    JSONArray cList = new JSONArray();
                    for (int x = 0; x < chapters.get(i).getsList().get(j)
                            .getcList().size(); x++) {
                        JSONObject jsonCList = new JSONObject();
                        jsonCList.put("name", chapters.get(i).getsList()
                                .get(j).getcList().get(x).getName());

                        JSONArray eList = new JSONArray();
                        for (int y = 0; y < chapters.get(i).getsList().get(j)
                                .getcList().get(x).geteList().size(); y++) {
                            JSONObject jsonEList = new JSONObject();
                            EList eListTemp = chapters.get(i).getsList()
                                    .get(j).getcList().get(x).geteList().get(y);
                            jsonEList.put("name", eListTemp.getName());
                            jsonEList.put("code", eListTemp.getCode());
                            eList.add(jsonEList);

                        }
                        jsonCList.put("eList", eList);

                        cList.add(jsonCList);
                    }
                    jsonSList.put("cList", cList);
                    sList.add(jsonSList);

                }
                jsonChapter.put("sList", sList);
                jsonArray.add(jsonChapter);
            }

            String str = JSON.toJSONString(jsonArray);
            // The loading dialog from initExerciseView closes once the list is ready.
            mExerciseProgressDialog.dismiss();
            return str;
        }

        // 获取练习
        @JavascriptInterface
        public String getExerciseWke(String paramstr) {
            // Returns the exercise and its attachments as JSON, or an empty string when the code
            // is unknown.
            JSONObject params = JSON.parseObject(paramstr);
            String code = params.getString("code");
            LogUtils.i(TAG, "获取款练习题" + code);
            String exerciseStr = "";
            TextBookExercise exercise = mDataBaseAdapter
                    .getExerciseByExerciseCode(code);
            List<TextBookExerciseAttachment> attachments = mDataBaseAdapter
                    .getAttachmentsByCode(code);
            if (exercise != null) {
                JSONObject jsonExercise = new JSONObject();
                JSONArray attaArray = new JSONArray();
                jsonExercise.put("title", exercise.getTitle());
                jsonExercise.put("type", exercise.getType());
                jsonExercise.put("exerciseCode", exercise.getExerciseCode());
                jsonExercise.put("knowledgeCode", exercise.getKnowledgeCode());
                jsonExercise.put("knowledge", exercise.getKnowledge());
                jsonExercise.put("courseCode", exercise.getCourseCode());
                jsonExercise.put("difficulty", exercise.getDifficulty());
                jsonExercise.put("rightanswer", exercise.getRightAnswer());
                jsonExercise.put("answerTips", exercise.getAnswerTips());
                jsonExercise.put("studyTips", exercise.getStudyTips());
                jsonExercise.put("referenceTime", exercise.getReferenceTime());
                jsonExercise.put("attachments", attaArray);

                if (attachments != null) {
                    for (int i = 0; i < attachments.size(); i++) {
                        JSONObject jsonAtta = new JSONObject();
                        TextBookExerciseAttachment atta = attachments.get(i);
                        jsonAtta.put("filePath", atta.getFilePath());
                        jsonAtta.put("orderIndex", atta.getOrderIndex());
                        jsonAtta.put("fileType", atta.getFileType());
                        attaArray.add(jsonAtta);
                    }
                }
                exerciseStr = JSON.toJSONString(jsonExercise);
            }
            LogUtils.i(TAG, "获取习题数据-------------->>>>>>>" + exerciseStr);
            return exerciseStr;
        }

        // 提交答案
        @JavascriptInterface
        public String submitAnswer(String paramstr) {
            // Saves the answer locally and uploads it; the result shows in a toast, while the
            // fixed reply says success in any case.
            JSONObject jsonObject = JSON.parseObject(paramstr);
            TextBookUserExercise answer = new TextBookUserExercise();
            answer.setUserCode(ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId"));
            answer.setExerciseCode(jsonObject.getString("exerciseCode"));
            answer.setUserAnswer(jsonObject.getString("userAnswer"));
            answer.setRightAnswer(jsonObject.getString("rightAnswer"));
            answer.setIsAnswerRight(jsonObject.getInteger("isAnswerRight"));
            String startT = jsonObject.getString("startTime");
            answer.setStartTime(startT);
            String endT = jsonObject.getString("endTime");
            answer.setEndTime(endT);
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS");
            String date = sDateFormat.format(new java.util.Date());
            answer.setUpdateTime(date);
            answer.setIsUpload(1);
            answer.setSchoolCode(mTextBookUser.getSchoolId());
            answer.setIsUpload(1);
            // A random UUID identifies this submission.
            answer.setSequenceNo(UUID.randomUUID().toString());
            answer.setUserName(ConstantUtil.getPreferences(ReaderActivity.this,
                    "userName"));
            answer.setSource(2);
            try {
                Date startTime = sDateFormat.parse(startT);
                Date endTime = sDateFormat.parse(endT);
                // Used time is in whole seconds, rounded up: a start at 10:00:00.000 and an end at
                // 10:00:01.200 give 1200 ms, which is 1.2, so 2.
                answer.setUsedTime((int) Math.ceil((endTime.getTime() - startTime.getTime()) / 1000f));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            boolean answerTip = mDataBaseAdapter
                    .addTextBookUserExercise(answer);
            NetworkUtils.uploadUserExerciseSingleResult(ReaderActivity.this, answer);

            if (answerTip) {
                Toast.makeText(ReaderActivity.this, "提交成功！", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ReaderActivity.this, "提交失败！", Toast.LENGTH_SHORT)
                        .show();
            }
            return "{\n    \"result\": \"0\",\n    \"msg\": \"正确\"\n}";
        }

        // 查询做题情况
        @JavascriptInterface
        public String statsStudResult(String paramstr) {
            // Returns totals of right, wrong and unanswered exercises and each exercise's answers
            // for the given chapter, section and class index.
            JSONObject params = JSON.parseObject(paramstr);
            String chapter = params.getString("chapter");
            String section = params.getString("section");
            String classIndex = params.getString("classIndex");
            String userCode = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId");
            StudResult studResult = mDataBaseAdapter.getStudResult(chapter,
                    section, classIndex, userCode, mBookModel.getCourseCode(),
                    mGrade, mTerm);
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            object.put("totalNum", studResult.getTotalNum());
            object.put("rightNum", studResult.getRightNum());
            object.put("errorNum", studResult.getErrorNum());
            object.put("notAnswerNum", studResult.getNotAnswerNum());
            for (int i = 0; i < studResult.geteList().size(); i++) {
                TextBookUserExercise exercise = studResult.geteList().get(i);
                JSONObject exerObj = new JSONObject();
                exerObj.put("name", exercise.getExerciseName());
                exerObj.put("code", exercise.getExerciseCode());
                exerObj.put("userAnswer", exercise.getUserAnswer());
                exerObj.put("rightAnswer", exercise.getRightAnswer());
                array.add(exerObj);
            }
            object.put("eList", array);
            return JSON.toJSONString(object);

        }

        // 获取最近一题答案信息
        @JavascriptInterface
        public String getLatestAnswerDtl(String paramstr) {
            // Returns the user's most recent answer to the exercise as JSON.
            JSONObject params = JSON.parseObject(paramstr);
            String userCode = ConstantUtil.getPreferences(ReaderActivity.this,
                    "userId");
            String exerciseCode = params.getString("code");
            TextBookUserExercise exercise = mDataBaseAdapter
                    .getLatestAnswerDtl(userCode, exerciseCode);
            return JSON.toJSONString(exercise);
        }

        @JavascriptInterface
        public String resetAnswerWke(String paramstr) {
            // Reports success without changing any stored answers.
            return "{\n    \"result\": \"0\",\n    \"msg\": \"成功\"\n}";
        }

    }
}
