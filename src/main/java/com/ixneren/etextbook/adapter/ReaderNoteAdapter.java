/*
 * Binds NoteInfo records to rows of the reader's note menu. Each row gets an icon and caption from
 * the note's type and its line or resource subtype, plus its page number, time, content or
 * screenshot thumbnail, labels and postil. Rows are recycled, so getView first resets every view
 * property any branch may change, then applies the note's own values. The edit links open Activity
 * dialogs with the note in a Bundle, and the checkbox writes selection back into the note. The
 * cloud flag hides the edit controls, and a setter toggles whether the checkboxes are shown.
 */
package com.ixneren.etextbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.model.NoteInfo.LineType;
import com.ixneren.etextbook.model.NoteInfo.NoteType;
import com.ixneren.etextbook.model.NoteInfo.ResType;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ReaderNoteAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Public, and read directly by getCount and getItem, so any caller that changes it has to
	 * notify the adapter.
	 */
	public List<NoteInfo> mNoteList;
	/**
	 * Read at the end of each getView, so a change shows only when rows are next bound.
	 */
	private boolean mIsShowCheckBox = true;
	/**
	 * Set only in the constructor.
	 */
	private boolean mIsCloud = false;
	
	/**
	 * Cached in each row's tag, holding every child view getView changes.
	 */
	private static class NoteViewHolder{
		CheckBox mSelectCb;
		ImageView mNoteTypeImg;
		TextView mNoteTypeTv;
		TextView mNotePageNumberTv;
		TextView mNoteTimeTv;
		LinearLayout mNoteContentLayout;
		TextView mNoteContentTv;
		ImageView mNoteScreenshotsImg;
		LinearLayout mNoteLabelLayout;
		TextView mNoteLabelTv;
		LinearLayout mNotePostilLayout;
		TextView mNotePostilTv;
		TextView mEditLabelTv;
		ImageView mVerticalDividerImg;
		TextView mEditPostilTv;
		LinearLayout mResRenameLayout;
		TextView mResRenameTv;
	}
	
	public ReaderNoteAdapter(Context context, List<NoteInfo> noteList, boolean isCloud) {
		this.mContext = context;
		this.mNoteList = noteList;
		this.mIsCloud = isCloud;
	}
	
	@Override
	public int getCount() {
		return this.mNoteList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mNoteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		NoteViewHolder holder = null;
	
		if(convertView == null) {
			holder = new NoteViewHolder();
			//得到笔记View
		convertView = LayoutInflater.from(mContext)
			.inflate(R.layout.menu_note_item, null);
		holder.mSelectCb = (CheckBox) convertView
				.findViewById(R.id.notemenu_select_cb);
		holder.mNoteTypeImg = (ImageView) convertView
				.findViewById(R.id.notemenu_note_type_img);
		holder.mNoteTypeTv = (TextView) convertView
				.findViewById(R.id.notemenu_note_type_tv);
		holder.mNotePageNumberTv = (TextView) convertView
				.findViewById(R.id.notemenu_note_pagenumber_tv);
		holder.mNoteTimeTv = (TextView) convertView
				.findViewById(R.id.notemenu_note_time_tv);
		holder.mNoteContentLayout = (LinearLayout) convertView
				.findViewById(R.id.notemenu_note_content_layout);
		holder.mNoteContentTv = (TextView) convertView
				.findViewById(R.id.notemenu_note_content_tv);
		holder.mNoteScreenshotsImg = (ImageView) convertView
				.findViewById(R.id.notemenu_note_screenshots_img);
		holder.mNoteLabelLayout = (LinearLayout) convertView
				.findViewById(R.id.notemenu_note_label_layout);
		holder.mNoteLabelTv = (TextView) convertView
				.findViewById(R.id.notemenu_note_label_tv);
		holder.mNotePostilLayout = (LinearLayout) convertView
				.findViewById(R.id.notemenu_note_postil_layout);
		holder.mNotePostilTv = (TextView) convertView
				.findViewById(R.id.notemenu_note_postil_tv);
		holder.mEditLabelTv = (TextView) convertView
				.findViewById(R.id.notemenu_editlabel_tv);
		holder.mVerticalDividerImg = (ImageView)convertView
				.findViewById(R.id.notemenu_vertical_divider);
		holder.mEditPostilTv = (TextView) convertView
				.findViewById(R.id.notemenu_editpostil_tv);
		holder.mResRenameLayout = (LinearLayout) convertView
				.findViewById(R.id.notemenu_res_rename_layout);
		holder.mResRenameTv = (TextView) convertView
				.findViewById(R.id.notemenu_res_rename_tv);
		convertView.setTag(holder);
		}else{
			holder = (NoteViewHolder)convertView.getTag();
		}
		
		final NoteInfo noteItem = mNoteList.get(position);
		// Stored page indexes start at zero, so index 0 is shown as "第1页".
		int notePageNumber = noteItem.getPageIndex() + 1;
		String noteTime = noteItem.getUpdateTime();
		String noteContent = noteItem.getContent();
		String notePostil = noteItem.getNotePostil();
		NoteType noteType = NoteType.valueOf(noteItem.getNoteType());
		String notePath = noteItem.getNotePath();
		//初始化控件
		holder.mNoteContentTv.setVisibility(View.VISIBLE);
		holder.mNoteContentTv.setText(noteContent);
		holder.mNoteContentLayout.setVisibility(View.VISIBLE);
		holder.mNoteScreenshotsImg.setVisibility(View.GONE);
		holder.mNoteScreenshotsImg.setBackground(null);
		holder.mNotePostilLayout.setVisibility(View.VISIBLE);
		holder.mEditLabelTv.setVisibility(View.VISIBLE);
		holder.mVerticalDividerImg.setVisibility(View.VISIBLE);
		holder.mEditPostilTv.setVisibility(View.VISIBLE);
		holder.mResRenameLayout.setVisibility(View.GONE);
		//设置笔记图标和名称
		if(NoteType.NoteFreedom == noteType) {   //自由笔
			holder.mNoteTypeImg.setBackgroundResource(R.drawable.free_brush_blue);
			holder.mNoteTypeTv.setText(R.string.notetype_freebrush);
			// Freehand notes have no text to show, so the content block is hidden.
			holder.mNoteContentLayout.setVisibility(View.GONE);
		} else if(NoteType.NoteUnderLine == noteType) {  //划线
			// Straight line is the default; only dotted and wavy lines change the icon and
			// caption.
			LineType lineType = LineType.valueOf(noteItem.getLineType());
			int imgResId = R.drawable.line_straight;
			int underLineTvResId = R.string.notetype_underline;
			if(LineType.DottedLine == lineType) {    //点线
				imgResId = R.drawable.line_dotted;
				underLineTvResId = R.string.notetype_dotted;
			} else if(LineType.WavyLine == lineType) {   //波浪线
				imgResId = R.drawable.line_wave;
				underLineTvResId = R.string.notetype_wave;
			}
			holder.mNoteTypeImg.setBackgroundResource(imgResId);
			holder.mNoteTypeTv.setText(underLineTvResId);
		} else if(NoteType.NoteHighLight == noteType) {  //高亮
			holder.mNoteTypeImg.setBackgroundResource(R.drawable.highlight_blue);
			holder.mNoteTypeTv.setText(R.string.notetype_highlight);
		} else if(NoteType.NoteAdditionNote == noteType) {  //批注
			holder.mNoteTypeImg.setBackgroundResource(R.drawable.postil_blue);
			holder.mNoteTypeTv.setText(R.string.postil);
		} else if(NoteType.NoteFile == noteType) {     //文件资源
			// Only file resources show the rename link.
			holder.mResRenameLayout.setVisibility(View.VISIBLE);
			ResType resType = ResType.valueOf(noteItem.getResType());
			if(ResType.AUDIO == resType) {  //音频
				holder.mNoteTypeImg.setBackgroundResource(R.drawable.notemenu_audio);
				holder.mNoteTypeTv.setText(R.string.audio);
			} else if(ResType.VIDIO == resType) {  //视频
				holder.mNoteTypeImg.setBackgroundResource(R.drawable.notemenu_video);
				holder.mNoteTypeTv.setText(R.string.video);
			} else if(ResType.IMAGE == resType) {  //图片
				holder.mNoteTypeImg.setBackgroundResource(R.drawable.notemenu_img);
				holder.mNoteTypeTv.setText(R.string.picture);
			} else {
				holder.mNoteTypeImg.setBackgroundResource(R.drawable.notemenu_file);
				holder.mNoteTypeTv.setText(R.string.file);
			}
		} else if(NoteType.NoteLink == noteType) {   //链接
			holder.mNoteTypeImg.setBackgroundResource(R.drawable.notemenu_hyperlink);
			holder.mNoteTypeTv.setText(R.string.link);
		} else if(NoteType.NoteTextBox == noteType) {   //文本框
			holder.mNoteTypeImg.setBackgroundResource(R.drawable.text_box);
			holder.mNoteTypeTv.setText(R.string.notetextbox);
		} else if(NoteType.NoteScreen == noteType) {    //截屏区域	
			holder.mNoteScreenshotsImg.setVisibility(View.VISIBLE);
			holder.mNoteTypeImg.setBackgroundResource(R.drawable.screenshots_icon);
			holder.mNoteTypeTv.setText(R.string.notetype_screenshots);
			// Screenshot rows show the thumbnail in place of the content text.
			holder.mNoteContentTv.setVisibility(View.GONE);
			//处理截图
			if(notePath != null && !notePath.isEmpty()) {
				File imgFile = new File(notePath);
				if(imgFile.exists()) {
					// The file is decoded first as a check that it is a readable image; the
					// background drawable is then loaded from the same path.
					Bitmap thumb = BitmapFactory.decodeFile(notePath);
					if(thumb != null) {
						holder.mNoteScreenshotsImg.setBackground(BitmapDrawable.createFromPath(notePath));
					}
				} else {
					holder.mNoteScreenshotsImg.setVisibility(View.GONE);
					holder.mNoteContentTv.setVisibility(View.VISIBLE);
					holder.mNoteContentTv.setText(mContext.getString(R.string.screenshots_thumb_not_exist));
				}
			}
		}
		//设置页码
		holder.mNotePageNumberTv.setText("第" + notePageNumber + "页");
		//设置笔记时间
		holder.mNoteTimeTv.setText(noteTime);
		//设置笔记标签
		HashMap<Integer, String> labelMap = noteItem.getLabelMap();
		if(labelMap != null && labelMap.size() > 0) {
			// Collection toString gives "[a, b]"; removing the first and last characters leaves
			// "a, b", in the map's iteration order.
			StringBuilder noteLabelBuilder = new StringBuilder(labelMap
					.values().toString());
			noteLabelBuilder.deleteCharAt(0);
			noteLabelBuilder.deleteCharAt(noteLabelBuilder.length() - 1);
			holder.mNoteLabelLayout.setVisibility(View.VISIBLE);
			//设置标签内容
			holder.mNoteLabelTv.setText(noteLabelBuilder.toString());
			//修改笔记标签
			holder.mEditLabelTv.setText(R.string.modify_notelabel);
		} else {
			holder.mNoteLabelLayout.setVisibility(View.GONE);
			holder.mEditLabelTv.setText(R.string.add_label);
		}
		//设置笔记批注
		if (notePostil == null || "".equals(notePostil)) {
			// Otherwise the postil block stays visible from the reset and only its text is set.
			holder.mNotePostilLayout.setVisibility(View.GONE);
			holder.mEditPostilTv.setText(R.string.add_postil);
		} else {
			holder.mNotePostilTv.setText(notePostil);
			//修改笔记批注
			holder.mEditPostilTv.setText(R.string.modify_notepostil);
		}
		//云笔记设为默认不可编辑
		if(mIsCloud) {
			holder.mEditLabelTv.setVisibility(View.GONE);
			holder.mVerticalDividerImg.setVisibility(View.GONE);
			holder.mEditPostilTv.setVisibility(View.GONE);
		}
		
		//笔记标签、批注和资源重命名点击事件
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext must be an Activity, or the casts below fail; the dialog reads the note
				// under the key "NoteInfo".
				Bundle bundle = new Bundle();
				bundle.putParcelable("NoteInfo", noteItem);   
				switch(v.getId()) {
				case R.id.notemenu_editlabel_tv:
					((Activity)mContext).showDialog(204, bundle);
					break;
				case R.id.notemenu_editpostil_tv:
					((Activity)mContext).showDialog(200, bundle);
					break;
				case R.id.notemenu_res_rename_tv:
					((Activity)mContext).showDialog(210, bundle);
					break;
				}
			}
			
		};
		
		OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Keeps selection on the note itself, so it survives scrolling and row recycling.
				noteItem.setSelected(isChecked);
				System.out.println(noteItem.toString());
			}
		};
		
		// The new listener is attached before setChecked; if setChecked ran first, a recycled row
		// would fire the previous note's listener and write this note's state into it.
		holder.mSelectCb.setOnCheckedChangeListener(checkedChangeListener);
		holder.mEditLabelTv.setOnClickListener(clickListener);
		holder.mEditPostilTv.setOnClickListener(clickListener);
		holder.mResRenameTv.setOnClickListener(clickListener);

		// If the state changes, this fires the listener just attached, which writes the same value
		// back to this note.
		holder.mSelectCb.setChecked(noteItem.isSelected());
		holder.mSelectCb.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	/**
	 * Takes effect only when rows are next bound.
	 */
	public void setIsShowCheckBox(boolean isShowCheckBox) {
		this.mIsShowCheckBox = isShowCheckBox;
	}
	
	public boolean isShowCheckBox() {
		return this.mIsShowCheckBox;
	}

	
}
