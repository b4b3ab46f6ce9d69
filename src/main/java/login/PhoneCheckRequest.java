package login;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Asks the server for the phone bound to the signed-in account. The listener hears, on the main
 * thread, success with "phone" or failure with "errmsg" (empty on a network error).
 */
public class PhoneCheckRequest {
    private RequestListener mListener;

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mListener != null) {
            mListener.onStart();
        }
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                Bundle bundle = new Bundle();
                boolean ok = false;
                if (what == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(result));
                        JSONObject body = json.optJSONObject("body");
                        ok = json.optInt("code", -1) == 0 && body != null;
                        if (ok) {
                            bundle.putString("phone", body.optString("phone", ""));
                        } else {
                            bundle.putString("errmsg", json.optString("msg", ""));
                        }
                    } catch (Exception e) {
                        bundle.putString("errmsg", "");
                    }
                } else if (what != HttpEvent.EVENT_ERROR) {
                    return;
                }
                deliver(ok, bundle);
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_ACCOUNT_PHONE_CHECK + Account.getInstance().getAccountParams()));
    }

    private void deliver(final boolean ok, final Bundle bundle) {
        final RequestListener listener = mListener;
        if (listener == null) {
            return;
        }
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(ok, bundle);
            }
        });
    }
}
