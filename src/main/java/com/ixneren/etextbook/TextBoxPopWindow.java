/*
 * Abstract popup editor for a text box. Its state lives in the static fields content, textSize and
 * textColor of MuPDFActivity, so the popup and the activity share one copy. A text watcher mirrors
 * each edit into content. The colour radio group and the size buttons update the statics and then
 * restyle the EditText with spans. The window is built once, on the first showWindow, with a
 * layout picked by MuPDFActivity.POPUPWINDOW_SIZE. Subclasses handle close, confirm and the second
 * pair of size buttons.
 */
package com.ixneren.etextbook;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.ixneren.etextbook.mupdf.MuPDFActivity;

public abstract class TextBoxPopWindow implements TextWatcher,
		OnCheckedChangeListener, OnClickListener {

	private PopupWindow mPopupWindow;
	private Context mContext;
	private View mPopView;
	public EditText mTextContent;
	private String textContent;

	public TextBoxPopWindow(Context context) {
		this.mContext = context;
	}

	// 显示弹出窗口
	public void showWindow(View parent, int gravity, int x, int y) {
		if (mPopupWindow == null) {
			// A value of 1 uses the small layout in a fixed 720 by 580 pixel window, and a value
			// of 2 uses the full layout sized to its content.
			if (MuPDFActivity.POPUPWINDOW_SIZE == 1) {
				mPopView = LayoutInflater.from(mContext).inflate(
						R.layout.text_tool_small, null);
				// 获取View中的控件
				initViews();
				// 得到mPopupWindow端口实例
				mPopupWindow = new PopupWindow(mPopView, 720,
						580);
			} else if (MuPDFActivity.POPUPWINDOW_SIZE == 2) {
				mPopView = LayoutInflater.from(mContext).inflate(
						R.layout.text_tool, null);
				// 获取View中的控件
				initViews();
				// 得到mPopupWindow端口实例
				mPopupWindow = new PopupWindow(mPopView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
				);
			}
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		ImageView reduceButton = (ImageView) mPopView
				.findViewById(R.id.btn_text_size_reduce);
		ImageView addButton = (ImageView) mPopView
				.findViewById(R.id.btn_text_size_add);
		ImageView sizereduce = (ImageView) mPopView
				.findViewById(R.id.sizereduce);
		ImageView sizeadd = (ImageView) mPopView.findViewById(R.id.sizeadd);
		ImageView closed = (ImageView) mPopView.findViewById(R.id.text_tool_closed);
		mTextContent = (EditText) mPopView
				.findViewById(R.id.text_tool_textContent);

		// 设置文本的字体大小，颜色等属性，在弹出的输入框中
		if (MuPDFActivity.content != null) {
			mTextContent.setText(MuPDFActivity.content);
			mTextContent.setTextSize(MuPDFActivity.textSize);
			mTextContent.setTextColor(MuPDFActivity.textColor);
			mTextContent.setSelection(MuPDFActivity.content.length());
		}

		ImageView confirm = (ImageView) mPopView
				.findViewById(R.id.note_named_confirm_img);
		RadioGroup group = (RadioGroup) mPopView
				.findViewById(R.id.text_group_textcolor);

		mTextContent.addTextChangedListener(this);
		group.setOnCheckedChangeListener(this);
		addButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		sizeadd.setOnClickListener(this);
		sizereduce.setOnClickListener(this);
		closed.setOnClickListener(this);
		confirm.setOnClickListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Reapplies the shared size and colour before each edit, so typed text follows the current
		// settings.
		mTextContent.setTextSize(MuPDFActivity.textSize);
		mTextContent.setTextColor(MuPDFActivity.textColor);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change mirrors the full text into MuPDFActivity.content.
		MuPDFActivity.content = mTextContent.getText().toString();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The text is captured before the colour changes, because setText below replaces the
		// editor's content with the recoloured copy.
		String mContent = mTextContent.getText().toString();
		SpannableString mSpanableInfo = new SpannableString(mContent);
		// Each radio id maps to a NOTECOLOR index from 0 to 6. An id not listed keeps the previous
		// colour, but the text is still restyled.
		switch (checkedId) {
		case R.id.text_group_textcolor1:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[0];
			break;
		case R.id.text_group_textcolor2:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[1];
			break;
		case R.id.text_group_textcolor3:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[2];
			break;
		case R.id.text_group_textcolor4:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[3];
			break;
		case R.id.text_group_textcolor5:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[4];
			break;
		case R.id.text_group_textcolor6:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[5];
			break;
		case R.id.text_group_textcolor7:
			MuPDFActivity.textColor = MuPDFActivity.NOTECOLOR[6];
			break;
		}
		// 设置颜色
		mSpanableInfo.setSpan(
				new ForegroundColorSpan(MuPDFActivity.textColor), 0,
				mSpanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// setText fires this watcher, which refreshes MuPDFActivity.content. It also resets the
		// cursor, so the next line moves it to the end.
		mTextContent.setText(mSpanableInfo);
		mTextContent.setSelection(mSpanableInfo.length());
		mTextContent.setTextSize(MuPDFActivity.textSize);
	}

	@Override
	public void onClick(View v) {
		// Captured on every click, so getTextContent returns the text as it was at the last click.
		textContent = mTextContent.getText().toString();
		switch (v.getId()) {
		case R.id.note_named_confirm_img:
			if (!TextUtils.isEmpty(textContent)) {
				confirmTextBoxContent();
			} else {
				Toast.makeText(mContext, "请输入内容！！！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.text_tool_closed:
			closed();
			break;
		case R.id.btn_text_size_reduce:
		case R.id.btn_text_size_add:
			// Size is clamped to the range 15 to 30. For example, at 30 a press of add makes 31,
			// which is reset to 30 with a toast.
			if (v.getId() == R.id.btn_text_size_add) {
				MuPDFActivity.textSize++;
				if (MuPDFActivity.textSize > 30) {
					MuPDFActivity.textSize = 30;
					Toast.makeText(mContext, "已经是最大字体了！！！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (v.getId() == R.id.btn_text_size_reduce) {
				MuPDFActivity.textSize--;
				if (MuPDFActivity.textSize < 15) {
					MuPDFActivity.textSize = 15;
					Toast.makeText(mContext, "已经是最小字体了！！！", Toast.LENGTH_LONG)
							.show();
				}
			}

			SpannableString mSpanable = new SpannableString(textContent);
			// 设置文本大小
			AbsoluteSizeSpan mSizeSpan = new AbsoluteSizeSpan(
					MuPDFActivity.textSize, true);
			mSpanable.setSpan(mSizeSpan, 0, mSpanable.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 设置颜色
			mSpanable.setSpan(new ForegroundColorSpan(MuPDFActivity.textColor),
					0, mSpanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mTextContent.setText(mSpanable);
			mTextContent.setSelection(mSpanable.length());
			mTextContent.setTextSize(MuPDFActivity.textSize);
			break;
		// These two buttons are separate from the built-in size buttons above and are handled
		// entirely by the subclass.
		case R.id.sizereduce:
			sizeReduce();
			break;
		case R.id.sizeadd:
			sizeAdd();
			break;
		}

	}

	public abstract void closed();

	public abstract void confirmTextBoxContent();

	public abstract void sizeReduce();

	public abstract void sizeAdd();
	
	public String getTextContent(){
		return textContent;
	}
	
	public PopupWindow getPop(){
		return mPopupWindow;
	}

}
