/*
 * Static RSA helpers that take keys as Base64 text, private keys in PKCS#8 and public keys in
 * X.509 form, and rebuild a Key through KeyFactory on every call. The byte-array methods run one
 * doFinal and throw on failure. The Long methods split whole strings into RSA blocks, exchange
 * Base64 text, and log failures and return null. generateKeyPairMap makes a 1024-bit pair whose
 * 128-byte blocks match the block length the Long decrypt methods assume, and the two getters turn
 * its entries back into Base64 strings. Signing and verification use MD5withRSA.
 */
package app.util;

import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public abstract class RsaBlockCipher {
    public static final String MD5_WITH_RSA_ALGORITHM = "MD5withRSA";
    /**
     * Map keys shared by generateKeyPairMap and the two key-string getters.
     */
    public static final String PRIVATE_KEY_MAP_KEY = "RSAPrivateKey";
    public static final String PUBLIC_KEY_MAP_KEY = "RSAPublicKey";
    public static final String RSA_ALGORITHM = "RSA";

    public static byte[] decryptWithPrivateKey(byte[] data, String privateKey) throws Exception {
        byte[] decode = BASE64.decode(privateKey);
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
        KeyFactory instance = KeyFactory.getInstance(RSA_ALGORITHM);
        Key generatePrivate = instance.generatePrivate(pKCS8EncodedKeySpec);
        // The transformation is just "RSA", so mode and padding are the provider's defaults,
        // unlike the public-key methods, which name PKCS1 padding explicitly.
        Cipher instance2 = Cipher.getInstance(instance.getAlgorithm());
        instance2.init(Cipher.DECRYPT_MODE, generatePrivate);
        return instance2.doFinal(data);
    }

    public static byte[] decryptWithPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] decode = BASE64.decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
        KeyFactory instance = KeyFactory.getInstance(RSA_ALGORITHM);
        Key generatePublic = instance.generatePublic(x509EncodedKeySpec);
        Cipher instance2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance2.init(Cipher.DECRYPT_MODE, generatePublic);
        return instance2.doFinal(data);
    }

    public static String decryptLongWithPrivateKey(String data, String privateKey) {
        try {
            byte[] decode = BASE64.decode(data);
            byte[] decode2 = BASE64.decode(privateKey);
            PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(decode2);
            Key generatePrivate = KeyFactory.getInstance(RSA_ALGORITHM).generatePrivate(pKCS8EncodedKeySpec);
            Cipher instance = Cipher.getInstance(RSA_ALGORITHM);
            instance.init(Cipher.DECRYPT_MODE, generatePrivate);
            // Ciphertext is read in 128-byte blocks, the output size of a 1024-bit key; the block
            // count is length / 128, so input under 128 bytes gives no blocks and an empty string.
            int length = decode.length;
            int i = 128;
            int i2 = length / 128;
            // The output buffer is sized to the ciphertext length, which exceeds the plaintext;
            // doFinal fills it from the front and the untouched tail stays zero.
            byte[] bArr = new byte[(i2 * 128)];
            int i3 = 0;
            int i4 = 0;
            for (int i5 = 0; i5 < i2; i5++) {
                if (i5 < i2 - 1) {
                    i3 += instance.doFinal(decode, i4, i, bArr, i3);
                    i4 += 128;
                } else {
                    // The last block takes everything left, e.g. 300 bytes give 2 blocks: bytes
                    // 0-127, then bytes 128-299.
                    i3 += instance.doFinal(decode, i4, decode.length - i4, bArr, i3);
                }
                i = 128;
            }
            // trim drops characters up to U+0020, which removes the zero tail along with any
            // leading or trailing whitespace of the plaintext.
            return new String(bArr, "UTF-8").trim();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * Same block scheme as decryptLongWithPrivateKey, but with a public key and PKCS1 padding
     * named explicitly.
     */
    public static String decryptLongWithPublicKey(String data, String publicKey) {
        try {
            byte[] decode = BASE64.decode(data);
            byte[] decode2 = BASE64.decode(publicKey);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode2);
            Key generatePublic = KeyFactory.getInstance(RSA_ALGORITHM).generatePublic(x509EncodedKeySpec);
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            instance.init(Cipher.DECRYPT_MODE, generatePublic);
            int length = decode.length;
            int i = 128;
            int i2 = length / 128;
            byte[] bArr = new byte[(i2 * 128)];
            int i3 = 0;
            int i4 = 0;
            for (int i5 = 0; i5 < i2; i5++) {
                if (i5 < i2 - 1) {
                    i3 += instance.doFinal(decode, i4, i, bArr, i3);
                    i4 += 128;
                } else {
                    i3 += instance.doFinal(decode, i4, decode.length - i4, bArr, i3);
                }
                i = 128;
            }
            return new String(bArr, "UTF-8").trim();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static byte[] encryptWithPrivateKey(byte[] data, String privateKey) throws Exception {
        byte[] decode = BASE64.decode(privateKey);
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
        KeyFactory instance = KeyFactory.getInstance(RSA_ALGORITHM);
        Key generatePrivate = instance.generatePrivate(pKCS8EncodedKeySpec);
        // As in decryptWithPrivateKey, only the algorithm name "RSA" is given as the
        // transformation.
        Cipher instance2 = Cipher.getInstance(instance.getAlgorithm());
        instance2.init(Cipher.ENCRYPT_MODE, generatePrivate);
        return instance2.doFinal(data);
    }

    public static byte[] encryptWithPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] decode = BASE64.decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
        KeyFactory instance = KeyFactory.getInstance(RSA_ALGORITHM);
        Key generatePublic = instance.generatePublic(x509EncodedKeySpec);
        Cipher instance2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance2.init(Cipher.ENCRYPT_MODE, generatePublic);
        return instance2.doFinal(data);
    }

    public static String encryptLongWithPrivateKey(String data, String privateKey) {
        try {
            byte[] decode = BASE64.decode(privateKey);
            byte[] bytes = data.getBytes("UTF-8");
            PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
            KeyFactory instance = KeyFactory.getInstance(RSA_ALGORITHM);
            Key generatePrivate = instance.generatePrivate(pKCS8EncodedKeySpec);
            Cipher instance2 = Cipher.getInstance(instance.getAlgorithm());
            instance2.init(Cipher.ENCRYPT_MODE, generatePrivate);
            // getBlockSize returns 0 when the provider treats the cipher as non-block, and the
            // input is then cut into 50-byte chunks.
            int blockSize = instance2.getBlockSize();
            if (blockSize == 0) {
                blockSize = 50;
            }
            // Ceiling division: 120 bytes with 50-byte chunks gives (119 / 50) + 1 = 3 chunks of
            // 50, 50 and 20 bytes; empty input still gives one chunk.
            int length = ((bytes.length + -1) / blockSize) + 1;
            // Each chunk gets a slot of getOutputSize(blockSize) bytes, 128 for a 1024-bit key, so
            // 3 chunks give a 384-byte buffer, all of which is Base64-encoded.
            byte[] bArr = new byte[(instance2.getOutputSize(blockSize) * length)];
            int i = 0;
            int i2 = 0;
            for (int i3 = 0; i3 < length; i3++) {
                if (i3 < length - 1) {
                    // Each chunk is a separate doFinal, so it becomes one RSA block that decrypts
                    // on its own.
                    i += instance2.doFinal(bytes, i2, blockSize, bArr, i);
                    i2 += blockSize;
                } else {
                    instance2.doFinal(bytes, i2, bytes.length - i2, bArr, i);
                }
            }
            return new String(BASE64.encode(bArr));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * Same chunking as encryptLongWithPrivateKey with a public key; here too the transformation is
     * the bare algorithm name, not the PKCS1 string that encryptWithPublicKey uses.
     */
    public static String encryptLongWithPublicKey(String data, String publicKey) {
        try {
            byte[] decode = BASE64.decode(publicKey);
            byte[] bytes = data.getBytes("UTF-8");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
            KeyFactory instance = KeyFactory.getInstance(RSA_ALGORITHM);
            Key generatePublic = instance.generatePublic(x509EncodedKeySpec);
            Cipher instance2 = Cipher.getInstance(instance.getAlgorithm());
            instance2.init(Cipher.ENCRYPT_MODE, generatePublic);
            int blockSize = instance2.getBlockSize();
            if (blockSize == 0) {
                blockSize = 50;
            }
            int length = ((bytes.length + -1) / blockSize) + 1;
            byte[] bArr = new byte[(instance2.getOutputSize(blockSize) * length)];
            int i = 0;
            int i2 = 0;
            for (int i3 = 0; i3 < length; i3++) {
                if (i3 < length - 1) {
                    i += instance2.doFinal(bytes, i2, blockSize, bArr, i);
                    i2 += blockSize;
                } else {
                    instance2.doFinal(bytes, i2, bytes.length - i2, bArr, i);
                }
            }
            return new String(BASE64.encode(bArr));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static String getPrivateKeyString(Map<String, Object> map) throws Exception {
        // Expects a map from generateKeyPairMap; if the entry is missing, get returns null and
        // getEncoded throws NullPointerException.
        return BASE64.encode(((Key) map.get(PRIVATE_KEY_MAP_KEY)).getEncoded());
    }

    public static String getPublicKeyString(Map<String, Object> map) throws Exception {
        return BASE64.encode(((Key) map.get(PUBLIC_KEY_MAP_KEY)).getEncoded());
    }

    public static Map<String, Object> generateKeyPairMap() throws Exception {
        KeyPairGenerator instance = KeyPairGenerator.getInstance(RSA_ALGORITHM);
        // 1024 bits gives a 128-byte modulus, the block length the Long decrypt methods hard-code.
        instance.initialize(1024);
        KeyPair generateKeyPair = instance.generateKeyPair();
        RSAPublicKey rSAPublicKey = (RSAPublicKey) generateKeyPair.getPublic();
        RSAPrivateKey rSAPrivateKey = (RSAPrivateKey) generateKeyPair.getPrivate();
        HashMap hashMap = new HashMap(2);
        hashMap.put(PUBLIC_KEY_MAP_KEY, rSAPublicKey);
        hashMap.put(PRIVATE_KEY_MAP_KEY, rSAPrivateKey);
        return hashMap;
    }

    public static String signWithPrivateKey(byte[] data, String privateKey) throws Exception {
        byte[] decode = BASE64.decode(privateKey);
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(decode);
        PrivateKey generatePrivate = KeyFactory.getInstance(RSA_ALGORITHM).generatePrivate(pKCS8EncodedKeySpec);
        Signature instance = Signature.getInstance(MD5_WITH_RSA_ALGORITHM);
        instance.initSign(generatePrivate);
        instance.update(data);
        // The signature is returned as Base64 text; verifyWithPublicKey decodes it and checks it
        // against the same data bytes.
        return BASE64.encode(instance.sign());
    }

    public static boolean verifyWithPublicKey(byte[] data, String publicKey, String signature) throws Exception {
        byte[] decode = BASE64.decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decode);
        PublicKey generatePublic = KeyFactory.getInstance(RSA_ALGORITHM).generatePublic(x509EncodedKeySpec);
        Signature instance = Signature.getInstance(MD5_WITH_RSA_ALGORITHM);
        instance.initVerify(generatePublic);
        instance.update(data);
        // Returns false on a mismatch; a key that cannot be parsed throws instead.
        return instance.verify(BASE64.decode(signature));
    }
}
