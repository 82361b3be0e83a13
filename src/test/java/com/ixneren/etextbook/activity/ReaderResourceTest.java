/*
 * Drives an opened ReaderActivity under Robolectric through its resource catalog, its floating and
 * dialog audio players and its brightness control, then checks view state, media-player shadows,
 * started intents and toasts. Each test starts from openBook, which registers a create listener
 * that appends every new MediaPlayer shadow to players, so playing() always means the newest one
 * and must be read after the call that creates it. The helpers find views inside the sliding menu,
 * the MuPDF child window and the player. Helpers that click, slide or dispatch events drain the
 * main looper afterwards, so work the app posts has run before the assertions look.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.etextbook.App;
import com.ixneren.etextbook.AudioPlayerView;
import com.ixneren.etextbook.DataBaseAdapter;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.ResourceCatalog;
import com.ixneren.etextbook.StubServer;
import com.ixneren.etextbook.mupdf.MuPDFActivity;
import com.ixneren.etextbook.mupdf.PageView;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;
import com.ixneren.etextbook.utils.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's resource catalog, audio player and brightness, on a ZIP book that carries an audio and an image. */
@RunWith(RobolectricTestRunner.class)
public class ReaderResourceTest {
	@Rule
	public StubServer stub = new StubServer();
	/**
	 * Filled in creation order by the create listener; a test that swaps the listener must keep
	 * adding to it or playing() goes stale.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<ReaderActivity> controller;
	private ReaderActivity reader;
	private String audio, image;

	/** The ZIP book 1002 from the server stand-in, downloaded and opened from the shelf; its audio lasts 3 s. */
	@Before
	public void openBook() {
		audio = ConstantUtil.getUserSystemResDir(null) + "1002/attachments/langdu.mp3";
		image = ConstantUtil.getUserSystemResDir(null) + "1002/attachments/chatu.png";
		// Set before the reader opens so that no player created while opening is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// MediaInfo(3000, 0) gives the audio a 3000 ms duration and no preparation delay, which is
		// where the tests' timing numbers (2 s, 4 s, 5 s) come from.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		controller = App.openReader("xiaoming", "123456", "1002");
		reader = controller.get();
	}

	@After
	public void close() {
		App.close();
	}

