/*
 * Robolectric tests of the personal center opened from the shelf after App.login. The page shows
 * the stored user. The edit form saves to the database or is cancelled. The class name is rebuilt
 * from the grade and class spinners, including a high-school grade. Password changes are
 * validated, and switching user stops the download service and returns to the login screen. Each
 * interaction idles the main looper so toasts and redraws are visible before assertions.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.model.TextBookUser;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Checking the personal-center radio button starts the activity. App.next takes the started
	 * intent and returns the new activity.
	 */
	private PersonalCenterActivity open() {
		MyBookActivity shelf = App.login("xiaoming", "123456");
		((RadioButton) shelf.findViewById(R.id.personal_center_rbtn)).setChecked(true);
		return App.next(shelf, PersonalCenterActivity.class);
	}

	private static String text(PersonalCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(PersonalCenterActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Idles the main looper so whatever the click posts has run before the caller asserts.
	 */
	private static void click(PersonalCenterActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheStoredUser() {
		PersonalCenterActivity pc = open();
		assertEquals("xiaoming", text(pc, R.id.login_name_value));
		assertEquals("王小明", text(pc, R.id.real_name_value));
		assertEquals("2005-03-12", text(pc, R.id.birthday_value));
		assertEquals("实验小学", text(pc, R.id.school_value));
		assertEquals("三年级2班", text(pc, R.id.classes_value));
		assertEquals("学生", text(pc, R.id.user_type_value));
		assertEquals("10001", text(pc, R.id.qq_num_value));
		assertEquals("xiaoming@school.example", text(pc, R.id.email_value));
		assertEquals("13800000001", text(pc, R.id.telphone_value));
	}

	@Test
	public void modifiedInfoIsSavedAndCancelKeepsTheRow() {
		PersonalCenterActivity pc = open();
		click(pc, R.id.modify_info_img);
		type(pc, R.id.name_et, "王大明");
		// Cancel drops the typed 王大明 and keeps the stored real name.
		click(pc, R.id.cancel_img);
		assertEquals("王小明", text(pc, R.id.real_name_value));

		// Only the birthday changes: the form starts from the stored 王小明 of 三年级2班.
		click(pc, R.id.modify_info_img);
		click(pc, R.id.birthday_et);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 0 on day 5 of 2006 becomes 2006-01-05.
		picker.updateDate(2006, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(pc, R.id.confirm_img);
		// The class is rebuilt from the spinners on confirm. The stored 三年级2班 therefore comes back
		// as 三年级二班 even though only the birthday changed.
		assertEquals(List.of("王小明", "2006-01-05", "三年级二班"), List.of(text(pc, R.id.real_name_value), text(pc, R.id.birthday_value), text(pc, R.id.classes_value)));
		TextBookUser stored = new DataBaseAdapter(pc).getTextBookUser("xiaoming");
		assertEquals(List.of("王小明", "三年级二班"), List.of(stored.getRealName(), stored.getClassName()));

		click(pc, R.id.modify_info_img);
		type(pc, R.id.name_et, "王大明");
		((Spinner) pc.findViewById(R.id.grade_spinner)).setSelection(3);
		((Spinner) pc.findViewById(R.id.class_spinner)).setSelection(1);
		click(pc, R.id.confirm_img);
		assertEquals("王大明", text(pc, R.id.real_name_value));
		assertEquals("2006-01-05", text(pc, R.id.birthday_value));
		assertEquals("四年级二班", text(pc, R.id.classes_value));
		assertEquals("四年级二班", new DataBaseAdapter(pc).getTextBookUser("xiaoming").getClassName());
	}

	@Test
	public void aHighSchoolGradeFillsTheFormAgainAndTheShelfPicksNoTerm() {
		PersonalCenterActivity pc = open();
		click(pc, R.id.modify_info_img);
		((Spinner) pc.findViewById(R.id.grade_spinner)).setSelection(10);
		click(pc, R.id.confirm_img);
		assertEquals("高中二年级二班", text(pc, R.id.classes_value));
		click(pc, R.id.modify_info_img);
		// Reopening the form selects position 10 again from the saved class name.
		assertEquals(10, ((Spinner) pc.findViewById(R.id.grade_spinner)).getSelectedItemPosition());

		((RadioButton) pc.findViewById(R.id.my_book_rbtn)).setChecked(true);
		MyBookActivity shelf = App.next(pc, MyBookActivity.class);
		// The shelf finds no term for a high-school grade and leaves the catalog id at -1.
		assertEquals(-1, shelf.getCurrentBookCatelogId());
	}

	@Test
	public void passwordChangeRefusesBadInputsAndTheNextOfflineLoginTakesIt() {
		PersonalCenterActivity pc = open();
		click(pc, R.id.menu_modify_password_tv);
		click(pc, R.id.confirm_password_img);
		// With all fields empty, the empty-password message is shown first.
		assertEquals(pc.getString(R.string.password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		type(pc, R.id.old_password_et, "111111");
		type(pc, R.id.new_password_et, "654321");
		type(pc, R.id.confirm_new_password_et, "654321");
		click(pc, R.id.confirm_password_img);
		// 111111 is not the current password 123456, so the old-password error is shown.
		assertEquals(pc.getString(R.string.oldpassword_error), ShadowToast.getTextOfLatestToast());
		type(pc, R.id.old_password_et, "123456");
		type(pc, R.id.confirm_new_password_et, "654320");
		click(pc, R.id.confirm_password_img);
		// A confirmation that differs from the new password is refused before saving.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(pc, R.id.confirm_new_password_et, "654321");
		click(pc, R.id.confirm_password_img);
		assertEquals(pc.getString(R.string.modify_successful), ShadowToast.getTextOfLatestToast());

		click(pc, R.id.btn_change_user);
		// Changing user stops the service with this action and finishes the page.
		assertEquals("shetextbook.download.service.action", shadowOf(pc).getNextStoppedService().getAction());
		assertTrue(pc.isFinishing());
		LoginActivity login = App.next(pc, LoginActivity.class);
		// Going offline makes the next login check the locally stored row, which must already hold
		// the new password 654321.
		shadowOf((ConnectivityManager) pc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		App.typeAndLogin(login, "xiaoming", "654321");
		App.next(login, MyBookActivity.class);
	}

	@Test
	public void myBooksTabReturnsToTheShelf() {
		PersonalCenterActivity pc = open();
		((RadioButton) pc.findViewById(R.id.my_book_rbtn)).setChecked(true);
		assertTrue(pc.isFinishing());
		App.next(pc, MyBookActivity.class);
	}
}
