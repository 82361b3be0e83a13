/*
 * Shows the user's textbooks for one catalog (a grade and term) as a list or a grid, beside a side
 * menu with the user's name, class and the catalog tree. onCreate clears stored book and exercise
 * records, builds the views and picks a default catalog from the user's class and the current
 * month. If the bundled exercise version is newer than the one on external storage, it unpacks the
 * exercise archive on a worker thread. onResume loads the books into one list shared by both
 * adapters and appends downloads in progress. Catalog clicks, filter changes and download updates
 * all rewrite that list and notify both adapters.
 */
package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.adapter.MyBookAdapter;
import com.ixneren.etextbook.adapter.TextBookCategoryAdapter;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CatalogInfo;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.network.DownloadManager;
import com.ixneren.etextbook.network.DownloadService;
import com.ixneren.etextbook.network.NetworkUtils;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.LogUtils;
import com.ixneren.etextbook.utils.ZipUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 我的书籍页
 */
public class MyBookActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener {
    private static final String mTag = "MyBookActivity";

    private DataBaseAdapter mDataBaseAdapter;

    /**
     * Base key for mAdapterMap: DEFAULT_MODE + 0 (1) holds the list adapter and DEFAULT_MODE + 1
     * (2) holds the grid adapter.
     */
    private final int DEFAULT_MODE = 1;//默认都是列表模式，1:列表模式 2:网格模式

    /**
     * Swipe direction seen during the current touch: 1 for right (show the left menu), 0 for left
     * (hide it), -1 for none or vertical. onTouch resets it to -1 on each finger lift.
     */
    private int mSlidTag = -1;

    private DownloadManager mDownloadManager;
    /**
     * Read by the back-to-top button to decide whether the list or the grid is scrolled.
     */
    private int mViewMode = 1;//默认都是列表模式，1:列表模式 2:网格模式

    private SlidingMenu mSlideMenu;

    private ListView mBookLv;
    private GridView mBookGv;

    //滑动菜单左菜单
    private View leftMenu;
    //滑动菜单右菜单
    private View rightContent;
    private FrameLayout v_mybook;

    /**
     * Position of the last ACTION_DOWN, which each ACTION_MOVE compares against to classify the
     * swipe.
     */
    private float mPosX;
    private float mPosY;
    private float mCurrentPosX;
    private float mCurrentPosY;

    private ExpandableListView mTextBookCategoryLv;

    private ImageView mBackToTopImg;
    private ImageView mViewModeListImg;
    private ImageView mViewModeGridImg;
    private ImageView mPersonnalInfoImg;

    private TextView mUserNameTv;
    private TextView mGradeTv;

    private RadioGroup mTitleBarRg;
    private RadioGroup mBookFilterRg;
    private TextView mTitleText;

    private List<CatalogInfo> mGroupList;
    private TextBookCategoryAdapter mTextBookDataAdapter;

    private TextBookUser mCurrentUserInfo;


    /**
     * Shared by both book adapters. onResume replaces the reference and builds new adapters around
     * it. Other methods only clear and refill it in place, so the adapters keep seeing the same
     * list.
     */
    private List<BookModel> mCurrentPageBookData = new ArrayList<BookModel>();

    /**
     * -1 until a default catalog or a clicked catalog sets it. refreshBookData compares against it
     * to skip reloading the same catalog.
     */
    private int mCurrentBookCatelogId = -1;
    private String mCurrentCatelogName = "";

    /**
     * Rebuilt in onResume. Methods that call notifyDataSetChanged on it assume both keys are
     * present.
     */
    private HashMap<Integer, MyBookAdapter> mAdapterMap
            = new HashMap<Integer, MyBookAdapter>();

