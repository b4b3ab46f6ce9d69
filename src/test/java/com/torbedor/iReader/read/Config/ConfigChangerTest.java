package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Menu settings: a theme reaches the open page and is kept; speeds and brightness stay in range. */
@RunWith(RobolectricTestRunner.class)
public class ConfigChangerTest {

    @Test
    public void themeColoursReachThePageAndAreKept() {
        RuntimeEnvironment.getApplication().getSharedPreferences("theme_test", Context.MODE_PRIVATE).edit()
                .putInt("DayFontColor", 0xFF112233).putInt("DayBgColor", 0xFFEEDDCC).commit();
        LayoutCore core = new LayoutCore(null);
        ConfigChanger changer = new ConfigChanger(core);
        boolean[] told = {false};
        changer.setOnThemeChangeListener(() -> told[0] = true);
        changer.themeTo("theme_test");
        assertEquals(0xFF112233, core.fontColor);
        assertEquals(0xFFEEDDCC, core.bgColor);
        assertTrue(told[0]);
        assertEquals("theme_test", ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }

    @Test
    public void valuesAreClampedAndStored() {
        ConfigChanger changer = new ConfigChanger();
        changer.autoScrollSpeedTo(500);
        changer.brightnessTo(-1f);
        changer.readModeTo(Config_Read.ReadMode.Scroll);
        Config_Read read = ConfigMgr.getInstance().getReadConfig();
        assertEquals(100, read.mAutoScrollSpeed);
        assertEquals(0f, read.mBrightness, 0f);
        assertEquals(Config_Read.ReadMode.Scroll, new Config_Read(ConfigMgr.prefs(ConfigMgr.PREFS_READ)).mReadMode);
    }

    @Test
    public void userPicksGoToTheUsersThemeAndStyle() {
        ConfigChanger changer = new ConfigChanger();
        changer.fontColorTo(0xFF010203);
        changer.bgImgTo("/sdcard/page.png");
        changer.useBgImg(true);
        changer.lineSpaceTo(0.5f);
        Config_UserStore user = ConfigMgr.getInstance().getConfig_UserStore();
        assertEquals(0xFF010203, user.fontColor);
        assertEquals("/sdcard/page.png", user.bgImage);
        assertTrue(user.useBgImage);
        assertEquals(0.5f, Config_Read_Style.load(ConfigMgr.getInstance().getReadConfig().mUseStyle).mLineSpace, 0f);
    }

    @Test
    public void pickedTextSizeIsKeptForTheNextOpen() {
        Config_Read read = ConfigMgr.getInstance().getReadConfig();
        assertEquals(read.buildRenderConfig().defFontSize, read.buildRenderConfig().fontSize);
        LayoutCore core = new LayoutCore(null);
        new ConfigChanger(core).sizeTo(40);
        assertEquals(40, core.getFontSize());
        ConfigMgr.getInstance().load();
        assertEquals(40, ConfigMgr.getInstance().getReadConfig().buildRenderConfig().fontSize);
    }
}
