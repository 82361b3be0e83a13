package com.ixneren.etextbook.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.ixneren.etextbook.AudioPlayerView;
import com.ixneren.etextbook.CreateFolderDialog;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.MyLabelManagerDialog;
import com.ixneren.etextbook.NoteFolderDialog;
import com.ixneren.etextbook.NoteNamedDialog;
import com.ixneren.etextbook.PostilDialog;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.ResRenameDialog;
import com.ixneren.etextbook.SaveNoteToArchive;
import com.ixneren.etextbook.adapter.ReaderNoteAdapter;
import com.ixneren.etextbook.adapter.ReaderNoteSaveArchive;
import com.ixneren.etextbook.loginfo.LogData;
import com.ixneren.etextbook.loginfo.LogManager;
import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.utils.ConstantUtil;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ReaderActivity: the reading page activity. It hosts the embedded MuPDF reader and builds the
 * note, label, resource and upload dialogs by id.
 */
public class ReaderActivity extends EvernoteParentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener { /* ReaderActivity: 阅读页的activity */
	/**
	 * These are static, so they hold the values of the most recently created instance and can be
	 * reached without one.
	 */
	public static ReaderNoteSaveArchive mMySaveToArchive;
	public static ReaderNoteAdapter mNoteAdapter;
	public static NoteFolderDialog mNoteFolderDialog;
	public static ArrayList<NoteInfo> mNoteList;
	public static CheckBox mNoteSelectAllCb;
	public static ArrayList<NoteFolder> mSelectedNotefolderlists;
	/**
	 * In the delete dialog, 1 means documents (folders) are being deleted; any other value means
	 * notes.
	 */
	public static int mNOTEMENU_STATE = 0;
	private BookModel mBookModel;
	private String mBookId;
	private LocalActivityManager mLocalActivityManager;
	private static String MUPDFACTIVITY = "mupdf";
	private MuPDFActivity activity;
	private LinearLayout mInsertImageLayout;
	private LinearLayout mInsertOptionLayout;
	private LinearLayout mInsertChooseLayout;
	private TextView mInsertVideo;
	private TextView mInsertAudio;
	private TextView mInsertImage;
	private TextView mInsertFile;
	private TextView mInsertVideoTv;
	private TextView mInsertFileTv;
	private TextView mInsertShootTv;
	private TextView mInsertGalleryTv;
	private TextView mInsertAudioTv;
	private TextView mInsertImageTv;
	private TextView mInsertSoundTv;
	private TextView mInsertCloudTv;
	private LinearLayout mInsertVideoLayout;
	private LinearLayout mInsertAudioLayout;
	private LinearLayout mInsertFileLayout;
	private ArrayList<String> mFolderNameList;
	private DataBaseAdapter mDataBaseAdapter;
	private List<LabelInfo> mAllLabelList;
	/** 插入框取消按钮 */
	private ImageView mChooseCancel;
	Dialog mAudioPlayerDialog;
	private LinearLayout mNotemenu_export_layout;
	private TextView mNoteExportProgressTv;
	private AudioPlayerView mAudioPlayerView;
	private Dialog mInsertHyperLinkDialog;
	private EditText mHyperLinkEt;
	private Dialog mInsertResourceDialog;
	private MyLabelDialog mLabelDialog;
	private MyLabelManagerDialog mLabelManagerDialog;
	private CreateFolderDialog mFolderDialog;
	private NoteNamedDialog mNoteNamedDialog;
	private ResRenameDialog mResRenameDialog;
	private SaveNoteToArchive mSaveNoteToArchive;
	private ListView mNoteListView;
	private Dialog mCloudImportNote;
	private TextView deleteNoteTv;
	Dialog mNoteMenuDeleteDialog;
	/**
	 * This starts empty, never null; an empty list makes the upload dialog show a toast instead.
	 */
	private ArrayList<NoteInfo> mSelectCloudNoteList = new ArrayList<NoteInfo>();// 选中的被上传的笔记列表
	DatePickerDialog.OnDateSetListener dateListener;