    /**
     * Set to true for as long as the exercise copy thread runs, which also closes the progress
     * dialog at its end. It is cleared whether or not unzipping failed.
     */
    public static boolean isCopy = false;
    /**
     * Created on the main thread, so messages posted from the unzip worker are handled there and
     * the toast can be shown. The only handled code is 1, which means unzipping failed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(MyBookActivity.this, "习题文件配置失败，请退出重试！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybook);
        mDataBaseAdapter = new DataBaseAdapter(this);
        // The download manager feeds getAllNeedDownloadList, which adds books still downloading to
        // the "all" view.
        mDownloadManager = DownloadService.getDownloadManager(this);

        //每次进入到此页面时
        NetworkUtils.deleteBooks(this);
        //暂时每次进入都删除,再次进入都更新下记录
        NetworkUtils.deleteExcises(this, "", "");

        initViews();
        setListeners();
        // The exercise archive is unpacked only when the version in assets is greater than the
        // copy on storage. On a first run no copy exists, so the old version stays "0.0.0" and the
        // unpack runs.
        boolean isUpdateE = isUpdateEexerciseFile();
        if (isUpdateE){
            initData();
        }

    }

    private void initData() {
        // The dialog is modal while the worker copies and unzips. The worker dismisses it itself,
        // and onDestroy dismisses it if the activity goes away first.
        progressDialog = ProgressDialog.show(this, "第一次打开应用",
                "正在配置文件!请稍后...");
        isCopy = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String oldPath = "exercise.zip";
                String newPath = Environment.getExternalStorageDirectory().getPath()
                        + "/com.ixneren.etextbook/resources/exercise/";
                // The archive is first copied out of assets into the exercise folder and then
                // unzipped in place.
                ConstantUtil.copyFileFromAssets(MyBookActivity.this, oldPath, newPath + "exercise.zip", true);
                try {
                    ZipUtils.getInstance().unzip(newPath + "exercise.zip", newPath);
                    // The version file is copied only after a successful unzip. After a failure
                    // the next launch still sees the old version and tries again.
                    ConstantUtil.copyFileFromAssets(MyBookActivity.this, "version.properties", newPath + "version.properties", true);
                } catch (IOException e) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
                isCopy = false;
                progressDialog.dismiss();
            }

        }).start();
    }

    /**
     * @功能概要：初始化UI控件
     */
    private void initViews() {
        v_mybook = (FrameLayout) findViewById(R.id.v_mybook);
        leftMenu = findViewById(R.id.left_menu);
        rightContent = findViewById(R.id.in_content_right);

        mTitleBarRg = (RadioGroup) findViewById(R.id.my_titlebar_rg);

        mBookFilterRg = (RadioGroup) findViewById(R.id.mybook_bookfilter_rg);
        ((RadioButton) mBookFilterRg.getChildAt(0)).setChecked(true);

        mTitleText = (TextView) findViewById(R.id.mybook_title_tv);
        mViewModeListImg = (ImageView) findViewById(R.id.mybook_viewmode_list_img);
        mViewModeGridImg = (ImageView) findViewById(R.id.mybook_viewmode_grid_img);


        mBookLv = (ListView) findViewById(R.id.mybook_listview);
        mBookGv = (GridView) findViewById(R.id.mybook_gridview);

        mBackToTopImg = (ImageView) findViewById(R.id.mybook_backto_top_img);

        mUserNameTv = (TextView) findViewById(R.id.menu_name_tv);
        mGradeTv = (TextView) findViewById(R.id.menu_classes_tv);
        mPersonnalInfoImg = (ImageView) findViewById(R.id.menu_personal_information_img);

        mTextBookCategoryLv = (ExpandableListView) findViewById(R.id.menu_textbook_category_lv);
        // This must run before initDefaultCatalog, which reads the user row and the catalog groups
        // loaded here.
        initSlideMenuData();

        initDefaultCatalog();

    }

    /**
     * @功能概要：设置监听器
     */
    private void setListeners() {
        mTitleBarRg.setOnCheckedChangeListener(this);
        mBookFilterRg.setOnCheckedChangeListener(this);
        mViewModeListImg.setOnClickListener(this);
        mViewModeGridImg.setOnClickListener(this);
        mBackToTopImg.setOnClickListener(this);
        mPersonnalInfoImg.setOnClickListener(this);
        mTextBookCategoryLv.setOnChildClickListener(this);
        mBookLv.setOnItemClickListener(this);
        mBookGv.setOnItemClickListener(this);
        mBookLv.setOnTouchListener(this);
        mBookGv.setOnTouchListener(this);
        v_mybook.setLongClickable(true);
        v_mybook.setOnTouchListener(this);
    }

