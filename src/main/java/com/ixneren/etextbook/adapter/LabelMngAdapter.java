/*
 * Binds a list of labels to rows that each show one checkbox. Every check or uncheck is written
 * straight back into the matching LabelInfo in the list the caller passed in, so that list carries
 * the selection afterwards. Rows are recycled through a holder kept in the view's tag.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.LabelInfo;

import java.util.List;

public class LabelMngAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's own list object is kept, and selection changes are stored on its elements.
     */
    private List<LabelInfo> mLabelList;

    public LabelMngAdapter(Context context, List<LabelInfo> labels) {
        mContext = context;
        mLabelList = labels;
    }

    @Override
    public int getCount() {
        return mLabelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLabelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LabelInfo labelItem = mLabelList.get(position);
        LabelViewHolder holder = null;
        if (convertView == null){
            holder = new LabelViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.label_mng_item,null);
            holder.mLabelCb = (CheckBox)convertView.findViewById(R.id.label_item_cb);
            convertView.setTag(holder);
        }else{
            holder = (LabelViewHolder)convertView.getTag();
        }

        // Each bind makes a fresh listener that captures this row's item, so a recycled checkbox
        // never writes into the item it showed before.
        CompoundButton.OnCheckedChangeListener labelCbListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                labelItem.setIsLabelSelected(isChecked);
            }
        };

        // The listener must be attached before setChecked, because setChecked fires the attached
        // listener. With the old listener still in place, a recycled row would copy this item's
        // state into the previously shown item.
        holder.mLabelCb.setOnCheckedChangeListener(labelCbListener);
        holder.mLabelCb.setText(labelItem.getLabelName());
        holder.mLabelCb.setChecked(labelItem.isLabelSelected());

        return convertView;
    }

    class LabelViewHolder {
        CheckBox mLabelCb;
    }
}
