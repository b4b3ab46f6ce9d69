/*
 * Hex encoding and decoding, plus SHA-256 digests of strings, byte arrays, streams and files.
 * Uppercase hex comes from table lookup (bytesToHexUpper, encodeHexTable, sha256HexUpper);
 * lowercase hex comes from String.format in bytesToHex, or from lowercasing the table output in
 * sha256HexLower. String inputs are hashed through getBytes() with the platform default charset.
 * On failure the methods differ: some return null, some return an empty string, and only some log
 * the error.
 */
package app.util;

import com.torbedor.iReader.tools.LOG;
import util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	/**
	 * 将字节数组转换成16进制字符串,转换后的字出串都为大写 。
	 * 
	 * @param bts：输入的字节数组 
	 * @return：转换后的16进制字符串
	 */
	public static String bytesToHexUpper(byte[] bts) {
		char [] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',  'B',  
			'C', 'D', 'E', 'F'}; 
		char[] str = new char[bts.length * 2];
		int index = 0;
		for (byte b : bts) {
			// The byte is sign-extended to int before shifting, and the mask keeps the right
			// nibble. Example: 0xAB is -85, i.e. 0xFFFFFFAB; >>> 4 then & 0xf gives 0xA, so 'A',
			// and the low nibble gives 'B', producing "AB".
			str[index++] = hexDigits[b >>> 4 & 0xf];
			str[index++] = hexDigits[b & 0xf];
		}
		return new String(str);
	}

	public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',  'B',  
                         'C', 'D', 'E', 'F'}; 
	/**
	 * The loop body is empty because DigestInputStream updates the digest as bytes are read
	 * through it. The result is uppercase hex. Any exception yields null, and both streams are
	 * closed in finally, with close errors ignored.
	 */
	public static String sha256Stream(InputStream in) {
		DigestInputStream digestInputStream = null;
		try {
			MessageDigest md = MessageDigest.getInstance("Sha256");
			digestInputStream = new DigestInputStream(in, md);
			byte[] digest = new byte[256 * 1024];
			int len = 0;
			while ((len = digestInputStream.read(digest)) > 0) {
				;
			}
			String hex = bytesToHexUpper(digestInputStream.getMessageDigest().digest());
			return hex;
		} catch (Exception e) {
		} finally {
			try {
				digestInputStream.close();
			} catch (Exception e) {
			}
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Takes two hex digits at a time, so the input length must be even. Example: "0aFF" gives
	 * {0x0A, -1}, because byteValue keeps the low 8 bits of 255.
	 */
	public static byte[] hexToBytes(String hexString) {
		StringBuffer sb = new StringBuffer(hexString);
		byte[] bys = new byte[sb.length() / 2];
		for (int i = 0; i < sb.length(); i += 2) {
			String hex = sb.substring(i, i + 2);
			BigInteger b = new BigInteger(hex, 16);
			bys[i / 2] = b.byteValue();
		}
		return bys;
	}

	/**
	 * Returns "" for input that StringUtil.isEmpty rejects; otherwise returns 64 lowercase hex
	 * characters.
	 */
	public static String sha256OfString(String id) {
		if (StringUtil.isEmpty(id)) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("Sha256");
			md.update(id.getBytes());
			String sha = HashUtils.bytesToHex(md.digest());
			return sha;
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

	/**
	 * Null input gives null, while a missing algorithm gives an empty string.
	 */
	public static String sha256OfBytes(byte[] idByte) {
		if (null == idByte) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("Sha256");
			md.update(idByte);
			String sha = HashUtils.bytesToHex(md.digest());
			return sha;
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

	/**
	 * Returns the raw 32-byte digest, or null for null input or a missing algorithm.
	 */
	public static byte[] sha256Bytes(String id) {
		if (null == id) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("Sha256");
			md.update(id.getBytes());
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
		}

		return null;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成字符串
		for (int i = 0; i < bytes.length; i++) {
			// For a negative Byte argument, %x prints the unsigned value, so -1 becomes "ff",
			// never a longer string.
			md5str.append(String.format("%02x", bytes[i]));
		}
		return md5str.toString();
	}

	/**
	 * Same nibble lookup as bytesToHexUpper, applied to the digest. Any exception, including one
	 * from a null value, is logged and yields null.
	 */
	public static final String sha256HexUpper(String value) {
		char [] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',  'B',  
			'C', 'D', 'E', 'F'};  
		try {
			byte[] secretBytes = value.getBytes();
			MessageDigest sha256Alg = MessageDigest.getInstance("Sha256");
			sha256Alg.update(secretBytes);
			byte[] sha256 = sha256Alg.digest();
		
			// 用字符数组的方式转换字符串
			char[] str = new char[sha256.length * 2];
			int k = 0;
			for (int i = 0; i < sha256.length; i++) {
				byte byte0 = sha256[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			String pw = new String(str);
			return pw;
		} catch (Exception e) {
			LOG.e(e);
		}
		return null;
	}
	

	/**
	 * encode string with sh256
	 *
	 * @param value
	 * @return String
	 */
	public static final String sha256HexLower(String value) {
		try {
			MessageDigest sha256Alg = MessageDigest.getInstance("Sha256");
			sha256Alg.update(value.getBytes());
			return encodeHexTable(sha256Alg.digest()).toLowerCase();
		} catch (Exception ex) {
			LOG.e(ex);
		}
		return "";
	}

	/**
	 * encode file content with sh256
	 *
	 * @param file
	 * @return byte[]
	 */
	public static final byte[] sha256File(File file) {
		MessageDigest sha256Alg;
		FileInputStream fis = null;

		try {
			sha256Alg = MessageDigest.getInstance("Sha256");
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = fis.read(buffer)) > -1) {
				sha256Alg.update(buffer, 0, length);
			}
			return sha256Alg.digest();
		} catch (NoSuchAlgorithmException e) {
			LOG.e(e);
		} catch (FileNotFoundException e) {
			LOG.e(e);
		} catch (IOException e) {
			LOG.e(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LOG.e(e);
				}
			}
		}
		return null;
	}

	/**
	 * encode byte[] to hex String
	 * 
	 * @param bytes
	 * 
	 * @return String
	 */
	public static final String encodeHexTable(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			// 高4位与低4位分别查表
			hex.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			hex.append(HEX_DIGITS[bytes[i] & 0xf]);

		}
		return hex.toString();
	}
}
