package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

import org.json.JSONObject;

import java.util.List;

import web.WebOpener;

/** Recommended activities: title and text; a tap opens the activity's page ("url"). */
public class RecommendMessageAdapter extends BaseMessageAdapter {

    public RecommendMessageAdapter(Context context, List<JSONObject> messages, int layoutId) {
        super(context, messages, layoutId);
    }

    @Override
    protected void bindView(View row, JSONObject message) {
        ((TextView) row.findViewById(R.id.msg_title)).setText(message.optString("title"));
        ((TextView) row.findViewById(R.id.msg_content)).setText(message.optString("content"));
        final String url = message.optString("url");
        row.setOnClickListener(TextUtils.isEmpty(url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebOpener.open(url);
            }
        });
    }
}
