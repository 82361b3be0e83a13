package com.ixneren.etextbook.activity;

import android.app.LocalActivityManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.ResizeLayout;
import com.ixneren.etextbook.adapter.OutlineTreeViewAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ResCatalogAdapter;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.MyOutlineItem;
import com.ixneren.etextbook.mupdf.OutlineActivityData;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reader screen. It hosts a MuPDFActivity in mLocalActivityManager under MUPDFACTIVITY and builds
 * each side menu layout once, then reuses it.
 */
public class ReaderActivity extends EvernoteParentActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener{

	private LinearLayout mReaderdirectoryMenuLayout;			    //目录菜单
	private LinearLayout mReaderNoteMenuLayout;						//笔记菜单
	private TextView mNoteCompleteTv;                               //笔记完成
	
	private TextView mCloudNoteTitleTv;								//云笔记本名称
	
    private LocalActivityManager mLocalActivityManager;
    
    private SlidingMenu mPortraitMenu;
	private LinearLayout mReaderSlideMenuContentView;

	/**
	 * Static and replaced each time the note menu is built, so anything holding the previous list
	 * or adapter keeps the old one.
	 */
	public static ArrayList<NoteInfo> mNoteList;
	
	public static ReaderNoteAdapter mNoteAdapter;
	
	private HashMap<Integer, String> mAllLabelMap;						//全部标签
	
	private ImageView mNoteScreeningImg;					//笔记筛选

	private ImageView mNoteLabelMngImg;				//标签管理

	private ImageView mNoteDeleteImg; 				//笔记删除
	
	private ImageView mReturnInNote;                   //返回
	
	private ImageView mReturnInOutline;                //返回
	
	private Button mReturnBtn;
	
	private TextView mNoteExportProgressTv;
	
	private ImageView mNoteSearchKeyImg;                //笔记搜索
	
	private EditText mNoteSearchKeyEt;  				//笔记搜索内容

	private LinearLayout mNoteSearchLayout;				//笔记搜索布局
	
	private RadioGroup mNoteTypeScreeningRg;			//笔记类型筛选

	private RadioGroup mNoteLabelScreeningRg;			//笔记标签筛选

	private CheckBox mNoteScreeningAllDateCb;		//笔记全部日期筛选

	private TextView mNoteScreeningStartDateTv;      	//笔记日期起始日期筛选

	private TextView mNoteScreeningEndDateTv;           //笔记日期结束日期筛选

	private EditText mNoteScreeningStartPageEt;    		//笔记页码起始页码筛选

	private EditText mNoteScreeningEndPageEt;		     //笔记页码结束页码筛选

	private TextView mNoteScreeningPageConfirmTv;       //笔记页码确定筛选
	
	private ImageView mNoteImportNoteTv;  				//导入他人笔记
	
	private MuPDFActivity activity;
	
	private ListView mNoteListView;   					//笔记listview
	
	private RadioButton mNoteTitleRb;	//笔记本名

    private ListView mResListView;
    
    private List<Object> mShowResCatalogList;

	public static ListView mNotemenu_archivenotes_lv;

	private RadioButton mNotemenu_noteTools_archive;

	private TextView mNotemenu_noteArchive_noteshow_tv;

	/**
	 * 0 shows the normal note list and 1 shows the archive list. Opening cloud notes resets it to
	 * 0.
	 */
	public static int mNOTEMENU_STATE=0;

	private LinearLayout mNotemenu_tools_one;

	private LinearLayout mNotemenu_export_layout;

	private RelativeLayout mNotemenu_titlebar_layout;

	private TextView mNotemenu_bigtitle;

	private ImageView mNoteMenuToolsUpLoading;

	private ImageView mNotemenu_archivNote;

    private ResCatalogAdapter mResCatalogAdapter;
    
    private LinearLayout mReaderResourceMenuLayout;	      		//资源目录菜单
    
    private DataBaseAdapter mDataBaseAdapter;
    
    private boolean isCloudNote=false;
    
    private BookModel mBookModel;

	public static CheckBox mNoteSelectAllCb;   				//全选

	private LinearLayout mNoteScreeningLayout;

	private RadioGroup mReaderTitleBarRg;

	private ImageView mAdjustBrightnessImg;

	private ImageView mHideNotes;

	private ImageView mToolsImg;

	private ImageView mSearchImg;

	private ImageView mReturnInSource;

	private ResizeLayout mMuPdfLayout;

	private int mCLOUDNOTEMENU_STATE=0;

	/**
	 * Every lookup of the hosted reader uses this key, so it must match the id the reader was
	 * started under.
	 */
	private static String MUPDFACTIVITY="mupdf";

	private String mBookId;
	
