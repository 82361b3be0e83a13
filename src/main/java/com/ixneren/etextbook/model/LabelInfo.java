/*
 * Plain bean for a label: an integer id, a name and a selection flag. Its setters store values as
 * given, with no checks.
 */
package com.ixneren.etextbook.model;

public class LabelInfo {
	private int mLabelId;
	private String mLabelName;
	private boolean mIsLabelSelected = false;// 默认该标签为未选中

	public int getLabelId() {
		return mLabelId;
	}

	public void setLabelId(int id) {
		this.mLabelId = id;
	}

	public String getLabelName() {
		return mLabelName;
	}

	public void setLabelName(String mLabel) {
		this.mLabelName = mLabel;
	}

	public boolean isLabelSelected() {
		return mIsLabelSelected;
	}

	public void setIsLabelSelected(boolean mIsLabelSelected) {
		this.mIsLabelSelected = mIsLabelSelected;
	}

}
