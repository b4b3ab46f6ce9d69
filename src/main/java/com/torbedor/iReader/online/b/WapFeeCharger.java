package com.torbedor.iReader.online.b;

import android.content.Context;
import android.os.Handler;

import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.activity.MainApp;
import com.torbedor.iReader.online.activity.OPNP_A_ADDED_ATTR;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** WAP 计费：经 cmwap 请求计费页的地址；成功发 EBK2FILE_DOWNLOAD（带服务器的提示），失败发 WAP_CHARGE_ERROR */
public class WapFeeCharger {
	public void charge(OPNP_A_ADDED_ATTR attr, Context context, Handler handler) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Explainer.editUrl(Explainer.parser.getPayUrl())).openConnection();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : new String(com.torbedor.iReader.online.activity.FileRW.readAll(in), "UTF-8");
			handler.sendMessage(handler.obtainMessage(code < 400 ? MainApp.EBK2FILE_DOWNLOAD : MainApp.WAP_CHARGE_ERROR, text));
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(MainApp.WAP_CHARGE_ERROR, String.valueOf(e)));
		}
	}
}
