/*
 * Fetches an authorization code for an app id by posting a signed request and blocking the calling
 * thread until the HTTP listener reports failure or a parsed reply. buildParams assembles and
 * signs the form fields. parseAuthCode fills code and authorizationCode from the JSON reply.
 * signalDone wakes the waiting caller through the shared lock and done flag. requestAuthCode
 * returns null when the request fails or the reply code is non-zero, because authorizationCode is
 * then never set.
 */
package account.login;

import app.http.HttpListener;
import app.http.HttpPostRequest;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthCodeLoader {
    /**
     * Monitor shared by the HTTP callback and the waiting caller; done is written only while this
     * lock is held, so a reply that arrives before the caller reaches the done check is still
     * seen.
     */
    public Object lock = new Object();

    public PlatformLoginListener callback;
    public HttpPostRequest request;
    public boolean done;
    public int code;
    public String authorizationCode;

    public String requestAuthCode(String appId, String pkgName, String hash) {

        // 请求参数
        Map<String, String> params = buildParams(appId);

        // 请求网络，阻塞等待结果
        new HttpPostRequest(new HttpListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case 0: // 请求失败
                        signalDone();
                        break;
                    case 5: // 读取成功
                        parseAuthCode((String) data);
                        signalDone();
                        break;
                    default:
                        break;
                }
            }
        }).post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_CODE), params);

        synchronized (lock) {
            if (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    LOG.e(e);
                }
            }
        }

        return authorizationCode;

    }

    public Map<String, String> buildParams(String appId) {
        // A TreeMap keeps the keys in sorted order while the string to sign is built; the sign
        // entry is added only afterwards, so it is not part of the signed string.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthCodeRequestKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(AuthCodeRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(AuthCodeRequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthCodeRequestKeys.APP_ID, appId);

        String paramStr = Util.getSortedParamStr(params);
        String sign = Account.getInstance().signRequest(paramStr);

        params.put(AuthCodeRequestKeys.SIGN, sign);
        return params;
    }

    public boolean parseAuthCode(String jsonData) {
        boolean result = false;
        try {
            JSONObject data = new JSONObject(jsonData);
            code = data.getInt(AuthCodeResponseKeys.CODE);
            // Only code 0 reads the body; any other code leaves authorizationCode unchanged and
            // returns false. A malformed reply or a missing key is caught and also yields false.
            if (code == 0) {
                JSONObject body = data.getJSONObject(AuthCodeResponseKeys.BODY);
                authorizationCode = body.getString(AuthCodeResponseKeys.AUTHORIZATION_CODE);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void signalDone() {
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    public class AuthCodeResponseKeys {
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String BODY = "body";
        public static final String AUTHORIZATION_CODE = "authorization_code";
    }

    public class AuthCodeRequestKeys {
        public static final String APP_ID = "app_id";
        public static final String USER_NAME = "user_name";
        public static final String SESSION_ID = "session_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String PACKAGE_NAME = "package_name";
        public static final String PACKAGE_HASH = "package_hash";
        public static final String SIGN = "sign";
    }
}