    private void initDefaultCatalog() {
        if (mGroupList.size() > 0) {
            // Child index within a grade group: 0 is the first term and 1 is the second.
            int currentTerm = 0; //default 上学期
            Time time = new Time("GMT+8");
            time.setToNow(); //取得系统时间。

            //月份从0开始
            if (2 <= time.month && time.month <= 7) {
                currentTerm = 1;//下学期
            } else {
                currentTerm = 0;
            }
            // With no user row, no class name, or no grade of the catalog in it, the default catalog
            // stays at id -1 and the title is left unchanged.
            if ((null == mCurrentUserInfo) || (null == mCurrentUserInfo.getClassName()) || (mCurrentUserInfo.getClassName().isEmpty()))
                return;
            int grade = getGradeByClassName(mCurrentUserInfo.getClassName());
            // Grade 0 (kindergarten or no match) has no group, because group i - 1 stands for
            // grade i. For example "三年级2班" gives 3, which expands group 2 and selects its child
            // for the current term.
            if (grade == 0 || grade > mGroupList.size())
                return;
            CatalogInfo defaultCatalogInfo = mGroupList.get(grade - 1).getChildInfos().get(currentTerm);
            //default catelog id
            mCurrentBookCatelogId = defaultCatalogInfo.getId();
            mCurrentCatelogName = mGroupList.get(grade - 1).getName() + " " + defaultCatalogInfo.getName();
            mTitleText.setText(mCurrentCatelogName);
            mTextBookCategoryLv.expandGroup(grade - 1);
            // Marks the first visible row as checked.
            mTextBookCategoryLv.setItemChecked(0, true);
        }
    }

