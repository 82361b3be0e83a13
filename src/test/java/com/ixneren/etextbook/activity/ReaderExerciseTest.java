/*
 * Drives the reader's exercise tab under Robolectric against a stub server. Each test logs in,
 * lets the shelf finish unpacking, and opens book 1001 in ReaderActivity. It then talks to the
 * page through the JavaScript object registered as "ixneren" on the exercise WebView. Every call
 * into that object goes through call(), which runs it on a separate looper thread, as a WebView
 * bridge would, and waits for the result. The static MyBookActivity.isCopy flag is shared by the
 * tests and the shelf: tests wait for it to clear, one sets it to mimic an unfinished unpack, and
 * teardown resets it.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DBOpenHelper;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ReaderExerciseTest {
	/**
	 * Code of the first exercise in the stub's first lesson; its title opens with the apples
	 * question and its correct answer is B.
	 */
	private static final String APPLES = "SX03010100101";

	/**
	 * Restarted for each test by JUnit; its server records the answers the reader uploads, which
	 * results() reads back.
	 */
	@Rule
	public StubServer stub = new StubServer();
	/**
	 * Started before and quit after each test; call() posts bridge methods onto its looper so they
	 * never run on the main thread.
	 */
	private final HandlerThread bridge = new HandlerThread("JavaBridge");
	private DataBaseAdapter db;
	private ReaderActivity reader;
	/**
	 * Set by exercisesTab() from the page's "ixneren" interface, so a test must open the tab
	 * before calling it; the status-bar test fetches it itself instead.
	 */
	private ReaderActivity.JsInteration js;

	@Before
	public void mountStorage() {
		// The shelf and reader write their unpacked files to external storage, so it has to read
		// as mounted before login starts any unpack.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bridge.start();
	}

	@After
	public void stopBridge() {
		bridge.quit();
		// isCopy is static and outlives the activity; if one test left it true, the next would see
		// its pack as still unpacking.
		MyBookActivity.isCopy = false;
	}

	/** The user logs in and the shelf unpacks the exercise pack; book 1001 (数学, 三年级 第一学期, course SX) stands downloaded on the shelf; the reader opens it. */
	private void open(String name, String password) throws Exception {
		App.login(name, password);
		// Login starts the unpack and the shelf clears isCopy when it ends; the exercise page
		// files exist only after that.
		App.waitFor(() -> !MyBookActivity.isCopy);
		db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		Intent intent = App.shelfIntent(db, "1001", true);
		// Runs before the activity is built, so the reader picks up this book name, catalog id and
		// course code when it starts; the chapter query later uses course SX.
		DBOpenHelper.getUserInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"update bookInfo set bookName = '数学三年级第一学期', catalogId = 14, courseCode = 'SX' where bookId = '1001'");
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
	}

	private WebView exercisesTab() {
		// Selecting the catalog tab first makes the next click a change from catalog to exercises
		// every time, which the first test relies on when it opens the tab twice.
		reader.findViewById(R.id.reader_title_catalog_rbtn).performClick();
		reader.findViewById(R.id.reader_exercrise_rbtn).performClick();
		WebView page = reader.findViewById(R.id.exercise_students_view);
		js = (ReaderActivity.JsInteration) shadowOf(page).getJavascriptInterface("ixneren");
		return page;
	}

	/** Calls the bridge as the page does, on the WebView's bridge thread, while the main looper runs. */
	private String call(Callable<String> method) throws Exception {
		// The FutureTask keeps the bridge method's result or exception; get() rethrows a failure
		// wrapped in an ExecutionException once waitFor has seen the task finish.
		FutureTask<String> task = new FutureTask<>(method);
		new Handler(bridge.getLooper()).post(task);
		App.waitFor(task::isDone);
		return task.get();
	}

	/**
	 * Submits one answer as the page would; rightAnswer is fixed to B, and right is the page's own
	 * 1 or 0 verdict, which the stats and the upload report back.
	 */
	private String answer(String code, String answer, int right, String start, String end) throws Exception {
		return call(() -> js.submitAnswer(new JSONObject().fluentPut("exerciseCode", code).fluentPut("userAnswer", answer)
				.fluentPut("rightAnswer", "B").fluentPut("isAnswerRight", right).fluentPut("startTime", start).fluentPut("endTime", end)
				.toJSONString()));
	}

	@Test
	public void theExerciseTabShowsTheStudentPageOnceThePackIsUnpacked() throws Exception {
		open("xiaoming", "123456");
		View pages = reader.findViewById(R.id.reader_mupdf_layout);
		// Mimics an unpack still running: the tab must keep the page hidden and show the
		// please-wait toast instead.
		MyBookActivity.isCopy = true;
		WebView page = exercisesTab();
		assertEquals("正在配置文件!请稍后...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.getVisibility());

		// With the pack ready, opening the tab again loads the student page from its unpacked file
		// and hides the PDF pages.
		MyBookActivity.isCopy = false;
		page = exercisesTab();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, pages.getVisibility());
		assertEquals(ConstantUtil.EXERCISE_STUDENT, shadowOf(page).getLastLoadedUrl());
		assertTrue(new File(ConstantUtil.EXERCISE_STUDENT.substring("file://".length())).isFile());
		// This login yields userType 2, and the student page URL above is the one loaded for it;
		// compare the teacher test.
		JSONObject user = JSON.parseObject(call(js::getUserInfo));
		assertEquals("u1001", user.getString("userCode"));
		assertEquals(2, user.getIntValue("userType"));
		assertEquals("1001", user.getString("bookCode"));

		// Returning to the catalog tab swaps the two views back.
		reader.findViewById(R.id.reader_title_catalog_rbtn).performClick();
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.VISIBLE, pages.getVisibility());
	}

	@Test
	public void theExerciseButtonOfTheStatusBarOpensTheExercisesOfThePageShown() throws Exception {
		reader = App.openBook("xiaoming", "123456", "1001");
		db = new DataBaseAdapter(reader);
		// openBook skips open()'s database update, so the test waits until exercises for the first
		// page are stored and unpacking is done before pressing the button.
		App.waitFor(() -> db.getExerciseByPage("1001", 0) != null && !MyBookActivity.isCopy);
		View pages = ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildAt(0);
		// The exercise button has no id the test uses; it is reached as the last child of the bar
		// that holds the double-page shortcut.
		ViewGroup bar = (ViewGroup) pages.findViewById(R.id.btn_double_page_shortcut).getParent();
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		WebView page = reader.findViewById(R.id.exercise_students_view);
		assertEquals(View.VISIBLE, page.getVisibility());
		js = (ReaderActivity.JsInteration) shadowOf(page).getJavascriptInterface("ixneren");
		JSONObject user = JSON.parseObject(call(js::getUserInfo));
		// The button hands the page the chapter and lesson of the page shown as the last visited
		// ones.
		assertEquals(List.of("第一单元 加法", "第1课时"), List.of(user.getString("lastChapterCode"), user.getString("lastClassIndex")));
	}

	@Test
	public void aTeacherGetsTheTeacherPage() throws Exception {
		open("lihua", "654321");
		// The teacher login loads the teacher page instead, and that file must also have been
		// unpacked.
		assertEquals(ConstantUtil.EXERCISE_TEACHTER, shadowOf(exercisesTab()).getLastLoadedUrl());
		assertTrue(new File(ConstantUtil.EXERCISE_TEACHTER.substring("file://".length())).isFile());
	}

	@Test
	public void chaptersAreFetchedFromTheServerWhenTheDatabaseHasNone() throws Exception {
		open("xiaoming", "123456");
		exercisesTab();
		// The table is empty before the call and holds one chapter after it, so getChapterListWke
		// fetched the list from the stub and stored it.
		assertTrue(db.getExerciseChapterList(3, 1, "SX").isEmpty());

		// The reply nests chapters, then sections in sList, lessons in cList and exercises in
		// eList.
		JSONObject chapter = JSON.parseArray(call(() -> js.getChapterListWke("{}"))).getJSONObject(0);
		assertEquals("第一单元 加法", chapter.getString("chapterName"));
		JSONObject section = chapter.getJSONArray("sList").getJSONObject(0);
		assertEquals("第一节", section.getString("name"));
		JSONObject lesson = section.getJSONArray("cList").getJSONObject(0);
		assertEquals("第1课时", lesson.getString("name"));
		// the third exercise is withdrawn at the server
		assertEquals(List.of(APPLES, "SX03010100102"), lesson.getJSONArray("eList").stream().map(e -> ((JSONObject) e).getString("code")).toList());
		assertEquals(1, db.getExerciseChapterList(3, 1, "SX").size());
	}

	@Test
	public void anExerciseComesWithItsAttachments() throws Exception {
		open("xiaoming", "123456");
		exercisesTab();
		call(() -> js.getChapterListWke("{}"));
		// Attachment files download after the chapter list returns, so the test waits for the
		// picture to land in the public exercise folder before asking for the exercise.
		File picture = new File(ConstantUtil.getPublicStorageDir(), "resources/exercise/files/exercise/apples.png");
		App.waitFor(picture::isFile);

		JSONObject exercise = JSON.parseObject(call(() -> js.getExerciseWke("{\"code\":\"" + APPLES + "\"}")));
		assertTrue(exercise.getString("title").startsWith("汤姆有3个苹果"));
		assertEquals("B", exercise.getString("rightanswer"));
		JSONObject attachment = exercise.getJSONArray("attachments").getJSONObject(0);
		// Each attachment carries exactly these three keys.
		assertEquals(Set.of("filePath", "orderIndex", "fileType"), attachment.keySet());
		assertTrue(attachment.getString("filePath").endsWith("/files/exercise/apples.png"));
		// An unknown code yields an empty string rather than a JSON object.
		assertEquals("", call(() -> js.getExerciseWke("{\"code\":\"SX0\"}")));
	}

	@Test
	public void anAnswerIsStoredCountedSentAndTheLatestShown() throws Exception {
		open("xiaoming", "123456");
		exercisesTab();
		call(() -> js.getChapterListWke("{}"));
		// Selects the lesson the stats are computed for, by chapter name, section and class index.
		String lesson = "{\"chapter\":\"第一单元 加法\",\"section\":\"第一节\",\"classIndex\":\"第1课时\"}";

		// A wrong answer first: the lesson holds two exercises, so the stats read 2 total, 0
		// right, 1 wrong and 1 unanswered, followed by a success toast.
		answer(APPLES, "A", 0, "2024-03-02 10:00:00.000", "2024-03-02 10:00:05.000");
		JSONObject stats = JSON.parseObject(call(() -> js.statsStudResult(lesson)));
		assertEquals(List.of(2, 0, 1, 1), List.of(stats.getIntValue("totalNum"), stats.getIntValue("rightNum"),
				stats.getIntValue("errorNum"), stats.getIntValue("notAnswerNum")));
		assertEquals("A", stats.getJSONArray("eList").getJSONObject(0).getString("userAnswer"));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

		// A right answer to the same exercise replaces the wrong one in the stats, giving 1 right
		// and 0 wrong rather than counting both answers.
		answer(APPLES, "B", 1, "2024-03-02 10:01:00.000", "2024-03-02 10:01:12.300");
		stats = JSON.parseObject(call(() -> js.statsStudResult(lesson)));
		assertEquals(List.of(1, 0), List.of(stats.getIntValue("rightNum"), stats.getIntValue("errorNum")));
		JSONObject latest = JSON.parseObject(call(() -> js.getLatestAnswerDtl("{\"code\":\"" + APPLES + "\"}")));
		assertEquals("B", latest.getString("userAnswer"));
		// Worked figure: the second answer's start and end times lie 12.3 seconds apart, and the
		// reported usedTime is 13.
		assertEquals(13, latest.getIntValue("usedTime"));
		// Submitting also records this lesson as the one last visited.
		assertEquals("第1课时", JSON.parseObject(call(js::getUserInfo)).getString("lastClassIndex"));

		// Uploads run in the background, so the test waits until the stub holds both submissions
		// and the database query for this user, course and value 1 returns no rows.
		App.waitFor(() -> stub.server.results().size() == 2 && db.getTextBookUserExercise("u1001", "SX", 1).isEmpty());
		// Picks out the right answer's upload, which must carry the user, school, verdict and
		// source values.
		JSONObject sent = stub.server.results().stream().filter(r -> "B".equals(r.getString("userAnswer"))).findFirst().get();
		assertEquals(List.of("u1001", "sch01", 1, 2), List.of(sent.getString("userCode"), sent.getString("schoolNumber"),
				sent.getIntValue("isAnswerRight"), sent.getIntValue("source")));
		// Resetting the exercise's answer reports result "0".
		assertEquals("0", JSON.parseObject(call(() -> js.resetAnswerWke("{\"code\":\"" + APPLES + "\"}"))).getString("result"));
	}

	@Test
	public void theLoadingDialogClosesOnceTheExercisePageHasLoaded() throws Exception {
		open("xiaoming", "123456");
		// The page-load callbacks are fired on the exercise WebView before the tab opens; the
		// progress dialog the tab shows must then be gone once the main looper has run.
		shadowOf((WebView) reader.findViewById(R.id.exercise_students_view)).performSuccessfulPageLoadClientCallbacks();
		exercisesTab();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
	}
}
