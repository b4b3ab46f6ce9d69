package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.account.Login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A buy on the cartoon screen while signed out opens the sign-in screen first. */
@RunWith(RobolectricTestRunner.class)
public class CartoonBuyLoginTest {

    @Test
    public void signedOutBuyOpensSignIn() {
        ActivityCartoon cartoon = CartoonShelfRulesTest.open("1002");
        cartoon.onPayClick("buy");
        Intent next = shadowOf(cartoon).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
