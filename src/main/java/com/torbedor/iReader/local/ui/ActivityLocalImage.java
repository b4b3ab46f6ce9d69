package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.Config_UserStore;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture of the device as the page background of the reader's own theme ("theme_user"):
 * the picture is copied to the skin folder and that theme is put in use (result OK: the reader
 * reloads its settings). Cancelling leaves the theme as it was.
 */
public class ActivityLocalImage extends ActivityBase {
    private static final int REQUEST_PICK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            File file = new File(PATH.getSkinDir(), "theme_user_bg");
            file.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                ConfigChanger changer = new ConfigChanger();
                changer.bgImgTo(file.getAbsolutePath());
                changer.useBgImg(true);
                changer.themeTo(Config_UserStore.FILE);
                setResult(RESULT_OK);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        finish();
    }
}
