/*
 * A dialog that asks for a note-folder name and creates that folder for one book through
 * DataBaseAdapter. On confirm it rejects empty names and names already used in that book. It then
 * inserts a folder with a formatted creation time and zero notes, and re-reads the book's folders
 * to check the insert. On success it rebuilds the archive list adapter held in ReaderActivity's
 * static fields and unchecks the select-all box, so those fields must be set up before confirming.
 * Close and cancel both end in cancelCreateFolder.
 */
package com.ixneren.etextbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixneren.etextbook.activity.ReaderActivity;
import com.ixneren.etextbook.adapter.ReaderNoteSaveArchive;
import com.ixneren.etextbook.model.NoteFolder;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class CreateFolderDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText mCreate_folder_et;
    private ImageView mCloseImg;
    private ImageView mConfirmImg;
    private ImageView mCancelImg;
    private boolean isCreateSuccess = false;
    private DataBaseAdapter mDataBaseAdapter;
    private List<NoteFolder> noteFoldersByBookId;
    private String mBookId;

    public CreateFolderDialog(Context context, int theme, String bookId, DataBaseAdapter mdb) {
        super(context, theme);
        mContext = context;
        mBookId = bookId;
        mDataBaseAdapter = mdb;
        initeDialog();
    }

    private void initeDialog() {

        View createFolderView = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_folder, null);

        setContentView(createFolderView);

        mCreate_folder_et = (EditText) createFolderView.findViewById(R.id.create_folder_et);
        mCloseImg = (ImageView) createFolderView.findViewById(R.id.create_folder_close_img);
        mConfirmImg = (ImageView) createFolderView.findViewById(R.id.create_folder_confirm_img);
        mCancelImg = (ImageView) createFolderView.findViewById(R.id.create_folder_cancel_img);

        mCloseImg.setOnClickListener(this);
        mConfirmImg.setOnClickListener(this);
        mCancelImg.setOnClickListener(this);

        // Touching outside does not dismiss, so the close, cancel and confirm images are what end
        // the dialog.
        setCanceledOnTouchOutside(false);

    }


    @Override
    public void onClick(View v) {
        SimpleDateFormat formatter;
        Date curDate;
        String str;

        switch (v.getId()) {
            case R.id.create_folder_close_img:
                // There is no break here: close falls through to the cancel branch, so it also
                // shows the cancel toast and calls dismiss a second time.
                this.dismiss();
            case R.id.create_folder_cancel_img:
                cancelCreateFolder();
                break;
            case R.id.create_folder_confirm_img:
                // The name is trimmed first, so a name made only of spaces counts as empty.
                String folderName = mCreate_folder_et.getText().toString().trim();
                if (folderName.isEmpty()) {
                    Toast.makeText(mContext, "文件夹名字不能为空！", Toast.LENGTH_SHORT).show();
                    break;
                }
                noteFoldersByBookId = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                // Names are compared exactly within this book; on a match the field is cleared and
                // the dialog stays open.
                for (int i = 0; i < noteFoldersByBookId.size(); i++) {
                    NoteFolder noteitem = noteFoldersByBookId.get(i);
                    if (folderName.equals(noteitem.getFodlerName())) {
                        System.out.println(noteitem.getFodlerName());
                        Toast.makeText(mContext, folderName + "文件已存在,请重新命名!!!", Toast.LENGTH_SHORT).show();
                        mCreate_folder_et.setText(null);
                        return;
                    }
                }
                // java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it; the same
                // string is used for both the create and the update time.
                formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
                curDate = new Date(System.currentTimeMillis());
                str = formatter.format(curDate);
                NoteFolder noteFolder = new NoteFolder();
                noteFolder.setFodlerName(folderName);
                noteFolder.setCreateTime(str);
                noteFolder.setBookId(mBookId);
                noteFolder.setUpdateTiem(str);
                noteFolder.setNoteNum(0);
                mDataBaseAdapter.addNoteFolder(noteFolder);

                noteFoldersByBookId = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                // Confirms the insert by finding the name again: a match sets the flag and stops
                // the loop, and each earlier non-match sets it to false. If the list comes back
                // empty, the flag keeps its value from the previous confirm.
                for (int i = 0; i < noteFoldersByBookId.size(); i++) {
                    NoteFolder noteitem = noteFoldersByBookId.get(i);
                    if (folderName.equals(noteitem.getFodlerName())) {
                        isCreateSuccess = true;
                        break;
                    }
                    isCreateSuccess = false;
                }
                if (isCreateSuccess) {
                    Toast.makeText(mContext, "创建  " + folderName + " 文件夹成功！", Toast.LENGTH_SHORT).show();
                    // Replaces ReaderActivity's static folder list and adapter so its archive list
                    // view shows the new folder.
                    ReaderActivity.mNoteFolderList = mDataBaseAdapter.getNoteFoldersByBookId(mBookId);
                    ReaderActivity.mMySaveToArchive = new ReaderNoteSaveArchive(mContext, ReaderActivity.mNoteFolderList);
                    ReaderActivity.mNotemenu_archivenotes_lv.setAdapter(ReaderActivity.mMySaveToArchive);
                    mCreate_folder_et.setText(null);
                    this.dismiss();
                    ReaderActivity.mNoteSelectAllCb.setChecked(false);
                } else {
                    Toast.makeText(mContext, "创建  " + folderName + " 文件夹失败！请重新创建", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Shows the cancel toast, then dismisses; the close image also reaches this method through the
     * fall-through.
     */
    public void cancelCreateFolder() {
        Toast.makeText(mContext, "已取消创建文档！", Toast.LENGTH_SHORT).show();
        this.dismiss();
    }

}
