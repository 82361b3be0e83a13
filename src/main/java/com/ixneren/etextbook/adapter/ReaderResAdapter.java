/*
 * Binds NoteInfo resources into reader-menu rows. Each row shows a type icon chosen from the note
 * path, an origin label and colour, the title, a one-based page number and the update time.
 * setIsShowCheckBox switches delete mode, which getView reads every time a row is bound, so a
 * change shows only on rows bound afterwards. The adapter also owns an AudioPlayerView made in the
 * constructor. Its close callback hides the view and clears the player flag on mCurrentResource
 * when one is set, and releasePlayer frees the player.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.etextbook.AudioPlayerView;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.util.List;

/**
 * 菜单中资源Adapter
 *
 * Resource rows of the reader menu. In delete mode, user-uploaded resources show a checkbox
 * and system resources show a disabled image instead.
 */
public class ReaderResAdapter extends BaseAdapter {
    private Context mContext;
    private List<NoteInfo> mResList;
    /**
     * Delete-mode flag; false until setIsShowCheckBox(true) is called.
     */
    private boolean mIsShowCheckBox = false;
    private AudioPlayerView mAudioPlayerView;
    /**
     * Resource whose player flag the close callback clears; the callback checks it for null first.
     */
    private NoteInfo mCurrentResource = null;

    public ReaderResAdapter(Context context, List<NoteInfo> resList) {
        this.mContext = context;
        this.mResList = resList;
        this.mAudioPlayerView = new AudioPlayerView(context);
        // Closing the player hides the shared view and, if a resource is recorded, marks it as no
        // longer showing the player.
        this.mAudioPlayerView.setClosePlayer(new AudioPlayerView.ClosePlayer() {
            @Override
            public void closePlayer() {
                ReaderResAdapter.this.mAudioPlayerView.setVisibility(View.GONE);
                if (mCurrentResource != null) {
                    mCurrentResource.setShowPlayer(false);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mResList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResViewHolder viewHolder;
        NoteInfo resItem = mResList.get(position);
        String resTitle = resItem.getContent();
        // Page indexes are zero-based, so index 0 shows as "第1页"; an index of -1 or less gives 0
        // or below and falls to "无页码".
        int resPageNumber = resItem.getPageIndex() + 1;
        String resTime = resItem.getUpdateTime();
        String resPath = resItem.getNotePath();
        // Enum.valueOf throws IllegalArgumentException if the stored origin string matches no
        // constant name exactly, and NullPointerException if it is null.
        NoteInfo.NoteInfoOrigin resOrigin = NoteInfo.NoteInfoOrigin.valueOf(resItem.getNoteOrigin());
        NoteInfo.ResType resType = ConstantUtil.getResType(resPath);
        if (convertView == null) {
            viewHolder = new ResViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_resource_item, null);
            viewHolder.mDeleteCb = (CheckBox) convertView.findViewById(R.id.resmenu_delete_cb);
            viewHolder.mDeleteDisableImg = (ImageView) convertView.findViewById(R.id.resmenu_delete_disable_img);
            viewHolder.mResTypeImg = (ImageView) convertView.findViewById(R.id.resmenu_res_type_img);
            viewHolder.mResTitleTv = (TextView) convertView.findViewById(R.id.resmenu_res_title_tv);
            viewHolder.mResOriginTv = (TextView) convertView.findViewById(R.id.resmenu_res_origin_tv);
            viewHolder.mResPageNumberTv = (TextView) convertView.findViewById(R.id.resmenu_res_pagenumber_tv);
            viewHolder.mResTimeTv = (TextView) convertView.findViewById(R.id.resmenu_res_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResViewHolder) convertView.getTag();
        }
        //设置资源类型
        if (NoteInfo.ResType.IMAGE == resType) {
            viewHolder.mResTypeImg.setBackgroundResource(R.drawable.restype_picture);
        } else if (NoteInfo.ResType.VIDIO == resType) {
            viewHolder.mResTypeImg.setBackgroundResource(R.drawable.restype_video);
        } else if (NoteInfo.ResType.AUDIO == resType) {
            viewHolder.mResTypeImg.setBackgroundResource(R.drawable.restype_audio);
        } else if (NoteInfo.ResType.URL == resType) {
            // URL resources reuse the picture icon.
            viewHolder.mResTypeImg.setBackgroundResource(R.drawable.restype_picture);
        } else {
            //其他文件
            viewHolder.mResTypeImg.setBackgroundResource(R.drawable.file_icon);
        }
        // In delete mode, system resources cannot be picked: their checkbox is hidden and a
        // disabled image stands in its place, while user uploads show the checkbox.
        if (NoteInfo.NoteInfoOrigin.ORIGIN_SYSTEM == resOrigin) {
            viewHolder.mResOriginTv.setText(mContext.getString(R.string.support_resource));
            viewHolder.mResOriginTv.setTextColor(mContext.getResources().getColor(R.color.support_resource_text));
            if (mIsShowCheckBox) {
                viewHolder.mDeleteCb.setVisibility(View.GONE);
                viewHolder.mDeleteDisableImg.setVisibility(View.VISIBLE);
            }
        } else if (NoteInfo.NoteInfoOrigin.ORIGIN_USER == resOrigin) {
            viewHolder.mResOriginTv.setText(mContext.getString(R.string.user_upload));
            viewHolder.mResOriginTv.setTextColor(mContext.getResources().getColor(R.color.user_upload_text));
            if (mIsShowCheckBox) {
                viewHolder.mDeleteCb.setVisibility(View.VISIBLE);
                viewHolder.mDeleteDisableImg.setVisibility(View.GONE);
            }
        }
        //设置CheckBox显示
        if (!mIsShowCheckBox) {
            viewHolder.mDeleteCb.setVisibility(View.GONE);
            viewHolder.mDeleteDisableImg.setVisibility(View.GONE);
        }
        viewHolder.mResTitleTv.setText(resTitle);
        if (resPageNumber <= 0) {
            viewHolder.mResPageNumberTv.setText("无页码");
        } else {
            viewHolder.mResPageNumberTv.setText("第" + resPageNumber + "页");
        }
        viewHolder.mResTimeTv.setText(resTime);
        //设置删除时之前的选择状态
        viewHolder.mDeleteCb.setChecked(resItem.isSelected());
        return convertView;
    }

    /**
     * Only stores the flag; rows change when they are next bound.
     */
    public void setIsShowCheckBox(boolean isShow) {
        this.mIsShowCheckBox = isShow;
    }

    public boolean isShowCheckBox() {
        return mIsShowCheckBox;
    }

    /**
     * Frees the audio player created in the constructor; the null check only guards the field.
     */
    public void releasePlayer() {
        if (mAudioPlayerView != null) {
            mAudioPlayerView.releasePlayer();
        }

    }

    /**
     * Holds the seven child views of a resource row so recycled rows skip lookups.
     */
    private static class ResViewHolder {
        CheckBox mDeleteCb;
        ImageView mDeleteDisableImg;
        ImageView mResTypeImg;
        TextView mResTitleTv;
        TextView mResOriginTv;
        TextView mResPageNumberTv;
        TextView mResTimeTv;
    }
}
