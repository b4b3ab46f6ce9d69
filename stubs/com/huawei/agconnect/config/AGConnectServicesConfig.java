// Stand-in for the Huawei AppGallery Connect config (part of the HMS push SDK, not served): reads
// a value by its "a/b" path from the app's assets/agconnect-services.json; null when absent.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectServicesConfig {
	private final Context context;

	private AGConnectServicesConfig(Context context) {
		this.context = context;
	}

	public static AGConnectServicesConfig fromContext(Context context) {
		return new AGConnectServicesConfig(context);
	}

	public String getString(String path) {
		try (InputStream in = context.getAssets().open("agconnect-services.json")) {
			Object node = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (String key : path.split("/")) {
				node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
			}
			return node == null ? null : String.valueOf(node);
		} catch (Exception e) {
			return null;
		}
	}
}
