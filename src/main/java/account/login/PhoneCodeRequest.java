/*
 * Asks the server to send a phone verification code, encrypting the phone number with an RSA
 * public key and signing the form through AccountRequest.signParams. The HTTP listener parses the
 * reply into code, message, interval and remains. It reports error codes not in the ignored set as
 * a special event, then calls the listener with the result and the mode passed in. countryCode and
 * listener are set beforehand through their setters and are read when the request is built or
 * answered.
 */
package account.login;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.http.HttpListener;
import app.http.HttpPostRequest;
import app.util.RsaUtil;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class PhoneCodeRequest {

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ALTERNATE = 1;

	public HttpPostRequest request;
	public PhoneCodeListener listener;
	public String countryCode;

	public int code;
	public String message;
	public int interval;
	public int remains;

	// 这些错误码不上报
	public static final HashSet<Integer> ignoredCodes = new HashSet<Integer>(
			Arrays.asList(30032, 30033, 30034, 30007));

	public enum PhoneCodeType {
		sms, phone
	}

	public void sendSmsCode(String phone, int mixMode, boolean immediate) {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		if (!TextUtils.isEmpty(countryCode)) {
			params.put(PhoneCodeRequestKeys.COUNTRY_CODE, countryCode);
		}

		String rsaKeyDefault = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
		String rsaKey = rsaKeyDefault;

		String encodePhone = RsaUtil.encryptWithPublicKey(phone, rsaKey);
		params.put(PhoneCodeRequestKeys.PHONE, encodePhone);

		// mixMode is sent as trans_mode in decimal; immediate maps to flag "1" when true and "0"
		// when false.
		params.put(PhoneCodeRequestKeys.TRANS_MODE, String.valueOf(mixMode));
		params.put(PhoneCodeRequestKeys.FLAG, immediate ? PhoneCodeRequestKeys.FLAG_ON : PhoneCodeRequestKeys.FLAG_OFF);

		AccountRequest.signParams(params);

		final String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_PCODE_GET);
		request = new HttpPostRequest(new HttpListener() {

			@Override
			public void onHttpEvent(int event, Object data) {
				switch (event) {
					case 0: // 请求失败
						if (listener != null) {
							// On transport failure the listener gets code -1, the current message
							// field and interval. A parsed reply passes remains in that position
							// instead.
							listener.onResult(false, -1, message, mixMode, interval);
						}
						break;
					case 5: // 读取成功
						boolean result = parseResponse((String) data);
						// Only a failed result whose code lies outside ignoredCodes is reported. A
						// reply that fails to parse leaves code at its previous value, so this
						// check then tests that older value.
						if (!result && !ignoredCodes.contains(code)) {
							HashMap<String, String> errInfo = new HashMap<String, String>();
							errInfo.put("url", url);
							errInfo.put("resp_data", (String) data);
							PluginRely.captureSpecialEvent("接口报警: 发送短信验证码接口报错:" + code, "http_error", errInfo);
						}
						if (listener != null) {
							listener.onResult(result, code, message, mixMode, remains);
						}
						break;
				}
			}
		});
		if (listener != null) {
			listener.onStart();
		}
		request.post(url, params);
	}

	private boolean parseResponse(String jsonString) {
		boolean result = false;
		try {
			JSONObject data = new JSONObject(jsonString);
			code = data.getInt(PhoneCodeResponseKeys.CODE);
			message = data.optString(PhoneCodeResponseKeys.MSG);
			JSONObject body = data.optJSONObject(PhoneCodeResponseKeys.BODY);
			if (body == null) {
				body = new JSONObject();
			}
			// When body is absent, an empty object stands in for it, so result still follows
			// code. Both counters default to 120 if their key is missing.
			interval = body.optInt(PhoneCodeResponseKeys.INTERVAL, 120);
			remains = body.optInt(PhoneCodeResponseKeys.REMAINS, 120);
			result = code == 0;
		} catch (Exception e) {
		}
		return result;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setListener(PhoneCodeListener pcodeListener) {
		this.listener = pcodeListener;
	}

	public class PhoneCodeRequestKeys {
		public static final String PHONE = "phone";
		public static final String TRANS_MODE = "trans_mode";
		public static final String FLAG = "flag";
		public static final String COUNTRY_CODE = "country_code";
		public static final String FLAG_OFF = "0";
		public static final String FLAG_ON = "1";
	}

	public class PhoneCodeResponseKeys {
		public static final String CODE = "code";
		public static final String MSG = "msg";
		public static final String BODY = "body";
		public static final String INTERVAL = "interval";
		public static final String REMAINS = "remains";
	}

}
