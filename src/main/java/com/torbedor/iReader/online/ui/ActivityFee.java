package com.torbedor.iReader.online.ui;

import android.app.Activity;

/**
 * The order (fee) page; callers pass the page address under "feeUrl".
 */
public class ActivityFee extends Activity {
}
