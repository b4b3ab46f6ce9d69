package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.List;

/** The rows of a message tab: one layout per row, filled from the message by bindView. */
public abstract class BaseMessageAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final List<JSONObject> mMessages;
    private final int mLayoutId;

    public BaseMessageAdapter(Context context, List<JSONObject> messages, int layoutId) {
        mContext = context;
        mMessages = messages;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        bindView(row, getItem(position));
        return row;
    }

    protected abstract void bindView(View row, JSONObject message);
}
