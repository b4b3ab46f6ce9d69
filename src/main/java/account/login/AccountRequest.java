package account.login;

import android.content.Context;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Base of the account requests: signing of request parameters and the start-up account check.
 */
public class AccountRequest {
    public static final String KEY_SIGN = "sign";
    public static final String KEY_TIMESTAMP = "timestamp";

    /** Filled by parseLoginResponse: the server's code (-1 when the answer is unreadable). */
    public int errorCode = -1;
    public String message;
    /** From the answer's body: the code session id, whether a phone was newly bound, whether accounts merged. */
    public String pcodeSid;
    public boolean isNewlyBound;
    public boolean mergedFlag;
    /** What the request is for and the user it names; pendingUserName is the user to bind. */
    public LoginType stage = LoginType.Unkonw;
    public String currentUserName;
    public String pendingUserName;

    private static volatile AccountRequest sCurrent;

    /** Makes this the current request: answers to any earlier one are dropped. */
    protected void beginRequest() {
        sCurrent = this;
    }

    protected boolean isRequestCurrent() {
        return sCurrent == this;
    }

    /**
     * Adds "timestamp" (when missing) and "sign": the MD5 of every key=value pair, in key order,
     * so every parameter must be in the map before this call.
     */
    public static void signParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.remove(KEY_SIGN);
        if (params.get(KEY_TIMESTAMP) == null) {
            params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        params.put(KEY_SIGN, MD5.md5(signed.toString()));
    }

    /** Puts the signed-in user's request parameters (usr, zysid) into params. */
    public static void addAccountParams(Map<String, String> params) {
        params.put("usr", Account.getInstance().getUserName());
        params.put("zysid", Account.getInstance().getZysid());
    }

    /**
     * Asks the server whether the stored session is still valid; a session the server reports as
     * ended (code 50000) signs the user out. Does nothing without a signed-in user.
     */
    public static void syncAccountState() {
        if (!Account.getInstance().isLoggedIn()) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING || result == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.toString());
                    if (json.optInt("code", -1) == 50000) {
                        Account.getInstance().logoutAndExit(false);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/account/state?" + Account.getInstance().getAccountParams()));
    }

    /**
     * Reads a sign-in answer {"code":0,"msg":"..","body":{"userName","zysid","uid"}}: fills
     * errorCode and message, and on code 0 stores the account. Returns whether it succeeded.
     */
    public boolean parseLoginResponse(String response) {
        errorCode = -1;
        message = null;
        try {
            JSONObject json = new JSONObject(response);
            errorCode = json.optInt("code", -1);
            message = json.optString("msg", null);
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                pcodeSid = body.optString("pcode_sid", null);
                isNewlyBound = body.optBoolean("new_bind", false);
                mergedFlag = body.optBoolean("merged", false);
            }
            if (errorCode != 0 || body == null || body.optString("userName", "").length() == 0) {
                return false;
            }
            saveAccount(body.optString("userName"), body.optString("zysid", ""), body.optString("uid", ""));
            Account.getInstance().saveProfile(body);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** Writes the signed-in user where Account keeps it and has Account read it again. */
    public static void saveAccount(String userName, String zysid, String uid) {
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("user_name", userName)
                .putString("zysid", zysid)
                .putString("uid", uid)
                .putBoolean("last_login_success", true)
                .commit();
        Account.getInstance().loadAccount(context, null);
    }
}
