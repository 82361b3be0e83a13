/*
 * Binds the cloud note packages of one book to list rows, showing name, author and date, plus
 * either a download button or a done mark with the count of downloaded notes. Tapping download
 * hands the item and a callback to the shared download manager. On start, progress, success,
 * failure or cancel, that callback finds the item's visible row and runs getView on it again, so
 * the progress bar and percentage follow the transfer. Tapping delete writes a new package state
 * to the database and removes the item from the backing list. When a row is bound while a download
 * is already running, a callback is attached to the manager's wrapper if it has none, so progress
 * keeps reaching the list.
 */
package com.ixneren.etextbook.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.network.DownloadManager;
import com.ixneren.etextbook.network.DownloadService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderCloudAdapter extends BaseAdapter {	
	
	private Context mContext;	
	private DataBaseAdapter mDb;
	private String mBookId;
	/**
	 * Overwritten by each getView call with the id of the item being bound, and read later in that
	 * same call to count its downloaded notes.
	 */
	private String cloudNoteId;
	/**
	 * Fetched from DownloadService in the constructor and given the activity manager; every
	 * download started from these rows goes through it.
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Passed to each download callback so it can find and redraw the row of its own item.
	 */
	private final ListView mListView;
	 private DataBaseAdapter mDataBaseAdapter;
	/**
	 * The list the caller passed in, not a copy; delete removes entries from it directly.
	 */
	private List<CloudNoteModel> mCloudNoteList;
	
    public ReaderCloudAdapter(Context context,ListView listView, List<CloudNoteModel> list, String bookId,DataBaseAdapter db,
             LocalActivityManager localActivityMng) {
        mContext = context;
        mBookId=bookId;
        mListView=listView;
        mDataBaseAdapter=db;
        mCloudNoteList = list;
        if (mDownloadManager == null) {
            mDownloadManager = DownloadService.getDownloadManager(mContext);
            mDownloadManager.setLocalActivityMng(localActivityMng);
        }
       	// This instance is used only to write the deleted package state, while the db passed in is
       	// used to count downloaded notes.
       	mDb=new DataBaseAdapter(mContext);
    }
	
	@Override
	public int getCount() {        //获得云笔记列表的行数
		return mCloudNoteList.size();
	}
     
	@Override
	public Object getItem(int position) {		  //获得云笔记列表中指定位置的云笔记
		return mCloudNoteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id is not stable once an item is deleted.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		
		final CloudNoteModel noteItem = mCloudNoteList.get(position);
		cloudNoteId=noteItem.getCloudNoteId();
		final CloudNoteViewHolder holder;
        if (convertView == null) {
        	holder = new CloudNoteViewHolder(noteItem);
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cloud_note_item, null);
            holder.mCloudNoteNameTv = (TextView) convertView.findViewById(R.id.cloudnote_name_tv);
            holder.mCloudNoteAuthorTv = (TextView) convertView.findViewById(R.id.cloudnote_author_tv);
            holder.mCloudNoteDateTv = (TextView) convertView.findViewById(R.id.cloudnote_date_tv);
            holder.mCloudnote_download_sucessful = (ImageView) convertView.findViewById(R.id.cloudnote_download_sucessful);
            holder.mCloudNoteDownloadImg = (ImageView) convertView.findViewById(R.id.cloudnote_download_img);
            holder.mCloudNoteDeleteImg = (ImageView) convertView.findViewById(R.id.cloudnote_delete_img);
            holder.mCloudNoteNum = (TextView) convertView.findViewById(R.id.cloudnote_num);
            holder.mCloudNoteProgressLayout = (RelativeLayout) convertView.findViewById(R.id.cloudnote_progress_layout);
            holder.mCloudNoteProgressbar = (ProgressBar) convertView.findViewById(R.id.cloudnote_download_pbar);
            holder.mDownloadProgressTv = (TextView) convertView.findViewById(R.id.cloudnote_downloadprogress_tv);
            convertView.setTag(holder);
        } else {
        	holder = (CloudNoteViewHolder) convertView.getTag();
            // A recycled row may still show the progress of its previous item; hiding it here lets
            // the state switch below show it again only for STARTED or LOADING.
            holder.mCloudNoteProgressLayout.setVisibility(View.GONE);
        }
      
        // The handler exists only after a download was added, for example when an item scrolls
        // back into view mid-download.
        HttpHandler<File> handler = noteItem.getHandler();
        if (handler != null) {
            RequestCallBack<File> callBack = handler.getRequestCallBack();
            if (callBack instanceof DownloadManager.ManagerCloudCallBack) {
                DownloadManager.ManagerCloudCallBack managerCallBack = (DownloadManager.ManagerCloudCallBack) callBack;
                // A callback is set only when none is present, so an existing one is never
                // replaced and row updates are not doubled.
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack(noteItem, mListView));
                }
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 switch (v.getId()) {
                    case R.id.cloudnote_download_img: 
                      // Only LOADING blocks a new request; every other state, including FAILURE
                      // and SUCCESS, starts a new download through the manager.
                      if (noteItem.getDownloadState() == HttpHandler.State.LOADING) {  //下载正在进行，提醒用户耐心等待
                    	Toast.makeText(mContext, "下载中...", Toast.LENGTH_SHORT).show();
                       }
                      else {
                     // 开启下载
                      holder.mCloudNoteProgressLayout.setVisibility(View.VISIBLE);
                      mDownloadManager.addCloudDownload(noteItem, new DownloadRequestCallBack(noteItem, mListView));
                    }
                    break;
                      
                case R.id.cloudnote_delete_img:  //将云笔记包状态设为 2 并从列表中移除
                	// The position used here is the one captured when this listener was built;
                	// notifyDataSetChanged rebinds the rows so each listener gets its updated
                	// position.
                	mDb.updateCloudNotePackageState(noteItem.getBookId(), noteItem.getCloudNoteId(), 2);
                      mCloudNoteList.remove(position);
                      notifyDataSetChanged();
                    break;
                }
            }
        };
        
        // 适配云笔记icon
        if (noteItem.getState() == 1) {   //下载成功后 downloadimg被隐藏， sucessful会显示
        	holder.mCloudNoteDownloadImg.setVisibility(View.GONE);
        	holder.mCloudnote_download_sucessful.setVisibility(View.VISIBLE);
        	//将下载后的云笔记显示为 共多少条
            ArrayList<NoteInfo> cloudNoteInfos = mDataBaseAdapter.getAllCloudNoteByBookIdAndNoteId(mBookId,cloudNoteId);
            holder.mCloudNoteNum.setVisibility(View.VISIBLE);
            holder.mCloudNoteNum.setText("共 "+cloudNoteInfos.size()+" 条");   //显示云笔记条数
        } else {
        	holder.mCloudNoteNum.setVisibility(View.GONE);
        	holder.mCloudNoteDownloadImg.setVisibility(View.VISIBLE);
        	holder.mCloudnote_download_sucessful.setVisibility(View.GONE);
        }

        HttpHandler.State state = noteItem.getDownloadState();  //定义 state 来接收状态的值
        switch (state) {
                case STARTED:  //下载刚开始
                	holder.mCloudNoteProgressLayout.setVisibility(View.VISIBLE);
                    break;
                    
                case LOADING:   //下载进行中   
                	holder.mCloudNoteProgressLayout.setVisibility(View.VISIBLE);
            	  // A positive file size is required, which avoids dividing by zero before the
            	  // size is known.
            	  if (noteItem.getFileSize() > 0) {                                      //已知文件大小时显示下载进度
                    // Multiplying before dividing keeps precision: 512 bytes of 2048 gives 512 *
                    // 100 / 2048 = 25, so the row shows "25%".
                    int progress =(int) (noteItem.getProgress() * 100 / noteItem.getFileSize());   
                    holder.mDownloadProgressTv.setText(progress + "%");
                    holder.mCloudNoteProgressbar.setProgress(progress);
            	  }
                    break;
                    
                case SUCCESS:       //下载成功	 
                	holder.mCloudNoteDownloadImg.setVisibility(View.GONE);
                	Log.e("ltt", "loading--------2");
                	holder.mCloudnote_download_sucessful.setVisibility(View.VISIBLE);
                    holder.mCloudNoteProgressLayout.setVisibility(View.GONE);
                    break;
                    
                case FAILURE:      //下载失败
                	// Only the text changes; the progress layout keeps whatever visibility it had.
                	holder.mDownloadProgressTv.setText("下载失败" );
                    break;
                default:
                    break;
        }
      
        // 云笔记的名称、作者、日期
        holder.mCloudNoteNameTv.setText(noteItem.getCloudNoteName());   
        holder.mCloudNoteAuthorTv.setText(noteItem.getCloudNoteAuthor());  
        holder.mCloudNoteDateTv.setText(noteItem.getCloudNoteDate());

        // 设置监听事件
        holder.mCloudNoteDownloadImg.setOnClickListener(clickListener);
        holder.mCloudNoteDeleteImg.setOnClickListener(clickListener);

        return convertView;
	}
	
	/**
	 * Cached in the row's tag so recycled rows skip findViewById; it also holds the item it was
	 * created for, which update replaces.
	 */
	static class CloudNoteViewHolder {
		TextView mCloudNoteAuthorTv;
        TextView mCloudNoteNameTv;
        TextView mCloudNoteDateTv; 
        ImageView mCloudnote_download_sucessful;
        ImageView mCloudNoteDownloadImg;
        ImageView mCloudNoteDeleteImg;
        TextView mCloudNoteNum;
        RelativeLayout mCloudNoteProgressLayout;
        ProgressBar mCloudNoteProgressbar;
        TextView mDownloadProgressTv;
                       
        private CloudNoteModel noteModel;  //代表 CloudNoteModel的一个引用
        
		public CloudNoteViewHolder(CloudNoteModel note) {
			super();
			noteModel = note;
		}
        
        public void update(CloudNoteModel note) {
            noteModel = note;
        }
    }
	
	/**
	 * One instance per started download, tied to a single item by reference.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> { //下载开始、下载中、下载失败、下载完成、下载取消时刷新列表项
        private CloudNoteModel mCloudNoteModel;
        private ListView mListView;

        DownloadRequestCallBack(CloudNoteModel cloudNoteModel, ListView listView) {
            this.mCloudNoteModel = cloudNoteModel;
            this.mListView = listView;
        }

        /**
         * Scans only the visible range and compares items by identity, because only visible rows
         * have views to redraw.
         */
        private void refreshListItem() {            //刷新列表中对应的可见项
            if (mListView == null) return;
            int start = mListView.getFirstVisiblePosition();
            int end = mListView.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                CloudNoteModel noteModel = (CloudNoteModel) mListView.getItemAtPosition(i);
                if (noteModel == null) {
                    // A null item in the visible range ends the scan without redrawing anything.
                    return;
                }
                if (mCloudNoteModel == noteModel) {
                    // Child views are indexed from the first visible row, so position i sits at
                    // child i - start; getView then rebinds that existing view in place.
                    View view = mListView.getChildAt(i - start);   
                    getView(i, view, mListView);
                    break;
                }
            }
        }
        @Override
        public void onStart() {
        	refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        	 refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
        	refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        	refreshListItem();
        }

        @Override
        public void onCancelled() {
        	refreshListItem();
        }
    }
	
}
