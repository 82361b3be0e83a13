/*
 * Shows a dialog where the user adds or edits the annotation ("postil") on a note, and saves it to
 * the database. The note to display arrives through setNoteInfo, which fills the views. The note
 * shows either as a screenshot image or as plain text. On confirm, updateNotePostil checks the
 * typed text. It inserts the note when it has no id yet and updates it otherwise, then records a
 * log entry when the note's book is found. Finally it passes the saved note to the subclass's
 * UpdateView and closes. Cancel drops the held note and closes without saving.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.ConstantUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PostilDialog extends Dialog {
	private Context mContext;
	private ImageView mNotePostilImg;
	private EditText mNotePostilEt;
	private Button mNotePostilConfirmBtn;
	private Button mNotePostilCancelBtn;
	private ImageView mScreenShot;
	private TextView mBookContentTv;
	/**
	 * The note being annotated; null means nothing to save, and it is cleared both on cancel and
	 * after a successful save.
	 */
	private NoteInfo mNoteInfo;

	public NoteInfo getNoteInfo() {
		return mNoteInfo;
	}

	/**
	 * Fills the views at once from the given note, so call it before showing the dialog; a null
	 * note leaves the views as they were.
	 */
	public void setNoteInfo(NoteInfo noteInfo) {
		mNoteInfo = noteInfo;
		initInfo();
	}

	public PostilDialog(Context context) {
		super(context);
		mContext = context;
		initDialog();
	}

	public PostilDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	/**
	 * Shared by both constructors: inflates the layout, wires the two buttons and leaves the
	 * content views visible until initInfo picks one.
	 */
	private void initDialog(){
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View postilDialog = layoutInflater.inflate(
				R.layout.note_postil_dialog, null);
		setContentView(postilDialog);
		mNotePostilImg = (ImageView) postilDialog
				.findViewById(R.id.dialog_postil_img);
		mNotePostilEt = (EditText) postilDialog
				.findViewById(R.id.dialog_input_postil_et);
		mNotePostilConfirmBtn = (Button) postilDialog
				.findViewById(R.id.dialog_postil_confirm_btn);
		mNotePostilCancelBtn = (Button) postilDialog
				.findViewById(R.id.dialog_postil_cancel_btn);
		mScreenShot = (ImageView) postilDialog
				.findViewById(R.id.dialog_screenshot_content);
		mScreenShot.setVisibility(View.VISIBLE);
		mBookContentTv = (TextView) postilDialog.findViewById(R.id.dialog_bookcontent_tv);
		mBookContentTv.setVisibility(View.VISIBLE);
		// Making the content text focusable and requesting focus puts initial focus there rather
		// than on the annotation field.
		mBookContentTv.setFocusable(true);
		mBookContentTv.setFocusableInTouchMode(true);
		mBookContentTv.requestFocus();

		mNotePostilConfirmBtn
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateNotePostil();
					}
				});

		mNotePostilCancelBtn
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mNoteInfo = null;
						dismiss();
					}
				});

		// Only the buttons close the dialog from a touch; tapping outside it does nothing.
		setCanceledOnTouchOutside(false);
	}

	private void initInfo(){
		if (mNoteInfo != null) {

			// For screenshot notes the content is a file name inside the app's screenshot folder
			// on external storage; the image is set only if that file exists, otherwise the
			// previous image stays.
			if (mNoteInfo.getNoteType() == NoteInfo.NoteType.NoteScreen.getCode()) {
				mScreenShot.setVisibility(View.VISIBLE);
				mBookContentTv.setVisibility(View.GONE);
				String path = Environment.getExternalStorageDirectory()
						.getPath() + "/com.ixneren.etextbook/screenshot/";
				File f = new File(path, mNoteInfo.getContent());
				if (f.exists()) {
					path += mNoteInfo.getContent();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(path);
					mScreenShot.setImageDrawable(bitmapDrawable);
				}
			} else {
				mScreenShot.setVisibility(View.GONE);
				mBookContentTv.setVisibility(View.VISIBLE);
				mBookContentTv.setText(mNoteInfo.getContent());
			}
			String notePostil = mNoteInfo.getNotePostil();
			// A null or empty annotation shows the hint and the "add" icon; an existing one is
			// placed in the field with the cursor after its last character and the "modify" icon
			// is used.
			if (notePostil == null || notePostil.isEmpty()) {
				mNotePostilEt.setText("");
				mNotePostilEt.setHint(R.string.input_postil_hint);
				
			} else {
				mNotePostilEt.setText(notePostil);
				mNotePostilEt.setSelection(notePostil.length());
			}

			if (notePostil == null || notePostil.isEmpty()) {
				mNotePostilImg.setBackgroundResource(R.drawable.add_postil_icon);
			} else {
				mNotePostilImg.setBackgroundResource(R.drawable.modify_postil_icon);
			}

		}
	}

	private void updateNotePostil() {

		ConstantUtil.hideKeyboard(mNotePostilEt, mContext);
		DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(mContext);
		// The input is trimmed, so "  note  " is saved as "note" and input of only spaces counts
		// as empty.
		String newPostilStr = mNotePostilEt.getText().toString().trim();
		
		// Empty input and input equal to the stored annotation both show a message and keep the
		// dialog open with nothing saved.
		if (newPostilStr.isEmpty()) {
			Toast.makeText(mContext, R.string.postil_cannot_be_empty, Toast.LENGTH_SHORT).show();
			
		} else if (mNoteInfo != null) {
			if (newPostilStr.equals(mNoteInfo.getNotePostil())) {
				Toast.makeText(mContext, R.string.equal_old_postil, Toast.LENGTH_SHORT).show();
			} else {
				mNoteInfo.setNotePostil(newPostilStr);
				Date date = new Date();
				// The update time is stored as a day-only string in year-month-day form.
				SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
				mNoteInfo.setUpdateTime(sfd.format(date));

				BookModel book = dataBaseAdapter.getBookModelByBookId(mNoteInfo.getBookId());
				// An id of 0 marks a note not yet in the database, so it is inserted; any other id
				// updates the existing row. Either way a log entry is written only when the book
				// lookup returned a book.
				if (mNoteInfo.getId() == 0) {
					dataBaseAdapter.addNoteInfo(mNoteInfo, false);
					
					if (book != null) {
						LogManager.addLogByOperation(mContext,
								book.getBookName(), LogData.LogType.LOG_TYPE_WRITE_NOTE,
								LogData.LogContent.CONTENT_WRITE_NOTE, "插入批注");
					}
				} else {
					dataBaseAdapter.updateNoteInfo(mNoteInfo);
					
					if (book != null) {
						LogManager.addLogByOperation(mContext,
								book.getBookName(), LogData.LogType.LOG_TYPE_WRITE_NOTE,
								LogData.LogContent.CONTENT_MODIFY_NOTE, "修改批注");
					}
				}
				// UpdateView runs before the field is cleared, so it receives the note just saved.
				UpdateView(mNoteInfo);
				dismiss();
				mNoteInfo = null;
			}
		}
	}

	/**
	 * Implemented by subclasses to refresh their own display with the saved note.
	 */
	public abstract void UpdateView(NoteInfo noteInfo);
}
