/*
 * Sends three password requests: a change with the old password, a change with a pcode session id,
 * and a reset with a pcode session id. Each wraps the password JSON so that a newly generated AES
 * key encrypts the body and an RSA public key encrypts that AES key. All three share the callback
 * field, which parses replies through the inherited parseLoginResponse and reports result,
 * errorCode and message to the listener. Both change methods check the new password first and stop
 * with a toast when it fails. request is replaced on each call.
 */
package account.login;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.http.HttpListener;
import app.http.HttpPostRequest;
import app.util.AesCipher;
import app.util.RsaUtil;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class PasswordManager extends AccountRequest {

	public HttpPostRequest request;
	public PasswordListener listener;

	/**
	 * Transport failures report code -1 together with the inherited message field as it currently
	 * stands.
	 */
	public HttpListener callback = new HttpListener() {

		@Override
		public void onHttpEvent(int event, Object data) {
			switch (event) {
			case 0: // 请求失败
				if (listener != null) {
					listener.onResult(false, -1, message);
				}
				break;
			case 5: // 读取成功
				boolean result = parseLoginResponse((String) data);
				if (listener != null) {
					listener.onResult(result, errorCode, message);
				}
				break;
			}
		}
	};
	
	/** 修改密码*/
	public void changePassword(String oldPwd, String newPwd) {
		if (!isValidPassword(newPwd)) {
			return;
		}

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put(PasswordRequestKeys.USER_NAME, Account.getInstance().getUserName());
		try {
			// AES 密钥用 RSA 公钥加密，数据用 AES 加密
			String aesKey = AesCipher.generateKey();
			String rsaKeyDefault = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
			String newRsaKey = rsaKeyDefault;
			String aesKeyEncrypted = RsaUtil.encryptWithPublicKey(aesKey, newRsaKey);

			JSONObject object = new JSONObject();
			// The form field "data" carries a JSON object: "AesKey" holds the RSA-encrypted AES
			// key, and "Data" holds the AES-encrypted JSON of old_pwd and new_pwd.
			object.put("AesKey", aesKeyEncrypted);

			JSONObject dataObject = new JSONObject();
			dataObject.put("old_pwd", oldPwd);
			dataObject.put("new_pwd", newPwd);
			String data = AesCipher.encrypt(dataObject.toString(), aesKey);
			
			object.put("Data", data);
			params.put("data", object.toString());
		} catch (Exception e) {
		}
		params.put(PasswordRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
		params.put(PasswordRequestKeys.DEVICE, DeviceInfor.mModelNumber);
		params.put(PasswordRequestKeys.VERSION_ID, Device.getVersionId());
		params.put(PasswordRequestKeys.CHANNEL_ID, Device.getChannelId());
		// encrypt_method and every other field are put into params before signParams runs.
		params.put(PasswordRequestKeys.ENCRYPT_METHOD, "1");
		signParams(params);

		request = new HttpPostRequest(callback);
		// onStart fires before the post is sent, so the listener sees the start before any result.
		if (listener != null) {
			listener.onStart();
		}
		// The logged copy drops session_id but keeps every other field, including the encrypted
		// data; params itself stays intact for the post.
		ArrayMap<String, String> logParams = new ArrayMap<String, String>(params);
		logParams.remove(PasswordRequestKeys.SESSION_ID);
		LOG.log2File(URL.URL_ACCOUNT_PWD_CHANGE_PWD, logParams);
		request.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_PWD), params);
	}
	
	/** 已获得pcode_sid，修改密码*/
	public void changePasswordBySid(String pcodeSid, String newPwd) {
		if (!isValidPassword(newPwd)) {
			return;
		}

		ArrayMap<String, String> params = new ArrayMap<String, String>();
		try {
			String aesKey = AesCipher.generateKey();
			String rsaKeyDefault = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
			String newRsaKey = rsaKeyDefault;
			String aesKeyEncrypted = RsaUtil.encryptWithPublicKey(aesKey, newRsaKey);

			JSONObject object = new JSONObject();
			object.put("AesKey", aesKeyEncrypted);

			JSONObject dataObject = new JSONObject();
			dataObject.put("password", newPwd);
			String data = AesCipher.encrypt(dataObject.toString(), aesKey);
			
			object.put("Data", data);
			params.put("data", object.toString());
		} catch (Exception e) {
		}
		// Here pcode_sid is sent instead of the user name used by changePassword, and the
		// encrypted body carries only "password".
		params.put(PasswordRequestKeys.PCODE_SID, pcodeSid);
		params.put(PasswordRequestKeys.SESSION_ID, Account.getInstance().getSessionId());
		params.put(PasswordRequestKeys.DEVICE, DeviceInfor.mModelNumber);
		params.put(PasswordRequestKeys.VERSION_ID, Device.getVersionId());
		params.put(PasswordRequestKeys.CHANNEL_ID, Device.getChannelId());
		params.put(PasswordRequestKeys.ENCRYPT_METHOD, "1");
		signParams(params);

		request = new HttpPostRequest(callback);
		if (listener != null) {
			listener.onStart();
		}
		ArrayMap<String, String> logParams = new ArrayMap<String, String>(params);
		logParams.remove(PasswordRequestKeys.SESSION_ID);
		LOG.log2File(URL.URL_ACCOUNT_PWD_CHANGE_SID, logParams);
		request.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PWD_CHANGE_SID), params);
	}
	
	//重置密码 包含pcode_sid信息
	public void resetPassword(String pcodeSid, String newPwd) {
		// Reset sends only pcode_sid, the encrypted data and encrypt_method before signing, and no
		// length check runs first.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put(PasswordRequestKeys.PCODE_SID, pcodeSid);
		try {
			
			String aesKey = AesCipher.generateKey();
			String rsaKeyDefault = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
			
			String newRsaKey = rsaKeyDefault;
			String aesKeyEncrypted = RsaUtil.encryptWithPublicKey(aesKey, newRsaKey);

			JSONObject object = new JSONObject();
			object.put("AesKey", aesKeyEncrypted);

			JSONObject dataObject = new JSONObject();
			dataObject.put("password", newPwd);
			String data = AesCipher.encrypt(dataObject.toString(), aesKey);
			
			object.put("Data", data);
			
			params.put("data", object.toString());
		} catch (Exception e) {
		}
		params.put(PasswordRequestKeys.ENCRYPT_METHOD, "1");
		signParams(params);

		request = new HttpPostRequest(callback);
		if (listener != null) {
			listener.onStart();
		}
		request.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_PASSWORD_REST), params);
	}
	
	/**
	 * The callback reads listener when each event arrives, so replacing it during a request sends
	 * the result to the new listener.
	 */
	public void setListener(PasswordListener listener) {
		this.listener = listener;
	}
	
	private boolean isValidPassword(String password) {
		// Accepts 8 to 16 characters inclusive. For example, a 7-character or 17-character
		// password shows the format toast and returns false, and so does an empty or null one.
		if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 16) {
			APP.showToast(R.string.login_pwd_format_error);
			return false;
		}
		return true;
	}
	
	public static enum PasswordOperation {
		RestByPcodeSid, ChangeByOldPwd, ChangeByPcode
	}

	public class PasswordRequestKeys {
		public static final String PCODE_SID = "pcode_sid";
		public static final String PASSWORD = "password";
		public static final String USER_NAME = "user_name";
		public static final String PHONE = "phone";
		public static final String PCODE = "pcode";
		public static final String OLD_PWD = "old_pwd";
		public static final String NEW_PWD = "new_pwd";		
		public static final String DEVICE = "device";
		public static final String SESSION_ID = "session_id";
		public static final String VERSION_ID = "version_id";
		public static final String CHANNEL_ID = "channel_id";
		public static final String ENCRYPT_METHOD = "encrypt_method";
	}

	public class PasswordResponseKeys {
		public static final String CODE = "code";
		public static final String MSG = "msg";
		public static final String BODY = "body";
	}

}
