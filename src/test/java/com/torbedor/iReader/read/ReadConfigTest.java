package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.Config_Read_Style;
import com.torbedor.iReader.read.Config.Config_Read_Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Reading styles and themes: what save writes, load reads back under the same keys. */
@RunWith(RobolectricTestRunner.class)
public class ReadConfigTest {

    /** Writes a preferences file the way a saved config is kept: the entries inside one map. */
    private static void savePrefs(String name, Object config) throws Exception {
        File dir = new File(APP.getAppContext().getDataDir(), "shared_prefs");
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".xml"))) {
            os.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n".getBytes("UTF-8"));
            if (config instanceof Config_Read_Style) ((Config_Read_Style) config).save(os);
            else ((Config_Read_Theme) config).save(os);
            os.write("</map>\n".getBytes("UTF-8"));
        }
    }

    @Test
    public void styleSavedIsLoadedBack() throws Exception {
        Config_Read_Style style = Config_Read_Style.load("style_new");
        assertEquals(2f, style.mIndentChar, 0f);
        assertEquals("@string/custom", style.mStyleName);
        style.mStyleName = "Loose & <wide>";
        style.mLineSpace = 0.4f;
        style.mSectSpace = 0.9f;
        style.mIndentChar = 0f;
        savePrefs("style_saved", style);

        Config_Read_Style back = Config_Read_Style.load("style_saved");
        assertEquals("Loose & <wide>", back.mStyleName);
        assertEquals(0.4f, back.mLineSpace, 0f);
        assertEquals(0.9f, back.mSectSpace, 0f);
        assertEquals(0f, back.mIndentChar, 0f);
    }

    @Test
    public void themeSavedIsLoadedBackAndNamesResolve() throws Exception {
        Config_Read_Theme theme = Config_Read_Theme.load("theme_new");
        theme.mThemeName = "@string/app_name";
        theme.fontColor = 0xFF333333;
        theme.usBgImg = true;
        theme.bgImgPath = null;
        savePrefs("theme_saved", theme);

        Config_Read_Theme back = Config_Read_Theme.load("theme_saved");
        assertEquals(APP.getAppContext().getString(com.vellelor.iReaderFree.R.string.app_name), back.mThemeName);
        assertEquals(0xFF333333, back.fontColor);
        assertTrue(back.usBgImg);
        assertNull(back.bgImgPath);
        assertEquals(0xFFFFFFFF, back.bgColor);
    }
}