    /**
     * The result is the index in the table below, where 幼儿园 is 0 and 一年级 is 1. It takes the
     * character before "年级" plus "年级", with "高中" before it if present: "三年级2班" gives "三年级",
     * which is 3, and "高中一年级2班" gives "高中一年级", which is 10. With no match it returns 0.
     */
    static int getGradeByClassName(String className) {
        String[] catalogListItems = {"幼儿园", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级",
                "九年级", "高中一年级", "高中二年级", "高中三年级"};
        int mGrade = 0;
        if (mGrade == 0) {
            if (className.length() > 0) {
                String strTemp = "";
                int iPos = className.indexOf("年级");
                if (iPos != -1) {
                    if (iPos >= 1) {
                        // The start goes back three characters when "高中" sits just before the
                        // one-character grade number, so the slice holds "高中" plus the number plus
                        // "年级". Otherwise it takes the single character before "年级". A negative
                        // offset in startsWith just yields false.
                        strTemp = className.substring(className.startsWith("高中", iPos - 3) ? iPos - 3 : iPos - 1, iPos + 2);
                    }
                }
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
     * 根据书籍目录刷新页面数据
     */
    private void refreshBookData(int id, String name) {
        // On the same id, for example when onResume passes the current catalog, the list is not
        // reloaded. The exercise fetch below still runs.
        if (mCurrentBookCatelogId != id) {
            mTitleText.setText(name);

            mCurrentPageBookData.clear();
            mCurrentBookCatelogId = id;

            if (mBookFilterRg.getCheckedRadioButtonId() == R.id.mybook_all_rbtn) {
                // Books still downloading for this catalog are appended to the list before the
                // stored books of the catalog are added.
                getAllNeedDownloadList();

                mCurrentPageBookData.addAll(mDataBaseAdapter.getAllBooksByCatalogId(id));
            } else {
                mCurrentPageBookData.addAll(mDataBaseAdapter.getAllHaveNotesBooks(id));
            }


            mAdapterMap.get(DEFAULT_MODE + 0).notifyDataSetChanged();
            mAdapterMap.get(DEFAULT_MODE + 1).notifyDataSetChanged();
        }

        // An empty catalog starts no worker thread.
        if (mCurrentPageBookData == null || mCurrentPageBookData.size() <= 0)
            return;
        // The worker iterates a snapshot, taken here on the UI thread, because the UI thread may
        // clear or append to mCurrentPageBookData while requests are running.
        final List<BookModel> books = new ArrayList<BookModel>();
        books.addAll(mCurrentPageBookData);
        new Thread() {
            public void run() {
                for (BookModel book : books) {
                    //获取书籍对应的习题目录
                    LogUtils.i(mTag, "更新所有习题。。。");
                    // One request per book, sent in list order. Grade comes from the book name and
                    // term from its catalog name.
                    NetworkUtils.getTextbookExerciseList(MyBookActivity.this,
                            ConstantUtil.getPreferences(MyBookActivity.this, "userId"),
                            book.getCourseCode(),
                            getGrade(book), getTerm(book), null,
                            book.getBookId());
                }
            }
        }.start();
    }

    /**
     * Like getGradeByClassName, but applied to the book's name and reading only the character
     * before "年级", so a "高中" prefix is not taken in.
     */
    public int getGrade(BookModel book) {
        String[] catalogListItems = {"幼儿园", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
                "七年级", "八年级", "九年级", "高中一年级", "高中二年级", "高中三年级"};

        String mGradeStr = book.getBookName();
        int mGrade = 0;
        if (mGrade == 0) {
            if (mGradeStr.length() > 0) {
                String strTemp = "";
                int iPos = mGradeStr.indexOf("年级");
                if (iPos != -1) {
                    if (iPos >= 1) {
                        strTemp = mGradeStr.substring(iPos - 1, iPos + 2);
                    }
                }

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
     * Returns 2 when the book's catalog is named "第二学期" and 1 otherwise, including when no name is
     * found. This differs from the 0/1 child index used in initDefaultCatalog.
     */
    public int getTerm(BookModel book) {
        int mTerm = 0;
        if (mTerm == 0) {

            mTerm = 1;

            String catalogName = mDataBaseAdapter.getCatalogNameById(book.getCatalogId());
            if ("第二学期".equals(catalogName)) mTerm = 2;

        }
        return mTerm;
    }

    private void openBook(BookModel bookModel) {

        // The reader is started only if the unpacked book file exists. The open is logged before
        // the reader starts.
        File file = new File(bookModel.getBookFilePath());
        if (file.exists()) {
            Intent intent = new Intent(this, ReaderActivity.class);
            intent.putExtra("bookId", bookModel.getBookId());
            intent.putExtra("catalogId", bookModel.getCatalogId());
            LogManager.addLogByOperation(this, bookModel.getBookName(), LogData.LogType.LOG_TYPE_SYS, LogData.LogContent.CONTENT_BOOK_RUN, "打开教材", bookModel.getBookName());
            startActivity(intent);
        } else {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both adapters share the same list, so both are notified, as the hidden one is shown later.
        switch (checkedId) {
            case R.id.mybook_all_rbtn:
                mCurrentPageBookData.clear();
                // Reloading for id -1 happens when no catalog has been chosen yet.
                mCurrentPageBookData.addAll(mDataBaseAdapter.getAllBooksByCatalogId(mCurrentBookCatelogId));
                mAdapterMap.get(DEFAULT_MODE + 0).notifyDataSetChanged();
                mAdapterMap.get(DEFAULT_MODE + 1).notifyDataSetChanged();
                break;
            case R.id.mybook_already_takenotes_rbtn:
                mCurrentPageBookData.clear();
                mCurrentPageBookData.addAll(mDataBaseAdapter.getAllHaveNotesBooks(mCurrentBookCatelogId));
                mAdapterMap.get(DEFAULT_MODE + 0).notifyDataSetChanged();
                mAdapterMap.get(DEFAULT_MODE + 1).notifyDataSetChanged();
                break;
            case R.id.personal_center_rbtn:
                Intent intent = new Intent(this, PersonalCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mybook_backto_top_img:
                if (mViewMode == 1) {
                    mBookLv.setSelection(0);
                } else {
                    mBookGv.setSelection(0);
                }
                break;
            case R.id.mybook_viewmode_grid_img:
                // Only one of the two views is visible at a time. The image for switching back to
                // the other mode is shown in place of the current one.
                mViewMode = 2;
                mViewModeListImg.setVisibility(View.VISIBLE);
                mViewModeGridImg.setVisibility(View.GONE);
                mBookGv.setVisibility(View.VISIBLE);
                mBookLv.setVisibility(View.GONE);
                break;

            case R.id.mybook_viewmode_list_img:
                mViewMode = 1;
                mViewModeGridImg.setVisibility(View.VISIBLE);
                mViewModeListImg.setVisibility(View.GONE);
                mBookLv.setVisibility(View.VISIBLE);

                mBookGv.setVisibility(View.GONE);
                break;
            case R.id.menu_personal_information_img:
                Intent intent = new Intent(this, PersonalCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            default:
                break;
        }
    }

    private void initSlideMenuData() {
        initUserData();
        initTextBookCategoryData();
    }

    private void initUserData() {
        String userName = ConstantUtil.getPreferences(this, "userName");
        // The user row is looked up by the user name kept in preferences. With no row the menu
        // labels keep their layout text, and initDefaultCatalog later returns early.
        mCurrentUserInfo = mDataBaseAdapter.getTextBookUser(userName);
        if (mCurrentUserInfo != null) {
            mUserNameTv.setText(mCurrentUserInfo.getUsername());
            mGradeTv.setText(mCurrentUserInfo.getClassName());
        }
    }

    private void initTextBookCategoryData() {

        mGroupList = mDataBaseAdapter.getAllCatalogInfos();

        mTextBookDataAdapter = new TextBookCategoryAdapter(this, mGroupList);

        mTextBookCategoryLv.setAdapter(mTextBookDataAdapter);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The child catalog holds the id. Its group name is put in front of its name to form the
        // title, for example a grade name, a space, then a term name.
        CatalogInfo temp = mGroupList.get(groupPosition).getChildInfos().get(childPosition);
        if (temp == null)
            return false;
        int clickCatelogId = temp.getId();
        String clickCatelogName = mGroupList.get(groupPosition).getName()
                + " " + temp.getName();
        refreshBookData(clickCatelogId, clickCatelogName);
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The same handler serves list and grid, which share one list, so the position indexes it
        // directly. Out-of-range positions are ignored.
        if (mCurrentPageBookData == null || mCurrentPageBookData.size() <= arg2)
            return;
        BookModel book = mCurrentPageBookData.get(arg2);
        if (book == null)
            return;
        // Only finished downloads react. A finished but not yet unpacked book shows a wait
        // message, and books in any other state are ignored.
        if (book.getState() == HttpHandler.State.SUCCESS.value()) {
            if (book.isDecompressed())
                openBook(book);
            else
                Toast.makeText(this, "解压中，请稍后！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the app's current activity.
        MyApplication.CURRENT_ACTIVITY = this;

        if (mBookFilterRg.getCheckedRadioButtonId() == R.id.mybook_all_rbtn) {
            mCurrentPageBookData = mDataBaseAdapter.getAllBooksByCatalogId(mCurrentBookCatelogId);
        } else {
            mCurrentPageBookData = mDataBaseAdapter.getAllHaveNotesBooks(mCurrentBookCatelogId);
        }

        // New adapters are built on each resume, bound to the freshly loaded list, so changes made
        // elsewhere while paused are shown.
        mAdapterMap.clear();
        mAdapterMap.put(DEFAULT_MODE + 0, new MyBookAdapter(this, mBookLv, mCurrentPageBookData, DEFAULT_MODE + 0));
        mAdapterMap.put(DEFAULT_MODE + 1, new MyBookAdapter(this, mBookGv, mCurrentPageBookData, DEFAULT_MODE + 1));

        mBookLv.setAdapter(mAdapterMap.get(1));
        mBookGv.setAdapter(mAdapterMap.get(2));
        if (mBookFilterRg.getCheckedRadioButtonId() == R.id.mybook_all_rbtn) {
            //将正在下载的列表加到末尾，全部书籍显示所有的正在下载的书
            getAllNeedDownloadList();
        }

        // By now the id usually matches, so this mainly starts the per-book exercise fetch for the
        // reloaded list.
        refreshBookData(mCurrentBookCatelogId, mCurrentCatelogName);

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public int getCurrentBookCatelogId() {
        return mCurrentBookCatelogId;
    }

    /**
     * Books are appended in memory only, not saved. A book is added just when it belongs to the
     * current catalog and the list does not already contain it, so repeated calls add no
     * duplicates.
     */
    public void addDownloadList(List<BookModel> bookList) {
        if (mCurrentPageBookData != null && bookList != null) {
            for (BookModel bookItem : bookList) {
                //将下载列表中正在下载的书籍添加到全部书店列表上去，并没有保存到数据库
                //1、判断当前目录为下载书籍所在的目录
                //2、当前列表不包好下载书籍对应的item
                if ((mCurrentBookCatelogId == bookItem.getCatalogId())
                        && (!mCurrentPageBookData.contains(bookItem))) {
                    mCurrentPageBookData.add(bookItem);
                }
            }
            mAdapterMap.get(DEFAULT_MODE + 0).notifyDataSetChanged();
            mAdapterMap.get(DEFAULT_MODE + 1).notifyDataSetChanged();
        }
    }

    private void getAllNeedDownloadList() {
        if (mDownloadManager != null) {
            List<BookModel> bookList = mDownloadManager.getDownloadList();
            // Calls addDownloadList only when the manager has at least one download.
            if (bookList.size() > 0)
                addDownloadList(bookList);
        }
    }

    /**
     * Returns the width in pixels.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean slidAble = false;
        // A swipe counts only when one axis moves more than 10 pixels while the other stays under
        // 10. For example a move from (100,200) to (150,205) is a right swipe. A diagonal move
        // leaves the tag as the last move set it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentPosX = event.getX();
                mCurrentPosY = event.getY();
                if (mCurrentPosX - mPosX > 10 && Math.abs(mCurrentPosY - mPosY) < 10) {
                    mSlidTag = 1; //向右 ：滑出
                    LogUtils.i(mTag, "向右");
                } else if (mCurrentPosX - mPosX < -10 && Math.abs(mCurrentPosY - mPosY) < 10) {
                    mSlidTag = 0; //向左 ：隐藏
                    LogUtils.i(mTag, "向左");
                } else if (mCurrentPosY - mPosY > 10 && Math.abs(mCurrentPosX - mPosX) < 10) {
                    mSlidTag = -1;
                    LogUtils.i(mTag, "向下");
                } else if (mCurrentPosY - mPosY < -10 && Math.abs(mCurrentPosX - mPosX) < 10) {
                    mSlidTag = -1;
                    LogUtils.i(mTag, "向上");
                }
                break;
            case MotionEvent.ACTION_UP:
                // On finger lift a horizontal swipe shows or hides the left menu and returns true,
                // so the event is consumed and the view's own click handling is skipped. Any other
                // gesture returns false.
                if (mSlidTag == -1) {
                    slidAble = false;
                }
                if (mSlidTag == 0) {
                    slidAble = true;
                    leftMenu.setVisibility(View.GONE);
                    LogUtils.i(mTag, "向左naqi");
                }
                if (mSlidTag == 1) {
                    slidAble = true;
                    leftMenu.setVisibility(View.VISIBLE);
                    LogUtils.i(mTag, "向右naqi");
                }
                mSlidTag = -1;
                break;
            default:
                break;
        }
        return slidAble;
    }

    protected Animation inFromLeftAnimation() {
        // Slides from one parent width to the left into place over 500 ms, speeding up as it goes.
        // outToLeftAnimation is the reverse motion.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    protected Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * 判断是否更新
     */
    private boolean isUpdateEexerciseFile() {
        boolean isUpdate = false;

        // A single Properties object is loaded twice. The asset file is read first, and the
        // storage file's values are laid over it.
        Properties prop = new Properties();
        //从asset文件夹读取properties文件
        String newVersion = "1.0.0";
        String oldVersion = "0.0.0";

        //asset取得新的版本号
        try {
            InputStream inNew = getResources().getAssets().open("version.properties");
            prop.load(inNew);
            newVersion = prop.getProperty("version");
            inNew.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //取得旧的版本号
        String oldFileName = Environment.getExternalStorageDirectory().getPath()
                + "/com.ixneren.etextbook/resources/exercise/version.properties";
        File file = new File(oldFileName);
        try {
            if (file.exists()) {
                InputStream openFileInput = new FileInputStream(file);
                prop.load(openFileInput);
                oldVersion = prop.getProperty("version");
                openFileInput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //比较新旧版本号的大小
        String[] news = newVersion.split("\\.");
        String[] olds = oldVersion.split("\\.");
        // Each dotted part of the new version is compared with the part at the same position in
        // the old version. Any part that is larger sets the flag. For example "1.0.0" against
        // "0.0.0" is true at the first part.
        for (int i = 0; i < news.length; i++) {
            if (Integer.parseInt(news[i]) > Integer.parseInt(olds[i])) {
                isUpdate = true;
            }
        }

        return isUpdate;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PackageManager pm = getPackageManager();
        // The home-screen activity is resolved on every key press, even though only the back key
        // uses it.
        ResolveInfo homeInfo =
                pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

        // 返回键直接回到桌面
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void startActivitySafely(Intent intent) {
        // A new-task flag is needed because the home activity belongs to another app's task.
        // Failure to start it only shows a toast, and the back press is still reported as handled.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }


}
