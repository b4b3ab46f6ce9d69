/*
 * RSA helpers for short UTF-8 strings. Each call rebuilds the key from Base64 text and runs one
 * PKCS1-padded doFinal. Ciphertext and signatures are passed as Base64, except in
 * decryptWithPublicKey, which takes raw bytes. Signatures use SHA1WithRSA. All methods except
 * buildPublicKey catch their own exceptions, log them, and return null or false.
 */
package app.util;

import android.util.Log;

import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static final String CHARSET_NAME = "UTF-8";
    public static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGN_ALGORITHM = "SHA1WithRSA";

    public static String decryptWithPrivateKey(String data, String privateKey) {
        try {
            byte[] decode = BASE64.decode(data);
            KeyFactory instance = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey generatePrivate = instance.generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(privateKey)));
            Cipher instance2 = Cipher.getInstance(CIPHER_TRANSFORMATION);
            instance2.init(Cipher.DECRYPT_MODE, generatePrivate);
            return new String(instance2.doFinal(decode), CHARSET_NAME);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static String decryptWithPublicKey(byte[] data, String publicKey) {
        try {
            Cipher instance = Cipher.getInstance(CIPHER_TRANSFORMATION);
            instance.init(Cipher.DECRYPT_MODE, buildPublicKey(KEY_ALGORITHM, publicKey));
            return new String(instance.doFinal(data), CHARSET_NAME);
        } catch (Exception e) {
            // Unlike the others, this logs through android.util.Log with the tag "RSA" and only
            // the message text.
            Log.e(KEY_ALGORITHM, "error: " + e.getMessage());
            return null;
        }
    }

    public static String encryptWithPublicKey(String data, String publicKey) {
        try {
            Cipher instance = Cipher.getInstance(CIPHER_TRANSFORMATION);
            instance.init(Cipher.ENCRYPT_MODE, buildPublicKey(KEY_ALGORITHM, publicKey));
            // One doFinal means the UTF-8 bytes must fit one PKCS#1 v1.5 block, at most the key
            // length in bytes minus 11, e.g. 117 bytes for a 1024-bit key; longer input throws and
            // null is returned.
            return new String(BASE64.encode(instance.doFinal(data.getBytes(CHARSET_NAME))));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static boolean verifySignature(String data, String signature, String publicKey) {
        try {
            PublicKey generatePublic = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(BASE64.decode(publicKey)));
            Signature instance = Signature.getInstance(SIGN_ALGORITHM);
            instance.initVerify(generatePublic);
            instance.update(data.getBytes(CHARSET_NAME));
            // false covers both a signature mismatch and any exception, such as unparsable Base64
            // or an unparsable key.
            return instance.verify(BASE64.decode(signature));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /**
     * Throws rather than returning null; the two public-key cipher methods call it inside their
     * own try blocks.
     */
    public static PublicKey buildPublicKey(String algorithm, String publicKey) throws Exception {
        byte[] decode = BASE64.decode(publicKey);
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(decode));
    }

    public static String signWithPrivateKey(String data, String privateKey) {
        try {
            PrivateKey generatePrivate = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(privateKey)));
            Signature instance = Signature.getInstance(SIGN_ALGORITHM);
            instance.initSign(generatePrivate);
            instance.update(data.getBytes(CHARSET_NAME));
            return BASE64.encode(instance.sign());
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
