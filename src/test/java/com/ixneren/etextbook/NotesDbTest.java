/*
 * Covers user notes for book b1. The tests update a note's content and colour, label notes through
 * per-label tag strings, and group notes into folders that take them out of the book's plain note
 * list.
 */
package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixneren.etextbook.model.LabelInfo;
import com.ixneren.etextbook.model.NoteFolder;
import com.ixneren.etextbook.model.NoteInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotesDbTest extends DbTestBase {

	/**
	 * Each helper note uses its pdf id as its page index as well, so add(2) places a note on page
	 * 2.
	 */
	private NoteInfo add(int pdfId) {
		NoteInfo n = note("b1", pdfId, pdfId, NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		user.addNoteInfo(n, false);
		assertTrue(n.getId() > 0);
		return n;
	}

	@Test
	public void noteIsUpdatedAndLabelledByBookAndPdfId() {
		NoteInfo n = add(1);
		assertEquals(1, user.getMaxPdfId("b1"));
		n.setContent("新内容");
		n.setLineColor(0xFFFF0000);
		user.updateNoteInfo(n);
		// Labels receive ids 1 and 2 in the order they are added. The note's tag string holds one
		// character per label position, so '11' at the start marks both labels.
		assertEquals(1, user.addLabel("重点"));
		assertEquals(2, user.addLabel("难点"));
		n.setLabelStringTag("110000000000000");
		user.updateNoteLabels(Collections.singletonList(n), "b1");

		LabelInfo first = new LabelInfo();
		first.setLabelId(1);
		// After label 1 is removed and notes are updated for it, the tag's first character is
		// expected to read '0', leaving '010000000000000'. Only label 2 remains, and the next
		// label added takes id 1 again.
		user.updateLabel(1, "", false);
		user.updateDeletedNoteLabels(Collections.singletonList(first));

		NoteInfo read = user.getAllNoteByBookId("b1").get(0);
		assertEquals("新内容", read.getContent());
		assertEquals(0xFFFF0000, read.getLineColor());
		assertEquals("010000000000000", read.getLabelStringTag());
		assertEquals(Collections.singletonMap(2, "难点"), user.getAllLabelInfos());
		assertEquals(1, user.addLabel("新"));
	}

	@Test
	public void folderCountsItsNotesAndDeletingItDeletesThem() {
		NoteInfo a = add(1), b = add(2), c = add(3);
		NoteFolder folder = new NoteFolder();
		folder.setFodlerName("复习");
		folder.setBookId("b1");
		folder.setCreateTime("2024年03月01日");
		folder.setUpdateTiem("2024年03月01日");
		user.addNoteFolder(folder);
		// updateFolderId takes a comma-separated list of ids. Moving a and b into the folder makes
		// its count 2 and leaves only c in the book's note list. Note b on page 2 then shows up
		// only among the archived notes.
		user.updateFolderId(a.getId() + "," + b.getId(), folder.getId());

		List<NoteFolder> folders = user.getNoteFoldersByBookId("b1");
		assertEquals(1, folders.size());
		assertEquals("复习", folders.get(0).getFodlerName());
		assertEquals(2, folders.get(0).getNoteNum());
		assertEquals(Arrays.asList(c.getId()), ids(user.getAllNoteByBookId("b1")));
		assertEquals(Arrays.asList(b.getId()), ids(user.getAllArchraveNoteByBookIdAndPageIndex("b1", 2)));
		assertEquals(0, user.getAllNoteByBookIdAndPageIndex("b1", 2).size());

		// Deleting the folder should remove its notes too, so the folder list and its notes come
		// back empty, and c stays the book's only note.
		assertTrue(user.deleteNoteFolderByIds("b1", String.valueOf(folder.getId())));
		assertEquals(0, user.getNoteFoldersByBookId("b1").size());
		assertEquals(0, user.getAllNoteInfoByNoteFolderId(folder.getId()).size());
		assertEquals(Arrays.asList(c.getId()), ids(user.getAllNoteByBookId("b1")));
	}

	/**
	 * Collects the note ids in list order, so that equality checks also compare order.
	 */
	private static List<Integer> ids(List<NoteInfo> notes) {
		Integer[] ids = new Integer[notes.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = notes.get(i).getId();
		}
		return Arrays.asList(ids);
	}
}
