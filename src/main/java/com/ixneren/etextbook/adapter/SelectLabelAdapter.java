/*
 * Shows LabelInfo items as rows with a checkbox and the label name, and the checkbox state comes
 * from isLabelSelected on every bind. No listener is set in this adapter, so ticking a box changes
 * no LabelInfo here.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.LabelInfo;

import java.util.List;

public class SelectLabelAdapter extends BaseAdapter {

    private List<LabelInfo> mLabelList;
    private Context mContext;

    public SelectLabelAdapter(Context context, List<LabelInfo> labelList) {
        this.mContext = context;
        this.mLabelList = labelList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mLabelList != null ? mLabelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mLabelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LabelViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_label_item, null);
            viewHolder.mSelectLabelCb = (CheckBox) convertView.findViewById(R.id.select_label_cb);
            viewHolder.mLabelNameTv = (TextView) convertView.findViewById(R.id.labelname_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) convertView.getTag();
        }

        LabelInfo labelItem = mLabelList.get(position);
        // Restored on every bind because a recycled row still shows the previous label's checkbox
        // state.
        viewHolder.mSelectLabelCb.setChecked(labelItem.isLabelSelected());
        viewHolder.mLabelNameTv.setText(labelItem.getLabelName());
        return convertView;
    }

    /**
     * Holds the checkbox and name view of a label row so recycled rows skip lookups.
     */
    private static class LabelViewHolder {
        CheckBox mSelectLabelCb;
        TextView mLabelNameTv;
    }
}
