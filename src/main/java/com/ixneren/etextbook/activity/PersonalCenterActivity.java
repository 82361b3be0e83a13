/*
 * Shows a personal centre whose body, mContentLayout, holds one of three lazily inflated panels:
 * the read-only profile, the profile editor and the password form. onClick swaps panels and
 * titles. The editor and password form write changes into mCurrentUserData, which is loaded once
 * at start from DataBaseAdapter by the stored user name. showSaveResult turns an update result
 * into a toast and, on success, returns to the refreshed profile. Checking the "my book" title-bar
 * button leaves for MyBookActivity.
 */
package com.ixneren.etextbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.utils.ConstantUtil;

public class PersonalCenterActivity extends Activity 
		implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private TextView mMenuPersonalInfoTv;
	private TextView mMenuPasswordModifyTv;
	private TextView mMenuChangeSkinTv;
	private TextView mMenuSystemSettingTv;
	private TextView mMenuUsingHelpTv;
	private TextView mMenuCopyrightInfoTv;
	private RadioGroup mTitleBarRg;
	private TextView mTitleTv;
	private DataBaseAdapter mDataBaseAdapter;
	
	
	/**
	 * Twelve grade labels. Spinner position p stands for grade p + 1, matching how
	 * getModifyInfoLayout maps a grade number back to a position.
	 */
	private String[] mAllGradeArray = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "高中一", "高中二", "高中三"};
	/**
	 * Nine class labels. A saved class digit is matched by position against "123456789" and the
	 * label itself by indexOf in this array.
	 */
	private String[] mAllClassArray = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	private LinearLayout mContentLayout;
	
	private LinearLayout mPersonalInfoLayout;
	private LinearLayout mModifyInfoLayout;
	private LinearLayout mModifyPasswordLayout;
	
	//个人信息界面
	private TextView mLoginName;
	private TextView mRealName;
	private TextView mBirthday;
	private TextView mSchool;
	private TextView mClasses;
	private TextView mUserType;
	private TextView mqqNum;
	private TextView mEmail;
	private TextView mTelphone;
	private Button mChangeUser;
	private ImageView mPortraitImg;
	private ImageView mModifyPortraitImg;
	private ImageView mModifyInfoImg;
	
	//修改信息界面
	private EditText mNameEt;
	private RadioGroup mSexRg;
	private TextView mBirthDateEt;
	private Spinner mGradeSpinner;
	private Spinner mClassSpinner;
	private EditText mHobbyEt;
	private EditText mAwardsEt;
	private ImageView mUploadPortraitImg;
	private ImageView mConfirmImg;
	private ImageView mCancelImg;
	
	//修改密码界面
	private EditText mOldPasswordEt;
	private EditText mNewPasswordEt;
	private EditText mConfirmNewPasswordEt;
	private ImageView mConfirmPasswordImg;
	
	/**
	 * Read once in initViews and then edited in place by both commit methods. The profile view is
	 * refreshed from this object, not re-read from the database.
	 */
	private TextBookUser mCurrentUserData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		MyApplication.CURRENT_ACTIVITY = this;
		mDataBaseAdapter = new DataBaseAdapter(this);
		
		// initSlideMenuLayout must run before setListeners, which attaches listeners to the menu
		// views it finds. initViews checks the title-bar button before any listener is attached,
		// so that check does not trigger navigation.
		initViews();
		initSlideMenuLayout();
		setListeners();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		mTitleBarRg = (RadioGroup) findViewById(R.id.my_titlebar_rg);
		mTitleTv = (TextView) findViewById(R.id.personal_center_title_tv);
		mTitleTv.setText(getString(R.string.personal_information));
		mContentLayout = (LinearLayout) findViewById(R.id.personal_center_content_layout);
		mContentLayout.removeAllViews();
		mContentLayout.addView(getPersonalInfoLayout());
		mTitleBarRg.check(R.id.personal_center_rbtn);
		
		/**获取用户数据*/
		mCurrentUserData = getUserData();
		setPersonalInfoData();
		
	}
	
	/**
	 * 初始化监听器
	 */
	private void setListeners() {
		mTitleBarRg.setOnCheckedChangeListener(this);
		mMenuPersonalInfoTv.setOnClickListener(this);
		mMenuPasswordModifyTv.setOnClickListener(this);
	}
	
	/**
	 * 初始化slidemenu界面
	 */
	private void initSlideMenuLayout() {
		mMenuPersonalInfoTv = (TextView) findViewById(R.id.menu_personal_information_tv);
		mMenuPasswordModifyTv = (TextView) findViewById(R.id.menu_modify_password_tv);
		mMenuChangeSkinTv = (TextView) findViewById(R.id.menu_change_skin_tv);
		mMenuSystemSettingTv = (TextView) findViewById(R.id.menu_system_setting_tv);
		mMenuUsingHelpTv = (TextView) findViewById(R.id.menu_using_help_tv);
		mMenuCopyrightInfoTv = (TextView) findViewById(R.id.menu_copyright_information_tv);
	}
	
	/**
	 * 动态添加个人信息界面
	 */
	private View getPersonalInfoLayout(){
		// Inflated and wired only on first use. Later calls return the same view, so the text-view
		// fields stay bound to what is on screen.
		if(mPersonalInfoLayout == null){
			mPersonalInfoLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_personal_information, null);
			mLoginName = (TextView) mPersonalInfoLayout.findViewById(R.id.login_name_value);
			mRealName = (TextView) mPersonalInfoLayout.findViewById(R.id.real_name_value);
			mBirthday = (TextView) mPersonalInfoLayout.findViewById(R.id.birthday_value);
			mSchool = (TextView) mPersonalInfoLayout.findViewById(R.id.school_value);
			mClasses = (TextView) mPersonalInfoLayout.findViewById(R.id.classes_value);
			mUserType = (TextView) mPersonalInfoLayout.findViewById(R.id.user_type_value);
			mqqNum = (TextView) mPersonalInfoLayout.findViewById(R.id.qq_num_value);
			mEmail = (TextView) mPersonalInfoLayout.findViewById(R.id.email_value);
			mTelphone = (TextView) mPersonalInfoLayout.findViewById(R.id.telphone_value);
			mChangeUser = (Button) mPersonalInfoLayout.findViewById(R.id.btn_change_user);
			
			mPortraitImg = (ImageView) mPersonalInfoLayout.findViewById(R.id.portrait_img);
			mModifyPortraitImg = (ImageView) mPersonalInfoLayout.findViewById(R.id.modify_portrait_img);
			mModifyInfoImg = (ImageView) mPersonalInfoLayout.findViewById(R.id.modify_info_img);
			
			mModifyPortraitImg.setOnClickListener(this);
			mModifyInfoImg.setOnClickListener(this);
			mChangeUser.setOnClickListener(this);
		}
		return mPersonalInfoLayout;
	}
	
	/**
	 * 从数据库获取个人信息并显示出来
	 */
	private void setPersonalInfoData(){
		if(mCurrentUserData != null){
			mLoginName.setText(mCurrentUserData.getUsername());
			mRealName.setText(mCurrentUserData.getRealName());
			mBirthday.setText(mCurrentUserData.getBirthday());
			mSchool.setText(mCurrentUserData.getSchoolName());
			mClasses.setText(mCurrentUserData.getClassName());
			
			String userType = "";
			// Types 1 to 4 map to fixed labels. Any other value leaves the label empty.
			switch (mCurrentUserData.getType()) {
			case 1:
				userType = "管理员";
				break;
			case 2:
				userType = "学生";
				break;
			case 3:
				userType = "老师";
				break;
			case 4:
				userType = "其他";
				break;
			}
			mUserType.setText(userType);
			mqqNum.setText(mCurrentUserData.getQq());
			mEmail.setText(mCurrentUserData.getEmail());
			mTelphone.setText(mCurrentUserData.getTelphone());
		}
		
	}
	
	/**
	 * 获取登录的用户数据
	 */
	private TextBookUser getUserData(){
		// Looked up by the "userName" preference, not by the user id cached in MyApplication.
		return mDataBaseAdapter.getTextBookUser(ConstantUtil.getPreferences(this, "userName"));
	}
	
	
	/**
	 * 动态添加修改信息界面
	 */
	private View getModifyInfoLayout(){
		if(mModifyInfoLayout == null) {
			mModifyInfoLayout = (LinearLayout )LayoutInflater.from(this).inflate(R.layout.layout_modify_info, null);
			
			mNameEt = (EditText) mModifyInfoLayout.findViewById(R.id.name_et);
			mSexRg = (RadioGroup) mModifyInfoLayout.findViewById(R.id.sex_rg);
			mBirthDateEt = (TextView) mModifyInfoLayout.findViewById(R.id.birthday_et);
			mGradeSpinner = (Spinner) mModifyInfoLayout.findViewById(R.id.grade_spinner);
			mClassSpinner = (Spinner) mModifyInfoLayout.findViewById(R.id.class_spinner);
			mHobbyEt = (EditText) mModifyInfoLayout.findViewById(R.id.hobby_et);
			mAwardsEt = (EditText) mModifyInfoLayout.findViewById(R.id.awards_et);
			mUploadPortraitImg = (ImageView) mModifyInfoLayout.findViewById(R.id.upload_portrait_img);
			mConfirmImg = (ImageView) mModifyInfoLayout.findViewById(R.id.confirm_img);
			mCancelImg = (ImageView) mModifyInfoLayout.findViewById(R.id.cancel_img);
			
			mSexRg.check(R.id.male_rbtn);
			ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(this, 
					R.layout.layout_modify_personalinfo_spinner_item, mAllGradeArray);
			mGradeSpinner.setAdapter(gradeAdapter);
			ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this, 
					R.layout.layout_modify_personalinfo_spinner_item, mAllClassArray);
			mClassSpinner.setAdapter(classAdapter);
			
			mBirthDateEt.setOnClickListener(this);
			mUploadPortraitImg.setOnClickListener(this);
			mConfirmImg.setOnClickListener(this);
			mCancelImg.setOnClickListener(this);
		}
		// Runs on every visit to the editor, so edits that were not saved are replaced by the
		// stored values when the panel is opened again.
		if(mCurrentUserData != null) {                          // 表单从已存的用户信息开始
			String className = mCurrentUserData.getClassName() == null ? "" : mCurrentUserData.getClassName();
			mNameEt.setText(mCurrentUserData.getRealName());
			mBirthDateEt.setText(mCurrentUserData.getBirthday());
			// getGradeByClassName returns a 1-based grade. For grade 3 the spinner moves to
			// position 2, and a result of 0 or less leaves the spinner where it was.
			int grade = MyBookActivity.getGradeByClassName(className);
			if(grade > 0) {
				mGradeSpinner.setSelection(grade - 1);
			}
			// The character between the grade and class markers is the class, which is the same
			// shape commitUserData writes. Example: "...年级2班" gives "2", which is index 1 in
			// "123456789" and absent from the array, so max picks 1. A class stored as an array
			// label is found by the array lookup instead.
			Matcher classMatcher = Pattern.compile("年级(.)班").matcher(className);
			String classNum = classMatcher.find() ? classMatcher.group(1) : "";
			int classIndex = classNum.isEmpty() ? -1 : Math.max("123456789".indexOf(classNum), Arrays.asList(mAllClassArray).indexOf(classNum));
			if(classIndex >= 0) {
				mClassSpinner.setSelection(classIndex);
			}
		}
		
		return mModifyInfoLayout;
	}
	
	/**
	 * 动态添加修改密码界面
	 */
	private View getModifyPasswordLayout(){
		if(mModifyPasswordLayout == null) {
			mModifyPasswordLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.layout_modify_password, null);
			
			mOldPasswordEt = (EditText) mModifyPasswordLayout.findViewById(R.id.old_password_et);
			mNewPasswordEt = (EditText) mModifyPasswordLayout.findViewById(R.id.new_password_et);
			mConfirmNewPasswordEt = (EditText) mModifyPasswordLayout.findViewById(R.id.confirm_new_password_et);
			mConfirmPasswordImg = (ImageView) mModifyPasswordLayout.findViewById(R.id.confirm_password_img);
			
			mConfirmPasswordImg.setOnClickListener(this);
		}
		
		return mModifyPasswordLayout;
	}

	@Override
	public void onClick(View v) {
		// Menu items, panel buttons and the birthday field all share this handler, and it
		// dispatches on the clicked view id.
		switch (v.getId()) {
		case R.id.modify_info_img: {
			mTitleTv.setText(getString(R.string.modify_info));
			mContentLayout.removeAllViews();
			mContentLayout.addView(getModifyInfoLayout());
		}
			break;
			
		case R.id.menu_modify_password_tv: 
			mTitleTv.setText(getString(R.string.modify_password));
			mContentLayout.removeAllViews();
			mContentLayout.addView(getModifyPasswordLayout());
			break;
			
		case R.id.menu_personal_information_tv: 
			gotoPersonalInfoLayout();
			break;
			
		case R.id.confirm_img:
			commitUserData();
			break;
			
		case R.id.cancel_img:
			gotoPersonalInfoLayout();
			break;
			
		case R.id.confirm_password_img:
			try {
				commitPassword();
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.birthday_et:
			// 201 is the id onCreateDialog answers. With the managed-dialog API, the dialog is
			// created on the first showDialog and then reused, so its start date comes from that
			// first call.
			showDialog(201);
			break;
			
		case R.id.btn_change_user: {
			Intent intent = new Intent(this, LoginActivity.class);
			// Stops the download service through its action string before returning to login and
			// closing this screen.
			stopService(new Intent("shetextbook.download.service.action"));
			startActivity(intent);
			finish();
		}
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * 跳转到个人信息界面
	 */
	private void gotoPersonalInfoLayout() {
		mContentLayout.removeAllViews();
		mContentLayout.addView(getPersonalInfoLayout());
		mTitleTv.setText(getString(R.string.personal_information));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(201 == id){
			// Used only when the date string does not split into exactly three parts.
			int year = 2014, monthOfYear = 1, dayOfMonth = 1;   // 默认（2014, 1, 1）
			String oldBirthDate = mCurrentUserData != null ? mCurrentUserData.getBirthday() : null; // 用来存储从数据库获取默认生日日期
			String[] birthDate;
			if(oldBirthDate != null && !oldBirthDate.isEmpty()) {
				// Expects "year-month-day". For example "2001-05-09" gives 2001, 4, 9, because
				// DatePickerDialog counts months from zero.
				birthDate = oldBirthDate.split("-");
			}
			else {                                                // 没有生日时使用当前日期
				// With no birthday, the part of getCurrentDate() before the first space is split
				// the same way.
				birthDate = ConstantUtil.getCurrentDate().split(" ")[0].split("-");
			}
			if(birthDate.length == 3) {
				year = Integer.parseInt(birthDate[0]);
				monthOfYear = Integer.parseInt(birthDate[1]) - 1;
				dayOfMonth = Integer.parseInt(birthDate[2]);
			}
			dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_DARK,
					dateListener, year, monthOfYear,dayOfMonth);
		}
		return dialog;
	}
	
	/***选择日期回调操作*/
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener(){  
	    @Override  
	    public void onDateSet(DatePicker view, int year, int monthOfYear,  
	            int dayOfMonth) {
	    	// Prefixing "0" and keeping the last two characters zero-pads. Month index 2 gives
	    	// "03", month index 11 gives "012" and then "12", so the result reads like
	    	// "2001-03-07".
	    	String month = String.format("0%d", monthOfYear+1);
	    	String day = String.format("0%d", dayOfMonth);
			String birthDate = String.format("%d-%s-%s", year, month.substring(month.length()-2), day.substring(day.length()-2));
	    	mBirthDateEt.setText(birthDate);
	    }  
	};
	
	
	/**
	 * 提交修改后的个人信息
	 */
	private void commitUserData() {
		// Birthday is overwritten only when a date was picked or preset, so an empty field keeps
		// the stored value.
		mCurrentUserData.setRealName(mNameEt.getText().toString().trim());
		String birthday = mBirthDateEt.getText().toString();
		if(!birthday.isEmpty()) {
			mCurrentUserData.setBirthday(birthday);
		}
		// The class name is rebuilt from both spinner labels in the form that getModifyInfoLayout
		// parses back.
		mCurrentUserData.setClassName(mGradeSpinner.getSelectedItem() + "年级" + mClassSpinner.getSelectedItem() + "班");
		showSaveResult(mDataBaseAdapter.updateTextBookUser(mCurrentUserData));
	}
	
	/**
	 * 保存结果提示，成功后显示新的个人信息
	 */
	private void showSaveResult(boolean success) {
		if(success) {
			showToast(getString(R.string.modify_successful));
			// Refreshes the profile texts from the edited in-memory user before switching back to
			// that panel.
			setPersonalInfoData();
			gotoPersonalInfoLayout();
		} else {
			showToast(getString(R.string.modify_failed));
		}
	}
	
	/**
	 * 提交修改后的密码
	 */
	private void commitPassword() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String oldPassword = mOldPasswordEt.getText().toString().trim();
		String newPassword = mNewPasswordEt.getText().toString().trim();
		String confirmNewPassword = mConfirmNewPasswordEt.getText().toString().trim();
		
		// Each field is trimmed first, so input made only of spaces counts as empty.
		if(oldPassword == null || "".equals(oldPassword) ||
			newPassword == null || "".equals(newPassword) ||
			confirmNewPassword == null || "".equals(confirmNewPassword)) {
			showToast(getString(R.string.password_cannot_be_empty));
			return;
		}
		// The stored password is compared as the md5 of the typed old password, not as plain text.
		if(!ConstantUtil.md5(oldPassword).equals(mCurrentUserData.getPassword())) {
			showToast(getString(R.string.oldpassword_error));
			return;
		}
		if(!newPassword.equals(confirmNewPassword)) {
			showToast("两次输入的新密码不一致");
			return;
		}
		mCurrentUserData.setPassword(ConstantUtil.md5(newPassword));
		// 离线登录读公共数据库中的用户
		showSaveResult(mDataBaseAdapter.updateTextBookUser(mCurrentUserData)
				&& new DataBaseAdapter(this, false).updateTextBookUser(mCurrentUserData));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Intent intent = null;
		// Only the "my book" button navigates. This activity finishes after starting
		// MyBookActivity with a fade.
		switch (checkedId) {
		case R.id.my_book_rbtn:
			intent = new Intent(PersonalCenterActivity.this, MyBookActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			break;
			
		default:
			break;
		}
		
	}

	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
