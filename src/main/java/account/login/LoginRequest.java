/*
 * Builds and sends one login-related POST request for a LoginType and reports the result to a
 * LoginCallback. requestLogin rejects an empty account or credential, calls beginRequest, and
 * records currentUserName and stage. It then picks the endpoint, builds the form fields with
 * buildParams and stores them in requestParams. The HTTP listener drops responses once
 * isRequestCurrent is false, parses with parseLoginResponse and passes the parsed fields to
 * onFinish. The setters change fields that requestLogin reads, so they affect a request only when
 * called before it.
 */
package account.login;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import app.http.HttpListener;
import app.http.HttpPostRequest;
import app.util.AesCipher;
import app.util.RsaUtil;

public class LoginRequest extends AccountRequest {
    /**
     * Error codes that are not reported through captureSpecialEvent; codes 0 and -2 are skipped as
     * well.
     */
    public static final HashSet<Integer> SILENT_ERROR_CODES = new HashSet<>(Arrays.asList(30000, 30001, 30006, 30054, 30023, 30055, 30030, 30231, 30232, 30233, 30234));
    /**
     * Switches the phone-family types from an encrypted phone and pcode to auth_token, pkg_name
     * and verify_id; it also sends Phone to the fast-login endpoint.
     */
    public boolean fastLogin;
    /**
     * Replaced by each requestLogin call.
     */
    public HttpPostRequest httpRequest;
    public LoginCallback listener;
    /**
     * Adds is_mergeme=1 for the phone-family types and TorbedorId; AuthCode always sends it.
     */
    public boolean mergeMe;
    public String verifyId;
    /**
     * Merged after the built fields, so a matching key, encrypt_method included, overwrites the
     * built value before signing.
     */
    public Map<String, String> extraParams = null;
    /**
     * Fields of the most recent request, returned by getParams.
     */
    public Map<String, String> requestParams = null;
    /**
     * requestLogin sets it for Forget and never clears it, so is_bindme is "0" for any later
     * phone-family request on the same object.
     */
    public boolean forgetPassword = false;

    /**
     * Form field names for auth-code login; buildParams writes the same names as literals.
     */
    public class AuthCodeParams {
        public static final String USER_NAME = "user_name";
        public static final String AUTH_CODE = "auth_code";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String VER = "ver";
        public static final String REFRESH_MYTOKEN = "refresh_mytoken";
        public static final String IS_MERGEME = "is_mergeme";
        public static final String P1 = "p1";
    }

    /**
     * Form field names for password login.
     */
    public class TorbedorIdParams {
        public static final String DATA = "data";
        public static final String USER_NAME = "user_name";
        public static final String PASSWORD = "password";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String VER = "ver";
        public static final String IS_MERGEME = "is_mergeme";
    }

    /**
     * Field names for phone-family requests, including AesKey, the envelope key inside the data
     * JSON.
     */
    public class PhoneParams {
        public static final String AES_KEY = "AesKey";
        public static final String PHONE = "phone";
        public static final String PCODE = "pcode";
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String VER = "ver";
        public static final String USER_NAME = "user_name";
        public static final String IS_BINDME = "is_bindme";
        public static final String IS_MERGEME = "is_mergeme";
        public static final String VERIFY_LOGIN = "verify_login";
        public static final String AUTH_TOKEN = "auth_token";
        public static final String PKG_NAME = "pkg_name";
        public static final String VERIFY_ID = "verify_id";
    }

