package com.torbedor.iReader.local.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A picture picked on the device becomes the page background of the reader's own theme. */
@RunWith(RobolectricTestRunner.class)
public class LocalImageBackgroundTest {

    @Test
    public void pickedPictureBecomesTheOwnThemesBackground() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        File picture = File.createTempFile("pick", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ActivityLocalImage picker = Robolectric.buildActivity(ActivityLocalImage.class,
                new Intent(shelf, ActivityLocalImage.class)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertEquals("theme_user", ConfigMgr.getInstance().getReadConfig().mUseTheme);
        Config_Read_Theme theme = Config_Read_Theme.load("theme_user");
        assertTrue(theme.usBgImg);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(theme.bgImgPath).toPath()));
    }
}
