package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import autobuy.AutoBuySettings;
import comic.ComicNavigator;

/** Leaving the cartoon screen: a cartoon not on the shelf asks first; the books' auto-buy choices stay. */
@RunWith(RobolectricTestRunner.class)
public class CartoonShelfRulesTest {

    static ActivityCartoon open(String cartoonId) {
        ActivityBookShelf shelf = StartExample.startApp();
        ComicNavigator.openComic(cartoonId, 1, 1);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        ActivityCartoon cartoon = Robolectric.buildActivity(ActivityCartoon.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return cartoon;
    }

    @Test
    public void storeCartoonAsksBeforeLeaving() {
        ActivityCartoon cartoon = open("1002");
        cartoon.finish();
        assertFalse(cartoon.isFinishing());
    }

    @Test
    public void shelfCartoonLeavesAndKeepsAutoBuy() {
        BookItem book = new BookItem("/sdcard/cartoon/1001.zip");
        book.mBookID = 1001;
        DBAdapter.getInstance().insertBook(book);
        AutoBuySettings.saveAutoBuy(1001, true);
        ActivityCartoon cartoon = open("1001");
        cartoon.finish();
        assertTrue(cartoon.isFinishing());
        assertTrue(AutoBuySettings.isAutoBuy(1001));
    }
}