    /**
     * Credentials travel in an envelope: a fresh AES key encrypts the user JSON, and the key
     * itself is encrypted with the embedded RSA public key. For a non-fast Phone request,
     * phone=RSA(account) and data={"AesKey":RSA(aesKey),"Data":AES({"user_name":current
     * user,"pcode":credential})}.
     */
    private Map<String, String> buildParams(LoginType type, String account, String credential, String bindUserName) {
        ArrayMap<String, String> params = new ArrayMap<>();
        switch (type) {
            case Phone:
            case Forget:
            case ChangePwd:
            case BundPhone:
            case NeedBindPhone:
            case NeedVerify: {
                // Fast mode sends the token and package name as plain fields instead of an
                // encrypted phone.
                if (this.fastLogin) {
                    params.put("auth_token", account);
                    params.put("pkg_name", credential);
                    params.put("verify_id", this.verifyId);
                } else {
                    String encryptPhone = RsaUtil.encryptWithPublicKey(account, "MIGfMA0GCScPQUb0FUAVFGWKB6CNRMIWuVVGlSJDjBopL3AGLKdIRAlACGt44zN6kGTpUsYbPdedUL2XJaHZemIAAudcQHB33aJUljIrOoEB1wJyXIYaIR4FU1tEUM60fnKrCCknGFeifx1ly3K/1Tcj8iN0QDu9zzNZYSEbxNCGayFn7gBn2Weyx9xOINgS7xtXSyUiAkVOD+IScoAKTFMI");
                    params.put("phone", encryptPhone);
                }
                params.put("ver", "1.0");
                params.put("channel_id", Device.channelId);
                params.put("version_id", Device.APP_UPDATE_VERSION);
                params.put("imei", DeviceInfor.getIMEI());
                params.put("device", DeviceInfor.mModelNumber);
                params.put("is_bindme", this.forgetPassword ? "0" : "1");
                if (this.mergeMe) {
                    params.put("is_mergeme", "1");
                }
                String userName;
                // NeedBindPhone and NeedVerify add verify_login=1 and use bindUserName; the other
                // phone types use the logged-in account's user name.
                if (type != LoginType.NeedBindPhone && type != LoginType.NeedVerify) {
                    userName = Account.getInstance().getUserName();
                } else {
                    params.put("verify_login", "1");
                    userName = bindUserName;
                }
                if (this.fastLogin) {
                    params.put("user_name", userName);
                    // Fast mode sends user_name in plain form and skips the encrypted envelope.
                    break;
                }
                JSONObject data = null;
                try {
                    String aesKey = AesCipher.generateKey();
                    String encryAesKey = RsaUtil.encryptWithPublicKey(aesKey, "MIGfMA0GCScPQUb0FUAVFGWKB6CNRMIWuVVGlSJDjBopL3AGLKdIRAlACGt44zN6kGTpUsYbPdedUL2XJaHZemIAAudcQHB33aJUljIrOoEB1wJyXIYaIR4FU1tEUM60fnKrCCknGFeifx1ly3K/1Tcj8iN0QDu9zzNZYSEbxNCGayFn7gBn2Weyx9xOINgS7xtXSyUiAkVOD+IScoAKTFMI");
                    data = new JSONObject();
                    data.put("AesKey", encryAesKey);
                    JSONObject userData = new JSONObject();
                    userData.put("user_name", userName);
                    userData.put("pcode", credential);
                    data.put("Data", AesCipher.encrypt(userData.toString(), aesKey));
                } catch (Exception e) {
                }
                // If key generation or encryption throws, data stays null and the data field is
                // left out.
                if (data != null) {
                    params.put("data", data.toString());
                }
                break;
            }
            // Only the account goes into the envelope; auth_code is sent in plain form,
            // refresh_mytoken is "0", merging is always on and p1 carries the current uid.
            case AuthCode: {
                JSONObject authData = null;
                try {
                    String aesKey = AesCipher.generateKey();
                    String encryAesKey = RsaUtil.encryptWithPublicKey(aesKey, "MIGfMA0GCScPQUb0FUAVFGWKB6CNRMIWuVVGlSJDjBopL3AGLKdIRAlACGt44zN6kGTpUsYbPdedUL2XJaHZemIAAudcQHB33aJUljIrOoEB1wJyXIYaIR4FU1tEUM60fnKrCCknGFeifx1ly3K/1Tcj8iN0QDu9zzNZYSEbxNCGayFn7gBn2Weyx9xOINgS7xtXSyUiAkVOD+IScoAKTFMI");
                    JSONObject envelope = new JSONObject();
                    envelope.put("AesKey", encryAesKey);
                    JSONObject userData = new JSONObject();
                    userData.put("user_name", account);
                    envelope.put("Data", AesCipher.encrypt(userData.toString(), aesKey));
                    authData = envelope;
                } catch (Exception e) {
                }
                if (authData != null) {
                    params.put("data", authData.toString());
                }
                params.put("auth_code", credential);
                params.put("imei", DeviceInfor.getIMEI());
                params.put("ver", "1.0");
                params.put("channel_id", Device.channelId);
                params.put("version_id", Device.APP_UPDATE_VERSION);
                params.put("refresh_mytoken", "0");
                params.put("is_mergeme", "1");
                params.put("p1", Account.getInstance().getUid());
                break;
            }
            // The envelope carries both the password and the account name.
            case TorbedorId: {
                JSONObject loginData = null;
                try {
                    String aesKey = AesCipher.generateKey();
                    String encryAesKey = RsaUtil.encryptWithPublicKey(aesKey, "MIGfMA0GCScPQUb0FUAVFGWKB6CNRMIWuVVGlSJDjBopL3AGLKdIRAlACGt44zN6kGTpUsYbPdedUL2XJaHZemIAAudcQHB33aJUljIrOoEB1wJyXIYaIR4FU1tEUM60fnKrCCknGFeifx1ly3K/1Tcj8iN0QDu9zzNZYSEbxNCGayFn7gBn2Weyx9xOINgS7xtXSyUiAkVOD+IScoAKTFMI");
                    JSONObject envelope = new JSONObject();
                    envelope.put("AesKey", encryAesKey);
                    JSONObject userData = new JSONObject();
                    userData.put("password", credential);
                    userData.put("user_name", account);
                    envelope.put("Data", AesCipher.encrypt(userData.toString(), aesKey));
                    loginData = envelope;
                } catch (Exception e) {
                }
                if (loginData != null) {
                    params.put("data", loginData.toString());
                }
                params.put("imei", DeviceInfor.getIMEI());
                params.put("ver", "1.0");
                params.put("channel_id", Device.channelId);
                params.put("version_id", Device.APP_UPDATE_VERSION);
                params.put("device", DeviceInfor.mModelNumber);
                if (this.mergeMe) {
                    params.put("is_mergeme", "1");
                }
                break;
            }
            // Other types get only the common fields added below.
            default:
                break;
        }
        // Every type gets encrypt_method=1; signParams runs last, after the extras are merged, so
        // it sees the final field set.
        params.put("encrypt_method", "1");
        Map<String, String> map = this.extraParams;
        if (map != null && !map.isEmpty()) {
            params.putAll(this.extraParams);
        }
        AccountRequest.signParams(params);
        return params;
    }

