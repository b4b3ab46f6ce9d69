package account.login;

import com.torbedor.iReader.app.URL;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import login.LoginListener;

/**
 * Sign-in with a third-party platform account (e.g. Alipay user id and auth code).
 */
public class PlatformLoginRequest extends AccountRequest {
    public LoginListener callback;
    public HttpRequest request;

    public void setCallback(LoginListener callback) {
        this.callback = callback;
    }

    /**
     * Posts the platform, its type, the platform user id, the auth code, whether to merge ("0" or
     * "1") and extra data; the listener hears the result (from the network thread).
     */
    public void loginPlatform(String platform, int type, String platformUserId, String authCode, String merge, String extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("type", String.valueOf(type));
        params.put("openId", platformUserId);
        params.put("authCode", authCode);
        params.put("merge", merge);
        params.put("extra", extra == null ? "" : extra);
        signParams(params);
        if (callback != null) {
            callback.onShowAlipayHint();
        }
        request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                LoginListener listener = callback;
                if (what == HttpEvent.EVENT_STRING) {
                    boolean ok = parseLoginResponse(String.valueOf(result));
                    if (listener != null) {
                        listener.onLoginResult(ok, errorCode, message);
                    }
                } else if (what == HttpEvent.EVENT_ERROR && listener != null) {
                    listener.onLoginResult(false, -1, result == null ? null : result.toString());
                }
            }
        });
        request.post(URL.appendURLParamNoSign(URL.URL_BASE_PHP + "/account/login/platform"), params);
    }
}
