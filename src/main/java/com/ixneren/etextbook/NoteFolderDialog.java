/*
 * Asks whether an exported note folder is shared or kept for the user. On confirm, it takes the
 * next selected folder from ReaderActivity, passes its name and the choice to the subclass, and
 * clears the reader's select-all box. Widgets and results sit in static fields, so every instance
 * and any outside code see the values set last.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.model.NoteFolder;

public abstract class NoteFolderDialog extends Dialog implements View.OnClickListener {

	 public static RadioButton mShareRb;
	public static	RadioButton mMyselfRb;
	private ImageView mCloseImg;
	public static ImageView mConfirmImg;
	private ImageView mCancelImg;
	
	private Context mContext;
	public  static String noteName;
	public static NoteFolder mNoteFolder;
	/**
	 * Position in ReaderActivity.mSelectedNotefolderlists of the next folder to export; each
	 * confirm reads it and then moves it on by one.
	 */
	public static int index = 0;
	
	public static boolean isShare = false;
	
	public NoteFolderDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		this.initDialog();
	}
	
	private void initDialog() {
		View noteNamedView = LayoutInflater.from(mContext).inflate(R.layout.dialog_notefolder_named, null);
		this.setContentView(noteNamedView);
		
		mShareRb = (RadioButton) noteNamedView.findViewById(R.id.note_named_share_rb);
		mMyselfRb = (RadioButton) noteNamedView.findViewById(R.id.note_named_myself_rb);
		mCloseImg = (ImageView) noteNamedView.findViewById(R.id.note_named_close_img);
		mConfirmImg = (ImageView) noteNamedView.findViewById(R.id.note_named_confirm_img);
		mCancelImg = (ImageView) noteNamedView.findViewById(R.id.note_named_cancel_img);
		
		// Keep-to-myself is the choice selected when the dialog is created.
		mMyselfRb.setChecked(true);
		mShareRb.setChecked(false);
		
		mCloseImg.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
		mCancelImg.setOnClickListener(this);
		
		//屏蔽屏幕点击事件
		this.setCanceledOnTouchOutside(false);
		
		// Each of the two listeners unchecks the other button, so the two buttons are exclusive.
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

	
	public abstract void  confirmNoteName(String noteName, boolean isShare);
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.note_named_close_img:
			this.dismiss();
			
		case R.id.note_named_cancel_img:
			cancelNoteName();
			break;
			
			
		case R.id.note_named_confirm_img:
			
			
			isShare = mShareRb.isChecked();
			// get throws once index reaches the size of the list, so the number of confirms can be
			// at most the number of selected folders.
			mNoteFolder = ReaderActivity.mSelectedNotefolderlists.get(index++);
			noteName = mNoteFolder.getFodlerName();
			
			confirmNoteName(noteName, isShare);
			this.dismiss();
			ReaderActivity.mNoteSelectAllCb.setChecked(false);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the export-cancelled toast and hides the dialog.
	 */
	public void cancelNoteName() {
		Toast.makeText(mContext, "导出已取消！", Toast.LENGTH_SHORT).show();
		this.dismiss();
	}
}
