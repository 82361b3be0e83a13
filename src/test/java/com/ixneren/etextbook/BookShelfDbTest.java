/*
 * Checks the user database's catalog tree and shelf queries against the fresh asset copies that
 * DbTestBase makes before each test. The shelf test inserts books in catalog 15 with different
 * states, notes and resources, then reads them back through the shelf and notes queries.
 */
package com.ixneren.etextbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.etextbook.model.BookModel;
import com.ixneren.etextbook.model.CatalogInfo;
import com.ixneren.etextbook.model.NoteInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class BookShelfDbTest extends DbTestBase {

	@Test
	public void gradesHoldTheirTermsInOrder() {
		// The seeded catalog holds nine grades. The third grade's second term is the only catalog
		// that matches grade 3 and term 2, and its id maps back to the name 第二学期.
		List<CatalogInfo> grades = user.getAllCatalogInfos();
		assertEquals(9, grades.size());
		assertEquals("一年级", grades.get(0).getName());
		CatalogInfo third = grades.get(2);
		assertEquals("三年级", third.getName());
		assertEquals("第一学期", third.getChildInfos().get(0).getName());
		assertEquals("第二学期", third.getChildInfos().get(1).getName());
		int secondTerm = third.getChildInfos().get(1).getId();
		assertEquals(Arrays.asList(secondTerm), user.getCatalogIdsByGradeAndTerm(3, 2));
		assertEquals("第二学期", user.getCatalogNameById(secondTerm));
	}

	@Test
	public void shelfShowsFinishedAndNewBooksAndFiltersThoseWithNotes() {
		addBook("done", 5, 2);
		addBook("new", 6, 1);
		addBook("loading", 1, 0);
		user.addNoteInfo(note("done", 1, 0, NoteInfo.NoteInfoOrigin.ORIGIN_USER.getCode()), false);
		NoteInfo res = note("new", 1, 0, NoteInfo.NoteInfoOrigin.ORIGIN_SYSTEM.getCode());
		res.setNoteType(NoteInfo.NoteType.NoteFile.getCode());
		user.addResource(res);

		List<BookModel> shelf = user.getAllBooksByCatalogId(15);
		assertEquals(2, shelf.size());
		assertEquals("new", shelf.get(0).getBookId());
		assertTrue(shelf.get(0).isHasSupportResource());
		assertFalse(shelf.get(1).isHasSupportResource());
		List<BookModel> withNotes = user.getAllHaveNotesBooks(15);
		assertEquals(1, withNotes.size());
		assertEquals("done", withNotes.get(0).getBookId());
		assertEquals(1, withNotes.get(0).getNoteNumber());

		// The copy is repeated over u1.db with false as its last flag, and a new adapter is still
		// expected to find both books, so the stored rows survive.
		user.mDBOpenHelper.closeUserDB();
		copy("u1.db");
		assertEquals(2, new DataBaseAdapter(app).getAllBooksByCatalogId(15).size());
	}

	private void addBook(String bookId, int state, int order) {
		BookModel book = new BookModel();
		book.setBookId(bookId);
		book.setCatalogId(15);
		book.setState(state);
		book.setExist(1);
		book.setOrderNo(order);
		book.setBookTextPath("books/" + bookId + ".pdf");
		book.setBookCoverPath("covers/" + bookId + ".png");
		user.addBookInfo(book);
		// addBookInfo is expected to write the new row id back into the model.
		assertTrue(book.getId() > 0);
	}
}
