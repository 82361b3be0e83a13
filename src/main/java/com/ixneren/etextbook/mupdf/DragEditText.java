/*
 * A note text box laid over a PDF page that the user can drag, resize from its bottom-right corner
 * and tap through showing, selected and editing states. onTouchEvent moves the view with layout()
 * and clamps it to the screen, while each tap that barely moves advances the state. Losing focus,
 * or closing the style popup, calls saveNote. saveNote writes the text, scaled position, colour
 * and size through DataBaseAdapter and mirrors the change into PageView, or deletes the record
 * when the text is emptied. The saved NoteInfo lives in the view's tag, and the colour and size
 * fields are shared by the popups, the setter overrides and saveNote.
 */
package com.ixneren.etextbook.mupdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DragEditText extends EditText
{
	/**
	 * Tap cycle in onTouchEvent: SHOWING to SELECDE to EDITING and back to SHOWING; saveNote
	 * always resets to SHOWING.
	 */
	public enum CurrentStatu
	{ /** 默认 */
		SHOWING, /** 选中 */
		SELECDE, /** 可编辑 */
		EDITING
	}
	/**
	 * Pixel tolerance on release movement that still counts as a tap.
	 */
	private int mDistance = 10;
	private int upX;
	private int upY;
	private int downX;
	private int downY;
	/**
	 * Release position minus press position, in raw screen pixels.
	 */
	private int rangeDifferenceX;
	private int rangeDifferenceY;
	
	/**
	 * Only the PageView constructor sets this; with the others it stays null until saveNote, so no
	 * tap branch matches before then.
	 */
	private CurrentStatu status;
	private  final static int defWidth = 300;
	private  final static int defHeight = 100;
	
	/**
	 * Raw position of the last handled event, so each ACTION_MOVE applies only the delta since the
	 * previous move.
	 */
	private int lastX;
	private int lastY;
	
	/**
	 * Drag bounds; the height is reduced by 50 px, so a 1080x1920 display gives 1080x1870.
	 */
	private int screenWidth;
	private int screenHeight;
	 
	/**
	 * Set on press when the touch lands in the 20x20 px bottom-right corner, which turns the next
	 * moves into a resize instead of a drag.
	 */
	private boolean isChangeSize = false;
	private Context mContext;
    private PageView mPageView; 
    /**
     * Both popups are built on first use and reused afterwards.
     */
    private PopupWindow mTextButtonsPopupWindow;
    private PopupWindow mTextStylePopupWindow;
    private TextView mTextNoteThicknessTextView;
	private DataBaseAdapter mDataBaseAdapter;
	
	
	
	public DragEditText(Context context)
	{
		super(context);
		mContext = context;
		getDisplayMetrics();
	}
	
	public DragEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		getDisplayMetrics();
		setWidth(defWidth);
		setHeight(defHeight);
	}
	
	public DragEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		getDisplayMetrics();
		setWidth(defWidth);
		setHeight(defHeight);
	}
	
	/**
	 * Starts in SELECDE, so the first qualifying tap moves straight to EDITING.
	 */
	public DragEditText(Context context,PageView pageView)
	{
		super(context);
		mContext = context;
		mPageView=pageView ;
		status=CurrentStatu.SELECDE;
		getDisplayMetrics();
		setWidth(defWidth);
		setHeight(defHeight);
	}
	
	private void getDisplayMetrics() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - 50;
	}
	
	
	/*** 隐藏虚拟键盘 */
    public static void hideSoftInput(Activity mContext ,View view)
    {
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isActive()) 
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /*** 打开虚拟键盘 */
    public static void showSoftInput(Activity mContext ,View view)
    {
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isActive()) 
        {
            imm.showSoftInput(view, 0);
        }
    }
	
    public interface IOnKeyboardStateChangedListener 
    {
   	 	public void openKeyboard();
		public void closeKayboard();
    }
    public IOnKeyboardStateChangedListener mChangedListener;
    
    public void setKeyboardListener(IOnKeyboardStateChangedListener listener)
    {
    	mChangedListener = listener;
    }
    
    public interface ViewModeChanged 
    {
   	 	public void onViewModeChanged();
    }
    public ViewModeChanged mViewModeChangeListener;
    
    public void setModeListener(ViewModeChanged listener)
    {
    	mViewModeChangeListener = listener;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
    	// Only down, up and move are handled here; every event is still passed to EditText below.
    	int action = event.getAction();
		
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
					// Raw coordinates are used because layout() moves the view during the gesture,
					// which would shift view-relative coordinates.
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
		
					int[] location = new int[2];
			 
					this.getLocationOnScreen(location);

					// Corner hit zone: a 300x100 view at screen (100,200) gives the rect
					// (380,280)-(400,300).
					Rect edittextRect = new Rect(location[0] + this.getWidth() -20,
							location[1] + this.getHeight() - 20, location[0]
								+ this.getWidth(), location[1] + this.getHeight());
					 
					if (edittextRect.contains(downX, downY)) 
					{
						isChangeSize = true;
					} 
					else 
					{
						isChangeSize = false;
					}
					 // Seeding from the press point makes the first move delta relative to the
					 // press.
					 lastX = ((int) event.getRawX());
					 lastY = ((int) event.getRawY());
					Log.d("按下：",downX+"----X轴坐标");
					Log.d("按下：",downY+"----Y轴坐标");
		
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
					upX = (int) event.getRawX();
					upY = (int) event.getRawY(); 
					Log.d("离开：",upX+"----X轴坐标");
					Log.d("离开：",upY+"----Y轴坐标");
		
					// Example: press (500,400), release (495,403) gives -5 and 3, which takes the
					// state-advancing branch.
					rangeDifferenceX = upX-downX;
					rangeDifferenceY = upY-downY;
		
					// A release counts as a tap when X moved 1 to 10 px right and Y moved at most
					// 10 px either way; that only makes the box focusable. X moving 0 to 10 px
					// left with Y within 10 px advances the state.
					if(rangeDifferenceX > 0 && rangeDifferenceX <= mDistance )
					{
						// Together the two Y checks accept any |dy| up to 10; larger vertical
						// movement makes the box unfocusable.
						if(rangeDifferenceY >=0 && rangeDifferenceY<=mDistance)
						{
							this.setFocusable(true);
							this.setFocusableInTouchMode(true);
							Log.d("是否是点击事件：","true");
						}
						else if(rangeDifferenceY <=0 && rangeDifferenceY >=-mDistance)
						{
							this.setFocusable(true);
							this.setFocusableInTouchMode(true);
							Log.d("是否是点击事件：","true");
						}
						else
						{
							this.setFocusable(false);
							this.setFocusableInTouchMode(false);
							Log.d("是否是点击事件：","false");
						}
						
					}else if(rangeDifferenceX <= 0 && rangeDifferenceX >= -mDistance && Math.abs(rangeDifferenceY) <= mDistance)
					{
						// 点击时在显示、选中、编辑三种状态间切换
						if(status == CurrentStatu.SHOWING)
						{
							status = CurrentStatu.SELECDE;
							this.setFocusable(true);
							this.setBackgroundResource(R.drawable.bg_edittext_focused);
						}
						else if(status == CurrentStatu.SELECDE)
						{
							status = CurrentStatu.EDITING;
							this.setFocusable(true);
							this.setFocusableInTouchMode(true);
							this.setBackgroundResource(R.drawable.bg_edittext_focused);
						}
						else if(status == CurrentStatu.EDITING)
						{
							status = CurrentStatu.SHOWING;
							this.setFocusable(false);
							this.setFocusableInTouchMode(false);
							this.setBackgroundResource(R.drawable.bg_edittext_normal);
						}
						Log.d("是否是点击事件：","true");
					}
					else
					{
						// Any larger movement, such as the end of a drag, leaves the box
						// unfocusable.
						this.setFocusable(false);
						this.setFocusableInTouchMode(false);
						Log.d("是否是点击事件：","false");
					}
			}
			break;
			
			case MotionEvent.ACTION_MOVE:
			{
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
		
					int left = this.getLeft();
					int top = this.getTop();
		
					// Resize keeps left and top fixed while right and bottom follow the finger;
					// dragging the corner by (+30,+10) turns 300x100 into 330x110.
					if (isChangeSize) 
					{
						left = this.getLeft();
						top = this.getTop();
					} 
					else 
					{
						left = this.getLeft() + dx;
						top = this.getTop() + dy;
					}
		
					// In drag mode all four edges shift by the same delta, so the size is kept.
					int right = this.getRight() + dx;
					int bottom = this.getBottom() + dy;
		
					// Each clamp pins one edge and rebuilds the opposite one from the current
					// size; left -15 with width 300 becomes 0..300.
					if (left < 0) 
					{
						left = 0;
						right = left + this.getWidth();
					}
		
					if (top < 0) 
					{
						top = 0;
						bottom = top + this.getHeight();
					}
		
					// With screenWidth 1080, right 1100 and width 300, the box becomes 780..1080.
					if (right > screenWidth) 
					{
						right = screenWidth;
						left = right - this.getWidth();
					}
		
					if (bottom > screenHeight) 
					{
						bottom = screenHeight;
						top = bottom - this.getHeight();
					}
				 
					// DrawEditText.onLayout re-lays its first child at its current bounds, so this
					// position survives later layout passes.
					this.layout(left, top, right, bottom);
		
					// Updated after the layout so the next move applies only the new delta.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
		
					this.postInvalidate();
					this.setFocusable(true);
					this.setBackgroundResource(R.drawable.bg_edittext_focused);
					this.setFocusableInTouchMode(false);
					 
		
					// The cast needs an Activity context; a drag hides the keyboard.
					hideSoftInput((Activity)mContext ,this);
			}
			break;
		}
    	// The superclass still runs for every event so cursor and selection handling keep working,
    	// and its result is returned.
    	return super.onTouchEvent(event);
    }
    
    
    @Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Saving happens before the superclass handles the focus loss.
		if (!focused)
			saveNote();
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
    
    private void showTextButtons(final DragEditText dragEditText, final NoteInfo info) 
    {
        // Seeds the shared colour and size from the note, so the style popup opens with that
        // note's values.
        if(info != null)
        {
        	mCurrentTextNoteColor = info.getLineColor();
        	mCurrentTextNoteThickness = info.getLineWidth();
        }
        // Built only on the first call, so its listeners keep the dragEditText and info passed
        // then.
        if(mTextButtonsPopupWindow == null)
    	{
	    	View contentView = LayoutInflater.from(mContext).inflate(R.layout.text_tool_menu, null,true);
	    	mTextButtonsPopupWindow = new PopupWindow(contentView, 200, 300, true);
	    	mTextButtonsPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	    	mTextButtonsPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    	// A background is set so the outside-touchable setting can dismiss the popup.
	    	mTextButtonsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    	mTextButtonsPopupWindow.setFocusable(true);
	    	mTextButtonsPopupWindow.setOutsideTouchable(true);
    	
	    	TextView edit = (TextView) contentView.findViewById(R.id.text_tool_menu_edit);
	    	TextView style = (TextView) contentView.findViewById(R.id.text_tool_menu_style);
	    	TextView delate = (TextView) contentView.findViewById(R.id.text_tool_menu_delate);
	    	// Edit makes the box enabled and focusable, puts the cursor at the end, shows the
	    	// keyboard and marks it EDITING.
	    	edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dragEditText.setFocusable(true);
					dragEditText.setFocusableInTouchMode(true);
	            	dragEditText.setEnabled(true);
	                //设置EditText的显示方式为可编辑
	                dragEditText.requestFocus();
	                dragEditText.setSelection(dragEditText.getText().length());
	            	//设置光标在文本框的后面位置
	                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);    
	                if (imm.isActive()) 
	                { 
	                  imm.showSoftInput(dragEditText, 0);
	                }
	                status = CurrentStatu.EDITING;
					mTextButtonsPopupWindow.dismiss(); 
				}
			});
	    	style.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextStyleButtons(dragEditText,info);
					
					mTextButtonsPopupWindow.dismiss(); 
				}
			});
	    	delate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	    			// Removes the stored record by book id and note id.
	    			mDataBaseAdapter.deleteResOrNotesByIds(info.getBookId(),String.valueOf(info.getId()));
	    			mTextButtonsPopupWindow.dismiss();
	    			List<NoteInfo> list = new ArrayList<NoteInfo>();
	    			list.add((NoteInfo)getTag());
				}
			});
    	}
		if(dragEditText != null)
		{
			// Anchored directly below the note box.
			mTextButtonsPopupWindow.showAsDropDown(dragEditText);
		}
    }
    /*** 字体大小，颜色 */
    private void showTextStyleButtons(final DragEditText dragEditText, final NoteInfo info) 
    {
    	// On dismiss the chosen size and colour go to the box through the overriding setters, and
    	// the note is saved.
    	if(mTextStylePopupWindow == null)
    	{
	    	View contentView = LayoutInflater.from(mContext).inflate(R.layout.text_tool, null,true);
	    	mTextStylePopupWindow = new PopupWindow(contentView, 500, 200, true);
	    	mTextStylePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	    	mTextStylePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    	mTextStylePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    	mTextStylePopupWindow.setFocusable(true);
	    	mTextStylePopupWindow.setOutsideTouchable(true); 
	    	mTextStylePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(dragEditText != null)
					{
						dragEditText.setTextSize(mCurrentTextNoteThickness);
						dragEditText.setTextColor(mCurrentTextNoteColor);
						dragEditText.setBackgroundResource(R.drawable.bg_edittext_normal);
						saveNote();
					}
				}
			});
	    	// Palette index of the current colour, where the last match wins; it stays 0 when info
	    	// is null or no entry matches.
	    	int num = 0;
	    	if(info != null)
	    	{
	    		for(int i = 0; i<MuPDFActivity.NOTECOLOR.length; i++)
		    	{
		    		if(MuPDFActivity.NOTECOLOR[i] == mCurrentTextNoteColor)
		    		{
		    			num = i;
		    		}
		    	}
	    	}
	    	makeTextStyleToolsButtons(contentView,num);
    	}
		// Shown with TOP gravity, offset by half the page view's width and height.
		mTextStylePopupWindow.showAtLocation(mPageView, Gravity.TOP, mPageView.getWidth()/2, mPageView.getHeight()/2);
    }
    /**
     * Default colour is the first palette entry and the default size is 20. The radios, the +/-
     * buttons, setTextColor and setTextSize change these, and saveNote stores them.
     */
    private int mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[0];
    private int mCurrentTextNoteThickness  = 20;
    private void makeTextStyleToolsButtons(View view,int num) 
    {
    	// 字号
    	mTextNoteThicknessTextView = (TextView) view.findViewById(R.id.text_size_thickness);
    	mTextNoteThicknessTextView.setText(String.valueOf(mCurrentTextNoteThickness));
    	// 颜色
    	RadioGroup radioGroupColor = (RadioGroup) view.findViewById(R.id.text_group_textcolor);
    	// The radio for index num is picked by offsetting the first button's id by num, so num 2
    	// checks text_group_textcolor1+2.
    	radioGroupColor.check(R.id.text_group_textcolor1+num);
    	radioGroupColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 设置颜色值
				switch(checkedId)
				{
					case R.id.text_group_textcolor1:
						mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[0] ;
						break;
					case R.id.text_group_textcolor2:
						mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[1] ;
						break;
					case R.id.text_group_textcolor3:
						mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[2] ;
						break;
					case R.id.text_group_textcolor4:
						mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[3] ;
						break;
					case R.id.text_group_textcolor5:
						mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[4] ;
						break;
					case R.id.text_group_textcolor6:
						mCurrentTextNoteColor = MuPDFActivity.NOTECOLOR[5] ;
						break;
					default:
						break;
				}
				
			}
		});
    	
    	
    	View thicknessAddButton = view.findViewById(R.id.btn_text_size_add);
    	thicknessAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Size moves in steps of 1 within 10..50; pressing add at 50 or reduce at 10 does
				 // nothing.
				 if(mCurrentTextNoteThickness < 50)
				 {
					 mCurrentTextNoteThickness ++;
					 mTextNoteThicknessTextView.setText(String.valueOf(mCurrentTextNoteThickness));
				 }
			}
		});
    	
    	View thicknessReduceButton = view.findViewById(R.id.btn_text_size_reduce);
    	thicknessReduceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(mCurrentTextNoteThickness > 10)
				 {
					 mCurrentTextNoteThickness --;
					 mTextNoteThicknessTextView.setText(String.valueOf(mCurrentTextNoteThickness));
				 }			}
		});
    }
	 
	 // 保存笔记
		public void saveNote() 
		{
			// Non-empty text with no tag creates a record, and non-empty text with a tag updates
			// it. Empty text with a tag deletes the record, while empty text without one stores
			// nothing. The listener is notified in every case.
			status = CurrentStatu.SHOWING;
			this.setBackgroundResource(R.drawable.bg_edittext_normal);
	        
	        // 存数据
			if(mDataBaseAdapter == null)mDataBaseAdapter = new DataBaseAdapter(mContext);
			NoteInfo info = (NoteInfo) this.getTag();
			if(!TextUtils.isEmpty(this.getText().toString()))
			{
				if(info == null)
				{
					// 第一次保存
					info = new NoteInfo();
					// The book id comes from the Activity intent extra "bookId", and the new pdfId
					// is one more than the book's current maximum.
					info.setBookId(((Activity) mContext).getIntent().getStringExtra("bookId"));
					int pdfId = mDataBaseAdapter.getMaxPdfId(info.getBookId()) + 1;
					info.setPdfId(pdfId);
					info.setNoteType(NoteInfo.NoteType.NoteTextBox.getCode());
					info.setNoteOrigin(NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
			 		// Only the date is kept, as yyyy-MM-dd.
			 		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
					Date date =new Date();
				    info.setUpdateTime(sfd.format(date));
				    info.setContent(this.getText().toString());
				    info.setPageIndex(mPageView.getPage());
				    info.setLineColor(mCurrentTextNoteColor);
				    info.setLineWidth(mCurrentTextNoteThickness);
				    // Left and top are divided by the page scale while width and height stay in
				    // pixels; left 300, top 150 and scale 1.5 give
				    // "200.000000,100.000000,300,100".
				    String str = String.format("%f,%f,%d,%d",
							((float)this.getLeft())/mPageView.getScale(), ((float)this.getTop())/mPageView.getScale(),
							this.getWidth(), this.getHeight());
				    info.setCoord(str);
				    mDataBaseAdapter.addNoteInfo(info, false);
				    // Tagging the view makes the next save take the update path.
				    this.setTag(info);
				    mPageView.addNoteInfo(info);
				}
				else 
				{
					SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
					Date date =new Date();
				    info.setUpdateTime(sfd.format(date));
				    info.setContent(this.getText().toString());
				    info.setPageIndex(mPageView.getPage());
				    String str = String.format("%f,%f,%d,%d",
							((float)this.getLeft())/mPageView.getScale(), ((float)this.getTop())/mPageView.getScale(),
							this.getWidth(), this.getHeight());
				    info.setCoord(str);
				    info.setLineColor(mCurrentTextNoteColor);
				    info.setLineWidth(mCurrentTextNoteThickness);
				    // Id 0 marks a note that was never stored, so it is inserted rather than
				    // updated.
				    if(info.getId() == 0)
				    {
				    	mDataBaseAdapter.addNoteInfo(info, false);
				    	mPageView.addNoteInfo(info);
				    }
				    else
				    {
				    	mDataBaseAdapter.updateNoteInfo(info);
				    	mPageView.updateNoteInfo(info);
				    }
				    LogUtils.i("DrawEdxtView", "更新笔记NoteInfo::" + info.getContent());
					LogUtils.i("DrawEdxtView", "保存笔记NoteInfo::" + info.getContent());
				}
			}
			else if(info != null)
			{
    			// Clearing the text removes the note from both the database and the page view.
    			mDataBaseAdapter.deleteResOrNotesByIds(info.getBookId(),String.valueOf(info.getId()));
    			List<NoteInfo> list = new ArrayList<NoteInfo>();
    			list.add((NoteInfo)getTag());
    			mPageView.deleteNoteInfos(list);
			}
			
			if(mViewModeChangeListener != null)
				mViewModeChangeListener.onViewModeChanged();
		}
	

    
    
    @Override
    public void setTextColor(int colors) 
    {
   	 	// Keeps the shared colour in step with what is shown, so the next save stores it.
   	 	mCurrentTextNoteColor = colors;
		super.setTextColor(colors);
    }
    
    /*** 设置字号 */ 
    @Override
    public void setTextSize(float size) 
    {
   	 	// Fractional sizes are truncated when stored, so 18.7 is kept as 18.
   	 	mCurrentTextNoteThickness = (int)size;
		super.setTextSize(size);
    }
    
    public int getPageIndex()
    {
		// Needs the tag that saveNote sets on the first non-empty save; with no tag, note is null
		// and the call throws.
		NoteInfo note = (NoteInfo) this.getTag();
		return note.getPageIndex();
    }
    
    public int getNoteId()
    {
    	NoteInfo note = (NoteInfo) this.getTag();
		return note.getId();
    }
    
    
}
