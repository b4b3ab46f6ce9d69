package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages screens leave to the app's message hub. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubTest {

    /** The text of the toast that shows after the hub has worked (up to 20 s). */
    public static String nextToast() throws InterruptedException {
        ShadowToast.reset();
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return toastText();
    }

    /** The text of the latest toast, once the main thread has run (the app's toasts carry it in a view of their own). */
    public static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void anAlipayOrderAnswersUnpaidAndTheUserIsTold() throws Exception {
        StartExample.startApp();
        shadowOf(Looper.getMainLooper()).idle();
        APP.sendMessage(617, "order=1");
        assertEquals("充值失败", nextToast());
    }

    @Test
    public void aDialogThatReplacesAnotherHearsOnlyItsOwnButtons() {
        ActivityBookShelf shelf = StartExample.startApp();
        shadowOf(Looper.getMainLooper()).idle();
        APP.sendMessage(3100, new String[]{"Tip", "First"});
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> events = new ArrayList<>();
        shelf.setDialogEventListener((event, data) -> events.add(event), null);
        Message msg = Message.obtain();
        msg.what = 3103;
        msg.arg1 = R.array.alert_btn_d;
        msg.obj = new String[]{"Tip", "Second"};
        APP.sendMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals(0, events.size());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(11), events);
    }
}
