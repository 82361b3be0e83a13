/*
 * Asks for a name for a note export and whether it is shared or kept for the user. Confirm trims
 * the name; an empty name gets a toast and the dialog stays open. Otherwise the dialog hides and
 * the name and choice go to the subclass through confirmNoteName. reInit clears the field and
 * restores the default choice so the dialog can be reused.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

public abstract class NoteNamedDialog extends Dialog implements View.OnClickListener {

	private EditText mNateNameEt;
	private RadioButton mShareRb;
	private RadioButton mMyselfRb;
	private ImageView mCloseImg;
	private ImageView mConfirmImg;
	private ImageView mCancelImg;
	
	private Context mContext;
	
	public NoteNamedDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		
		this.initDialog();
	}
	
	private void initDialog() {
		View noteNamedView = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_named, null);
		this.setContentView(noteNamedView);
		
		mNateNameEt = (EditText) noteNamedView.findViewById(R.id.note_named_notename_et);
		mShareRb = (RadioButton) noteNamedView.findViewById(R.id.note_named_share_rb);
		mMyselfRb = (RadioButton) noteNamedView.findViewById(R.id.note_named_myself_rb);
		mCloseImg = (ImageView) noteNamedView.findViewById(R.id.note_named_close_img);
		mConfirmImg = (ImageView) noteNamedView.findViewById(R.id.note_named_confirm_img);
		mCancelImg = (ImageView) noteNamedView.findViewById(R.id.note_named_cancel_img);
		
		mCloseImg.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
		mCancelImg.setOnClickListener(this);
		
		// Keep-to-myself is the default choice.
		mMyselfRb.setChecked(true);
		mShareRb.setChecked(false);
		
		//屏蔽屏幕点击事件
		this.setCanceledOnTouchOutside(false);
		
		// This listener and the next one each uncheck the other button, so the two buttons are
		// exclusive.
		mShareRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && mMyselfRb != null) {
					mMyselfRb.setChecked(false);
				}
			}
		});
		
		mMyselfRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && mShareRb != null) {
					mShareRb.setChecked(false);
				}
			}
		});
		
	}

	
	public abstract void confirmNoteName(String noteName, boolean isShare);
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_named_close_img:
			this.dismiss();
			
		case R.id.note_named_cancel_img:
			Toast.makeText(mContext, "导出已取消！", Toast.LENGTH_SHORT).show();
			this.dismiss();
			break;
			
		case R.id.note_named_confirm_img:
			String noteName = mNateNameEt.getText().toString().trim();
			
			// Names made only of whitespace trim to empty and are refused here as well.
			if (noteName.isEmpty()) {
				Toast.makeText(mContext, "笔记名不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog is hidden before the callback runs.
			this.dismiss();
			boolean isShare = false;
			if (mShareRb.isChecked()) {
				isShare = true;
			}
			confirmNoteName(noteName, isShare);
			
			break;
		default:
			break;
		}
	}
	
	public void reInit() {
		mNateNameEt.setText("");
		// Share is unchecked first; checking myself next would uncheck it through its listener in
		// any case.
		mShareRb.setChecked(false);
		mMyselfRb.setChecked(true);
	}
}
