package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import account.login.AccountLoginTest;
import app.danmu.DanmuInfo;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import com.vellelor.iReaderFree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import danmu.DanmuFetcher;

/** The cartoon screen's controls: its menu (the menu key) for read mode and bookmarks, and danmu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ComicMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityCartoon openMenu(String id) throws Exception {
        ComicReadTest.pictures(id, 2);
        ActivityCartoon cartoon = ComicReadTest.open(ComicReadTest.view(tmp, id + ".zip"));
        cartoon.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return cartoon;
    }

    private static void tap(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings: up-down turns page-by-page reading into the scrolling list, left-right back; the screen button turns the screen. */
    @Test
    public void settingsSwitchPageAndScrollModes() throws Exception {
        ActivityCartoon cartoon = openMenu("7011");
        assertEquals(View.VISIBLE, cartoon.viewPager.getVisibility());
        tap(cartoon.readWindow, R.string.dialog_menu_read_setting);
        cartoon.bottomWindow.findViewWithTag("UP_DOWN").performClick();
        assertEquals(View.VISIBLE, cartoon.listView.getVisibility());
        assertEquals(View.GONE, cartoon.viewPager.getVisibility());
        cartoon.bottomWindow.findViewWithTag("LEFT_RIGHT").performClick();
        assertEquals(View.VISIBLE, cartoon.viewPager.getVisibility());
        // the screen button turns the landscape screen to portrait
        cartoon.bottomWindow.findViewWithTag("ADJUST_SCREEN_LL").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, cartoon.getRequestedOrientation());
    }

    /** The bookmark button marks the page being read; the next page carries none. */
    @Test
    public void bookmarkButtonMarksThePage() throws Exception {
        ActivityCartoon cartoon = openMenu("7012");
        assertFalse(cartoon.cartoonReader.hasMark());
        tap(cartoon.readWindow, R.string.cartoon_menu_mark);
        assertTrue(cartoon.cartoonReader.hasMark());
        cartoon.cartoonReader.setPosition(1, 2);
        assertFalse(cartoon.cartoonReader.hasMark());
    }

    /** The danmu switch turns danmu off and on again; the setting keeps the choice. */
    @Test
    public void danmuSwitchTurnsDanmuOffAndOn() throws Exception {
        ActivityCartoon cartoon = openMenu("7014");
        tap(cartoon.readWindow, R.string.cartoon_menu_danmu);
        assertFalse(cartoon.barrageController.open);
        assertFalse(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
        tap(cartoon.readWindow, R.string.cartoon_menu_danmu);
        assertTrue(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
    }

    /** The night switch in the bar turns night mode on, and off again. */
    @Test
    public void nightSwitchTurnsNightModeOnAndOff() throws Exception {
        ActivityCartoon cartoon = openMenu("7017");
        boolean night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        tap(cartoon.readWindow, R.string.menu_setting_read_mode_night);
        assertEquals(!night, ConfigMgr.getInstance().getReadConfig().isNightMode());
        tap(cartoon.readWindow, R.string.menu_setting_read_mode_night);
        assertEquals(night, ConfigMgr.getInstance().getReadConfig().isNightMode());
    }

    /** The settings window's Setting button opens the comic page of the reading settings; its danmu switch keeps the choice. */
    @Test
    public void settingButtonOpensTheComicReadingSettings() throws Exception {
        ActivityCartoon cartoon = openMenu("7015");
        tap(cartoon.readWindow, R.string.dialog_menu_read_setting);
        cartoon.bottomWindow.findViewWithTag("SETTING").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        android.content.Intent open = shadowOf(cartoon).getNextStartedActivity();
        ActivityReaderSetting setting = org.robolectric.Robolectric.buildActivity(ActivityReaderSetting.class, open).setup().get();
        android.widget.ListView rows = ((android.preference.PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.activity_setting)).getListView();
        boolean danmu = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals(!danmu, ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmu);
    }

    /** The danmu kept for a page fly over it while it is shown. */
    @Test
    public void aPagesDanmuFlyOverIt() throws Exception {
        ComicReadTest.pictures("7016", 2);
        android.content.Intent intent = ComicReadTest.view(tmp, "7016.zip");
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(true);
        LinkedBlockingQueue<Integer> kept = new LinkedBlockingQueue<>();
        new DanmuFetcher().publishDanmu("over the page", "7016", 1, 1, (event, what, result) -> kept.add(what));
        assertEquals(5, (int) kept.poll(20, TimeUnit.SECONDS));
        ActivityCartoon cartoon = ComicReadTest.open(intent);
        ViewGroup overlay = (ViewGroup) cartoon.nightShadowLayout.getChildAt(cartoon.nightShadowLayout.getChildCount() - 1);
        List<CharSequence> flown = new ArrayList<>();
        overlay.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                flown.add(((TextView) child).getText());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        for (int i = 0; i < 400 && flown.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("over the page", flown.get(0).toString());

        // turned off and on again in the menu, the page's danmu load anew and fly again
        flown.clear();
        cartoon.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        tap(cartoon.readWindow, R.string.cartoon_menu_danmu);
        assertFalse(cartoon.barrageController.open);
        tap(cartoon.readWindow, R.string.cartoon_menu_danmu);
        for (int i = 0; i < 200 && flown.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("over the page", flown.get(0).toString());
    }

    /** A signed-in reader writes a danmu on the page shown; the server keeps it for that page. */
    @Test
    public void danmuWrittenOnThePageIsPublished() throws Exception {
        ComicReadTest.pictures("7013", 2);
        ActivityCartoon cartoon = ComicReadTest.open(ComicReadTest.view(tmp, "7013.zip"));
        AccountLoginTest.signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cartoon.danmuView.performClick();
        ZyEditorView editor = cartoon.editorView;
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.getChildAt(0)).setText("nice panel");
        editor.getChildAt(1).performClick();

        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        DanmuFetcher fetcher = new DanmuFetcher();
        List<DanmuInfo> kept = new ArrayList<>();
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(200);
            fetcher.loadDanmuList("7013", 1, 1, 1, (event, what, result) -> answers.add(what == 5 ? result : ""), null);
            kept = fetcher.parseDanmuList((String) answers.poll(20, TimeUnit.SECONDS));
        }
        assertEquals("nice panel", kept.get(0).getContent().toString());
    }
}
