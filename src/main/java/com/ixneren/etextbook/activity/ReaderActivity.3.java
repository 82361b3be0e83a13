package com.ixneren.etextbook.activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.ExportWordNote;
import com.ixneren.etextbook.MyRadioGroup;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteSaveArchive;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.mupdf.ChoosePDFActivity;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.network.NetworkUtils;
import com.ixneren.etextbook.utils.ConstantUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the MuPDF reader as an embedded activity under the id "mupdf" and drives the title bar,
 * slide menus, note menu, label management and resource-insert menus around it. Menu state lives
 * partly in public static fields, so it is shared with other classes through those statics and
 * outlives a single instance.
 */
public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener {

    private static String TAG = ReaderActivity.class.getSimpleName();

    public static int READERACTIVITY_STATE = 0; // READERACTIVITY中各种菜单的状态
    public static int mNOTEMENU_STATE = 0; //记录笔记菜单的状态,0:笔记列表;1:文档列表;2:文档中的笔记

    private static String MUPDFACTIVITY = "mupdf";
    private Dialog mInsertResourceDialog;

    private LocalActivityManager mLocalActivityManager;

    private BookModel mBookModel;
    private String mBookId;
    private DataBaseAdapter mDataBaseAdapter;

    private MyRadioGroup mNoteMenuLabelMngRg;
    private LinearLayout mNoteScreeningLayout;
    private RadioGroup mNoteLabelScreeningRg; // 笔记标签筛选
    private RadioGroup mNoteTypeScreeningRg; // 笔记类型筛选
    private CheckBox mNoteScreeningAllDateCb; // 笔记日期筛选,全程
    private TextView mNoteScreeningStartDateTv; // 笔记日期筛选-开始时间
    private TextView mNoteScreeningEndDateTv; // 笔记日期筛选-结束时间
    private EditText mNoteScreeningStartPageEt; // 笔记页码筛选-开始页码
    private EditText mNoteScreeningEndPageEt; // 笔记页码筛选-结束页码

    private TextView mNoteCompleteTv; // 筛选笔记完成按钮
    private ImageView mHideNotes;
    private ImageView mAdjustBrightnessImg;
    private AdjustBrightnessPopWindow mAdjustBrightnessPopWindow;
    private int mCurrentBattery; // 当前电量

    private ImageView mSearchImg;
    private boolean mIsStartDate; // 筛选笔记时,startDate或endDate

    private HashMap<Integer, String> mAllLabelMap; // 存储所有labelId和labelName
    private List<LabelInfo> mAllLabelList;

    private ImageView mToolsImg;

    private LinearLayout mInsertChooseLayout;
    private LinearLayout mInsertImageLayout;
    private LinearLayout mInsertVideoLayout;
    private LinearLayout mInsertAudioLayout;
    private LinearLayout mInsertFileLayout; // 选择文件

    private LinearLayout mInsertOptionLayout;

    private Dialog mInsertHyperLinkDialog;

    private List<NoteInfo> mScreeningNoteList; // 存储筛选后的笔记列表

    private ListView mNoteListView;
    public  static ReaderNoteAdapter mNoteAdapter;
    public  static ArrayList<NoteInfo> mNoteList;

    private ImageView mNotemenu_archivNote;
    private TextView mNotemenu_bigtitle;
    public static ListView mNotemenu_archivenotes_lv;
    private TextView mNotemenu_noteArchive_noteshow_tv;
    public static ReaderNoteSaveArchive mMySaveToArchive;
    private RadioGroup mReaderTitleBarRg;

    private LinearLayout mReaderSlideMenuContentView; // 目录、资源、笔记的容纳布局
    private LinearLayout mReaderdirectoryMenuLayout;
    private LinearLayout mReaderResourceMenuLayout;
    private LinearLayout mReaderNoteMenuNoteLayout;
    private ImageView mReturnInNote;
    public static List<NoteFolder> mNoteFolderList; // NoteFolder列表
    private ArrayList<String> mFolderNameList;

    private LinearLayout mNoteChooseFileLayout;
    private LinearLayout mNoteChooseFileLocalLayout; // 导出本地
    private LinearLayout mNoteChooseFileOtherwaysLayout; // 导出其他方式
    private LinearLayout mNoteExportFileOptionsLayout; // 选择导出格式选项

    public static CheckBox mNoteSelectAllCb;

    private ImageView mNoteLabelMngImg; // 编辑笔记标签按钮
    private ImageView mNoteScreeningImg; // 筛选笔记按钮

    private LinearLayout mNotemenu_tools_one;
    private RelativeLayout mNotemenu_titlebar_layout;
    private TextView mLabelMngEditLabelTitleTv; // 标签编辑布局中的标签标题
    private EditText mLabelMngLabelNameEt; // 笔记标签编辑布局-标签名称
    private LinearLayout mLabelMngModifyLayout; // 笔记标签编辑布局-修改笔记标签layout
    private RadioButton mLabelMngCheckedLabelRbtn; // 笔记标签编辑布局-当前被选中的标签
    private int mCurrentCheckedLabelId;

    private String[] mNoteScreeningSelectDate = null; // 筛选笔记时选择的时间段
    private int[] mNoteScreeningSelectPage = null; // 筛选笔记时选择的页码段

    private int mCLOUDNOTEMENU_STATE = 0; // 记录CloudNoteMenu的状态,

    /**
     * Dispatches clicks through three switches in a row. The first two return on every case, so an
     * id reaches a later switch only if no earlier one matched. The few cases in the last switch
     * that use break also end the method, because nothing follows that switch.
     */
    @Override
    public void onClick(View v) {
        // Fetched before any id is checked. The tools, search, hide-notes and hyperlink cases call
        // into it, so those buttons need the embedded reader to have been started under "mupdf".
        MuPDFActivity mupdf = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
        switch (v.getId()) {
            case R.id.reader_title_tools_img:
                // A true result means the tools are now shown, so the icon is highlighted.
                // Otherwise the icon is made fully transparent (alpha 00).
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
                // finish() only marks the activity for closing, so the upload below still runs in
                // this same call.
                finish();
                String userId = ConstantUtil.getPreferences(ReaderActivity.this, "userId");
                NetworkUtils.uploadUserExerciseResult(this, userId, mBookModel.getCourseCode());
                return;
            case R.id.reader_title_light_img:
                // 调节亮度，先判断电量，>=5，则关闭自动亮度
                if (mCurrentBattery < 5) {
                    // Below 5 only the toast is shown. Auto brightness is left as it was and the
                    // popup does not open.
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
                // The sense is the reverse of the tools button: true means notes are visible, so
                // the icon is cleared, and blue marks notes as hidden.
                if (mupdf.setNoteShow()) {
                    mHideNotes.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    mHideNotes.setBackgroundColor(Color.parseColor("#0094e2"));
                }
                return;
            case R.id.return_in_resource: // 资源-x/outline[关闭按钮]
            case R.id.return_in_outline:
                // check(-1) clears the radio selection. The three menu layout fields are nulled
                // along with the container's views, so later code has to expect null in them.
                mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                mReaderSlideMenuContentView.removeAllViews();
                mReaderSlideMenuContentView.setVisibility(View.GONE);
                mReaderResourceMenuLayout = null;
                mReaderdirectoryMenuLayout = null;
                mReaderNoteMenuNoteLayout = null;
                return;
            case R.id.return_in_cloud:// cloud_x
                mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                mReaderSlideMenuContentView.removeAllViews();// 删除所有的View组件
                mReaderSlideMenuContentView.setVisibility(View.GONE);// 设置LayOut的View隐藏
                mReaderResourceMenuLayout = null;
                mReaderdirectoryMenuLayout = null;
                mReaderNoteMenuNoteLayout = null;
                return;
        }

        switch (v.getId()) {
            // 笔记菜单一级菜单
            case R.id.notemenu_noteTools_archive:// 笔记栏-归档
                // The folder list is reloaded from the database on every archive click, not taken
                // from the cached static list.
                mNoteFolderList = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                mMySaveToArchive = new ReaderNoteSaveArchive(ReaderActivity.this, mNoteFolderList);
                mNotemenu_archivenotes_lv.setAdapter(mMySaveToArchive);
                mNotemenu_archivNote.setImageResource(R.drawable.creat_notefolder);

                mNoteLabelMngImg.setVisibility(View.GONE);// 标签管理
                mNoteScreeningImg.setVisibility(View.INVISIBLE);
                mNoteListView.setVisibility(View.GONE);
                mNotemenu_archivenotes_lv.setVisibility(View.VISIBLE);
                // Clicking "complete" also drops mScreeningNoteList and rebinds the full
                // mNoteList, so archiving always starts from the unfiltered notes.
                if (mNoteCompleteTv.getVisibility() == View.VISIBLE) {
                    mNoteCompleteTv.performClick();// 点击完成，防止在筛选界面归档
                }
                // Only the move from state 0 to 1 toggles select-all. Clicking archive again while
                // in state 1 or 2 keeps the current selection.
                if (mNOTEMENU_STATE == 0) {
                    mNOTEMENU_STATE = 1;
                    mNoteSelectAllCb.setChecked(true);// 自动全选
                    mNoteSelectAllCb.setChecked(false);// 自动取消全选，才会刷新ListView

                }
                setViewPageDelete();
                return;
            case R.id.return_in_note:
                // Back navigation by state. From 2 it goes to the folder view (1). From the cloud
                // submenu in state 0 it goes to the cloud root. In reader state 2 with state 1 it
                // goes to state 0 and closes the panel. In every other case it closes the panel.
                if (mNOTEMENU_STATE == 2) {
                    mNOTEMENU_STATE = 1;//文档视图
                    mNotemenu_tools_one.setVisibility(View.VISIBLE);
                    mNoteScreeningImg.setVisibility(View.GONE);
                    mNotemenu_noteArchive_noteshow_tv.setVisibility(View.GONE);
                    mNotemenu_noteArchive_noteshow_tv.setVisibility(View.GONE);
                    mNotemenu_bigtitle.setVisibility(View.VISIBLE);
                    mNotemenu_titlebar_layout.setVisibility(View.VISIBLE);

                    mNoteSelectAllCb.setChecked(true);// 自动全选
                    // Unlike the archive case, the uncheck here goes through performClick, so the
                    // box's click listener fires as well as its checked-change listener.
                    mNoteSelectAllCb.performClick();// 自动取消全选，才会刷新ListView

                    getNoteMenuView(2, null);
                } else if (mCLOUDNOTEMENU_STATE == 1 && mNOTEMENU_STATE == 0) {// cloudNoteMenu
                    // The cloud state is reset before the tab handler is called directly. The
                    // radio group's own selection is not changed by this call.
                    mCLOUDNOTEMENU_STATE = 0;
                    onCheckedChanged(mReaderTitleBarRg, R.id.reader_title_note_rbtn_yun);
                    mReturnInNote.setVisibility(View.GONE);
                } else if (READERACTIVITY_STATE==2 && mNOTEMENU_STATE == 1){
                	// The note state is reset to 0 before the panel is torn down, so the next time
                	// the menu opens it starts in the note list.
                	mNOTEMENU_STATE = 0;
                	setViewPageAddFreeNote();
                	mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                	mReaderSlideMenuContentView.removeAllViews();// 删除所有的View组件
                	mReaderSlideMenuContentView.setVisibility(View.GONE);// 设置LayOut的View隐藏
                	mReaderResourceMenuLayout = null;
                	mReaderdirectoryMenuLayout = null;
                	mReaderNoteMenuNoteLayout = null;
                	mReturnInNote.setVisibility(View.GONE);
                	// 再次清除菜单状态
                	mReaderTitleBarRg.check(-1);
                	mReaderSlideMenuContentView.removeAllViews();
                	mReaderSlideMenuContentView.setVisibility(View.GONE);
                	mReaderResourceMenuLayout = null;
                	mReaderdirectoryMenuLayout = null;
                	mReaderNoteMenuNoteLayout = null;
                } else {
                    mReaderTitleBarRg.check(-1);// 取消所有Cheacked
                    mReaderSlideMenuContentView.removeAllViews();// 删除所有的View组件
                    mReaderSlideMenuContentView.setVisibility(View.GONE);// 设置LayOut的View隐藏
                    mReaderResourceMenuLayout = null;
                    mReaderdirectoryMenuLayout = null;
                    mReaderNoteMenuNoteLayout = null;
                    mReturnInNote.setVisibility(View.GONE);
                }
                return;

            case R.id.notemenu_export_file_img:// 导出到本地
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
                break;
            case R.id.notemenu_word_tv:// word二级菜单
                ExportWordNote exportNote = new ExportWordNote();
                try {
                    // Writes to a fixed path under the external storage root. An IOException is
                    // only logged and the user gets no message.
                    exportNote.exportNote(mNoteList, Environment.getExternalStorageDirectory() + "/com.ixneren.etextbook/note.docx");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.notemenu_evernote_tv:// evernote二级菜单

                // Checks run in this order: notes exist, then network, then Evernote login. When
                // not logged in, this click only starts authentication and exports nothing.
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
                ReaderActivity.this.showDialog(304);
                return;
            case R.id.notemenu_search_key_img:// 搜索
                // Only state 1 searches folders. States 0 and 2 both search notes.
                if (mNOTEMENU_STATE == 1) {
                    SearchNoteFolder();
                } else {
                    searchNote();
                }
                return;

            // 筛选笔记菜单
            case R.id.notemenu_screening_img:// 筛选笔记-切换
                // Entering screening resets the label and type filters to "all", selects the whole
                // date range and clears the stored date and page ranges. The page EditTexts keep
                // their text.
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
                mNoteLabelMngImg.setVisibility(View.VISIBLE);
                // State 0 already shows the subject notes, so it returns at once. State 1 switches
                // back to 0 and reloads. State 2 reloads without changing the state.
                if (mNOTEMENU_STATE == 1) {
                    mNOTEMENU_STATE = 0;
                    mNoteSelectAllCb.setChecked(true);
                    mNoteSelectAllCb.setChecked(false);
                } else if (mNOTEMENU_STATE == 0) {
                    return;
                }

                // The old list object is emptied before the field is replaced, so anything still
                // holding that same list, such as an older adapter, sees it empty.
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
                String startPage = mNoteScreeningStartPageEt.getText().toString().trim();
                String endPage = mNoteScreeningEndPageEt.getText().toString().trim();
                if (startPage.isEmpty() || endPage.isEmpty()) {
                    Toast.makeText(ReaderActivity.this, "页码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Equal pages are accepted, for example 5 to 5. Start 7 with end 3 is rejected.
                if (Integer.parseInt(startPage) > Integer.parseInt(endPage)) {
                    Toast.makeText(ReaderActivity.this, "页码不合法", Toast.LENGTH_SHORT).show();
                    return;
                }
                ConstantUtil.hideKeyboard(mNoteScreeningStartPageEt, ReaderActivity.this);
                // Stored as {start, end}, for example {3, 8}, and read by the screening step that
                // follows.
                mNoteScreeningSelectPage = new int[]{Integer.parseInt(startPage),
                        Integer.parseInt(endPage)};
                getScreenedNote();
                break;
            case R.id.notemenu_complete_tv:// 筛选完成
                // Leaving screening discards the filtered list and rebinds the adapter to the full
                // mNoteList.
                mScreeningNoteList = null;
                mNoteScreeningLayout.setVisibility(View.GONE);
                mNoteCompleteTv.setVisibility(View.GONE);
                mNoteSelectAllCb.setVisibility(View.VISIBLE);
                mNoteAdapter = new ReaderNoteAdapter(ReaderActivity.this, mNoteList, false);
                mNoteListView.setAdapter(mNoteAdapter);
                return;
            case R.id.notemenu_notedate_all_cb:
                // Only checking the box clears the dates and re-screens. Unchecking it changes
                // nothing until a date is picked.
                if (mNoteScreeningAllDateCb.isChecked()) {
                    mNoteScreeningEndDateTv.setText("");
                    mNoteScreeningStartDateTv.setText("");
                    getScreenedNote();
                }
                return;
            case R.id.notemenu_notedate_startdate_tv:
                // Both date fields share one dialog. mIsStartDate must be set before showDialog so
                // the picked date goes to the right end.
                mIsStartDate = true;
                showDialog(201, null);
                break;
            case R.id.notemenu_notedate_enddate_tv:
                mIsStartDate = false;
                showDialog(201, null);
                break;

            // 笔记标签管理页面
            case R.id.notemenu_labelmng_img:// 标签管理
                showDialog(207);
                return;
            case R.id.labelmng_confirm_img:// 标签确定
                String labelName = mLabelMngLabelNameEt.getText().toString().trim();
                if (isLabelNameLegal(labelName)) {
                    String editLabelTitle = mLabelMngEditLabelTitleTv.getText().toString();
                    // Add and edit modes are told apart only by the title text currently shown,
                    // compared with the add_label string.
                    if (getString(R.string.add_label).equals(editLabelTitle)) {
                        int labelId = mDataBaseAdapter.addLabel(labelName);
                        // -1 means the label was not added, and the toast reports the label-count
                        // limit. No view, map or list is touched in that case.
                        if (labelId == -1) {
                            Toast.makeText(ReaderActivity.this, R.string.more_than_labelnumber, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new button goes in before the last child, which always stays last.
                        // For example, with 4 children the new label goes in at index 3.
                        mNoteMenuLabelMngRg.addView(createLabelRadioButton(labelId, labelName), mNoteMenuLabelMngRg.getChildCount() - 1);
                        mNoteLabelScreeningRg.addView(createScreenLabelRadioButton(labelId, labelName));

                        // A new label is kept in four places: the management group, the screening
                        // group, mAllLabelMap and mAllLabelList. Every add or rename has to update
                        // all of them.
                        mAllLabelMap.put(labelId, labelName);
                        LabelInfo labelInfo = new LabelInfo();
                        labelInfo.setLabelId(labelId);
                        labelInfo.setLabelName(labelName);
                        labelInfo.setIsLabelSelected(false);
                        mAllLabelList.add(labelInfo);
                        mLabelMngLabelNameEt.setText("");

                    } else {
                        // Label buttons are found by their tag, which is the label id. If the
                        // management button is missing, nothing is renamed, not even in the
                        // database.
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

                            // Only the first match is renamed, so label ids are treated as unique.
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
                // Cancel unchecks the label being edited, clears the name field and hides the edit
                // layout.
                if (mLabelMngCheckedLabelRbtn != null) {
                    mLabelMngCheckedLabelRbtn.setChecked(false);
                }
                mLabelMngLabelNameEt.setText("");
                mLabelMngModifyLayout.setVisibility(View.GONE);
                return;
            // 插入资源菜单
            case R.id.insert_video_img:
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
                // Request codes 101 to 107 are distinct for each source, so returned results can
                // be told apart by code. Only the camera and cancel cases dismiss the resource
                // dialog here.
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
                // Only AMR audio is offered for picking.
                localaudioIntent.setType("audio/amr");
                startActivityForResult(localaudioIntent, 107);
                return;
            case R.id.resource_sound_record_tv://录音
                try {
                    // Uses an implicit action string. When no app handles it,
                    // ActivityNotFoundException is caught and a toast asks the user to install a
                    // recorder.
                    Intent soundintent = new Intent("android.provider.MediaStore.RECORD_SOUND");
                    startActivityForResult(soundintent, 103);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ReaderActivity.this, "请安装录音机", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.resource_filemng_tv:// 文件二级菜单
                Intent fileIntent = new Intent(this, ChoosePDFActivity.class);
                fileIntent.setAction("com.artifex.mupdfdemo.PICK_KEY_FILE");
                startActivityForResult(fileIntent, 104);
                return;
            case R.id.resource_cancel_img:
                mInsertResourceDialog.dismiss();
                return;
            case R.id.dialog_url_cancel_btn:
                mInsertHyperLinkDialog.dismiss();
                // Both hyperlink buttons bring back the reader tools. Only cancel dismisses the
                // dialog in this method.
                mupdf.showReaderTools();
                return;
            case R.id.dialog_url_confirm_btn:
                addHyperLinkNoteToDb();
                mupdf.showReaderTools();
                return;

            case R.id.notemenu_Tools_upLoading:// 上传笔记
                // Uploads notes in state 0 and folders in state 1. State 2 does nothing. An
                // IOException from the note upload is only logged.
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
                // Deleting leaves screening mode first: the complete button is hidden and
                // select-all is shown again before the dialog opens. mScreeningNoteList is not
                // reset here.
                if (mNoteCompleteTv.getVisibility() == View.VISIBLE) {
                    mNoteCompleteTv.setVisibility(View.GONE);
                    mNoteSelectAllCb.setVisibility(View.VISIBLE);
                }
                mNoteScreeningLayout.setVisibility(View.GONE);

                showDialog(205);
                return;

            case R.id.notemenu_archivNote:// 添加文档/创建文档
                if (mNOTEMENU_STATE == 0) {
                    mFolderNameList = new ArrayList<String>();
                    // The database is read only when the cached folder list is null or empty. At
                    // least one folder must exist before notes can be filed.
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
                    // Select-all is checked and then clicked off, which clears the selection and
                    // fires its listeners before the create dialog opens.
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

}
