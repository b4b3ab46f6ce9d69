// Stand-in for the QQ open SDK's HttpUtils (not served by any registry): sends a request with the Bundle's values as parameters.
package com.tencent.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpUtils {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	/** GET puts params in the query, POST in a form body; the answer's text, or an IOException. */
	public static String openUrl2(Context context, String url, String method, Bundle params) throws java.io.IOException {
		Uri.Builder query = Uri.parse(url).buildUpon();
		FormBody.Builder form = new FormBody.Builder();
		for (String key : params.keySet()) {
			String value = String.valueOf(params.get(key));
			query.appendQueryParameter(key, value);
			form.add(key, value);
		}
		Request.Builder rb = "POST".equals(method) ? new Request.Builder().url(url).post(form.build())
				: new Request.Builder().url(query.build().toString());
		try (Response resp = CLIENT.newCall(rb.build()).execute()) {
			if (!resp.isSuccessful()) {
				throw new java.io.IOException("http " + resp.code());
			}
			return resp.body().string();
		}
	}
}
