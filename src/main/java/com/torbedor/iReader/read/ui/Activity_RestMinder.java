package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

/**
 * The rest reminder the reader opens after the reading time set in Config_Read.mRestMindTime
 * (minutes); extras "bname"/"bid" name the book being read. Its button closes it.
 */
public class Activity_RestMinder extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_minder);
        int minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        String name = getIntent().getStringExtra("bname");
        TextView text = (TextView) findViewById(R.id.rest_minder_text);
        text.setText(name == null ? getString(R.string.rest_minder_tip, minutes)
                : getString(R.string.rest_minder_tip_book, name, minutes));
        findViewById(R.id.rest_minder_ok).setOnClickListener(v -> finish());
    }
}
