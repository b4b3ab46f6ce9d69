/*
 * Base64 (standard alphabet, no line breaks) over android.util.Base64.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

public final class BASE64 {
	public static String encode(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return text == null ? null : Base64.decode(text, Base64.DEFAULT);
	}
}
