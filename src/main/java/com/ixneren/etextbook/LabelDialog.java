/*
 * Shows every label with a selection flag so the user can choose which labels a note carries.
 * setNoteInfo must run first: it binds the note and copies the note's label map into each
 * LabelInfo's flag. Row taps and the select-all text flip those flags in place and redraw the
 * adapter. Confirm writes the selected set back into the note as an id-to-name map plus a
 * fifteen-character flag string, then hands the note to the subclass through updateNoteLabel; new
 * labels come back from the subclass through refreshLabelList.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.etextbook.adapter.SelectLabelAdapter;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 为笔记添加或修改标签的dialog
 *
 */
public abstract class LabelDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Context mContext;

	private TextView mTitleTv;
	private TextView mNewLabelTv;
	private TextView mSelectAllTv;
	private ImageView mCloseImg;
	private ImageView mConfirmImg;
	private ListView mAllLabelLv;
	
	private SelectLabelAdapter mLabelAdapter;
 
	/**
	 * Shared with the adapter, so flag changes made here appear after notifyDataSetChanged;
	 * refreshLabelList replaces it wholesale.
	 */
	private List<LabelInfo> mLabelList;
	
	/**
	 * Null until setNoteInfo runs, and confirm writes into it, so setNoteInfo must be called
	 * before the dialog can be confirmed.
	 */
	private NoteInfo mCurrentNoteInfo;
	
	
	public LabelDialog(Context context, List<LabelInfo> labelList) {
		this(context, 0, labelList);
	}
	
	public LabelDialog(Context context, int theme, List<LabelInfo> labelList) {
		super(context, theme);
		this.mContext = context;
		this.mLabelList = labelList;
		this.initDialog();
	}
	
	
	private void initDialog() {
		final View labelView = LayoutInflater.from(mContext).inflate(R.layout.layout_operate_notelabel, null);
		this.setContentView(labelView);
		
		mTitleTv = (TextView) labelView.findViewById(R.id.operate_notelabel_title_tv);
		mCloseImg = (ImageView) labelView.findViewById(R.id.operate_notelabel_close_img);
		mSelectAllTv = (TextView) labelView.findViewById(R.id.operate_notelabel_selectall_tv);
		mAllLabelLv = (ListView) labelView.findViewById(R.id.operate_notelabel_listview);
		mNewLabelTv = (TextView) labelView.findViewById(R.id.operate_notelabel_new_tv);
		mConfirmImg = (ImageView) labelView.findViewById(R.id.operate_notelabel_confirm_img);
		
		// The tag holds the select-all state as a Boolean; onClick casts it back, so it has to be
		// set before any click arrives.
		mSelectAllTv.setTag(false);
		mLabelAdapter = new SelectLabelAdapter(mContext, mLabelList);
		mAllLabelLv.setAdapter(mLabelAdapter);
		
		mCloseImg.setOnClickListener(this);
		mSelectAllTv.setOnClickListener(this);
		mNewLabelTv.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
		
		mAllLabelLv.setOnItemClickListener(this);
		
		//屏蔽屏幕点击事件，点击屏幕Dialog不消失	
		this.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.operate_notelabel_close_img:
			this.dismiss();
			break;
			
		case R.id.operate_notelabel_selectall_tv:
			// Flips the stored state; for example, false becomes true and the text then switches
			// to the cancel-all string.
			boolean isSeleceAll = !(Boolean) mSelectAllTv.getTag();
			mSelectAllTv.setTag(isSeleceAll);
			
			if (isSeleceAll) {
				mSelectAllTv.setText(mContext.getString(R.string.cancel_all));
			} else {
				mSelectAllTv.setText(mContext.getString(R.string.select_all));
			}
			
			updateListSelectStatus(isSeleceAll);
			mLabelAdapter.notifyDataSetChanged();
			break;
			
		case R.id.operate_notelabel_new_tv:
			clickNewLabel();
			break;
			
		case R.id.operate_notelabel_confirm_img:
			saveSelectLabels();
			updateNoteLabel(mCurrentNoteInfo);
			break;
		default:
			break;
		}
	}
	
	public abstract void clickNewLabel();

	/**
	 * 保存选中的标签
	 */
	private void saveSelectLabels() {
		HashMap<Integer, String> selectLabelMap = new HashMap<Integer, String>();
		// Position id-1 is set to '1' for each selected label, so ids must lie in 1..15; if only
		// label 3 is selected, the result is 001000000000000.
		StringBuilder labelTag = new StringBuilder("000000000000000"); // 相应id位置为1
		for (LabelInfo labelItem : mLabelList) {
			if (labelItem.isLabelSelected()) {
				selectLabelMap.put(labelItem.getLabelId(), labelItem.getLabelName());
				
				labelTag.setCharAt(labelItem.getLabelId()-1, '1');
			}
		}
		
		// A fresh map is set, so labels deselected in the dialog no longer appear in the note's
		// map.
		mCurrentNoteInfo.setLabelMap(selectLabelMap);
		mCurrentNoteInfo.setLabelStringTag(labelTag.toString());
	}
	
	public abstract void updateNoteLabel(NoteInfo notoInfo);

	/**
	 * 全选把listview的条目的选中状态设置
	 * @param selectAll
	 */
	private void updateListSelectStatus(boolean selectAll) {
		for (LabelInfo labelItem : mLabelList) {
			labelItem.setIsLabelSelected(selectAll);
		}
	}
	
	/**
	 * 标签dialog对应的笔记对象，设置标签属于谁的笔记，
	 * 还有需要设置哪些标签为选中状态
	 * @param noteInfo 笔记
	 */
	public void setNoteInfo(NoteInfo noteInfo) {
		mCurrentNoteInfo = noteInfo;
		
		HashMap<Integer, String> selectLabelMap = noteInfo.getLabelMap();
		mSelectAllTv.setText(mContext.getString(R.string.select_all));
		mSelectAllTv.setTag(false);
		if (selectLabelMap != null && selectLabelMap.size() > 0) { //修改笔记标签
			mTitleTv.setText(mContext.getString(R.string.modify_notelabel));
			// Equal counts are taken to mean every label is on the note, so the text offers
			// cancel-all.
			if (selectLabelMap.size() == mLabelList.size()) { // 笔记上的所有标签都被选中
				mSelectAllTv.setText(mContext.getString(R.string.cancel_all));
				mSelectAllTv.setTag(true);
				updateListSelectStatus(true);
			} else {
				// Clears flags left over from a previous note, then marks only the labels whose id
				// is a key in this note's map.
				updateListSelectStatus(false);
				
				for (LabelInfo item : mLabelList) {
					int labelId = item.getLabelId();
					if (selectLabelMap.containsKey(labelId)) { //笔记上有这个标签
						item.setIsLabelSelected(true);
					}					
				}
			}
		} else {
			updateListSelectStatus(false);
			mTitleTv.setText(mContext.getString(R.string.add_label));
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mLabelList directly, which matches the rows because the adapter was
		// built on this same list.
		LabelInfo clickLabel = mLabelList.get(position);
		boolean oldStatus = clickLabel.isLabelSelected();
		clickLabel.setIsLabelSelected(!oldStatus);
		mLabelAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 增加新标签后，更新标签列表
	 * @param newList
	 */
	public void refreshLabelList(List<LabelInfo> newList) {
		this.mLabelList = newList;
		// The adapter is rebuilt on the new list so the rows and the onItemClick positions index
		// the same list.
		mLabelAdapter = new SelectLabelAdapter(mContext, mLabelList);
		mAllLabelLv.setAdapter(mLabelAdapter);
	}
}
