/*
 * Displays a flattened document outline as an indented list. Each entry's icon depends on its
 * title, its depth, and whether it has children and is expanded. All icons are decoded once in the
 * constructor and shared by every row, so getView only picks one and sets the left padding from
 * the entry's level.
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
import com.ixneren.etextbook.mupdf.MyOutlineItem;

import java.util.List;

public class OutlineTreeViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyOutlineItem> mlist;
	private Bitmap mIconCollapse0;
	private Bitmap mIconExpand0;
	private Bitmap mIconCollapse1;
	private Bitmap mIconExpand1;
	private Bitmap mIconCover;
	private Bitmap mIconCatalog;
	private Bitmap mIconItem;
	private Bitmap mIconItem0;
	
	public OutlineTreeViewAdapter(Context context,List<MyOutlineItem> objects){
		mInflater = LayoutInflater.from(context);
		mlist=objects;
        // Decoding here avoids a bitmap decode every time a row is bound.
        mIconCollapse0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_shrink);
        mIconExpand0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_expand);
        mIconCollapse1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.orange_tagging_add);
        mIconExpand1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.orange_tagging_reduction);
        mIconCover=BitmapFactory.decodeResource(context.getResources(), R.drawable.cover);
        mIconCatalog=BitmapFactory.decodeResource(context.getResources(), R.drawable.catalog);
        mIconItem = BitmapFactory.decodeResource(context.getResources(), R.drawable.grey_label);
        mIconItem0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_icon);
	}
	
	public int getCount() {
		// A null list shows as empty.
		return (mlist != null ? mlist.size() : 0);
	}

	public Object getItem(int position) {
		// Returns the position itself, not the outline item.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.outline_item, null);

            holder = new ViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.text_outline);
            holder.icon = (ImageView)convertView.findViewById(R.id.image_outline);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // indent per outline level
        int indent = 30;

        // Left padding grows by 30 pixels per level, so level 2 starts at 60 and the icon moves
        // right with depth. Top and bottom padding are kept.
        int level = mlist.get(position).level;        
        holder.icon.setPadding(indent * level, holder.icon.getPaddingTop(), 0 , holder.icon.getPaddingBottom());
        holder.text.setText(mlist.get(position).title);

        // Two fixed titles get their own icons first, whatever their level or children, matched by
        // exact string equality.
        if (mlist.get(position).title.equals("封面")){
        	holder.icon.setImageBitmap(mIconCover); 
        }else if(mlist.get(position).title.equals("目录")){
        	holder.icon.setImageBitmap(mIconCatalog); 
        }else if (level == 0){
        	// Top-level entries use the first icon set: an expand or collapse icon when they have
        	// children, and the outline icon otherwise.
        	if (mlist.get(position).isHasChild()){
        		if (mlist.get(position).isExpand())
        			holder.icon.setImageBitmap(mIconExpand0); 
        		else
        			holder.icon.setImageBitmap(mIconCollapse0);
        	}else{
        		holder.icon.setImageBitmap(mIconItem0); 
        	}
        }else{
        	// Deeper entries use the second icon set, with the grey label icon for entries without
        	// children.
        	if (mlist.get(position).isHasChild()){
        		if (mlist.get(position).isExpand())
        			holder.icon.setImageBitmap(mIconExpand1);
        		else
        			holder.icon.setImageBitmap(mIconCollapse1);
        	}else if(!mlist.get(position).isHasChild()){
        		holder.icon.setImageBitmap(mIconItem);
        	}
        }

		return convertView;
	}
	
	/**
	 * Holds the row's two views so that a reused row skips findViewById.
	 */
	class ViewHolder {
		ImageView icon;
        TextView text;
    }
}
