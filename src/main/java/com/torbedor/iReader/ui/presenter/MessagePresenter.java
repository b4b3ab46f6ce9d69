package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Loads the messages of the tab's type from the message server ({"code":0,"body":[...]}) into
 * messageList and shows them.
 */
public class MessagePresenter extends FragmentPresenter<MessageBaseFragment> {

    public final ArrayList<JSONObject> messageList = new ArrayList<JSONObject>();

    public MessagePresenter(MessageBaseFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING) {
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(String.valueOf(result));
                } catch (Exception e) {
                    return;
                }
                final JSONArray body = json.optJSONArray("body");
                if (json.optInt("code", -1) != 0 || body == null) {
                    return;
                }
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        messageList.clear();
                        for (int i = 0; i < body.length(); i++) {
                            if (body.optJSONObject(i) != null) {
                                messageList.add(body.optJSONObject(i));
                            }
                        }
                        if (isViewAttached()) {
                            mView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_MSG_BASE + "/msg/list?type=" + mView.getTabType()));
    }
}