    public Map<String, String> getParams() {
        return this.requestParams;
    }

    /**
     * Returns before beginRequest when either input is empty, so no callback fires. AuthCode does
     * not set currentUserName; NeedBindPhone also records bindUserName as pendingUserName.
     */
    public void requestLogin(final LoginType type, String account, String credential, final String bindUserName) {
        String url = null;
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(credential)) {
            return;
        }
        beginRequest();
        switch (type) {
            case Phone:
                this.currentUserName = account;
                this.stage = LoginType.Phone;
                // Fast mode uses a separate endpoint, but only for Phone; the other phone-family
                // types always use the phone-number endpoint.
                if (this.fastLogin) {
                    url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_FAST_LOGIN);
                    break;
                } else {
                    url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                    break;
                }
            case TorbedorId:
                this.currentUserName = account;
                this.stage = LoginType.TorbedorId;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_LOGIN);
                break;
            case AuthCode:
                this.stage = LoginType.AuthCode;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHCODE_LOGIN);
                break;
            case Forget:
                this.currentUserName = account;
                this.forgetPassword = true;
                this.stage = LoginType.Forget;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case ChangePwd:
                this.currentUserName = account;
                this.stage = LoginType.ChangePwd;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case BundPhone:
                this.currentUserName = account;
                this.stage = LoginType.BundPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case NeedBindPhone:
                this.currentUserName = account;
                this.pendingUserName = bindUserName;
                this.stage = LoginType.NeedBindPhone;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
            case NeedVerify:
                this.currentUserName = account;
                this.stage = LoginType.NeedVerify;
                url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PHONENUM_LOGIN);
                break;
        }
        Map<String, String> params = this.requestParams = buildParams(type, account, credential, bindUserName);
        final String finalUrl = url;
        this.httpRequest = new HttpPostRequest(new HttpListener() {
            @Override
            public void onHttpEvent(int cmd, Object value) {
                // cmd 5 carries the response string; cmd 0 reports failure with code -1; other
                // commands are ignored.
                if (cmd != 0) {
                    if (cmd == 5) {
                        // A stale response from a superseded request is dropped without calling
                        // the listener.
                        if (!LoginRequest.this.isRequestCurrent()) {
                            return;
                        }
                        String result = (String) value;
                        boolean success = LoginRequest.this.parseLoginResponse(result);
                        // For example, code 30001 is not reported, while 40000 is reported with
                        // the request URL and the raw response.
                        if (LoginRequest.this.errorCode != 0 && LoginRequest.this.errorCode != -2 && !LoginRequest.SILENT_ERROR_CODES.contains(Integer.valueOf(LoginRequest.this.errorCode))) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("req_url", finalUrl);
                            map.put("resp_data", result);
                            PluginRely.captureSpecialEvent("接口报警: 登录相关接口报错:" + LoginRequest.this.errorCode, "http_error", map);
                        }
                        if (LoginRequest.getListener(LoginRequest.this) != null) {
                            LoginRequest.getListener(LoginRequest.this).onFinish(success, result, LoginRequest.this.errorCode, LoginRequest.this.message, LoginRequest.this.pcodeSid, LoginRequest.this.isNewlyBound, LoginRequest.this.mergedFlag);
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (!LoginRequest.this.isRequestCurrent()) {
                    return;
                }
                if (LoginRequest.getListener(LoginRequest.this) != null) {
                    LoginRequest.getListener(LoginRequest.this).onFinish(false, null, -1, LoginRequest.this.message, null, false, false);
                }
            }
        });
        // onStart fires before the post, so the UI can show progress before any response arrives.
        if (this.listener != null) {
            this.listener.onStart();
        }
        this.httpRequest.post(url, params);
    }

    public void setListener(LoginCallback callback) {
        this.listener = callback;
    }

    public void setVerifyMode(boolean fastLogin, String verifyId) {
        this.fastLogin = fastLogin;
        this.verifyId = verifyId;
    }

    public void setMergeMe(boolean mergeMe) {
        this.mergeMe = mergeMe;
    }

    public void setExtraParams(Map<String, String> paramsMap) {
        this.extraParams = paramsMap;
    }

    /**
     * Static accessor the HTTP listener uses to reach the outer request's callback.
     */
    public static LoginCallback getListener(LoginRequest request) {
        return request.listener;
    }
}
