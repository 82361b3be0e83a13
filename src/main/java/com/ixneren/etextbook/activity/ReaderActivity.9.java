package com.ixneren.etextbook.activity;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.ixneren.etextbook.AudioPlayerView;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.EditLabelPopWindow;
import com.ixneren.etextbook.LabelDialog;
import com.ixneren.etextbook.MyRadioGroup;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ResCatalogAdapter;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.MuPDFPageView;
import com.ixneren.etextbook.mupdf.PageView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener{

    private DataBaseAdapter mDataBaseAdapter;
    public static ReaderNoteAdapter mNoteAdapter;
    public static ArrayList<NoteInfo> mNoteList;

    private EditText mHyperLinkEt;
    private Dialog mInsertHyperLinkDialog;

    private String mBookId;
    private BookModel mBookModel;

    private static String MUPDFACTIVITY = "mupdf";
    private MuPDFActivity activity;
    private LocalActivityManager mLocalActivityManager;

    //资源列表
    private ListView mResListView;
    private ResCatalogAdapter mResCatalogAdapter;

    private List<Object> mShowResCatalogList;

    private List<Object> mResCatalogList;

    private NoteInfo mCurrentRes;

    //触屏监听相关
    int deviceWidth;
    int deviceHeight;

    //移动时xy坐标
    int lastX;
    int lastY;

    int left = 0; //浮动窗口上下左右边框距离
    int top = 0;
    int right = 0;
    int bottom = 0;

    private AudioPlayerView mAudioPlayerView;

    /**
     * Listeners are attached only on the first call. Later calls reuse the same view and only swap
     * the audio path and reinitialise it.
     */
    public void openAudioPlayer(String filePath){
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
                    // In audio mode 1, playback moves on to the next NoteInfo after mCurrentRes in
                    // the shown list. ResourceCatalog rows in between are skipped. If the current
                    // item is last or is not found, nothing more plays.
                    if (mAudioPlayerView.getAudioMode()==1){
                        boolean isfind = false;
                        if (mShowResCatalogList!=null){
                            for (int i = 0; i < mShowResCatalogList.size(); i++) {
                                Object obj = mShowResCatalogList.get(i);
                                if (obj instanceof NoteInfo){
                                    // Matching uses equals, so mCurrentRes must equal an element
                                    // of mShowResCatalogList for the walk to start.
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
                                            // The selection and adapter are updated before the
                                            // resource opens, so the highlighted row matches what
                                            // is played. The reader then jumps to that item's
                                            // page.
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
        FrameLayout relativeLayout = (FrameLayout)findViewById(R.id.reader_framlayout);
        // The player is raised above the other children of the reader frame so it is not hidden
        // behind the page view.
        relativeLayout.bringChildToFront(mAudioPlayerView);
        mAudioPlayerView.setVisibility(View.VISIBLE);
    }

    public void closeAudioPlayer(){
        if (mAudioPlayerView!=null){
            // Unlike the view's own close callback, which only hides it, this call also releases
            // the player.
            mAudioPlayerView.releasePlayer();
            mAudioPlayerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on the player view are consumed by returning true, so the drag receives its MOVE
        // and UP events. Other views are left to their own handlers.
        if(R.id.view_audioplayer==view.getId()){
            int ea = event.getAction();
            switch (ea) {
                case MotionEvent.ACTION_DOWN: // 按下
                    // 获取触摸事件触摸位置的原始X坐标
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP: // 抬起
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) mAudioPlayerView.getLayoutParams();
                    // layout() in ACTION_MOVE only moves the view until the next layout pass.
                    // Writing the final bounds into margins keeps the dragged position. The bottom
                    // margin also subtracts the status bar height taken from the visible frame.
                    ps.setMargins(left, top, deviceWidth -right, deviceHeight -bottom-statusBarHeight); // 这里是指离viewgroup层左边和上边的距离
                    ps.width= mAudioPlayerView.getWidth();
                    ps.height= mAudioPlayerView.getHeight();
                    mAudioPlayerView.setLayoutParams(ps); // 这句话运行完即能更新拖动后的位置了
                    break;
                case MotionEvent.ACTION_MOVE: // 移动
                    // 计算手指移动了多少
                    int dx = (int) event.getRawX() - lastX;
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
        // The dialog stays open on empty input so the user can correct the link.
        if (hyperLinkStr.isEmpty()) {
            Toast.makeText(ReaderActivity.this, "超链接不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            mInsertHyperLinkDialog.dismiss();

            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            NoteInfo noteInfo = new NoteInfo();
            noteInfo.setBookId(mBookId);
            // The new note takes the next pdfId after the book's current maximum. For example, a
            // maximum of 7 gives 8.
            noteInfo.setPdfId((mDataBaseAdapter.getMaxPdfId(mBookId) + 1));
            noteInfo.setContent(hyperLinkStr);
            noteInfo.setUpdateTime(df.format(date));
            noteInfo.setNoteType(NoteInfo.NoteType.NoteLink.getCode());
            noteInfo.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());

            MuPDFActivity activity = (MuPDFActivity)mLocalActivityManager.getActivity(MUPDFACTIVITY);
            PointF point = activity.getResPoint();
            // The coordinate is stored as "x,y;" with six decimals, for example
            // "12.500000,30.000000;".
            noteInfo.setCoord("" + String.format("%f,%f;", point.x, point.y));

            PageView pageView = (PageView)activity.getDocView().getDisplayedView();
            noteInfo.setPageIndex(pageView.getPage());
            // The note is saved before the list and the visible page are updated, so they show a
            // stored record.
            mDataBaseAdapter.addNoteInfo(noteInfo, false);

            UpdateListView(noteInfo);

            pageView.addNoteInfo(noteInfo);

            LogManager.addLogByOperation(ReaderActivity.this, mBookModel.getBookName(), LogData.LogType.LOG_TYPE_RESOURCE, LogData.LogContent.CONTENT_INSERT_LINK,"");
        }
    }

    /**
     * This flattens the tree depth first. Each catalog is followed by its children. A leaf catalog
     * is followed by its notes, queried at the level below it.
     */
    private void listAllResCatalog(List<ResourceCatalog> resCatalogList){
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

        // The display list is rebuilt as a full copy of the flat list, replacing any earlier
        // contents.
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
        // and an expanded leaf's notes follow the item. For example, with index 2, the item lands
        // at 3. Two notes then land at 4 and 5, and currentpos becomes 4+2-1=5.
        int currentpos = index;
        for (ResourceCatalog item : addList) {
            origin.add(++currentpos, item);

            if (item.isExpand()){
                if (item.getChild()!=null && item.getChild().size()>0){
                    addResCatalog(origin, currentpos, item.getChild());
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
        if(null != activity){
            activity.deleteNoteInfos(noteInfos);
        }
    }

    /**
     * 删除笔记
     */
    public void deleteNote(NoteInfo currentNoteInfo) {
        if (null != currentNoteInfo) {
            boolean isDelete = mDataBaseAdapter.deleteResOrNotesByIds(mBookId,
                    String.valueOf(currentNoteInfo.getId()));
            // The in-memory list and adapter change only when the database reports the delete
            // succeeded.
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
        MuPDFPageView pv = (MuPDFPageView) activity.getDocView().getDisplayedView();
        if(null != pv) {
            // The pages on either side of the displayed one may already be laid out. They are
            // reloaded too, so neighbours do not show stale notes.
            List<NoteInfo> noteInfolist = mDataBaseAdapter.getAllArchraveNoteByBookIdAndPageIndex(mBookId, pv.getPage());
            pv.setNoteInfos(noteInfolist);
            pv.refresh();
        }
        MuPDFPageView pv_next = (MuPDFPageView)activity.getDocView().getView(pv.getPage()+1);
        if(null != pv_next){
            List<NoteInfo> noteInfolist_next = mDataBaseAdapter.getAllArchraveNoteByBookIdAndPageIndex(mBookId, pv.getPage()+1);
            pv_next.setNoteInfos(noteInfolist_next);
            pv_next.refresh();
        }
        MuPDFPageView pv_proview = (MuPDFPageView)activity.getDocView().getView(pv.getPage()-1);
        if(null != pv_proview){
            List<NoteInfo> noteInfolist_pro = mDataBaseAdapter.getAllArchraveNoteByBookIdAndPageIndex(mBookId, pv.getPage()-1);
            pv_proview.setNoteInfos(noteInfolist_pro);
            pv_proview.refresh();
        }
    }


    /**
     * This is the same refresh as above, but it loads all notes instead of archived ones.
     */
    private void setViewPageAddFreeNote(){
        MuPDFPageView pv = (MuPDFPageView) activity.getDocView().getDisplayedView();
        if(null != pv) {
            List<NoteInfo> noteInfolist = mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, pv.getPage());
            pv.setNoteInfos(noteInfolist);
            pv.refresh();
        }
        MuPDFPageView pv_next = (MuPDFPageView)activity.getDocView().getView(pv.getPage()+1);
        if(null != pv_next){
            List<NoteInfo> noteInfolist_next = mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, pv.getPage()+1);
            pv_next.setNoteInfos(noteInfolist_next);
            pv_next.refresh();
        }
        MuPDFPageView pv_proview = (MuPDFPageView)activity.getDocView().getView(pv.getPage()-1);
        if(null != pv_proview){
            List<NoteInfo> noteInfolist_pro = mDataBaseAdapter.getAllNoteByBookIdAndPageIndex(mBookId, pv.getPage()-1);
            pv_proview.setNoteInfos(noteInfolist_pro);
            pv_proview.refresh();
        }
    }

    private void setViewPageDelete(){
        PageView pv = (PageView) activity.getDocView().getDisplayedView();
        if(null != pv && null != mNoteList) pv.deleteNoteInfos(mNoteList);
        PageView pv_next = (PageView)activity.getDocView().getView(pv.getPage()+1);
        if(null != pv_next && null != mNoteList) pv_next.deleteNoteInfos(mNoteList);
        PageView pv_proview = (PageView)activity.getDocView().getView(pv.getPage()-1);
        if(null != pv_proview && null != mNoteList) pv_proview.deleteNoteInfos(mNoteList);
    }


    private int mCurrentBattery;

    /**
     * 监听电量变化
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // This converts the raw level to a percentage. For example, level 45 of scale 50
                // gives 90. A missing scale defaults to 100.
                mCurrentBattery = level * 100 / scale;
            }
        }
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
                // The note is located by equals. Its labels are copied onto the list's own
                // instance, then saved and redrawn.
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
            removeDialog(204);
        }
    }


    private int mCurrentCheckedLabelId;

    private List<LabelInfo> mAllLabelList;
    private HashMap<Integer, String> mAllLabelMap;

    private MyRadioGroup mNoteMenuLabelMngRg; // 所有标签的容器
    private RadioButton mLabelMngCheckedLabelRbtn; // 当前选中的标签按钮
    private TextView mLabelMngEditLabelTitleTv; // 标签修改的标题

    private RadioGroup mNoteLabelScreeningRg;

    private LinearLayout mLabelMngModifyLayout;

    private class MyEditLabelPopWindow extends EditLabelPopWindow {

        public MyEditLabelPopWindow(Context context) {
            super(context);
        }

        @Override
        public void deleteLabel() {
            mAllLabelMap.remove(mCurrentCheckedLabelId);
            mNoteMenuLabelMngRg.removeView(mLabelMngCheckedLabelRbtn);
            deleteNoteLabel(mCurrentCheckedLabelId);

            // Screening buttons are tagged with their label id, so the deleted label's filter
            // button is found by that tag.
            RadioButton rb = (RadioButton) mNoteLabelScreeningRg.findViewWithTag(mCurrentCheckedLabelId);
            if (null != rb) {
                mNoteLabelScreeningRg.removeView(rb);
            }

            mDataBaseAdapter.updateLabel(mCurrentCheckedLabelId, "", false);

            // The loop breaks right after removing an element, which avoids a
            // ConcurrentModificationException from the iterator.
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
            // The check is cleared so that no label stays selected once the popup closes.
            mNoteMenuLabelMngRg.clearCheck();
        }
    }
}
