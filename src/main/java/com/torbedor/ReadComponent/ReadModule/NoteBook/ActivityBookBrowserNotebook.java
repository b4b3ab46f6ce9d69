package com.torbedor.ReadComponent.ReadModule.NoteBook;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;

/**
 * 笔记文件的阅读页
 */
public class ActivityBookBrowserNotebook extends Activity_BookBrowser_TXT {

    public static void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, ActivityBookBrowserNotebook.class);
        intent.putExtra(KEY_FILE_PATH, path);
        activity.startActivity(intent);
    }
}
