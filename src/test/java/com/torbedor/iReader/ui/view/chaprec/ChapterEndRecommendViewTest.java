package com.torbedor.iReader.ui.view.chaprec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.vellelor.iReaderFree.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book recommended at a chapter's end: its card, its tags and adding it to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ChapterEndRecommendViewTest {

	static ChapterRec.LocalBookRecommendBean.BooksBean book(int id) {
		ChapterRec.LocalBookRecommendBean.BooksBean b = new ChapterRec.LocalBookRecommendBean.BooksBean();
		b.id = id;
		b.title = "Book " + id;
		b.desc = "About it";
		b.status = "Done";
		b.author = "Someone";
		b.tags = Arrays.asList("a", "b");
		return b;
	}

	@Test
	public void showsTheBookAndPutsItOnTheShelfOnce() {
		ActivityBookShelf shelf = StartExample.startApp();
		ChapterEndRecommendView card = new ChapterEndRecommendView(shelf);
		card.setChapterInfo("3", "p1");
		card.bindBook(book(12001));
		assertEquals("相似免费书", card.titleView.getText().toString());
		assertEquals("[Done]About it", card.descView.getText().toString());
		assertEquals(View.GONE, card.classView.getVisibility());
		assertEquals("加书架", card.shelfView.getText().toString());
		assertNotNull(card.findViewById(R.id.id_recyclerview_rec));
		assertTrue(card.hasTags());

		card.shelfView.performClick();
		assertTrue(DBAdapter.getInstance().isBookExitByBookId(12001));
		card.refreshShelfState();
		assertEquals("已加入", card.shelfView.getText().toString());
	}

	@Test
	public void aCardBoundToAnotherBookListsThatBooksTags() {
		ActivityBookShelf shelf = StartExample.startApp();
		ChapterEndRecommendView card = new ChapterEndRecommendView(shelf);
		card.setChapterInfo("3", "p1");
		card.bindBook(book(12003));
		ChapterRec.LocalBookRecommendBean.BooksBean next = book(12004);
		next.tags = Arrays.asList("c");
		card.bindBook(next);
		RecyclerView list = card.findViewById(R.id.id_recyclerview_rec);
		assertEquals(1, list.getAdapter().getItemCount());
	}

	@Test
	public void aBookWithAShelfRelationCountsAsOnTheShelf() {
		ActivityBookShelf shelf = StartExample.startApp();
		com.torbedor.iReader.plugin.PluginRely.addToBookShelf(12100, false);
		ChapterRec.LocalBookRecommendBean.BooksBean b = book(12002);
		b.relationBookId = 12100;
		b.parentBookId = 5;
		b.tags = null;
		ChapterEndRecommendView card = new ChapterEndRecommendView(shelf);
		card.bindBook(b);
		assertEquals("猜你爱看的书", card.titleView.getText().toString());
		assertEquals("已加入", card.shelfView.getText().toString());
		assertFalse(card.hasTags());
	}
}
