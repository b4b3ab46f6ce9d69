package com.torbedor.iReader.online.ui.booklist;

import android.app.Activity;

/**
 * The book list channel screen.
 */
public class ActivityBookListChannel extends Activity {
}
