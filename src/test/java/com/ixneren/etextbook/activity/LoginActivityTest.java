/*
 * Robolectric tests of the login screen against the StubServer rule. An online login writes the
 * user row, saves userId and password to preferences, creates the per-user database and data
 * directory, and registers a device with the server. A wrong password is refused by the server. An
 * offline login is checked against the row an earlier online login left. Typing in the name field
 * drops down a popup of earlier names. Network state is switched through the shadow
 * ConnectivityManager, and App.close() runs after every test.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.model.TextBookUser;
import com.ixneren.etextbook.utils.ConstantUtil;
import com.ixneren.etextbook.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@After
	public void close() {
		App.close();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Captured when the test instance is built, so network(true) can put back the original active
	 * network after network(false) set it to null.
	 */
	private final NetworkInfo online = connectivity.getActiveNetworkInfo();

	@Test
	public void onlineLoginStoresTheUserAndOpensTheShelf() {
		App.login("xiaoming", "123456");
		// Both kinds of DataBaseAdapter, the two-argument one with false and the one-argument one
		// below, must find xiaoming after one login.
		TextBookUser common = new DataBaseAdapter(app, false).getTextBookUser("xiaoming");
		assertEquals("u1001", common.getUserId());
		assertEquals("e14fcd72fc01736928c70c08a0328de5", common.getPassword());
		assertEquals("王小明", new DataBaseAdapter(app).getTextBookUser("xiaoming").getRealName());
		// Preferences hold the same userId and password strings as the database row.
		assertEquals("u1001", ConstantUtil.getPreferences(app, "userId"));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", ConstantUtil.getPreferences(app, "password"));
		// The per-user database takes its name from the user id the server returned, so u1001
		// gives u1001.db.
		assertTrue(app.getDatabasePath("u1001.db").isFile());
		assertTrue(new File(ConstantUtil.getUserDatasDir(app)).isDirectory());
		// Device registration finishes after App.login returns, so the test polls until the server
		// lists a device. Its userId is s1001, not the login's u1001.
		App.waitFor(() -> !server.server.devices().isEmpty());
		assertEquals("s1001", server.server.devices().get(0).getString("userId"));
	}

	@Test
	public void theServerRefusesAWrongPassword() {
		LoginActivity login = App.start();
		App.typeAndLogin(login, "xiaoming", "654321");
		// The refusal comes back from the server asynchronously, so the test polls for a toast
		// before reading it.
		App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void offlineLoginChecksTheUserOfAnEarlierOnlineLogin() throws Exception {
		network(false);
		// With no earlier online login there is no stored row, so an offline attempt gets the
		// network error toast instead of a password check.
		refused(App.start(), "xiaoming", "123456", "登录失败，请检查网络设置！");
		network(true);
		// This online login leaves the row that the offline checks below compare against.
		App.login("xiaoming", "123456");

		LoginActivity login = App.start();
		network(false);
		// The empty name and empty password checks give their own toasts before any password
		// comparison.
		refused(login, "", "123456", "用户名不能为空！");
		refused(login, "xiaoming", "", "密码不能为空！");
		// Offline, a wrong password is judged against the stored row and refused with its own
		// message.
		refused(login, "xiaoming", "654321", "密码错误");
		network(true);
		// Sets http.proxyPort to a port that was bound and is closed again when the try block
		// ends. The login below, with the right password, must still reach MyBookActivity.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		App.typeAndLogin(login, "xiaoming", "123456");
		// peekNextStartedActivity leaves the intent in place, so App.next can still take it.
		App.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		App.next(login, MyBookActivity.class);
	}

	@Test
	public void theHistoryDropsDownTheLastFifteenNamesAndPickingOneFillsTheField() throws Exception {
		List<String> earlier = new ArrayList<>();
		for (int i = 1; i <= 15; i++) {
			// %02d pads the number to two digits: name01 through name15.
			earlier.add(String.format("name%02d", i));
		}
		// Writes the history to the loginNamesH preferences under loginNames, in the
		// list-to-string form of SharePreferenceUtils.
		app.getSharedPreferences("loginNamesH", 0).edit().putString("loginNames", SharePreferenceUtils.SceneList2String(earlier)).commit();
		// The stored userName is what prefills the name field of the next LoginActivity.
		ConstantUtil.savePreferences(app, new HashMap<>(Map.of("userName", "xiaoming")));
		Field history = LoginActivity.class.getDeclaredField("mHistoryList");
		history.setAccessible(true);
		// Setting the field with a null target works only because mHistoryList is static. Clearing
		// it makes the next activity load the history from preferences.
		history.set(null, null); // a new process: nothing loaded yet

		LoginActivity first = App.start();
		assertEquals("xiaoming", ((EditText) first.findViewById(R.id.login_user_et)).getText().toString());
		((EditText) first.findViewById(R.id.login_password_et)).setText("123456");
		// This successful login as xiaoming adds that name to the history.
		first.findViewById(R.id.login_login_img).performClick();
		App.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);

		LoginActivity login = App.start();
		EditText name = login.findViewById(R.id.login_user_et);
		// setText and then append make the field read name through text changes. The filter
		// matches every nameNN entry and drops xiaoming.
		name.setText("n");
		name.append("ame");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.login_history_item_text)).getText().toString());
		}
		// Fifteen earlier names plus xiaoming make sixteen, yet the rows are name02 to name15. The
		// oldest name was dropped and the filter removed xiaoming.
		assertEquals(earlier.subList(1, 15), rows);

		View root = login.findViewById(R.id.keyboard_listener_layout);
		// Shrinking the listened layout by 200 px makes the popup ignore outside touches.
		// Restoring the height makes outside touches count again.
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() - 200);
		assertFalse(popup.isOutsideTouchable());
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() + 200);
		assertTrue(popup.isOutsideTouchable());

		// Position 2 of name02..name15 is name04. Picking it fills the field and dismisses the
		// popup.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("name04", name.getText().toString());
		assertFalse(popup.isShowing());
	}

	/**
	 * Idles the main looper instead of polling, so each refusal must be decided without a server
	 * round trip. No activity may be started.
	 */
	private static void refused(LoginActivity login, String name, String password, String message) {
		App.typeAndLogin(login, name, password);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * null stands for no active network. Any other state restores the network captured at
	 * construction.
	 */
	private void network(boolean on) {
		shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
	}
}
