package login;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/** Asks the server whether the signed-in session is still valid; the answer's code comes back as "errno". */
public class LoginRequest {
    private LoginCallback mCallback;

    public void setCallback(LoginCallback callback) {
        mCallback = callback;
    }

    public void execute() {
        if (mCallback != null) {
            mCallback.onStart();
        }
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING && what != HttpEvent.EVENT_ERROR) {
                    return;
                }
                Bundle bundle = new Bundle();
                boolean succeed = false;
                if (what == HttpEvent.EVENT_STRING && result != null) {
                    try {
                        int code = new JSONObject(result.toString()).optInt("code", -1);
                        bundle.putInt("errno", code);
                        succeed = code == 0;
                    } catch (Exception e) {
                        succeed = false;
                    }
                }
                if (mCallback != null) {
                    mCallback.onResult(succeed, bundle);
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/account/state?" + Account.getInstance().getAccountParams()));
    }
}
