/*
 * Confirms a QR-code login by posting the scanned parameters, plus the user name, session id,
 * timestamp and signature, and reports the outcome through a QrLoginListener. parseParams turns a
 * keys/values JSON object into the parameter map given to the constructor. startLogin then adds
 * the account fields and posts. cancel sets finished, after which later replies and failures are
 * dropped.
 */
package account.login;

import app.core.UiStrings;
import app.http.HttpListener;
import app.http.HttpPostRequest;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传二维码登录信息
 */
public class QrLogin {

	public HttpPostRequest request;
	public QrLoginListener listener;
	public boolean finished = false;

	public HashMap<String, String> params;

	public QrLogin(HashMap<String, String> params) {
		this.params = params;
	}

	public void startLogin(QrLoginListener callback) {
		this.listener = callback;

		// With no scanned parameters the listener is stored, but nothing is sent and no result is
		// ever reported.
		if (params == null || params.isEmpty())
			return;

		request = new HttpPostRequest(new HttpListener() {
			@Override
			public void onHttpEvent(int event, Object data) {
				switch (event) {
				case 5: // 读取成功
					parseResponse((String) data);
					break;
				case 0: // 请求失败
					dispatchResult(2);
					break;
				}
			}
		});

		String url;

		// These fields are added to the caller's map itself, so the map passed to the constructor
		// is changed.
		params.put(QrLoginRequestKeys.USER_NAME, Account.getInstance().getUserName());
		params.put(QrLoginRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
		params.put(QrLoginRequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));

		// 生成签名
		String paramStr = Util.getSortedParamStr(params);
		String sign = Account.getInstance().signRequest(paramStr);

		// 设置签名参数
		params.put(QrLoginRequestKeys.SIGN, sign);

		// 取到签名后在请求中设置url
		url = URL.appendURLParam((URL.URL_ACCOUNT_QR_LOGIN));

		request.post(url, params);
	}

	public void cancel() {
		finished = true;
	}

	private void parseResponse(String respData) {
		if (finished)
			return;

		try {
			JSONObject data = new JSONObject(respData);
			int code = data.getInt("code");
			// Result 1 means the reply had code 0, and a non-zero code reports nothing. A
			// transport failure reports 2, and unparsable JSON reports 3.
			if (code == 0) {
				APP.showToast(UiStrings.authorizeSuccess);
				if (listener != null) {
					listener.onResult(1);
				}
			}
		} catch (JSONException e) {
			dispatchResult(3);
		}
	}

	private void dispatchResult(int result) {
		if (finished)
			return;
		if (listener != null) {
			listener.onResult(result);
		}
	}

	public static final HashMap<String, String> parseParams(JSONObject json) {
		HashMap<String, String> params = null;

		try {
			JSONArray keys = json.getJSONArray("keys");
			JSONObject values = json.getJSONObject("values");

			// Each key listed in keys must exist in values. A missing key throws, and the whole
			// method then returns null instead of a partial map.
			int count = keys == null ? 0 : keys.length();
			params = new HashMap<String, String>();
			for (int i = 0; i < count; ++i) {
				String key = keys.getString(i);
				String value = values.getString(key);
				params.put(key, value);
			}

		} catch (JSONException e) {
			LOG.E("log", e.getMessage());
			params = null;
		}

		return params;
	}

	public class QrLoginRequestKeys {
		public static final String USER_NAME = "user_name";
		public static final String SESSION_ID = "session_id";
		public static final String TIMESTAMP = "timestamp";
		public static final String SIGN = "sign";
	}
}
