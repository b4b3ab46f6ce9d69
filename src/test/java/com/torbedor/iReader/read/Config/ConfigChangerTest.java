package com.torbedor.iReader.read.Config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu picks are kept for the next open: the text size, the own theme's text colour, the line spacing of the style in use. */
@RunWith(RobolectricTestRunner.class)
public class ConfigChangerTest {

    @Test
    public void picksAreKeptForTheNextOpen() {
        Config_Read read = ConfigMgr.getInstance().getReadConfig();
        assertEquals(read.buildRenderConfig().defFontSize, read.buildRenderConfig().fontSize);
        ConfigChanger changer = new ConfigChanger();
        changer.sizeTo(40);
        changer.fontColorTo(0xFF010203);
        changer.lineSpaceTo(0.5f);
        ConfigMgr.getInstance().load();
        assertEquals(40, ConfigMgr.getInstance().getReadConfig().buildRenderConfig().fontSize);
        assertEquals(0xFF010203, ConfigMgr.getInstance().getConfig_UserStore().fontColor);
        assertEquals(0.5f, Config_Read_Style.load(ConfigMgr.getInstance().getReadConfig().mUseStyle).mLineSpace, 0f);
    }
}
