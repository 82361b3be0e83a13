/*
 * Tests the notes panel's two exports under Robolectric. Before ReaderActivity starts, a highlight
 * note with a postil and a screenshot note are stored through the user database. Each test opens
 * the panel inside the SlidingMenu that wraps the activity's content, clicks its controls, and
 * idles the main looper after every click so posted work completes. The Word test unzips the
 * written .docx and checks its XML and its embedded image. The Evernote tests drive the network
 * check and the sign-in activity, then read back the note directories the export writes under the
 * app's files dir.
 */
package com.ixneren.etextbook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.android.EvernoteOAuthActivity;
import com.ixneren.etextbook.App;
import com.ixneren.etextbook.DbTestBase;
import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteInfo;
import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import java.util.zip.ZipFile;

/** The notes panel's exports: the listed notes to a Word file and to Evernote. */
public class ReaderExportTest extends DbTestBase {
	/**
	 * Bytes written as the screenshot file and expected back unchanged in both exports; the
	 * Evernote resource is named after their MD5 hex digest.
	 */
	private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
	private ReaderActivity reader;
	private SlidingMenu menu;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A highlight with a postil on page 1 and a screenshot on page 2, as the reader's tools save them; the notes panel open. */
	private void open() throws Exception {
		Intent intent = App.shelfIntent(user, "b1", true);
		// The screenshot note stores only the file name; the file itself sits in this folder on
		// external storage, where the exports look for it.
		File shot = new File(Environment.getExternalStorageDirectory(), "com.ixneren.etextbook/screenshot/shot.png");
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), PNG);
		NoteInfo text = note("b1", 1, 0, 2);
		text.setNoteType(NoteInfo.NoteType.NoteHighLight.getCode());
		text.setContent("三角形的面积");
		text.setNotePostil("要记");
		user.addNoteInfo(text, false);
		NoteInfo screen = note("b1", 2, 1, 2);
		screen.setNoteType(NoteInfo.NoteType.NoteScreen.getCode());
		screen.setContent("shot.png");
		user.addNoteInfo(screen, false);
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		// The activity's content root is the SlidingMenu, and the notes panel lives in its menu
		// view, which is where find() searches.
		menu = (SlidingMenu) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
		click(R.id.reader_title_note_rbtn);
	}

	private View find(int id) {
		return menu.getMenu().findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		// Clicks may post work to the main looper, so it is idled before any assertion reads the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wordWritesTheListedNotesWithTheirPostilsAndScreenshots() throws Exception {
		open();
		// The file export first shows the local-file chooser with the export options hidden;
		// cancel hides the chooser again.
		click(R.id.notemenu_export_file_img);
		assertEquals(View.VISIBLE, find(R.id.notemenu_choose_file_local_layout).getVisibility());
		assertEquals(View.GONE, find(R.id.notemenu_export_file_options_layout).getVisibility());
		click(R.id.notemenu_cancel_img);
		assertEquals(View.GONE, find(R.id.notemenu_choose_file_layout).getVisibility());
		click(R.id.notemenu_export_file_img);
		click(R.id.notemenu_word_tv);

		try (ZipFile docx = new ZipFile(new File(Environment.getExternalStorageDirectory(), "com.ixneren.etextbook/note.docx"))) {
			String body = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
			// Only two text runs are written, the highlight's content and its postil, each with
			// its caption; the screenshot note adds no text.
			assertEquals(List.of("内容：三角形的面积", "批注：要记"), Pattern.compile("<w:t[^>]*>([^<]*)</w:t>").matcher(body).results().map(m -> m.group(1)).toList());
			// Splitting on paragraph start tags, with or without attributes, gives one piece more
			// than there are paragraphs, so this expects four paragraphs.
			assertEquals(4, body.split("<w:p>|<w:p ").length - 1);
			// The screenshot is embedded byte for byte as the document's first image.
			assertArrayEquals(PNG, docx.getInputStream(docx.getEntry("word/media/image1.png")).readAllBytes());
		}
	}

	@Test
	public void evernoteAsksForNetworkThenSignInAndStoresTheNoteWithItsScreenshot() throws Exception {
		open();
		ConnectivityManager net = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = net.getActiveNetworkInfo();
		// The active network info is saved for restoring; with none active, the export must toast
		// a connection error and start no sign-in.
		shadowOf(net).setActiveNetworkInfo(null);
		click(R.id.notemenu_export_otherways_img);
		click(R.id.notemenu_evernote_tv);
		assertEquals(reader.getString(R.string.net_connection_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reader).getNextStartedActivityForResult());

		shadowOf(net).setActiveNetworkInfo(up);
		click(R.id.notemenu_evernote_tv);
		signInToEvernote();

		assertEquals(reader.getString(R.string.success_export_notestore), ShadowToast.getTextOfLatestToast());
		File[] stored = new File(reader.getFilesDir(), "evernote").listFiles();
		assertEquals(1, stored.length);
		// Expected resource name: the lowercase hex MD5 of the screenshot bytes, which names both
		// the media reference and the stored file.
		String hash = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(PNG));
		// The note holds the highlight's content, two line breaks and the screenshot referenced by
		// its hash, but not the postil.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
				+ "<en-note>三角形的面积<br /><br /><en-media hash=\"" + hash + "\" type=\"image/jpeg\"/></en-note>",
				Files.readString(new File(stored[0], "note.enml").toPath()));
		assertArrayEquals(PNG, Files.readAllBytes(new File(stored[0], hash).toPath()));

		// Once signed in, a second export starts no new sign-in and writes a second note
		// directory.
		click(R.id.notemenu_evernote_tv);
		assertNull(shadowOf(reader).getNextStartedActivityForResult());
		assertEquals(2, new File(reader.getFilesDir(), "evernote").listFiles().length);
	}

	@Test
	public void evernoteKeepsMarkupCharactersOfANoteAsItsText() throws Exception {
		NoteInfo sign = note("b1", 3, 0, 2);
		sign.setNoteType(NoteInfo.NoteType.NoteHighLight.getCode());
		// Content with <, & and > is stored before open() so the panel lists it too; the export
		// has to escape it for the ENML to parse back to the same text.
		sign.setContent("3<5 & 5>3");
		user.addNoteInfo(sign, false);
		open();
		click(R.id.notemenu_export_otherways_img);
		click(R.id.notemenu_evernote_tv);
		signInToEvernote();

		File enml = new File(new File(reader.getFilesDir(), "evernote").listFiles()[0], "note.enml");
		DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
		// Stops the parser from fetching the DTD named in the DOCTYPE, so the parse needs no
		// network.
		xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The root's text joins both highlight notes' contents with the markup characters intact;
		// the screenshot contributes no text.
		assertEquals("3<5 & 5>3三角形的面积", xml.newDocumentBuilder().parse(enml).getDocumentElement().getTextContent());
	}

	/** Answers the sign-in screen the export opened, as the user's tap on it would. */
	private void signInToEvernote() {
		// Takes the intent the export started for a result and builds the sign-in screen from it;
		// clicking the first child of its content acts as the user's tap.
		Intent signIn = shadowOf(reader).getNextStartedActivityForResult().intent;
		EvernoteOAuthActivity screen = Robolectric.buildActivity(EvernoteOAuthActivity.class, signIn).setup().get();
		((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Returns RESULT_OK for that same intent to the reader, then idles so the export resumes
		// and writes the note.
		shadowOf(reader).receiveResult(signIn, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
