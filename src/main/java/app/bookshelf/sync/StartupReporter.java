/*
 * Sends app launch and daily reports as HTTP requests through static methods. reportLaunch posts a
 * "datapoint" JSON with action_type "launch"; on event 0 with an SSL handshake error, its listener
 * turns off SSL in the server config and, for certificate-time errors, shows a time error tip.
 * reportLaunchDelayed calls it through sendLaunchReport after 2 seconds. reportLaunchWithOaid
 * posts the same datapoint with a signed user name. reportDailyInit sends at most one successful
 * GET per day, adding the package id and, when available, an RSA-encrypted phone number.
 */
package app.bookshelf.sync;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.config.ConfigManager;
import app.config.model.ServerConfig;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.tip.TimeErrorTip;

import java.util.HashMap;

import account.login.AccountRequest;

import org.json.JSONObject;

import app.util.RsaUtil;
import app.util.DeviceUtils2;

/**
 * 启动/上报逻辑。
 */
public class StartupReporter {

    // RSA 公钥
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyfydO3AeznV8gJlS14todEm+tOoXwCK/Nc9zTLHWWgIzfp2L3etUCoBw6CGn4asgR1Das1WpG6Z9rVvYlQ4IyKcTsa+eDXmRdEj0tYuIeH7X1uDQ9O7i15QaJEGovP6hfHOGvNnUj2EdTVu8hWLPBkFmZchZdfQfZZWaF4XkOsQIDAQAB";

    // SPHelperTemp key 常量
    public static final String INIT_DATE_KEY = "SYS_INIT_DATE";

    public static final String PROTOCOL_DATE_KEY = "zy_protocol_date";


    // ============================================================
    // 启动上报
    // ============================================================
    public static void sendLaunchReport(String url) {
        // Only forwards to reportLaunch; unlike the other entry points, neither checks the network
        // type.
        reportLaunch(url);
    }

    public static void reportLaunch(String url) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object msg) {
                // Of the non-zero events only 5 acts: it resets the "phone_time_tip_never" flag to
                // false. Event 0 expects msg to be a String; a failed cast or any other error is
                // only logged.
                if (eventType != 0) {
                    if (eventType == 5) {
                        SPHelperTemp.getInstance().setBoolean("phone_time_tip_never", false);
                    }
                } else {
                    try {
                        String msgStr = (String) msg;
                        // The enabled flag is changed on the ServerConfig object held by
                        // ConfigManager. The time tip is shown when msg mentions
                        // ExtCertPathValidatorException or the error result names a not-yet-valid
                        // or expired certificate. pending is set before show(null).
                        if (!TextUtils.isEmpty(msgStr) && msgStr.contains("SSLHandshakeException")) {
                            ServerConfig serverConfig = ConfigManager.getInstance().getServerConfig();
                            if (serverConfig != null && serverConfig.sslConfig != null) {
                                serverConfig.sslConfig.enabled = false;
                            }
                            if (msgStr.contains("ExtCertPathValidatorException") || (event != null && event.errorResult != null
                                    && !TextUtils.isEmpty(event.errorResult.message)
                                    && (event.errorResult.message.contains("CertificateNotYetValidException")
                                    || event.errorResult.message.contains("CertificateExpiredException")))) {
                                TimeErrorTip.pending = true;
                                TimeErrorTip.show(null);
                            }
                        }
                    } catch (Throwable th) {
                        LOG.W("StatisticsAppStart", msg == null ? "" : msg.toString());
                    }
                }
            }
        });
        String appendUrl = URL.appendURLParam(url);
        HashMap<String, String> map = new HashMap<>();
        // If building the JSON fails, datapoint stays empty and the field is left out of the post.
        String datapoint = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("action_type", "launch");
            datapoint = jo.toString();
        } catch (Exception ex) { }
        if(!TextUtils.isEmpty(datapoint)) {
            map.put("datapoint", datapoint);
        }
        httpRequest.post(appendUrl, map);
    }

    // ============================================================
    // 带用户信息的启动上报（OAID）
    // ============================================================
    public static void reportLaunchWithOaid() {
        // A network type of -1 ends the call without sending anything.
        if (Device.getNetType() == -1) {
            return;
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object msg) {
                if (eventType == 5) {
                    LOG.D("lisi", "reportLaunchForOAID success");
                }
            }
        });
        String url = URL.appendURLParam(URL.URL_APP_LAUNCH_REPORT);
        HashMap<String, String> map = new HashMap<>();
        // The user name is added before signParams runs and datapoint after it, so only the user
        // name is present when the parameters are signed.
        map.put("usr", Account.getInstance().getUserName());
        AccountRequest.signParams(map);
        String result = "";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("action_type", "launch");
            result = jSONObject.toString();
        } catch (Exception ex) { }
        if(!TextUtils.isEmpty(result)) {
            map.put("datapoint", result);
        }
        httpRequest.post(url, map);
    }

    // ============================================================
    // 每日上报（当天已成功上报则跳过）
    // ============================================================
    public static void reportDailyInit(String url) {
        // The stored date defaults to 0. It is saved only on event 5, so a failed request is tried
        // again on the next call the same day.
        int lastDate = SPHelperTemp.getInstance().getInt(INIT_DATE_KEY, 0);
        if (Util.isToday(lastDate)) {
            return;
        }
        if (Device.getNetType() == -1) {
            return;
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object msg) {
                if (eventType == 5) {
                    SPHelperTemp.getInstance().setInt(INIT_DATE_KEY, Util.getCurrDate());
                }
            }
        });
        StringBuilder stringBuilder = new StringBuilder(URL.appendURLParam(url));
        // The package id is appended after the parameters that appendURLParam adds, joined with
        // "&".
        stringBuilder.append("&");
        stringBuilder.append("package");
        stringBuilder.append("=");
        stringBuilder.append(Device.getPackageId());
        // 追加 RSA 加密后的手机号
        String deviceId = DeviceUtils2.getPhoneNumber(IreaderApplication.getInstance());
        if (!TextUtils.isEmpty(deviceId)) {
            String encryptedPhone = RsaUtil.encryptWithPublicKey(deviceId, PUBLIC_KEY);
            if (!TextUtils.isEmpty(encryptedPhone)) {
                stringBuilder.append("&").append("mobile_phone").append("=").append(encryptedPhone);
            }
        }
        httpRequest.getUrlString(stringBuilder.toString());
    }

    // ============================================================
    // 延迟 2 秒启动上报
    // ============================================================
    public static void reportLaunchDelayed(final String url) {
        // The network is checked when scheduling, not when the delayed report fires.
        if (Device.getNetType() == -1) {
            return;
        }
        // Posted to the application's main handler; the report request starts 2000 ms later from
        // there.
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLaunchReport(url);
            }
        }, 2000);
    }
}
