package com.torbedor.iReader.online.ui;

import android.os.Bundle;

/**
 * The order (fee) page; callers pass the page address under "feeUrl".
 */
public class ActivityFee extends ActivityReFee {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().hasExtra("feeUrl")) {
            getIntent().putExtra("url", getIntent().getStringExtra("feeUrl"));
        }
        super.onCreate(savedInstanceState);
    }

    /** Where the page was opened from ("start_from": 1 the reader, 2 elsewhere, 0 not said). */
    public int getFeeMode() {
        return getIntent() == null ? 0 : getIntent().getIntExtra("start_from", 0);
    }
}
