/*
 * Dialog for entering a resource name, with close, cancel and confirm images as buttons. Close and
 * cancel both call the subclass's cancelResName and then dismiss. Confirm checks the trimmed name
 * and hands it to confirmResName without dismissing, so the subclass decides when to close.
 * setResName pre-fills the field and resetNoteInfo stores the note being renamed.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixneren.etextbook.model.NoteInfo;

public abstract class ResRenameDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;
	private EditText mResNameEt;
	private ImageView mCloseImg;
	private ImageView mConfirmImg;
	private ImageView mCancelImg;
	/**
	 * Public so subclasses and callers can read the note stored by resetNoteInfo.
	 */
	public NoteInfo mCurrentNoteInfo;

	public ResRenameDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		View resNamedView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_res_named, null);
		setContentView(resNamedView);

		mResNameEt = (EditText) resNamedView
				.findViewById(R.id.res_named_resname_et);

		mCloseImg = (ImageView) resNamedView
				.findViewById(R.id.res_named_close_img);
		mConfirmImg = (ImageView) resNamedView
				.findViewById(R.id.res_named_confirm_img);
		mCancelImg = (ImageView) resNamedView
				.findViewById(R.id.res_named_cancel_img);

		mCloseImg.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
		mCancelImg.setOnClickListener(this);

		// Touching outside does not close the dialog, so one of the three images must be used.
		setCanceledOnTouchOutside(false);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.res_named_close_img:
		case R.id.res_named_cancel_img:
			cancelResName();
			dismiss();
			
			break;
		case R.id.res_named_confirm_img:
			String resName = mResNameEt.getText().toString().trim();
			// The name is trimmed first. An empty name is rejected, and so is any name of 20 or
			// more characters, so at most 19 are accepted; rejection shows a message and keeps the
			// dialog open.
			if(resName.isEmpty()){
				Toast.makeText(mContext, "资源名不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}else if(resName.length() >= 20){
				Toast.makeText(mContext, "字数不要超过20字！", Toast.LENGTH_SHORT).show();
				break;
			}
			confirmResName(resName);
			break;

		default:
			break;
		}

	}

	public void setResName(String resName) {
		mResNameEt.setText(resName);
	}

	public void resetNoteInfo(NoteInfo notInfo) {
		mCurrentNoteInfo = notInfo;
	}

	public abstract void confirmResName(String resName);
	public abstract void cancelResName();

}
