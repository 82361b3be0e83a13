/*
 * Abstract popup that shows a piece of read-only text with complete, edit and delete buttons.
 * Subclasses supply what each button does through the three abstract hooks. The view, its
 * listeners and the PopupWindow are created on the first showWindow call and reused for later
 * showings.
 */
package com.ixneren.etextbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class TextBoxContentPopWinsow implements OnClickListener {

	private PopupWindow mPopupWindow;
	private Context mContext;
	private View mPopView;
	private TextView mTextContent;
	private Button mComplete;
	private Button edit;
	private Button delete;
	private LinearLayout layout_button;

	public TextBoxContentPopWinsow(Context context) {
		this.mContext = context;
	}

	// 显示弹出窗口
	public void showWindow(View parent, int gravity, int x, int y, String textContent, int textColor,
			int textSize) {
		// Creation happens only once, so later calls restyle and reposition the same window and
		// keep the listeners wired here.
		if (mPopupWindow == null) {
			mPopView = LayoutInflater.from(mContext).inflate(
					R.layout.text_tool_text, null);
			// 获取View中的控件
			mTextContent = (TextView) mPopView.findViewById(R.id.text_tool_text_Content);
			mComplete = (Button) mPopView.findViewById(R.id.text_tool_text_complete);
			edit = (Button) mPopView.findViewById(R.id.text_tool_text_edit);
			delete = (Button) mPopView.findViewById(R.id.text_tool_text_delete);
			layout_button = (LinearLayout) mPopView
					.findViewById(R.id.text_tool_text_ll);
			
			
			edit.setOnClickListener(this);
			delete.setOnClickListener(this);
			mComplete.setOnClickListener(this);
			

			// 得到mPopupWindow端口实例
			mPopupWindow = new PopupWindow(mPopView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// Content, color and size are those passed to this showing.
		mTextContent.setText(textContent);
		mTextContent.setTextColor(textColor);
		mTextContent.setTextSize(textSize);
		// A focusable window takes key and touch focus from the activity while it is shown.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// Routes each button to its hook. The popup stays open, so any dismissing is left to the
		// subclass through getPop.
		switch (v.getId()) {
		case R.id.text_tool_text_complete:
			completeClick();
			break;
		case R.id.text_tool_text_edit:
			editClick();
			
			break;
		case R.id.text_tool_text_delete:
			deleteClick();
			break;
		default:
			break;
		}
	}
	
	public abstract void completeClick();
	
	public abstract void deleteClick();
	
	public abstract void editClick();
	   
	/**
	 * Returns null until showWindow has run for the first time.
	 */
	public PopupWindow getPop(){
		return mPopupWindow;
	}

}
