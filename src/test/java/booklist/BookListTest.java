package booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.StartExample;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.booklist.NetworkBookSource;
import app.booklist.ShelfBookSource;
import app.http.BookListCallback;
import app.http.CancellableCall;
import bean.Book;
import http.ApiResponse;
import model.BookItem2;

/** Creating a book list, paging its books, refusing a book twice and removing one, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

	static class Result implements BookListCallback {
		final CountDownLatch done = new CountDownLatch(1);
		ApiResponse response;
		boolean ok;

		public void onSuccess(ApiResponse r) {
			response = r;
			ok = true;
			done.countDown();
		}

		public void onFailure(ApiResponse r) {
			response = r;
			done.countDown();
		}

		Result await() throws InterruptedException {
			assertTrue(done.await(20, TimeUnit.SECONDS));
			return this;
		}
	}

	static BookItem2 book(String id, String title) {
		BookItem2 b = new BookItem2();
		b.id = id;
		b.title = title;
		b.author = "作者" + id;
		return b;
	}

	@Test
	public void createPageAndRemove() throws Exception {
		StartExample.startApp();
		BookListApi api = new BookListApi();
		Result created = new Result();
		api.createBookList(new CancellableCall(), "周末读", "轻松", Arrays.asList(book("11", "《甲》"), book("12", "乙")), created);
		String id = new JSONObject(created.await().response.body).getString("bookListId");

		NetworkBookSource source = new NetworkBookSource(api);
		Result page = new Result();
		source.fetch(new CancellableCall(), id, 1, page);
		List<Book> books = (List<Book>) source.extractItems(page.await().response);
		assertEquals(2, books.size());
		assertEquals("甲", books.get(0).name);
		assertEquals("作者12", books.get(1).author);

		Result twice = new Result();
		api.operateBookItem(new CancellableCall(), "add", id, "12", twice);
		assertEquals(31206, twice.await().response.code);
		Result kept = new Result();
		source.fetch(new CancellableCall(), id, 1, kept);
		assertEquals(2, source.extractItems(kept.await().response).size());

		Result removed = new Result();
		api.operateBookItem(new CancellableCall(), "delete", id, "11", removed);
		assertTrue(removed.await().ok);
		Result again = new Result();
		source.fetch(new CancellableCall(), id, 1, again);
		assertEquals(1, source.extractItems(again.await().response).size());
	}

	@Test
	public void unknownListAndEmptyPage() throws Exception {
		StartExample.startApp();
		NetworkBookSource source = new NetworkBookSource(new BookListApi());
		Result page = new Result();
		source.fetch(new CancellableCall(), "404", 1, page);
		assertEquals(31204, page.await().response.code);
		ApiResponse empty = new ApiResponse();
		empty.body = "{\"book\":{\"datas\":[]}}";
		assertNull(source.extractItems(empty));
		assertEquals("《》", ShelfBookSource.stripTitleBrackets("《》"));
		assertEquals("书", ShelfBookSource.stripTitleBrackets("《书》"));
	}

	@Test
	public void shelfSourcePagesStoreBooks() throws Exception {
		StartExample.startApp();
		for (int i = 1; i <= 3; i++) {
			com.torbedor.iReader.read.Book.BookItem item = new com.torbedor.iReader.read.Book.BookItem("/books/" + i + ".epub");
			item.mBookID = i == 3 ? 0 : 500 + i;
			item.mName = "《书" + i + "》";
			item.mReadTime = System.currentTimeMillis() + i * 1000;
			com.torbedor.iReader.DB.DBAdapter.getInstance().insertBook(item);
		}
		ShelfBookSource source = new ShelfBookSource();
		Result page = new Result();
		source.fetch(new CancellableCall(), null, 1, page);
		List<Book> books = (List<Book>) source.extractItems(page.await().response);
		assertEquals("502", books.get(0).id);
		assertEquals("501", books.get(1).id);
		assertEquals("书2", books.get(0).name);
		assertTrue(books.get(0).coverUrl.contains("502"));
		for (Book b : books) {
			assertTrue(!"0".equals(b.id));
		}
	}
}
