package com.vellelor.iReader.ui.activity;

import android.app.Activity;

/** 旧阅读器的阅读页：章节、书签对话框以它为窗口 */
public class BookBrowserA1 extends Activity {
}
