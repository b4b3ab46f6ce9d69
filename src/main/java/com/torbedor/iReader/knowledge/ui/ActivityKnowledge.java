package com.torbedor.iReader.knowledge.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The knowledge page the highlight menu opens for the selected text (extras
 * intent_key_knowledge_query/bookid/chap/from/is_recover): shows the text looked up.
 */
public class ActivityKnowledge extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getIntent().getStringExtra("intent_key_knowledge_query"));
        setContentView(text);
    }
}
