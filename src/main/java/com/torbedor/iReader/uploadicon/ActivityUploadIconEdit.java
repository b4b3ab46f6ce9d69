package com.torbedor.iReader.uploadicon;

import android.app.Activity;

/**
 * The avatar edit (crop) screen that follows the picker.
 */
public class ActivityUploadIconEdit extends Activity {
}
