package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.app.Activity;

/**
 * The barcode / QR code scan screen.
 */
public class CaptureActivity extends Activity {
}
