package app.util;

import android.util.Base64;

import com.torbedor.iReader.tools.LOG;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over Base64 text, as the share strings of the book links use it.
 */
public class AesCipher {
    /** The plain text of Base64 data under key, or null when it does not decrypt. */
    public static String decrypt(String data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
