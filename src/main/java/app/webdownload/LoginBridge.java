/*
 * Carries out actions that web pages request as JSON objects. These are opening a companion
 * listening app, SMS-based auto registration and phone binding, third-party or in-app login,
 * password change, and updating the account from a login response. The login-related paths end by
 * starting LoginActivity with request code 28672 and the same slide animation, passing any JSON in
 * the "data" extra. Third-party logins run on the main handler and report to AuthCallback, which
 * uses the JSON's ActionType, Url and NavIndex to pick the page to open after success. The shared
 * accountCallback approves every account change.
 */
package app.webdownload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import account.login.AccountAction;
import login.LoginCallback;
import account.login.LoginEntrySource;
import login.LoginParams;
import login.PhoneCheckRequest;
import login.PlatformLogin;
import login.RequestListener;

import org.json.JSONObject;

import app.core.SmsSender;

import app.util.PackageUtils;
import util.StringUtil;

import web.WebOpener;
import platform.AppIdUtil;

public class LoginBridge {
	
	/**
	 * Both hooks return true, so this callback never vetoes an account change.
	 */
	public static IAccountChangeCallback accountCallback = new IAccountChangeCallback() {

		@Override
		public boolean onBeforeAccountChange(String previousUserName, String currentUserName) {
			return true;
		}

		@Override
		public boolean onAfterAccountChange(String previousUserName, String currentUserName) {
			return true;
		}
	};
	
	public static IAccountChangeCallback getAccountCallback() {
		return accountCallback;
	}