	public int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	/**
	 * showOutLine runs on every open, but the layout, adapter and click listener are created only
	 * on the first call.
	 */
	private View getDirectoryMenuView() {
		MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
		activity.showOutLine();
		if (mReaderdirectoryMenuLayout == null) {
			// 从一个xml创建组件目录大纲
			mReaderdirectoryMenuLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.outline, null);
			// 得到ListView
			ListView list = (ListView) mReaderdirectoryMenuLayout.findViewById(R.id.list_outline);
			
			// The adapter wraps the shown-items list itself. Collapse and expand edit that list in
			// place and then notify the adapter.
			final OutlineTreeViewAdapter adapter=new OutlineTreeViewAdapter(this, OutlineActivityData.get()
					.getShowOutlineItems());
			list.setAdapter(adapter);
			// 添加点击的监听器
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					List<MyOutlineItem> nodes=OutlineActivityData.get().getShowOutlineItems();
					List<MyOutlineItem> allNodes=OutlineActivityData.get().getMyOutlineItems();
					MyOutlineItem node=nodes.get(position);
					MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
			        // Every tap jumps to the node's page, whether or not the node has children.
			        activity.setDisplayIndex(node.page);
			        if(node.isHasChild()){
					if (node.isExpand()) { // 折叠
						node.setExpand(false);
						// 把该节点下面的全部节点删除

						ArrayList<MyOutlineItem> removeNodes=new ArrayList<MyOutlineItem>();
						// Descendants are the unbroken run after the node with a deeper level. For
						// levels [1,2,3,2,1], tapping index 0 removes indices 1 to 3 and stops at
						// the second 1.
						for (int i = position + 1; i < nodes.size(); i++)
						{
							// 层级更深的是子孙节点
							if (node.level < nodes.get(i).level) {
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
						// Only direct children (parent equal to this id) are inserted, in allNodes
						// order. k advances after each insert, so they stay in that order right
						// after the node. Deeper levels appear only when a child is expanded.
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
		// Requested orientation 0 is landscape and 1 is portrait. The return button shows only in
		// landscape.
		if(this.getRequestedOrientation() ==0){
			mReturnInOutline.setVisibility(View.VISIBLE);
		}else{
			mReturnInOutline.setVisibility(View.GONE);
		}
		return mReaderdirectoryMenuLayout;
	}
	
	/**
	 * MenuType 2 shows the user's own notes and 3 shows a cloud notebook. Any other value only
	 * updates the return button. mCloudNoteModel is read only for type 3 and must be non-null
	 * then.
	 */
	private View getNoteMenuView(int MenuType,CloudNoteModel mCloudNoteModel) {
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
			// The "all" defaults are set before the listeners are attached further down, so these
			// initial checks fire no callback.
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
			
		}
		
		//初始化页面
		if(MenuType==2){ //我的笔记
			 // After the first build the listener is attached, so this reaches onCheckedChanged
			 // when the box was checked.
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
	    		mNoteTitleRb.setChecked(true);
				// The note list is reloaded from the database every time this menu opens.
				mNoteList=mDataBaseAdapter.getAllNoteByBookId(mBookModel.getBookId());
				initNoteInfosLabel(mNoteList);
				mNoteAdapter=new ReaderNoteAdapter(this,mNoteList ,false);
				mNoteListView.setAdapter(mNoteAdapter);
			}//如果菜单为归档功能
			else if(mNOTEMENU_STATE==1){
				//归档功能
				//隐藏标签管理
				mNoteLabelMngImg.setVisibility(View.GONE);
				mNoteListView.setVisibility(View.GONE);
				mNotemenu_archivenotes_lv.setVisibility(View.VISIBLE);
				//自动为归档标签
				mNotemenu_noteTools_archive.performClick();
				setViewPageDelete();
			}
		}else if(MenuType==3){ //云笔记
			//复位笔记菜单状态
			mNOTEMENU_STATE=0;
    		//云笔记
			isCloudNote=true;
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
			mCloudNoteTitleTv.setText("分享人 : "+ mCloudNoteModel.getCloudNoteAuthor());
			//先清除加载列表
        	if(mNoteList!=null){
        		mNoteList.clear();
        	}
			//根据云笔记id获取笔记
			mNoteList=mDataBaseAdapter.getAllCloudNoteByBookIdAndNoteId(mBookId,mCloudNoteModel.getCloudNoteId());
			//初始化标签
			initNoteInfosLabel(mNoteList);
			//创建适配器
			mNoteAdapter=new ReaderNoteAdapter(this, mNoteList , true);
			mNoteListView.setAdapter(mNoteAdapter);
			mNoteListView.setVisibility(View.VISIBLE);
			mNotemenu_archivenotes_lv.setVisibility(View.GONE);
		}
		if(this.getRequestedOrientation() ==0){
			mReturnInNote.setVisibility(View.VISIBLE);
		}else{
			mReturnInNote.setVisibility(View.GONE);
		}
		return mReaderNoteMenuLayout;
	}
	

	
	/**
	 * labelTag is a 15-character flag string in which '1' at index i means label key i+1. For
	 * "101000000000000" the map holds keys 1 and 3. A tag of any other length leaves the note's
	 * label map untouched. A null tag throws.
	 */
	private void initNoteInfosLabel(List<NoteInfo> noteList){
		if(noteList.size()>0){
			for (NoteInfo noteItem : noteList) {
				String labelTag=noteItem.getLabelStringTag();
				if(labelTag.length()==15){
					HashMap<Integer,String> noteItemLabel=new HashMap<Integer,String>();
					for (int i = 0; i < labelTag.length(); i++) {
						if('1'==labelTag.charAt(i)){
							// A key missing from mAllLabelMap is stored with a null name.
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
		// Child 0, the "all" button, is kept and all other children are rebuilt. The new buttons
		// follow HashMap iteration order, not key order.
		mNoteLabelScreeningRg.removeViews(1, mNoteLabelScreeningRg.getChildCount()-1);
		for (Map.Entry<Integer, String> labelItem : mAllLabelMap.entrySet()) {
			mNoteLabelScreeningRg.addView(createScreenLabelRadioButton(labelItem.getKey(), labelItem.getValue()));
		}
	}
	
	private RadioButton createScreenLabelRadioButton(int tag,String labelName){
		// Inflating with a null parent drops the root's XML layout params. The RadioGroup applies
		// its own defaults on addView.
		RadioButton labelRbtn=(RadioButton) LayoutInflater.from(this).inflate(R.layout.notescreen_label_item, null);
		labelRbtn.setText(labelName);
		// The label key is kept as the tag so a checked button can be mapped back to its label.
		labelRbtn.setTag(tag);
		return labelRbtn;
	}
    
	private View getResourceMenuView(){
		if(mReaderResourceMenuLayout==null){
			mReaderResourceMenuLayout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_resource_menu, null);
			mReturnInSource=(ImageView)mReaderResourceMenuLayout.findViewById(R.id.return_in_resource);
			mResListView=(ListView)mReaderResourceMenuLayout.findViewById(R.id.resmenu_resource_lv);
			mReturnInSource.setOnClickListener(this);
			List<ResourceCatalog> headList=mDataBaseAdapter.getAllResourceCatalogByBookId(mBookId,0,0);
			// With no top-level catalogs, neither an adapter nor an item listener is set. The
			// layout is still cached, so later opens do not query again.
			if(headList!=null&&headList.size()!=0){
			listAllResCatalog(headList);
			mResCatalogAdapter=new ResCatalogAdapter(this,mShowResCatalogList);
            mResListView.setOnItemClickListener(this);
			mResListView.setAdapter(mResCatalogAdapter);
			}
		}		
		if(this.getRequestedOrientation() ==0){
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
		if (mPortraitMenu != null) {
			mPortraitMenu.toggle();
		}
	}
	
	private void setListeners() {
		// A missing view throws here and is swallowed. Every listener after that point is then
		// left unset.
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
						// Re-shows the current page when the layout grows taller, e.g. from 800 to
						// 1280 high. The first layout pass has oldw 0 and is skipped.
						if (h>oldh&&oldw!=0) {
							MuPDFActivity activity = (MuPDFActivity) mLocalActivityManager.getActivity(MUPDFACTIVITY);
					        // Assumes the displayed view is a PageView. Anything else fails the
					        // cast.
					        PageView pageView=(PageView) activity.getDocView().getDisplayedView();
					        activity.setDisplayIndex(pageView.getPage());
						}

					}
				});
			
			Button protraitButton = (Button) findViewById(R.id.reader_title_verticalscreen_btn);
			protraitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ReaderActivity.this.getRequestedOrientation()==0){
						// Removing the children detaches the cached menu layouts before the
						// orientation change. A view can have only one parent, so they must be
						// detached before they are added again.
						if(mReaderSlideMenuContentView!=null)
						mReaderSlideMenuContentView.removeAllViews();
						ReaderActivity.this.setRequestedOrientation(1);
					}
				}
			});
			Button landButton = (Button) findViewById(R.id.reader_title_landscape_btn);
			landButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ReaderActivity.this.getRequestedOrientation()==1){
						if(mReaderSlideMenuContentView!=null)
						mReaderSlideMenuContentView.removeAllViews();
						ReaderActivity.this.setRequestedOrientation(0);
					}
				}
			});
		
		} catch (NullPointerException e) {

		} 
	}

}