	/**
	 * Android calls this once per id and then caches the returned dialog for later showDialog
	 * calls, so anything set here, such as button texts and captured lists, is fixed when the
	 * dialog is first built. Ids 200 to 212, 303 and 304 each build their own dialog; any other id
	 * goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog mDialog = null;
		if (200 == id) { // 笔记对话框
			mDialog = new PostilDialog(this, R.style.myDialogTheme) {

				@Override
				public void UpdateView(NoteInfo noteInfo) {
					UpdateListView(noteInfo);
					// The embedded reader activity is looked up by the "mupdf" tag. It is null
					// when it has not been started, and then only the list is updated.
					MuPDFActivity mupdfActivity = (MuPDFActivity) mLocalActivityManager
							.getActivity(MUPDFACTIVITY);
					if (mupdfActivity != null) {
						mupdfActivity.updateNoteInfo(noteInfo);
					}

				}

			};

		} else if (204 == id) { // 标签对话框
			// The label list is passed in when the dialog is first created.
			mLabelDialog = new MyLabelDialog(this, R.style.resourceDialog,
					mAllLabelList);
			mDialog = mLabelDialog;
		} else if (201 == id) { // 日期选择
			String currentDateString = ConstantUtil.getCurrentDate();
			// Only the part before the first space is used, split on "-". If that part does not
			// have exactly three fields, the defaults of 2014-01-01 are kept. A field that is not
			// numeric makes parseInt throw NumberFormatException.
			String[] dateStrings = currentDateString.split(" ")[0].split("-");
			int year = 2014;
			int monthOfYear = 1;
			int dayOfMonth = 1;
			if (dateStrings.length == 3) {
				year = Integer.parseInt(dateStrings[0]);
				monthOfYear = Integer.parseInt(dateStrings[1]);
				dayOfMonth = Integer.parseInt(dateStrings[2]);
			}
			mDialog = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_DARK, dateListener, year,
					monthOfYear - 1, dayOfMonth);
		} 
		else if (209 == id) {// 插入超链接
			mInsertHyperLinkDialog = new Dialog(this, R.style.resourceDialog);
			LinearLayout mOptionsLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.insert_hyperlink_dialog, null);
			mInsertHyperLinkDialog.setContentView(mOptionsLayout);
			mHyperLinkEt = (EditText) mOptionsLayout
					.findViewById(R.id.dialog_input_url_et);
			mOptionsLayout.findViewById(R.id.dialog_url_confirm_btn)
					.setOnClickListener(this);
			mOptionsLayout.findViewById(R.id.dialog_url_cancel_btn)
					.setOnClickListener(this);
			mDialog = mInsertHyperLinkDialog;
		} 
		
		else if (202 == id) { // 资源插入窗口
			mInsertResourceDialog = new Dialog(this, R.style.resourceDialog);
			LinearLayout mOptionsLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.resource_insert_dialog, null);
			mInsertResourceDialog.setContentView(mOptionsLayout);
			mInsertVideo = (TextView) mOptionsLayout
					.findViewById(R.id.insert_video_img);
			mInsertAudio = (TextView) mOptionsLayout
					.findViewById(R.id.insert_audio_img);
			mInsertImage = (TextView) mOptionsLayout
					.findViewById(R.id.insert_pictrue_img);
			mInsertFile = (TextView) mOptionsLayout
					.findViewById(R.id.insert_file_img);
			mInsertOptionLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.insert_resource_options_layout);
			mInsertChooseLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.insert_resource_choose_layout);
			mInsertVideoLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_video_layout);
			mInsertAudioLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_audio_layout);
			mInsertImageLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_pictrue_layout);
			mInsertFileLayout = (LinearLayout) mOptionsLayout
					.findViewById(R.id.resource_choose_file_layout);

			mInsertFileTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_filemng_tv);
			mInsertCloudTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_cloud_tv);
			mInsertVideoTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_localvideo_tv);
			mInsertShootTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_shooting_tv);
			mInsertImageTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_photograph_tv);
			mInsertGalleryTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_gallery_tv);
			mInsertAudioTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_localaudio_tv);
			mInsertSoundTv = (TextView) mOptionsLayout
					.findViewById(R.id.resource_sound_record_tv);
			mChooseCancel = (ImageView) mOptionsLayout
					.findViewById(R.id.resource_cancel_img);

			mInsertVideo.setOnClickListener(this);
			mInsertAudio.setOnClickListener(this);
			mInsertImage.setOnClickListener(this);
			mInsertFile.setOnClickListener(this);
			mInsertFileTv.setOnClickListener(this);
			mInsertCloudTv.setOnClickListener(this);
			mInsertVideoTv.setOnClickListener(this);
			mInsertShootTv.setOnClickListener(this);
			mInsertImageTv.setOnClickListener(this);
			mInsertGalleryTv.setOnClickListener(this);
			mInsertAudioTv.setOnClickListener(this);
			mInsertSoundTv.setOnClickListener(this);
			mChooseCancel.setOnClickListener(this);
			// A new resource dialog starts on the option row, with the choose row hidden.
			mInsertOptionLayout.setVisibility(View.VISIBLE);
			mInsertChooseLayout.setVisibility(View.GONE);
			mDialog = mInsertResourceDialog;
		} else if (203 == id) { // 语音播放
			mAudioPlayerDialog = new Dialog(this, R.style.myDialogTheme);
			LinearLayout mAudioPlayerLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.audio_player_dialog, null);
			mAudioPlayerDialog.setContentView(mAudioPlayerLayout);
			mAudioPlayerView = (AudioPlayerView) mAudioPlayerLayout
					.findViewById(R.id.audio_player_view);

			mAudioPlayerView.setClosePlayer(new AudioPlayerView.ClosePlayer() {
				@Override
				public void closePlayer() {
					mAudioPlayerDialog.dismiss();
				}
			});
			mAudioPlayerDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// This runs on cancel, from back or a touch outside. closePlayer only
							// calls dismiss(), and dismiss() does not fire this listener.
							mAudioPlayerView.releasePlayer();
						}
					});
			mDialog = mAudioPlayerDialog;

		} else if (304 == id) { // 笔记导入
			mCloudImportNote = new Dialog(this, R.style.resourceDialog);
			LinearLayout mCloudImportNoteLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.dialog_notemenu_importnote,
							null);
			mCloudImportNote.setContentView(mCloudImportNoteLayout);
			// 对话框的关闭按钮
			ImageView close_Img = (ImageView) mCloudImportNoteLayout
					.findViewById(R.id.delete_dialog_close_img);
			// 确认导入
			ImageView confirm_img = (ImageView) mCloudImportNoteLayout
					.findViewById(R.id.note_named_confirm_img);
			// 取消导入
			ImageView cancle_img = (ImageView) mCloudImportNoteLayout
					.findViewById(R.id.note_named_cancel_img);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					/* 导入所选的笔记 */
					case R.id.note_named_confirm_img:
						dismissDialog(id);
						// This is always true here, since this listener belongs only to the dialog
						// with id 304.
						if (304 == id) { // 导入
							if (mNoteList != null && mNoteList.size() > 0) {
								List<NoteInfo> selectNotes = new ArrayList<NoteInfo>();
								for (NoteInfo noteItem : mNoteList) {
									if (noteItem.isSelected()) {
										// The selection flag is cleared as each note is collected,
										// so imported notes do not remain selected.
										noteItem.setSelected(false);
										selectNotes.add(noteItem);
									}
								}
								// This runs even when no note was selected; then the list passed
								// is empty.
								importNotes(selectNotes); // importNotes：导入笔记
								setViewPageAddFreeNote();
							} else {
								Toast.makeText(ReaderActivity.this,
										"没有笔记可导入!", Toast.LENGTH_LONG).show();
							}
						}
						mNoteSelectAllCb.setChecked(true);
						// setChecked(true) followed by performClick() toggles the box back to
						// unchecked and also runs its click listener. Calling only
						// setChecked(false) would skip that listener.
						mNoteSelectAllCb.performClick();
						break;
					case R.id.note_named_cancel_img:
						dismissDialog(id);
						break;
					case R.id.delete_dialog_close_img:
						/* 关闭对话框 */
						dismissDialog(id);
						break;
					default:
						break;
					}
				}

			};
			cancle_img.setOnClickListener(clickListener);
			close_Img.setOnClickListener(clickListener);
			confirm_img.setOnClickListener(clickListener);

			mDialog = mCloudImportNote;
		}

		else if (205 == id || 206 == id) { // 删除笔记或标签对话框
			mNoteMenuDeleteDialog = new Dialog(this, R.style.resourceDialog);
			LinearLayout mMenuDeleteLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.dialog_notemenu_delete, null);
			mNoteMenuDeleteDialog.setContentView(mMenuDeleteLayout);
			// 删除对话框的关闭按钮
			ImageView closeImg = (ImageView) mMenuDeleteLayout
					.findViewById(R.id.delete_dialog_close_img);
			deleteNoteTv = (TextView) mMenuDeleteLayout
					.findViewById(R.id.delete_note_info_tv);
			TextView deleteLabelTv = (TextView) mMenuDeleteLayout
					.findViewById(R.id.delete_label_info_tv);
			Button confirmBtn = (Button) mMenuDeleteLayout
					.findViewById(R.id.delete_dialog_confirm_btn);
			if (205 == id) {
				// The text is chosen when the dialog is built. Because the dialog is cached per
				// id, a later change to mNOTEMENU_STATE only shows if the dialog is created again.
				if (mNOTEMENU_STATE == 1) {
					deleteNoteTv.setText("确定要删除所选的文档吗?");
				} else {
					deleteNoteTv.setText("确定要删除所选的笔记吗?");
				}
				deleteNoteTv.setVisibility(View.VISIBLE);
				deleteLabelTv.setVisibility(View.GONE);
			} else {
				deleteLabelTv.setVisibility(View.VISIBLE);
				deleteNoteTv.setVisibility(View.GONE);
			}
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.delete_dialog_close_img:
						/* 关闭对话框 */
						dismissDialog(id);
						break;
					case R.id.delete_dialog_confirm_btn:
						/* 确认删除 */
						dismissDialog(id);
						if (205 == id) {
							if (mNOTEMENU_STATE == 1) {
								deleteNoteFolder();// 将文档以及文档及的所有内容删除
							} else {
								deleteNotes();// 删除笔记
							}

						} else {
							// For id 206 this deletes only if the label manager dialog has already
							// been created.
							if (mLabelManagerDialog != null) {

								mLabelManagerDialog.deleteSelectedLabels();
							}
						}
						// Select-all is cleared after either kind of delete.
						mNoteSelectAllCb.setChecked(false);
						break;
					}
				}
			};
			/* 删除窗口按钮操作 */
			closeImg.setOnClickListener(clickListener);
			confirmBtn.setOnClickListener(clickListener);

			mDialog = mNoteMenuDeleteDialog;
		}

		else if (207 == id) { // 标签管理
			mLabelManagerDialog = new MyLabelManagerDialog(this,
					R.style.resourceDialog, mAllLabelList) {

				@Override
				public void confirmEdit() {
					List<LabelInfo> newLabelList = getLabelList();
					List<LabelInfo> selectLabelInfos = new ArrayList<LabelInfo>();
					List<NoteInfo> selectNoteInfos = new ArrayList<NoteInfo>();
					initNoteLabel();// 刷新标签
					for (LabelInfo labelItem : newLabelList) {
						if (labelItem.isLabelSelected()) {
							selectLabelInfos.add(labelItem);
						}
					}
					// Note tags are rewritten and saved only when at least one label is selected.
					// Selected labels are only set, never cleared, on the selected notes.
					if (selectLabelInfos.size() > 0) {

						for (NoteInfo noteItem : mNoteList) {
							if (noteItem.isSelected()) {
								String labelTag = noteItem.getLabelStringTag();
								StringBuilder strBuilder = new StringBuilder(
										labelTag);
								for (LabelInfo labelItem : selectLabelInfos) {
									// Each label owns one character of the note's tag string, at
									// index labelId - 1. For example, label id 3 applied to tag
									// "00000" gives "00100". Label ids must be at least 1 and no
									// larger than the tag length, or setCharAt throws
									// StringIndexOutOfBoundsException.
									strBuilder.setCharAt(
											labelItem.getLabelId() - 1, '1');
								}
								noteItem.setLabelStringTag(strBuilder
										.toString());// 更新笔记标签
								selectNoteInfos.add(noteItem);
							}
						}
						// The note list is rebuilt from mNoteList in memory afterwards, not
						// reloaded from the database.
						mDataBaseAdapter.updateNoteLabels(selectNoteInfos,
								mBookId);
					}
					mNoteSelectAllCb.setChecked(false);
					initNoteInfosLabel(mNoteList);
					mNoteAdapter = new ReaderNoteAdapter(ReaderActivity.this,
							mNoteList, false);
					mNoteListView.setAdapter(mNoteAdapter);
					LogManager.addLogByOperation(ReaderActivity.this,
							mBookModel.getBookName(),
							LogData.LogType.LOG_TYPE_WRITE_NOTE,
							LogData.LogContent.CONTENT_LINE, "添加标签");
				}

				@Override
				public void closeEdit() {
					initNoteLabel();// 刷新标签
					// The notes are reloaded from the database only when labels were deleted,
					// because that changes the notes' stored tags.
					if (getDeletedLabelList() != null
							&& getDeletedLabelList().size() > 0) {
						mNoteList = mDataBaseAdapter.getAllNoteByBookId(mBookId);
						initNoteInfosLabel(mNoteList);
						mNoteAdapter = new ReaderNoteAdapter(
								ReaderActivity.this, mNoteList, false);
						mNoteListView.setAdapter(mNoteAdapter);
					}
				}
			};
			mDialog = mLabelManagerDialog;
		} else if (208 == id) { // 命名并上传笔记
			mNoteNamedDialog = new NoteNamedDialog(this, R.style.resourceDialog) {

				@Override
				public void confirmNoteName(String noteName, boolean isShare) {
					// Nothing happens unless the dialog was shown with a non-null Bundle.
					if (args != null) {
						if (mSelectCloudNoteList != null
								&& mSelectCloudNoteList.size() > 0) {
							// 云笔记的选中状态恢复
							if (mNoteSelectAllCb.isChecked()) {
								mNoteSelectAllCb.setChecked(false);
							} else {
								mNoteAdapter.notifyDataSetChanged();
							}

							try {
								mNotemenu_export_layout.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setText("上传中...");
								// Only the listed NoteInfo properties are written to the JSON; all
								// others are left out.
								SimplePropertyPreFilter noteInfoFilter = new SimplePropertyPreFilter(
										NoteInfo.class, "id",
										"bookId", "pdfId",
										"noteType", "content",
										"updateTime",
										"noteCatalog", "pageIndex",
										"contentStartPos",
										"coord", "lineColor",
										"lineType", "noteLabels",
										"notePath", "noteOrigin",
										"pageWidth", "pageHeight",
										"userName", "pageAngle",
										"lineWidth", "notePostil",
										"sourceType");
								String noteInfosJson = JSON.toJSONString(
										mSelectCloudNoteList, noteInfoFilter,
										new SerializerFeature[0]);
								// The UTF-8 JSON is written to the temporary file first, because
								// zipFiles packs it together with the notes' resource files. The
								// resulting zip is what gets uploaded.
								File jsonFile = ConstantUtil.getTempJsonFile();
								byte[] jsonByte = noteInfosJson
										.getBytes("utf-8");
								BufferedOutputStream buffstream = new BufferedOutputStream(
										new FileOutputStream(jsonFile));
								buffstream.write(jsonByte);
								buffstream.close();
								List<File> fileList = getResFile(mSelectCloudNoteList);
								ConstantUtil.zipFiles(fileList,
										ConstantUtil.getTempCloundZip(),
										"attachmentFile", jsonFile);
								uploadNotes(ConstantUtil.getTempCloundZip(),
										noteName, isShare);
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else {// 说明没有笔记可上传
							Toast.makeText(
									ReaderActivity.this,
									"没有选择要上传的的笔记,请选择要上传的笔记!!!",
									Toast.LENGTH_SHORT).show();
						}

					}
				}

			};
			mDialog = mNoteNamedDialog;
		} else if (303 == id) { // 笔记文件夹导出
			mNoteFolderDialog = new NoteFolderDialog(this,
					R.style.resourceDialog) {

				@Override
				public void confirmNoteName(String noteName, boolean isShare) {
					if (args != null) {
						if (mSelectedNotefolderlists != null
								&& mSelectedNotefolderlists.size() > 0) {
							try {
								mNotemenu_export_layout.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setVisibility(View.VISIBLE);
								mNoteExportProgressTv.setText("导出中...");
								SimplePropertyPreFilter noteInfoFilter = new SimplePropertyPreFilter(
										NoteInfo.class, "id",
										"bookId", "pdfId",
										"noteType", "content",
										"updateTime",
										"noteCatalog", "pageIndex",
										"contentStartPos",
										"coord", "lineColor",
										"lineType", "noteLabels",
										"notePath", "noteOrigin",
										"pageWidth", "pageHeight",
										"userName", "pageAngle",
										"lineWidth", "notePostil",
										"sourceType");
								String noteInfosJson = JSON.toJSONString(
										mNoteFolder.getNoteInfos(),
										noteInfoFilter,
										new SerializerFeature[0]);
								File jsonFile = ConstantUtil.getTempJsonFile();
								byte[] jsonByte = noteInfosJson
										.getBytes("utf-8");
								BufferedOutputStream buffstream = new BufferedOutputStream(
										new FileOutputStream(jsonFile));
								buffstream.write(jsonByte);
								buffstream.close();
								List<File> fileList = getResFile(mNoteFolder
										.getNoteInfos());
								ConstantUtil.zipFiles(fileList,
										ConstantUtil.getTempCloundZip(),
										"attachmentFile", jsonFile);
								uploadNotes(ConstantUtil.getTempCloundZip(),
										noteName, isShare);
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else {// 说明没有文档可上传
							Toast.makeText(ReaderActivity.this,
									"没有选择要上传的的文档,请选择要上传的笔记!!!",
									Toast.LENGTH_LONG).show();
						}
						// The selection reset runs whether or not anything was exported.
						if (mNoteSelectAllCb.isChecked()) {
							mNoteSelectAllCb.setChecked(false);
						} else {
							mMySaveToArchive.notifyDataSetChanged();
						}
					}
				}
			};
			mDialog = mNoteFolderDialog;
		} else if (210 == id) { // 资源重命名
			mResRenameDialog = new ResRenameDialog(this, R.style.resourceDialog) {

				@Override
				public void confirmResName(String resName) {
					if (args != null && mCurrentNoteInfo != null) {
						String resPath = mCurrentNoteInfo.getNotePath();
						String suffix = "";
						// The suffix keeps its dot; with no dot the new name gets no suffix. For
						// example, "/a/b/x.mp3" renamed to "y" becomes "/a/b/y.mp3".
						if (resPath.lastIndexOf('.') >= 0) {
							suffix = resPath.substring(resPath
									.lastIndexOf('.'));
						}
						String dstPath = resPath.substring(0,
								resPath.lastIndexOf('/') + 1)
								+ resName + suffix;
						File dstFile = new File(dstPath);
						// When the target name already exists, the dialog stays open so another
						// name can be entered.
						if (dstFile.exists()) {
							Toast.makeText(ReaderActivity.this,
									"该名称已存在，请重新命名！", Toast.LENGTH_SHORT).show();
						} else {
							File srcFile = new File(resPath);
							boolean mRename = srcFile.renameTo(new File(dstPath));
							// The note's content, path, database row and list entry change only
							// when the file rename succeeds.
							if (mRename) {
								mCurrentNoteInfo.setContent(resName);
								mCurrentNoteInfo.setNotePath(dstPath);
								mDataBaseAdapter.updateNoteInfo(mCurrentNoteInfo);
								UpdateListView(mCurrentNoteInfo);
							} else {
								Toast.makeText(ReaderActivity.this, "重命名失败！",
										Toast.LENGTH_SHORT).show();
							}

							// The dialog closes after any rename attempt, whether it succeeded or
							// failed.
							dismiss();
						}
					}
				}

				@Override
				public void cancelResName() {
					Toast.makeText(ReaderActivity.this, "取消重命名！",
							Toast.LENGTH_SHORT).show();

				}
			};
			mDialog = mResRenameDialog;
		} else if (211 == id) { // 创建文件夹
			mFolderDialog = new CreateFolderDialog(this,
					R.style.resourceDialog, mBookId, mDataBaseAdapter);
			mDialog = mFolderDialog;
		} else if (212 == id) { // 保存笔记到文档
			mSaveNoteToArchive = new SaveNoteToArchive(this,
					R.style.resourceDialog, mFolderNameList, mDataBaseAdapter,
					mBookId, activity);
			mDialog = mSaveNoteToArchive;
		} else {
			mDialog = super.onCreateDialog(id);
		}
		return mDialog;
	}

}
