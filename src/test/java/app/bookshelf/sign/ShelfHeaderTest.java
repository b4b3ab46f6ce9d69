package app.bookshelf.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.sign.ShelfNewUserView;
import com.torbedor.iReader.sign.SignContentView;
import com.torbedor.iReader.task.TaskMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.login.AccountLoginTest;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.util.AbTestManager;
import server.LocalServer;
import ui.bookshelf.BookshelfToolView;

/** The shelf's top bar: the sign entry (only in the sign experiment's test group); the new-user tasks. */
@RunWith(RobolectricTestRunner.class)
public class ShelfHeaderTest {

    static BookShelfFragment shelf(int group) {
        SPHelperTemp.getInstance().setInt(AbTestManager.SIGN_RESOURCE_ID, group);
        ActivityBookShelf shelf = StartExample.startApp();
        shelf.mainTabFragment.tabFrameLayout.getTab(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BookShelfFragment) shelf.mainTabFragment.getTabFragment(0);
    }

    static void waitFor(BookshelfToolView bar, String label) throws Exception {
        for (int i = 0; i < 400 && !(bar.ll_sign_tip.getVisibility() == View.VISIBLE && label.equals(bar.tv_sign_tip.getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, bar.ll_sign_tip.getVisibility());
        assertEquals(label, bar.tv_sign_tip.getText().toString());
    }

    /** The bar shows "sign in"; a guest's tap on the tip asks for login. */
    @Test
    public void signTipAsksAGuestToLogIn() throws Exception {
        BookShelfFragment page = shelf(1);
        BookshelfToolView bar = page.toolView;
        waitFor(bar, "签到");
        bar.ll_sign_tip.performClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The new-user card shows the day's first open task; a link task asks for login, then opens and relabels. */
    @Test
    public void newUserLinkTask() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        ShelfNewUserRepository.getInstance().model = JSON.parseObject("{taskInfo:[{isShow:true,taskList:["
                + "{task:{name:'a',quota:10},gift:{isRewarded:true}},"
                + "{task:{name:'read',url:'http://x/task',current:3,quota:10},gift:{buttontext:'go'}}]}]}", DrawActivityInfo.class);
        ShelfNewUserView card = new ShelfNewUserView(shelf);
        shelf.addContentView(card, new android.view.ViewGroup.LayoutParams(-1, -2));
        card.refresh();
        assertEquals("read", card.titleView.getText().toString());
        assertEquals("go", card.progressBar.getText().toString());
        card.progressBar.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        AccountLoginTest.signIn();
        card.progressBar.performClick();
        assertEquals("http://x/task", shadowOf(shelf).getNextStartedActivity().getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("查看礼包", card.progressBar.getText().toString());
    }

    /** A channel record of the header cards with a single book shows its card and reason. */
    @Test
    public void channelCardWithOneBook() {
        ActivityBookShelf shelf = StartExample.startApp();
        SignContentView card = new SignContentView(shelf);
        shelf.addContentView(card, new ViewGroup.LayoutParams(-1, -2));
        DigestData data = DigestData.parseBookDigestList("{code:0,body:[{mDataType:2,"
                + "mBookShelfHeaderRecData:{name:'picked for you',books:[{id:1,bookName:'a',pic:''}]}}]}").get(0);
        assertTrue(card.setData(data));
        assertEquals(View.VISIBLE, card.getChannelView().getVisibility());
        assertEquals("picked for you", card.channelBookView.reasonView.getText().toString());
    }

    @After
    public void signOut() {
        Account.getInstance().logoutAndExit(false);
    }

    /** A signed-in user's tap opens the sign page; once opened today the entry reads "welfare"; outside the test group there is none. */
    @Test
    public void signedAndOutsideExperiment() throws Exception {
        BookShelfFragment page = shelf(1);
        waitFor(page.toolView, "签到");
        AccountLoginTest.signIn();
        page.toolView.ll_sign_tip.performClick();
        String url = shadowOf(page.getActivity()).getNextStartedActivity().getStringExtra("url");
        assertTrue(url.contains("/zycl/newsign/index"));
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
        ShelfSignController.getInstance().requestSign(true);
        waitFor(page.toolView, "福利");
        SPHelperTemp.getInstance().setInt(AbTestManager.SIGN_RESOURCE_ID, 0);
        ShelfSignController.getInstance().requestSign(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.toolView.ll_sign_tip.getVisibility());
    }

    /** A task upload that the task server refuses (code 1) keeps the done tasks for the next upload. */
    @Test
    public void refusedTaskUploadKeepsTheTasks() throws Exception {
        StartExample.startApp();
        LocalServer.start();
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        LocalServer.route("/task/upload", (req, p) -> {
            asked.countDown();
            return LocalServer.json(1, "busy", null);
        });
        SPHelper.getInstance().setString("task_pending_features", "");
        TaskMgr.getInstance().addFeatureTask(25);
        TaskMgr.getInstance().uploadTasks();
        assertTrue(asked.await(10, java.util.concurrent.TimeUnit.SECONDS));
        for (int i = 0; i < 40 && "25".equals(SPHelper.getInstance().getString("task_pending_features", "")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("25", SPHelper.getInstance().getString("task_pending_features", ""));
    }

    /** A refresh during a slide leaves one flip: the next item shows, not the one after it. */
    @Test
    public void aRefreshDuringASlideFlipsToTheNextItem() {
        ActivityBookShelf shelf = StartExample.startApp();
        ReadTimeView line = new ReadTimeView(shelf);
        shelf.addContentView(line, new ViewGroup.LayoutParams(-1, -2));
        line.update(10, 5); // read 10, listen 5: read, listen, read, listen
        TextView back = line.getChildAt(1).findViewById(R.id.text);
        for (int i = 0; i < 10000 && !back.getText().toString().startsWith("本周听"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        line.refreshData(); // the slide to the listen item has begun
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        View shown = line.getChildAt(0).getTranslationY() == 0 ? line.getChildAt(0) : line.getChildAt(1);
        String text = ((TextView) shown.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.startsWith("本周听"));
    }
}
