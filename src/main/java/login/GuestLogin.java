package login;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;

import java.util.HashMap;
import java.util.Map;

import account.login.AccountRequest;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Signs the device in as a guest when nobody is signed in, so that the server can keep its
 * shelf and settings. One request at a time.
 */
public class GuestLogin {
    public static volatile boolean running;

    public static void start() {
        if (running || Account.getInstance().isLoggedIn()) {
            return;
        }
        running = true;
        final AccountRequest parser = new AccountRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", Device.getUrlParam());
        AccountRequest.signParams(params);
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what == HttpEvent.EVENT_STRING) {
                    parser.parseLoginResponse(String.valueOf(result));
                }
                running = false;
            }
        });
        request.post(URL.appendURLParamNoSign(URL.URL_BASE_PHP + "/account/login/guest"), params);
    }
}
