/*
 * Exercises the cloud-note tables. One test stores a book's note package and follows it through
 * its state change, and the other reads back a package's notes with their source and import flag.
 */
package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixneren.etextbook.model.CloudNoteModel;
import com.ixneren.etextbook.model.NoteInfo;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class CloudNotesDbTest extends DbTestBase {

	@Test
	public void packageIsStoredOnceAndHiddenOnceDeleted() {
		CloudNoteModel pkg = new CloudNoteModel();
		pkg.setBookId("b1");
		pkg.setCloudNoteId("n1");
		pkg.setCloudNoteName("第一课笔记");
		List<CloudNoteModel> list = Collections.singletonList(pkg);
		// The same package added twice is stored once: the first call returns one item and the
		// second returns none. Listing with a type of 0 finds nothing, because the package was
		// stored with 1.
		assertEquals(1, user.addCloudNoteList(list, 1).size());
		assertEquals(0, user.addCloudNoteList(list, 1).size());
		assertEquals(0, user.getAllCloudNotePackageByBookId("b1", 0).size());
		List<CloudNoteModel> mine = user.getAllCloudNotePackageByBookId("b1", 1);
		assertEquals("第一课笔记", mine.get(0).getCloudNoteName());

		// After the package's state is set to 2, listing it under type 1 returns nothing.
		user.updateCloudNotePackageState("b1", "n1", 2);
		assertEquals(0, user.getAllCloudNotePackageByBookId("b1", 1).size());
	}

	@Test
	public void notesOfAPackageKeepTheirSourceAndImportState() {
		NoteInfo n = note("b1", 0, 4, NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode());
		n.setNoteId("n1");
		n.setSourceType(NoteInfo.SourceType.PC.getCode());
		// The note is stored with the true flag and then marked imported. Reading it back by book
		// and note id should return its PC source type, the import flag, and a pdf id equal to its
		// row id.
		user.addNoteInfo(n, true);
		user.updateCloudNoteImportedState(n.getId(), true);

		List<NoteInfo> notes = user.getAllCloudNoteByBookIdAndNoteId("b1", "n1");
		assertEquals(1, notes.size());
		assertEquals(NoteInfo.SourceType.PC.getCode(), notes.get(0).getSourceType());
		assertTrue(notes.get(0).isImport());
		assertEquals(n.getId(), notes.get(0).getPdfId());
	}
}
