/*
 * DES helpers keyed by a string: one decrypts base64 text in CBC mode, and three encrypt to raw
 * bytes. Each builds its key from Key.getBytes() through DESKeySpec, which uses the first 8 bytes
 * and throws when fewer are given. Any failure is logged and yields null. decryptBase64 reverses
 * encryptBytesCbc once that output has been base64-encoded, because both build the cipher and its
 * IV from the same key string.
 */
package app.util;

import android.util.Log;

import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@Deprecated
public class DesCrypto {

	public static String decryptBase64(String encryptedStr, String Key) {
		try {
			DESKeySpec DESkey = new DESKeySpec(Key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey s = keyFactory.generateSecret(DESkey);

			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The IV comes from the key's own UTF-8 bytes, so encryptBytesCbc must build it the
			// same way for decryption to match.
			IvParameterSpec spec = new IvParameterSpec(Key.getBytes("UTF-8"));
			c.init(Cipher.DECRYPT_MODE, s, spec);

			byte[] clearByte = c.doFinal(BASE64.decode(encryptedStr));
			// Plaintext bytes are read as UTF-8; a wrong key or corrupt input usually fails in
			// doFinal and lands in the catch, which returns null.
			return new String(clearByte, "UTF-8");
		} catch (Exception e) {
			Log.e("DES", "Error:"+e.getMessage());
		}
		return null;
	}

	/**
	 * Same as encryptBytes but applied to the string's UTF-8 bytes. The plain "DES" transformation
	 * takes the provider's default mode and padding and is given no explicit IV.
	 */
	public static byte[] encryptUtf8(String encryptString, String Key) {
		byte[] encryptedData = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(Key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		} catch (Throwable e) {
			LOG.e(e);
		}
		return encryptedData;
	}

	public static byte[] encryptBytes(byte[] encryptByte, String Key) {
		byte[] encryptedData = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(Key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			encryptedData = cipher.doFinal(encryptByte);
		} catch (Throwable e) {
			LOG.e(e);
		}
		return encryptedData;
	}

	/**
	 * Unlike encryptBytes, this fixes CBC with PKCS5 padding and the key-derived IV, which makes
	 * it the counterpart of decryptBase64.
	 */
	public static byte[] encryptBytesCbc(byte[] encryptByte, String Key) {
		byte[] encryptedData = null;
		try {
			DESKeySpec dks = new DESKeySpec(Key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(Key.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			encryptedData = cipher.doFinal(encryptByte);
		} catch (Throwable e) {
			Log.e("DES","Error:"+e.getMessage());
		}
		return encryptedData;
	}
}
