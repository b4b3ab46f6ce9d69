/*
 * Registers the device for Huawei push through the Easemob client. registerPush first makes sure
 * the HMS API class can be loaded. It then reads the EMUI version system property through
 * reflection. Only when that property is non-empty does it start a new thread that reads the app
 * id from the AGConnect config, asks HmsInstanceId for a token and forwards any non-empty token to
 * EMPushClient. Each failure is logged and not rethrown.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.hyphenate.chat.EMPushClient;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Method;

public class HmsPushHelper {
	public static final String TAG = "HMSPushHelper";
	public static HmsPushHelper instance;
	
	public static HmsPushHelper getInstance() {
		if (instance == null) {
			instance = new HmsPushHelper();
		}
		return instance;
	}
	
	public void registerPush(final Context context) {
		try {
			// Class.forName throws when the class is absent, which lands in the catch at the end
			// rather than in the null branch.
			Class<?> clsHMSPush = Class.forName("com.huawei.hms.api.HuaweiApiClient");
			if (clsHMSPush != null) {
				Class<?> clsFeatureClass = Class.forName("android.os.SystemProperties");  //反射类
				Method mtdFeatureClass = clsFeatureClass.getDeclaredMethod("get", new Class[] { String.class });
				// SystemProperties is not public API, so its static get is called reflectively to
				// read the property.
				String ro_build_version_emui = (String) mtdFeatureClass.invoke(clsFeatureClass, "ro.build.version.emui");
				if (!TextUtils.isEmpty(ro_build_version_emui)) {
					LOG.D(TAG, "huawei hms push is available!");
					// The token request runs on its own thread so registerPush returns without
					// waiting for it.
					Thread t = new Thread() {
						@Override
						public void run() {
							try {
								String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
								String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
								LOG.V(TAG, "get huawei hms push token:" + token);
								// A null or empty token is logged as a failure and not sent.
								if(token != null && !token.equals("")) {
									LOG.D(TAG, "register huawei hms push token success token:" + token);
									EMPushClient.getInstance().sendHMSPushTokenToServer(token);
								} else {
									LOG.E(TAG, "register huawei hms push token fail!");
								}
							} catch (ApiException e) {
								LOG.E(TAG, "get huawei hms push token failed, " + e);
							}
						}
					};
					t.start();
				} else {
					LOG.D(TAG, "huawei hms push is unavailable!");
				}
			} else {
				LOG.D(TAG, "no huawei hms push sdk or mobile is not a huawei phone");
			}
		}catch (Exception e){
			LOG.E(TAG, "no huawei hms push sdk or mobile is not a huawei phone: " + e);
		}
	}
	
}