	/**
	 * 已安装满足最低版本的应用则直接打开，否则在webView中加载下载地址
	 */
	public static final void openListenApp(Activity act, final WebView webView, JSONObject json) {
		// All four keys are required; a missing one, or any failure below, is caught and shows a
		// toast. The go_listening event records tg=1 when a version of at least minVersion is
		// installed, and tg=0 otherwise.
		try {
			int minVersion = json.getInt("minVersion");
			String packageName = json.getString("packageName");
			final String downloadUrl = json.getString("downloadUrl");
			String data = json.getString("data");
			boolean installed = PackageUtils.isVersionAtLeastInstalled(act, packageName, minVersion);
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("tg", installed ? "1" : "0");
			BEvent.event("go_listening", map);
			if (installed) {
				PackageUtils.launchAppWithParam(act, packageName, data);
			} else {
				// WebView methods must be called on the UI thread, so the load is posted there
				// instead of running on the calling thread.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(downloadUrl);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			APP.showToast("\u542f\u52a8\u542c\u4e66\u5931\u8d25");
		}
	}

	/**
	 * Sends the Command text to TailNo by SMS and passes CheckUrl and RedirectUrl joined by "|" as
	 * one argument. It then shows a progress dialog; cancelling the dialog resets SmsSender's
	 * pending state. The result callback maps success value 1 to message 16 and anything else to
	 * message 19. Returns false only when a key is missing or setup throws.
	 */
	public boolean registerAutoRegister(JSONObject mObjJson) {
		try {
			String smsNumber = mObjJson.getString("TailNo");
			String smsBody = mObjJson.getString("Command");
			String serverUrl = mObjJson.getString("RedirectUrl");
			String checkUrl = mObjJson.getString("CheckUrl");
			
			SmsSender.send(smsNumber, smsBody, new SmsSender.ResultCallback() {

				@Override
				public void onResult(int success, Object msg) {
					if (success == 1) {
						APP.sendMessage(16, msg);
					} else {
						APP.sendEmptyMessage(19);
					}
				}
			}, checkUrl + "|" + serverUrl, null);

			APP.showProgressDialog(APP.getString(R.string.app_auto_register),
					new APP.DialogCancelListener() {
						@Override
						public void onCancel(Object msg) {
							SmsSender.resetPending();
						}
					}, null);
		} catch (Exception e) {
			return false;
		}
		return true;

	}
	
	/**
	 * Works like registerAutoRegister but passes ResultUrl alone, plus a Runnable that hides the
	 * progress dialog. The result callback also hides the dialog, then sends message 13 on success
	 * or shows a toast on failure.
	 */
	public boolean requestBindPhone(JSONObject mJsonObj) {
		boolean ret = true;
		try {
			String smsNumber = mJsonObj.getString("TailNo");
			String smsBody = mJsonObj.getString("Command");
			String serverUrl = mJsonObj.getString("ResultUrl");
			
			SmsSender.send(smsNumber, smsBody, new SmsSender.ResultCallback() {

				@Override
				public void onResult(int success, Object msg) {
					APP.hideProgressDialog();
					if (success == 1) {
						APP.sendMessage(13, msg);
					} else {
						APP.showToast(R.string.app_bind_phone_num_error);
					}
				}
			}, serverUrl, new Runnable() {
				@Override
				public void run() {
					APP.hideProgressDialog();
				}
			});

			APP.showProgressDialog(APP.getString(R.string.app_bind_phone_num),
					new APP.DialogCancelListener() {
						@Override
						public void onCancel(Object msg) {
							SmsSender.resetPending();
						}
					}, null);
		} catch (Exception e) {
			LOG.E("json", "onBindPhone");
			ret = false;
		}
		return ret;
	}
	
	
	public void openLogin(Activity act, final JSONObject object) {
		String strObjectType = object.optString("Type", "");
		// Dispatches on the Type field, compared case-insensitively; any other Type does nothing.
		// The weibo and qq branches build fresh LoginParams on the main handler so that
		// PlatformLogin starts from the main thread.
		if (strObjectType.equalsIgnoreCase("weibo")) {//微博登录
			IreaderApplication.getInstance().getMainHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							LoginParams params = new LoginParams();
							params.setLoginCallback(new AuthCallback(object.toString()));
							params.setAccountChangeCallback(LoginBridge.getAccountCallback());
							new PlatformLogin(params).login(APP.getAppContext(), "weibo");
						}
					});
		} else if (strObjectType.equalsIgnoreCase("qq")) {//qq登录
			IreaderApplication.getInstance().getMainHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							LoginParams params = new LoginParams();
							params.setLoginCallback(new AuthCallback(object.toString()));
							params.setAccountChangeCallback(LoginBridge.getAccountCallback());
							new PlatformLogin(params).login(APP.getAppContext(), "qq");
						}
					});
		} else if (strObjectType.equalsIgnoreCase("ireader")) {
			boolean bySwitchUser = object != null && object.optBoolean("BySwitchUser");
			// BySwitchUser true marks the launch as a user switch; otherwise it is marked as an
			// authorization request.
			LoginEntrySource lfrom = bySwitchUser ?
									LoginEntrySource.JSSwitchUser:
									LoginEntrySource.JSAuthor;
			Intent intent = new Intent(act, LoginActivity.class);
			intent.putExtra("data", object.toString());
			intent.putExtra("LauncherBy", lfrom);
			act.startActivityForResult(intent, 28672);// 跳转到登陆页
			Util.overridePendingTransition(act, R.anim.push_bottom_in, R.anim.options_panel_out);
			Account.getInstance().fetchUserInfo(null);
		}
	}
	
	public void openPlatform(JSONObject jsobj) {
		try {
			String pkgname = jsobj.optString("platform", "");
			AppIdUtil.launch(APP.getAppContext(), pkgname);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Starts LoginActivity for phone binding. Unlike openLogin, json may be null, in which case no
	 * data extra is added.
	 */
	public void openBindPhone(Activity act, JSONObject json) {

		LoginEntrySource lfrom = LoginEntrySource.JSBindPhone;
		AccountAction lfor = AccountAction.BIND_PHONE;
		
		Intent intent = new Intent(act, LoginActivity.class);
		intent.putExtra("LauncherBy", lfrom);
		intent.putExtra("LauncherFor", lfor);
		if (json != null) {
			intent.putExtra("data", json.toString());
		}
		act.startActivityForResult(intent, 28672);// 跳转到登陆页
		
		
		Util.overridePendingTransition(act, R.anim.push_bottom_in, R.anim.options_panel_out);
	}
	
	public void changePassword(Activity act, JSONObject json) {
		// Both a login and a session id are required; without them the user only sees a login
		// prompt and no request is sent.
		if (!Account.getInstance().isLoggedIn() || !Account.getInstance().hasZysid()) {
			APP.showToast(R.string.please_login);
			return ;
		}
		
		final JSONObject params = json;
		
		// The phone check runs asynchronously: onStart shows a progress dialog and onResult hides
		// it. On success it opens the change-password screen, prefilling the returned phone when
		// one is present. On failure it toasts the server's errmsg, or a generic network error
		// when errmsg is empty.
		PhoneCheckRequest checkPhoneExist = new PhoneCheckRequest();
		checkPhoneExist.setListener(new RequestListener() {
			@Override
			public void onResult(boolean suc, Bundle bundle) {
				APP.hideProgressDialog();
				if (suc) {
					LoginEntrySource lfrom = LoginEntrySource.JSChangePwd;
					AccountAction lfor = AccountAction.CHANGE_PWD;
					
					String phone = bundle.getString("phone");
					
					Intent intent = new Intent(act, LoginActivity.class);
					intent.putExtra("LauncherBy", lfrom);
					intent.putExtra("LauncherFor", lfor);
					if (params != null) {
						intent.putExtra("data", params.toString());
					}
					if (!TextUtils.isEmpty(phone)) {
						intent.putExtra("LoginPhoneNum", phone);
					}
					act.startActivityForResult(intent, 28672);// 跳转到登陆页
					Util.overridePendingTransition(act, R.anim.push_bottom_in, R.anim.options_panel_out);
				} else {
					String errmsg = bundle.getString("errmsg");
					if(TextUtils.isEmpty(errmsg)) {
						APP.showToast(R.string.tip_net_error);
					} else {
						APP.showToast(errmsg);
					}
				}
			}
			
			@Override
			public void onStart() {
				APP.showProgressDialog(APP.getString(R.string.progressing));
			}
		});
		checkPhoneExist.start();
	}
	
	public void updateAccount(JSONObject jsob) {
		String content ="";
		// A null object, or one whose string form is empty, leaves content empty and nothing is
		// parsed. Otherwise the JSON text goes to parseLoginResponse with false as the second
		// argument.
		if(null!= jsob && !jsob.toString().equals("")){
			content =jsob.toString();
		}
		if (!StringUtil.isEmpty(content)) {
			Account.getInstance().parseLoginResponse(content, false);
		}
	}
	
	public static class AuthCallback implements LoginCallback {
		public String actionType;
		public String url;
		public String navIndex;

		/**
		 * Parses the JSON once. If parsing fails, all three fields stay null, and the post-login
		 * branch then throws inside its own try and does nothing. A missing NavIndex defaults to
		 * "0".
		 */
		public AuthCallback(String str) {
			try {
				JSONObject object = new JSONObject(str);
				actionType = object.optString("ActionType", "");
				url = object.optString("Url", "");
				navIndex = object.optString("NavIndex", "0");
			} catch (Exception e) {

			}
		}

		@Override
		public void onLoginResult(boolean success, int errorCode, @Nullable String errorMsg) {
			if (success) {
				APP.showToast(APP.getString(R.string.authorize_sucess));
				 Handler handler = APP.getCurrHandler();
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {

								Activity activty = APP.getCurrActivity();

								// Only ActionType goUrl with a non-empty Url acts. The current
								// activity is finished unless it is the bookshelf. NavIndex -1
								// opens the URL with openUrl. Any other value, such as the default
								// "0", uses openPage, except when the current activity is the
								// bookshelf, where no page is opened.
								if (actionType.equalsIgnoreCase("goUrl")
										&& !TextUtils.isEmpty(url)) {
									if(!(APP.getCurrActivity() instanceof ActivityBookShelf)){
										APP.getCurrActivity().finish();
									}
									if (navIndex.equalsIgnoreCase("-1") ){ 
										if(activty != null){
											WebOpener.openUrl(activty, url, false);
										}
									}else if(APP.getCurrActivity() instanceof ActivityBookShelf){
										ActivityBookShelf shelf = (ActivityBookShelf)APP.getCurrActivity();
									}else{
										WebOpener.openPage(activty, url, "");
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}

		@Override
		public void onLoginStart() {

		}

		@Override
		public void onLoginCancel() {

		}
	}
}
