/*
 * Shows a small popup with a seek bar that changes screen brightness while the thumb moves and
 * stores the value when the drag ends, plus a close image that dismisses the popup. showWindow
 * builds the popup once, measures it and places it just below the anchor view with their right
 * edges aligned. It also tints the anchor until the popup is dismissed. Reading, applying and
 * saving brightness all go through ConstantUtil, and mContext must be an Activity for the live
 * update.
 */
package com.ixneren.etextbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ixneren.etextbook.utils.ConstantUtil;

/**
 * 调节屏幕亮度的弹出窗口
 */
public class AdjustBrightnessPopWindow implements OnClickListener,
		OnSeekBarChangeListener {

	/**
	 * Null until the first showWindow call, which creates it once; later shows reuse it.
	 */
	private PopupWindow mPopupWindow;
	private View mPopView;
	private Context mContext;

	public AdjustBrightnessPopWindow(Context context) {
		mContext = context;
	}

	public void showWindow(final View parent) {
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopView = inflater.inflate(R.layout.adjustbrightness_popupwimdow, null);
			ImageView closeImg = (ImageView) mPopView.findViewById(R.id.popwindow_close_img);
			SeekBar adjustBrightnessBar = (SeekBar) mPopView.findViewById(R.id.popwindow_adjustbrightness_seekbar);
			// Starts the bar at the stored brightness, before the listener is attached, so this
			// initial value does not trigger a brightness write.
			adjustBrightnessBar.setProgress(ConstantUtil.getBrightness(mContext));
			adjustBrightnessBar.setOnSeekBarChangeListener(this);
			closeImg.setOnClickListener(this);
			mPopupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}
		mPopupWindow.setFocusable(false);
		// An outside-touchable, non-focusable popup with a background drawable is dismissed by a
		// touch outside it, which then fires the dismiss listener below.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取弹出框显示的坐标位置
		int[] location = getShowBottomLeftLocation(parent, getPopViewSize(mPopView));
		// 显示窗体
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],location[1] + 10); // 设置layout在PopupWindow中显示的位置
		// The anchor stays highlighted while the popup is open, and the dismiss listener resets it
		// to transparent.
		parent.setBackgroundColor(Color.parseColor("#0094e2"));
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				parent.setBackgroundColor(Color.parseColor("#00000000"));
			}
		});
	}
    //得到popwindow弹出框的坐标
	private int[] getShowBottomLeftLocation(View parent, int[] popViewSize) {
		// Right-aligns the popup with the anchor and places it directly under it. For example, an
		// anchor at x=500 with width 80 and a popup 300 wide gives x = 500 - (300 - 80) = 280, so
		// both right edges sit at 580.
		int[] parentLocation = new int[2];
		parent.getLocationInWindow(parentLocation);
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		int[] popLocation = new int[] {
				parentLocation[0] - (popViewSize[0] - parentWidth),
				parentLocation[1] + parentHeight
		};
		return popLocation;
	}
    
	//返回popView的测量宽高值
	private int[] getPopViewSize(View view) {
		// Unspecified specs let the content report its natural size, because the popup has not
		// been laid out yet.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int[] size = new int[] {mPopView.getMeasuredWidth(),mPopView.getMeasuredHeight()};
		return size;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Applies each progress step at once; the cast requires mContext to be an Activity.
		ConstantUtil.setScreenBrightness((Activity)mContext, progress); // 设置实时屏幕亮度
	}
	
	

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves only when the drag ends, so the values passed through during the drag are never
		// saved.
		ConstantUtil.saveScreenBrightness(mContext, seekBar.getProgress());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popwindow_close_img) {
			mPopupWindow.dismiss();
		}
		
	}
	
	public boolean isShow(){
		return mPopupWindow.isShowing();
	}

}
