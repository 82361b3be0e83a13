/*
 * Abstract popup offering delete and modify actions for a label; subclasses supply deleteLabel and
 * modifyLabel. showWindow inflates the layout and builds the PopupWindow on the first call only,
 * then measures the content and shows it centred directly above the given view. A button click
 * runs its callback and then dismisses the window, and the class also registers itself as the
 * dismiss listener.
 */
package com.ixneren.etextbook;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

public abstract class EditLabelPopWindow implements View.OnClickListener,
		PopupWindow.OnDismissListener {

	private Context mContext;
	
	private PopupWindow mPopupWindow;
	
	private View mPopView;
	
	public EditLabelPopWindow (Context context) {
		mContext = context;
	}
	
	public void showWindow (View parent) {
		// Built once and reused, so later calls only reapply settings and reposition.
		if (null == mPopupWindow) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopView = mInflater.inflate(R.layout.editlabel_popupwimdow, null);
			Button deleteLabelBtn = (Button) mPopView
					.findViewById(R.id.popwindow_deletelabel_btn);
			Button modifyLabelBtn = (Button) mPopView
					.findViewById(R.id.popwindow_modifylabel_btn);
			
			deleteLabelBtn.setOnClickListener(this);
			modifyLabelBtn.setOnClickListener(this);
			
			mPopupWindow = new PopupWindow(
					mPopView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOnDismissListener(this);
		// Outside-touchable together with a non-null background drawable lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Position is recomputed on every show, so the popup follows whichever view is passed in.
		int[] location  = getShowUpCenterLocation(parent, getPopViewSize(mPopView));
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
	}
	
	/** 设置popView 位置，使其显示在按钮的正上方中央
	 * @param parent
	 * @param popViewSize
	 * @return
	 */
	private int[] getShowUpCenterLocation(View parent, int[] popViewSize) {
		int[] parentLoaction = new int[2];
		parent.getLocationInWindow(parentLoaction);
		
		int parentWidth = parent.getWidth();
		int[] popLoaction = new int[2];
		// Centres horizontally and sits on the parent's top edge, e.g. parent at x=100, width 80
		// and popup 200 wide gives x = 100 - (200-80)/2 = 40; y is the parent's top minus the
		// popup height.
		popLoaction[0] = parentLoaction[0] - (popViewSize[0] - parentWidth) / 2;
		popLoaction[1] = parentLoaction[1] - popViewSize[1];
		return popLoaction;
	}
	
	/** 获取popWwindow 弹框大小
	 * @param view popWindow View
	 * @return
	 */
	private int[] getPopViewSize(View view) {
		// UNSPECIFIED specs let the not yet shown view report its natural size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int[] size = new int[2];
		size[0] = mPopView.getMeasuredWidth();
		size[1] = mPopView.getMeasuredHeight();
		return size;
	}
	
	@Override
	public void onClick(View v) {
		// Each action runs before dismiss, so the subclass callback sees the window still open.
		switch (v.getId()) {
		case R.id.popwindow_deletelabel_btn:
			deleteLabel();
			mPopupWindow.dismiss();
			break;
		case R.id.popwindow_modifylabel_btn:
			modifyLabel();
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}

	}
	
	public abstract void deleteLabel();
	
	public abstract void modifyLabel();

}