	/** Taps the resources tab in the portrait side menu; returns the catalog list. */
	private ListView openResources() {
		// The first child of the content root is the SlidingMenu, and its menu view holds the
		// portrait resources tab and catalog list.
		View menu = ((SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getMenu();
		menu.findViewById(R.id.reader_title_resources_rbtn).performClick();
		// Drained before returning so that the list adapter is already filled.
		idle();
		return (ListView) menu.findViewById(R.id.resmenu_resource_lv);
	}

	private MuPDFActivity mupdf() {
		View window = ((ViewGroup) reader.findViewById(R.id.reader_mupdf_layout)).getChildAt(0);
		// The MuPDF view's context is the MuPDFActivity, which is the only handle the test has on
		// the document view.
		return (MuPDFActivity) window.findViewById(R.id.view_mupdf).getContext();
	}

	private int page() {
		return mupdf().getDocView().getDisplayedViewIndex();
	}

	/** Taps the shown page inside the mark of the resource stored at the path. */
	private void tapMark(String path) {
		PageView pv = (PageView) mupdf().getDocView().getDisplayedView();
		// get() throws if no note on the shown page has this path, so the resource must be marked
		// on the page currently displayed.
		RectF mark = new DataBaseAdapter(reader).getAllNoteByBookIdAndPageIndex("1002", pv.getPage()).stream()
				.filter(n -> path.equals(n.getNotePath())).findFirst().get().getRectF();
		// Note rectangles are in page units, so they are scaled and offset by the page view: a
		// mark centred at (100, 50) on a page at left 20, top 0, scale 2 is tapped at (220, 100).
		float x = pv.getLeft() + mark.centerX() * pv.getScale(), y = pv.getTop() + mark.centerY() * pv.getScale();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap rather than a drag.
		mupdf().getDocView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mupdf().getDocView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private AudioPlayerView player() {
		return (AudioPlayerView) reader.findViewById(R.id.view_audioplayer);
	}

	private ShadowMediaPlayer playing() {
		// Throws if no player has been created yet.
		return players.get(players.size() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ListView list, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; the position is also passed as the item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	private static String row(ListView list, int position) {
		// A fresh row view is built from the adapter rather than read from a child, so rows
		// outside the visible range can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_outline)).getText().toString();
	}

	private static void slide(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress alone reports a change not made by the user; calling onStopTrackingTouch
		// runs the path a finished drag takes.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	@Test
	public void theResourceTabShowsTheCatalogAndOpensEachResourceOnItsPage() {
		// The audio is started first so the fate of its player across the rotation can be checked.
		tap(openResources(), 1);
		ShadowMediaPlayer beforeTurn = playing();
		reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		reader.findViewById(R.id.reader_title_landscape_btn).performClick();
		RuntimeEnvironment.setQualifiers("+land");
		// Requesting portrait, pressing the landscape button and then applying +land recreates the
		// activity, and the player started before must end up released.
		controller.configurationChange();
		assertEquals(State.END, beforeTurn.getState());
		// In landscape the catalog opens in a side panel of the activity, not in the sliding menu.
		reader.findViewById(R.id.reader_title_resources_rbtn).performClick();
		idle();
		View panel = reader.findViewById(R.id.reader_slide_menu_content_layout);
		ListView list = (ListView) panel.findViewById(R.id.resmenu_resource_lv);
		assertEquals(4, list.getCount());
		assertEquals("第一课 秋雨", row(list, 0));
		assertEquals("课文朗读.mp3", row(list, 1));
		assertEquals("课文插图.png", row(list, 3));

		// Tapping the catalog row collapses it to three rows, and tapping it again restores all
		// four.
		tap(list, 0);
		assertEquals(3, list.getCount());
		tap(list, 0);
		assertEquals(4, list.getCount());

		// The image row turns to page index 1 and hands the file to an ACTION_VIEW intent typed
		// image/png.
		tap(list, 3);
		assertEquals(1, page());
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(image)), view.getData());
		assertEquals("image/png", view.getType());

		// The audio row turns to page 0 and shows the floating player, started on the audio path.
		tap(list, 1);
		assertEquals(0, page());
		assertEquals(View.VISIBLE, player().getVisibility());
		assertEquals(State.STARTED, playing().getState());
		assertEquals(audio, player().getmAudioPath());
		// the highlighted row, recycled for the second catalog item, loses its highlight
		tap(list, 0);
		assertEquals("第二课 小小的船", row(list, 1));
		// Colour 0 is transparent, which means no highlight.
		assertEquals(0, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

		// With the file deleted, the same kind of tap shows a toast and starts no activity.
		new File(image).delete();
		tap(list, 2);
		assertEquals("资源不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reader).getNextStartedActivity());

		// Returning hides the panel, clears the title radio group (-1 means nothing checked) and
		// hides the player.
		panel.findViewById(R.id.return_in_resource).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(-1, ((RadioGroup) reader.findViewById(R.id.reader_title_options_rg)).getCheckedRadioButtonId());
		assertEquals(View.GONE, player().getVisibility());
		// reopened, the rebuilt catalog lists each row once
		reader.findViewById(R.id.reader_title_resources_rbtn).performClick();
		idle();
		assertEquals(4, ((ListView) panel.findViewById(R.id.resmenu_resource_lv)).getCount());
	}

	@Test
	public void thePlayerPlaysPausesResumesSeeksSetsTheVolumeAndFollowsTheCatalogInListMode() {
		ListView list = openResources();
		tap(list, 1);
		AudioPlayerView player = player();
		ShadowMediaPlayer first = playing();
		assertEquals(State.STARTED, first.getState());

		player.findViewById(R.id.audio_pause_img).performClick();
		assertEquals(State.PAUSED, first.getState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.audio_resume_img).getVisibility());
		player.findViewById(R.id.audio_resume_img).performClick();
		assertEquals(State.STARTED, first.getState());

		// Seeking to 2000 of 3000 ms leaves 1 s to play, and the sound bar writes straight to the
		// music stream volume.
		slide((SeekBar) player.findViewById(R.id.audio_seekbar), 2000);
		assertEquals(2000, first.getCurrentPositionRaw());
		slide((SeekBar) player.findViewById(R.id.audio_sound_seekbar), 3);
		assertEquals(3, ((AudioManager) reader.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// single mode: the end of the audio stops there
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of looper time pass the 1 s that remained, so playback completes, the play
		// icon is back and nothing else opens.
		assertEquals(State.PLAYBACK_COMPLETED, first.getState());
		assertEquals(View.VISIBLE, player.findViewById(R.id.audio_play_img).getVisibility());
		assertNull(shadowOf(reader).getNextStartedActivity());

		// list mode: the next resource of the catalog follows on its page
		player.findViewById(R.id.audio_order_play_img).performClick();
		// The order button switches to list mode, and the cycle icon shows that mode.
		assertEquals(View.VISIBLE, player.findViewById(R.id.audio_cycleplay_img).getVisibility());
		player.findViewById(R.id.audio_play_img).performClick();
		assertEquals(State.STARTED, playing().getState());
		// Four seconds cover the full 3 s replay, after which the next catalog resource, the
		// image, opens on page 1 and the player hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(Uri.fromFile(new File(image)), shadowOf(reader).getNextStartedActivity().getData());
		assertEquals(1, page());
		assertEquals(View.GONE, player.getVisibility());
	}

	@Test
	public void theProgressStaysAtTheStartOnceTheAudioHasEnded() {
		tap(openResources(), 1);
		// Five seconds run past the 3 s audio, yet the progress bar must read 0 and not the full
		// length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(State.PLAYBACK_COMPLETED, playing().getState());
		assertEquals(0, ((SeekBar) player().findViewById(R.id.audio_seekbar)).getProgress());
	}

	@Test
	public void thePlayerDragsOverThePageAndBackPauseAndCloseStopIt() {
		// opened from its mark on the page
		tapMark(audio);
		AudioPlayerView player = player();
		assertEquals(State.STARTED, playing().getState());
		// The drag moves by (-30, +80) from (40, 40) to (10, 120); the top margin takes the full
		// 80 while the left margin ends at 0.
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 120, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 120, 0));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) player.getLayoutParams();
		assertEquals(0, params.leftMargin);
		assertEquals(80, params.topMargin);

		// Back releases the player and hides it.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(State.END, playing().getState());
		assertEquals(View.GONE, player.getVisibility());

		ListView list = openResources();
		tap(list, 1);
		// Pausing the activity also releases and hides the player, and resume readies it for the
		// next tap.
		controller.pause();
		assertEquals(State.END, playing().getState());
		assertEquals(View.GONE, player.getVisibility());
		controller.resume();

		tap(list, 1);
		assertEquals(View.VISIBLE, player.getVisibility());
		player.findViewById(R.id.btn_close_play).performClick();
		assertEquals(State.END, playing().getState());
		assertEquals(View.GONE, player.getVisibility());
	}

	@Test
	public void dialog203PlaysItsAudioPathWithItsOwnPlayer() {
		Bundle args = new Bundle();
		args.putString("audio_path", audio);
		// Dialog 203 reads audio_path from its arguments and plays it in its own AudioPlayerView
		// inside the dialog.
		reader.showDialog(203, args);
		Dialog dialog = ShadowDialog.getLatestDialog();
		AudioPlayerView inDialog = (AudioPlayerView) dialog.findViewById(R.id.audio_player_view);
		assertEquals(audio, inDialog.getmAudioPath());
		assertEquals(State.STARTED, playing().getState());
		inDialog.findViewById(R.id.btn_close_play).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(State.END, playing().getState());

		// the catalog's audio still opens in the floating player
		tap(openResources(), 1);
		assertEquals(View.VISIBLE, player().getVisibility());
		ShadowMediaPlayer floating = playing();
		// Showing the dialog while the floating player plays releases the floating player and
		// starts a new one.
		reader.showDialog(203, args);
		assertEquals(State.END, floating.getState());
		assertEquals(State.STARTED, playing().getState());
		// Pausing the activity dismisses the dialog and releases its player.
		controller.pause();
		assertFalse(dialog.isShowing());
		assertEquals(State.END, playing().getState());
	}

	@Test
	public void anUnreadableAudioIsNotStarted() {
		String broken = new File(audio).getParent() + "/broken.mp3";
		// Setting this path as the data source throws the IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// With EMULATE, a call made in the wrong state is treated as a device player would
			// treat it, not thrown at once by the shadow.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		Bundle args = new Bundle();
		args.putString("audio_path", broken);
		reader.showDialog(203, args);
		// The failed setDataSource leaves the player IDLE, so it was never prepared or started.
		assertEquals(State.IDLE, playing().getState());
	}

	@Test
	public void theLightIconSetsTheWindowBrightnessOnlyWithBatteryAtFivePercent() {
		// Auto brightness is switched on first so the test can see whether the click turns it off.
		Settings.System.putInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// Level 4 of scale 100 is 4%, below the 5% named in the toast, so the click refuses and
		// opens no popup.
		reader.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 4).putExtra("scale", 100));
		idle();
		View light = reader.findViewById(R.id.reader_title_light_img);
		light.performClick();
		assertEquals("电量低于5%，无法调节亮度", ShadowToast.getTextOfLatestToast());
		assertTrue(ConstantUtil.isAutoBrightness(reader));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// Level 10 of scale 200 is 5%, which passes; the check uses level/scale, not the raw
		// level.
		reader.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 200));
		idle();
		light.performClick();
		assertFalse(ConstantUtil.isAutoBrightness(reader));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		SeekBar bar = (SeekBar) popup.getContentView().findViewById(R.id.popwindow_adjustbrightness_seekbar);
		// Progress 51 gives a window brightness of 0.2, matching 51 / 255.
		slide(bar, 51);
		assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		// A new reader built from the same intent starts at 0.2, so the chosen level outlives this
		// activity.
		ReaderActivity next = Robolectric.buildActivity(ReaderActivity.class, reader.getIntent()).setup().get();
		assertEquals(0.2f, next.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	private static int catalog(DataBaseAdapter db, String name, int parentId) {
		// Adds a catalog of book 1002 under parentId and returns its new id, narrowed to int from
		// addResCatalog's long result.
		ResourceCatalog catalog = new ResourceCatalog();
		catalog.setBookId("1002");
		catalog.setName(name);
		catalog.setParentId(parentId);
		return (int) db.addResCatalog(catalog);
	}

	@Test
	public void aCatalogExpandedAgainShowsEachNestedCatalogAboveItsOwnChildren() {
		DataBaseAdapter db = new DataBaseAdapter(reader);
		// Builds a unit (parent 0) holding 第三课, with its own child 生字, and then the sibling 第四课.
		int unit = catalog(db, "第三单元", 0);
		catalog(db, "生字", catalog(db, "第三课", unit));
		catalog(db, "第四课", unit);
		ListView list = openResources();
		// The new unit is row 4, after the book's existing rows; after these two taps it must be
		// shown expanded.
		tap(list, 4);
		tap(list, 4);
		List<String> rows = new ArrayList<>();
		for (int i = 4; i < list.getCount(); i++)
			rows.add(row(list, i));
		// 第三课 must be directly followed by its child 生字, ahead of its sibling 第四课.
		assertEquals(List.of("第三单元", "第三课", "生字", "第四课"), rows);
	}
}
