/*
 * MD5 digests as 32 lower-case hex digits, of text (UTF-8) or of a stream.
 */
package com.torbedor.iReader.tools;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class MD5 {
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			LOG.e(e);
			return "";
		}
	}

	public static String getMD5(String text) {
		return md5(text);
	}

	/** Digest of everything the stream holds; the stream is closed. Null when it can't be read. */
	public static String fileMD5(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			LOG.e(e);
			return null;
		} finally {
			FILE.close(in);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
