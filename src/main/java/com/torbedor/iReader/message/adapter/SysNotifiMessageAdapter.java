package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

import org.json.JSONObject;

import java.util.List;

/** System notices: title, text and the time they were sent. */
public class SysNotifiMessageAdapter extends BaseMessageAdapter {

    public SysNotifiMessageAdapter(Context context, List<JSONObject> messages, int layoutId) {
        super(context, messages, layoutId);
    }

    @Override
    protected void bindView(View row, JSONObject message) {
        ((TextView) row.findViewById(R.id.msg_title)).setText(message.optString("title"));
        ((TextView) row.findViewById(R.id.msg_content)).setText(message.optString("content"));
        ((TextView) row.findViewById(R.id.msg_time)).setText(message.optString("time"));
    }
}
