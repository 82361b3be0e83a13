/*
 * Lets the user add and delete labels. It works on a private copy of the label list and keeps the
 * list it was given as the snapshot taken on entry. Adding checks the trimmed name, asks the
 * database for a new id and appends the label. Deleting removes the selected rows and clears them
 * in the database at once. On close or confirm, labels that are in the snapshot but missing from
 * the copy are collected and handed to the database, then the subclass callback runs and the
 * dialog hides. reInit resets the selection so the same instance can be shown again.
 */
package com.ixneren.etextbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.adapter.LabelMngAdapter;
import com.ixneren.etextbook.model.LabelInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MyLabelManagerDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private ImageView mCloseImg;
	private RelativeLayout mNewLabelLayout;
	private EditText mNewLabelEt;
	private ImageView mCleanLabelImg;
	private TextView mConfirmLabelTv;
	
	private CheckBox mSelectAllCb;
	private TextView mNewLabelTv;
	private TextView mDeleteLabelsTv;
	private Button mConfirmBtn;
	private ListView mLabelLv;
	
	private LabelMngAdapter mLabelMngAdapter;
	
	private DataBaseAdapter mDataBaseAdapter;
	
	private Context mContext;
	
	/**
	 * Holds the same LabelInfo objects as mOldList, so selection flags are shared, but additions
	 * and removals affect only this list.
	 */
	private List<LabelInfo> mLabelList;
	
	// 标签管理界面，进入时的标签列表（标签本身的状态，不包含笔记对某标签的使用状态）
	private List<LabelInfo> mOldList;
	
	// 标签管理界面中，删除的标签列表
	private List<LabelInfo> mDeletedLabelList;
	
	public MyLabelManagerDialog(Context context, List<LabelInfo> labels) {
		this(context, 0, labels);
	}
	
	public MyLabelManagerDialog(Context context, int theme, List<LabelInfo> labels) {
		super(context, theme);
		this.mContext = context;
		this.mOldList = labels;
		// A separate list so that removeAll against mOldList can later tell which labels were
		// removed.
		this.mLabelList = new ArrayList<LabelInfo>();
		mLabelList.addAll(labels);
		
		mDataBaseAdapter = new DataBaseAdapter(mContext);
		
		this.initDialog();
		
		this.setListeners();
	}
	
	private void initDialog() {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_label_mng, null);
		this.setContentView(mView);
		
		mCloseImg = (ImageView) mView.findViewById(R.id.labelmng_close_img);
		mLabelLv = (ListView) mView.findViewById(android.R.id.list);
		
		mNewLabelLayout = (RelativeLayout) mView.findViewById(R.id.labelmng_new_label_layout);
		mNewLabelEt = (EditText) mView.findViewById(R.id.labelmng_new_label_et);
		mCleanLabelImg = (ImageView) mView.findViewById(R.id.labelmng_clean_label_img);
		mConfirmLabelTv = (TextView) mView.findViewById(R.id.labelmng_confirm_label_tv);
		
		mSelectAllCb = (CheckBox) mView.findViewById(R.id.labelmng_select_all_cb);
		mNewLabelTv = (TextView) mView.findViewById(R.id.labelmng_new_label_tv);
		mDeleteLabelsTv = (TextView) mView.findViewById(R.id.labelmng_del_label_tv);
		mConfirmBtn = (Button) mView.findViewById(R.id.labelmng_confirm_btn);
		
		mLabelMngAdapter = new LabelMngAdapter(mContext, mLabelList);
		mLabelLv.setAdapter(mLabelMngAdapter);
		
		//屏蔽屏幕点击事件，点击屏幕Dialog不消失	
		this.setCanceledOnTouchOutside(false);
	}
	
	private void setListeners() {
		mCloseImg.setOnClickListener(this);
		mCleanLabelImg.setOnClickListener(this);
		mConfirmLabelTv.setOnClickListener(this);
		mSelectAllCb.setOnCheckedChangeListener(this);
		mNewLabelTv.setOnClickListener(this);
		mDeleteLabelsTv.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The box text names what the next tap will do: once checked, it offers select-none.
		if (isChecked) { // 全选
			mSelectAllCb.setText(R.string.select_no);
		} else {
			mSelectAllCb.setText(R.string.select_all);
		}
		
		updateLabelStatus(isChecked);
		mLabelMngAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.labelmng_close_img:
			updateDbLabelUseState();
			
			closeEdit();
			this.dismiss();
			break;
			
		case R.id.labelmng_confirm_label_tv:
			addNewLabel();
			break;
			
		case R.id.labelmng_clean_label_img:
			mNewLabelEt.setText("");
			break;
			
		case R.id.labelmng_new_label_tv:
			mNewLabelLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.labelmng_del_label_tv:
			((Activity) mContext).showDialog(206);
			break;
			
		case R.id.labelmng_confirm_btn:
			updateDbLabelUseState();
			
			confirmEdit();
			this.dismiss();
			break;
		default:
			break;
		}
	}
	
	public abstract void closeEdit();
	public abstract void confirmEdit();

	private void updateLabelStatus(boolean selectStatus) {
		for (LabelInfo labelItem : mLabelList) {
			labelItem.setIsLabelSelected(selectStatus);
		}
	}
	
	/**
	 * 增加新标签
	 */
	private void addNewLabel() {
		String label = mNewLabelEt.getText().toString().trim();
		if (isLabelNameLegal(label)) {
			int labelId = mDataBaseAdapter.addLabel(label);
			// addLabel returns -1 when no further label can be created; any other value becomes
			// the new label's id.
			if (-1 == labelId) { // 超过标签个数
				Toast.makeText(mContext, R.string.more_than_labelnumber, Toast.LENGTH_SHORT).show();
			} else {
				LabelInfo labelItem = new LabelInfo();
				labelItem.setLabelId(labelId);
				labelItem.setLabelName(label);
				// New labels start unselected, so a following delete does not remove them.
				labelItem.setIsLabelSelected(false);
				mLabelList.add(labelItem);
				mLabelMngAdapter.notifyDataSetChanged();
				
				mNewLabelEt.setText("");
			}
		} else {
			mNewLabelEt.requestFocus();
		}
	}

	/**
	 * 判断新添加的标签是否合法
	 * @param newLabel 新标签
	 * @return 是否合法
	 */
	private boolean isLabelNameLegal(String newLabel) {
		boolean isLegal = true;
		if (newLabel.isEmpty()) {
			Toast.makeText(mContext, R.string.notelabel_cannot_be_empty, Toast.LENGTH_SHORT).show();
			isLegal = false;
		} else if (newLabel.length() > 10) {
			Toast.makeText(mContext, R.string.within_ten_words, Toast.LENGTH_SHORT).show();
			isLegal = false;
		} else if (isLabelNameExist(newLabel)) {
			Toast.makeText(mContext, R.string.notelabel_exist, Toast.LENGTH_SHORT).show();
			isLegal = false;
		}
		
		return isLegal;
	}
	
	// 列表中是否已有同名标签
	private boolean isLabelNameExist(String labelName) {
		for (LabelInfo labelItem : mLabelList) {
			// Exact, case-sensitive match against the working list only, so a name deleted earlier
			// in this session can be used again.
			if (labelName.equals(labelItem.getLabelName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除选中的标签
	 */
	public void deleteSelectedLabels() {
		Iterator<LabelInfo> iter = mLabelList.iterator();
		while (iter.hasNext()) {
			LabelInfo labelItem = iter.next();
			if (labelItem.isLabelSelected()) {
				iter.remove();
				// The database row is cleared right away with an empty name and a false flag,
				// before close or confirm.
				mDataBaseAdapter.updateLabel(labelItem.getLabelId(), "", false);
				mLabelMngAdapter.notifyDataSetChanged();
			}
		}
	}

	public List<LabelInfo> getLabelList() {
		return mLabelList;
	}
	
	public List<LabelInfo> getDeletedLabelList() {
		// Null until close or confirm has run updateDbLabelUseState.
		return mDeletedLabelList;
	}
	
	/**
	 * 根据新的标签列表，更新数据库中标签是否被使用的状态
	 */
	private void updateDbLabelUseState() {
		List<LabelInfo> newLabelList = new ArrayList<LabelInfo>();
		// Rebuilt on each call, so it reflects the list as it stood at the latest close or
		// confirm.
		mDeletedLabelList = new ArrayList<LabelInfo>();
		newLabelList.addAll(mLabelList);
		mDeletedLabelList.addAll(mOldList);
		
		newLabelList.removeAll(mOldList); //新增的标签列表

		// Snapshot minus working list, compared with LabelInfo.equals; for example, entering with
		// ids 1, 2 and 3 and deleting 2 leaves [2].
		mDeletedLabelList.removeAll(mLabelList); // 删除的标签列表

		// The database call is skipped when nothing was deleted.
		if (mDeletedLabelList.size() > 0) {
			mDataBaseAdapter.updateDeletedNoteLabels(mDeletedLabelList);
		}
	}
	
	/**
	 * 重新初始化标签显示的视图
	 */
	public void reInit() {
		// Clears all selections and the select-all box and hides the new-label row, so the dialog
		// can be reopened.
		mSelectAllCb.setChecked(false);
		updateLabelStatus(false);
		mLabelMngAdapter.notifyDataSetChanged();
		mNewLabelLayout.setVisibility(View.GONE);
	}
}
