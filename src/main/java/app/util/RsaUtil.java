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

    public static String decryptWithPrivateKey(String str, String str2) {
        try {
            byte[] decode = BASE64.decode(str);
            KeyFactory instance = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey generatePrivate = instance.generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(str2)));
            Cipher instance2 = Cipher.getInstance(CIPHER_TRANSFORMATION);
            instance2.init(2, generatePrivate);
            return new String(instance2.doFinal(decode), CHARSET_NAME);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static String decryptWithPublicKey(byte[] bArr, String str) {
        try {
            Cipher instance = Cipher.getInstance(CIPHER_TRANSFORMATION);
            instance.init(2, buildPublicKey(KEY_ALGORITHM, str));
            return new String(instance.doFinal(bArr), CHARSET_NAME);
        } catch (Exception e) {
            Log.e(KEY_ALGORITHM, "error: " + e.getMessage());
            return null;
        }
    }

    public static String encryptWithPublicKey(String str, String str2) {
        try {
            Cipher instance = Cipher.getInstance(CIPHER_TRANSFORMATION);
            instance.init(1, buildPublicKey(KEY_ALGORITHM, str2));
            return new String(BASE64.encode(instance.doFinal(str.getBytes(CHARSET_NAME))));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static boolean verifySignature(String str, String str2, String str3) {
        try {
            PublicKey generatePublic = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(BASE64.decode(str3)));
            Signature instance = Signature.getInstance(SIGN_ALGORITHM);
            instance.initVerify(generatePublic);
            instance.update(str.getBytes(CHARSET_NAME));
            return instance.verify(BASE64.decode(str2));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    public static PublicKey buildPublicKey(String str, String str2) throws Exception {
        byte[] decode = BASE64.decode(str2);
        return KeyFactory.getInstance(str).generatePublic(new X509EncodedKeySpec(decode));
    }

    public static String signWithPrivateKey(String str, String str2) {
        try {
            PrivateKey generatePrivate = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(str2)));
            Signature instance = Signature.getInstance(SIGN_ALGORITHM);
            instance.initSign(generatePrivate);
            instance.update(str.getBytes(CHARSET_NAME));
            return BASE64.encode(instance.sign());
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
