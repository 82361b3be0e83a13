/*
 * Feeds a list of catalog entries to an ExpandableListView. Each entry is a group, and its
 * getChildInfos list gives its children. Groups and children use the same row layout and differ
 * only in the left indent that getItemView sets. Row ids are the CatalogInfo ids and are declared
 * stable, which holds only while each item keeps its id.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.CatalogInfo;

import java.util.List;

/**
 * The shelf's textbook catalog: each group is a grade and its children are that grade's terms.
 */
public class TextBookCategoryAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * A null list is read as no groups. The other methods are asked only for positions below the
	 * counts returned here.
	 */
	private List<CatalogInfo> mGroupList;

	public TextBookCategoryAdapter(Context context, List<CatalogInfo> groupList) {
		mContext = context;
		mGroupList = groupList;
	}

	@Override
	public int getGroupCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children, so getChild is never asked for an index in
		// it.
		List<?> children = mGroupList.get(groupPosition).getChildInfos();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChildInfos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mGroupList.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child's own id, not combined with its group, so the stable ids depend on each term
		// having its own id.
		return ((CatalogInfo) getChild(groupPosition, childPosition)).getId();
	}

	@Override
	public boolean hasStableIds() {
		// Promises the list view that an id stays with its item across data changes.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getItemView(mGroupList.get(groupPosition), false, convertView);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getItemView((CatalogInfo) getChild(groupPosition, childPosition), true, convertView);
	}

	private View getItemView(CatalogInfo info, boolean isChild, View convertView) {
		// Groups and children recycle the same layout, so the padding below has to be set on every
		// call. Otherwise a reused row would keep the other kind's indent.
		View view = convertView != null ? convertView : View.inflate(mContext, R.layout.textbook_category_item, null);
		TextView name = (TextView) view.findViewById(R.id.textbook_category_group_tv);
		name.setText(info.getName());
		// 年级留出展开图标的位置，学期再缩进
		int indent = (int) (mContext.getResources().getDisplayMetrics().density * (isChild ? 60 : 40));
		name.setPadding(indent, name.getPaddingTop(), name.getPaddingRight(), name.getPaddingBottom());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
}
