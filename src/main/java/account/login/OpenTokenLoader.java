/*
 * Requests an open access token for an app id, package name and package hash by posting a signed
 * form, then reports the outcome asynchronously to a PlatformLoginListener. requestToken builds
 * the fields with buildParams. The HTTP listener passes the reply to parseToken, which writes the
 * response code and the token fields into the shared token object that every callback receives.
 * The caller does not block here; the result arrives only through the callback.
 */
package account.login;

import android.text.TextUtils;

import app.http.HttpListener;
import app.http.HttpPostRequest;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 请求access token
 */
public class OpenTokenLoader {

	public HttpPostRequest request;
	public PlatformLoginListener callback;
	public int code;

	/**
	 * One AuthToken per loader instance is filled in place and handed to the callback, so reusing
	 * a loader reuses the same object.
	 */
	public AuthToken token = new AuthToken();

	public Map<String, String> buildParams(String appId, String pkgName, String hash) {
		// Keys stay sorted in the TreeMap while the string to sign is built; the sign entry is
		// added afterwards, so it is not part of the signed string.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put(OpenTokenRequestKeys.USER_NAME, Account.getInstance().getUserName());
		params.put(OpenTokenRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
		params.put(OpenTokenRequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
		params.put(OpenTokenRequestKeys.APP_ID, appId);
		params.put(OpenTokenRequestKeys.PACKAGE_NAME, pkgName);
		params.put(OpenTokenRequestKeys.PACKAGE_HASH, hash);

		String paramStr = Util.getSortedParamStr(params);
		String sign = Account.getInstance().signRequest(paramStr);

		params.put(OpenTokenRequestKeys.SIGN, sign);
		return params;
	}

	public void requestToken(String appId, String pkgName, String hash, PlatformLoginListener cb) {
		this.callback = cb;

		Map<String, String> params = buildParams(appId, pkgName, hash);

		new HttpPostRequest(new HttpListener() {

			@Override
			public void onHttpEvent(int event, Object data) {
				switch (event) {
				case 0: // 请求失败
					// A "recv timeout" failure sets code to -1. Any other failure reports whatever
					// code already holds, which is 0 on a fresh loader or the code from an earlier
					// reply.
					if (data != null && data instanceof String) {
						if ("recv timeout".equals(data)) {// 请求超时
							code = -1;
						}
					}
					token.setCode(code);
					if (callback != null) {
						callback.onLoginResult(false, code, token, null);
					}
					break;
				case 5: // 读取成功
					boolean res = parseToken((String) data);
					token.setCode(code);
					if (!res && callback != null) {
						callback.onLoginResult(false, code, token, null);
					}
					if (res && callback != null) {
						callback.onLoginResult(true, code, token, null);
					}
					break;
				}
			}
		}).post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN), params);
	}

	public boolean parseToken(String jsonData) {
		boolean res = false;
		try {
			JSONObject data = new JSONObject(jsonData);
			code = data.getInt(OpenTokenResponseKeys.CODE);
			if (code == 0) {
				JSONObject body = data.getJSONObject(OpenTokenResponseKeys.BODY);
				String openUid = body.getString(OpenTokenResponseKeys.OPEN_UID);
				String accessToken = body.getString(OpenTokenResponseKeys.ACCESS_TOKEN);
				long expiresIn = body.getLong(OpenTokenResponseKeys.EXPIRES_IN);
				// A success code with an empty open uid or access token still returns false, and
				// the token fields are left unset in that case.
				if (TextUtils.isEmpty(openUid) || TextUtils.isEmpty(accessToken)) {
					return res;
				}
				token.setOpenUid(openUid);
				token.setAccessToken(accessToken);
				token.setExpiresIn(expiresIn);
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public class OpenTokenResponseKeys {
		public static final String CODE = "code";
		public static final String MSG = "msg";
		public static final String BODY = "body";
		public static final String OPEN_UID = "open_uid";
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN = "expires_in";
	}

	public class OpenTokenRequestKeys {
		public static final String APP_ID = "app_id";
		public static final String USER_NAME = "user_name";
		public static final String SESSION_ID = "session_id";
		public static final String TIMESTAMP = "timestamp";
		public static final String PACKAGE_NAME = "package_name";
		public static final String PACKAGE_HASH = "package_hash";
		public static final String SIGN = "sign";
	}
}
