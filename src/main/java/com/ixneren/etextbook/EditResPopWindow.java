/*
 * Abstract popup for a resource with close, open, add-annotation and delete entries; subclasses
 * implement the three action callbacks. showWindow inflates and wires the layout once, then shows
 * it at the gravity and offsets the caller gives. Clicking an action runs its callback and
 * dismisses the window; the close image only dismisses.
 */
package com.ixneren.etextbook;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class EditResPopWindow implements View.OnClickListener{
	
	private PopupWindow mPopupWindow;
	private View mPopView;
	private Context mContext;
	
	public EditResPopWindow(Context context){
		mContext = context;
	}
	
	public void showWindow(View parent,int gravity,int x, int y ){
		if(null == mPopupWindow){
			mPopView = LayoutInflater.from(mContext).inflate(R.layout.editres_popupwindow, null);
			ImageView closeImg = (ImageView)mPopView.findViewById(R.id.popwindow_close_img);
			TextView openResTv = (TextView)mPopView.findViewById(R.id.popwindow_openres_tv);
			TextView addPostilTv = (TextView)mPopView.findViewById(R.id.popwindow_addpostil_tv);
			TextView deleteResTv = (TextView)mPopView.findViewById(R.id.popwindow_deleteres_tv);
			
			closeImg.setOnClickListener(this);
			openResTv.setOnClickListener(this);
			addPostilTv.setOnClickListener(this);
			deleteResTv.setOnClickListener(this);
			
			mPopupWindow = new PopupWindow(mPopView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
		}
		// Reapplied on every show; outside-touchable with a background drawable allows dismissal
		// by touching outside.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Unlike EditLabelPopWindow, placement is left entirely to the caller's gravity and x, y
		// offsets.
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// The close image has no callback; the three text entries each call their abstract method
		// first and then dismiss.
		switch(v.getId()){
		case R.id.popwindow_close_img:
			mPopupWindow.dismiss();
			break;
		case R.id.popwindow_openres_tv:
			openResOfPopWindow();
			mPopupWindow.dismiss();
			break;
		case R.id.popwindow_addpostil_tv:
			resAddPostilOfPopWindow();
			mPopupWindow.dismiss();
			break;
		case R.id.popwindow_deleteres_tv:
			deleteResOfPopWindow();
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	public abstract void openResOfPopWindow();

	public abstract void resAddPostilOfPopWindow();

	public abstract void deleteResOfPopWindow();

}
