package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import comic.ComicNavigator;

/** A buy on the cartoon screen while signed out opens the sign-in screen first. */
@RunWith(RobolectricTestRunner.class)
public class CartoonBuyLoginTest {

    @Test
    public void signedOutBuyOpensSignIn() {
        ActivityBookShelf shelf = StartExample.startApp();
        ComicNavigator.openComic("1002", 1, 1);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        ActivityCartoon cartoon = Robolectric.buildActivity(ActivityCartoon.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cartoon.onPayClick("buy");
        Intent next = shadowOf(cartoon).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
