package app.core;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes device values for the request parameters that carry them (p7, p30, p31): URL-safe
 * Base64 of the UTF-8 text, without padding or line breaks; an empty value gives "".
 */
public class Encryptor {

    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
