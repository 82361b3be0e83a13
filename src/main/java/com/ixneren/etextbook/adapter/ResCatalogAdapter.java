/*
 * Renders a flattened outline list in which ResourceCatalog entries act as folders and NoteInfo
 * entries as resource leaves. Each row is indented by its level. A folder with child catalogs or
 * notes shows an expanded or collapsed icon from isExpand, and any other folder shows a plain
 * outline icon. A leaf shows the audio icon and is highlighted when its position equals the one
 * given to setSelectItem. The four icons are decoded once in the constructor and shared by all
 * rows.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.ResourceCatalog;

import java.util.List;

/**
 * 资源列表适配器
 *
 * Holds ResourceCatalog nodes and NoteInfo leaves flattened into one list; getView tells them
 * apart with instanceof.
 */
public class ResCatalogAdapter extends BaseAdapter {
    private List<Object> mlist;
    private LayoutInflater mInflater;
    private Bitmap mIconCollapse0;
    private Bitmap mIconExpand0;
    private Bitmap mIconItem;
    private Bitmap mIconItem0;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selectItem=-1;

    public ResCatalogAdapter(Context context, List<Object> list) {
        mInflater = LayoutInflater.from(context);
        this.mlist = list;
        mIconCollapse0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_shrink);
        mIconExpand0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_expand);
        mIconItem = BitmapFactory.decodeResource(context.getResources(), R.drawable.restype_audio);
        mIconItem0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_icon);
    }

    /**
     * Only stores the position; the highlight shows once rows are bound again.
     */
    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return (mlist != null ? mlist.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the entry; read mlist to get the object at a row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.outline_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text_outline);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_outline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object = mlist.get(position);
        if (object instanceof ResourceCatalog) {
            ResourceCatalog rc = ((ResourceCatalog) object);
            int currentLevel = rc.getLevel();
            // Left padding grows 30 pixels per level, e.g. level 2 gives 60, while top and bottom
            // padding are kept.
            holder.icon.setPadding(currentLevel * 30, holder.icon.getPaddingTop(), 0, holder.icon.getPaddingBottom());
            holder.text.setText(rc.getName());
            // A folder counts as expandable if either its child catalog list or its note list is
            // non-empty; null lists count as empty.
            if ((rc.getChild() != null && rc.getChild().size() > 0) || (rc.getNoteInfos() != null && rc.getNoteInfos().size() > 0)) {
                if (rc.isExpand()) {
                    holder.icon.setImageBitmap(mIconExpand0);
                } else {
                    holder.icon.setImageBitmap(mIconCollapse0);
                }
            } else {
                holder.icon.setImageBitmap(mIconItem0);
            }
            // Folder rows are always transparent, so a recycled row loses any leaf highlight.
            convertView.setBackgroundColor(0x00000000);
        } else if (object instanceof NoteInfo) {
            NoteInfo ni = ((NoteInfo) object);
            int currentLevel = ni.getLevel();
            holder.icon.setPadding(currentLevel * 30, holder.icon.getPaddingTop(), 0, holder.icon.getPaddingBottom());
            holder.text.setText(ni.getContent());
            holder.icon.setImageBitmap(mIconItem);

            // Only the selected leaf gets the opaque highlight colour; every other leaf is reset
            // to transparent because rows are reused.
            if (position == selectItem) {
                convertView.setBackgroundColor(0xFFE0FFFF);
            } else {
                convertView.setBackgroundColor(0x00000000);
            }
        }

        return convertView;
    }

    /**
     * Inner class holding the row's text and icon views.
     */
    class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
