package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * String checks and the parameter strings requests are built from.
 */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Empty, or the text "null" a server sends for a missing value. */
    public static boolean isEmptyNull(String s) {
        return isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Latin letters (with digits, spaces and ASCII punctuation between them): text to translate, not to look up in a Chinese dictionary. */
    public static boolean isEnglish(String s) {
        return s != null && s.matches("[\\p{Alnum}\\p{Punct}\\s]*\\p{Alpha}[\\p{Alnum}\\p{Punct}\\s]*");
    }

    /** A punctuation mark, Latin or Chinese. */
    public static boolean isPunctuation(char c) {
        int type = Character.getType(c);
        return type == Character.CONNECTOR_PUNCTUATION || type == Character.DASH_PUNCTUATION || type == Character.START_PUNCTUATION
                || type == Character.END_PUNCTUATION || type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    /** The text of value; "" for null. */
    public static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** UTF-8 URL encoding; "" for null. */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** "k1=v1&k2=v2" with encoded values; a null value becomes nullValue. */
    public static String joinParams(Map<String, ?> params, String nullValue) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object v = e.getValue();
            sb.append(e.getKey()).append('=').append(v == null ? nullValue : encodeParam(String.valueOf(v)));
        }
        return sb.toString();
    }

    /** The url with the params appended as its query ("?" or "&" as the url needs). */
    public static String appendUrlQuery(String url, Map<String, ?> params) {
        String query = joinParams(params, "");
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }

    /** The text made fit for a file name: characters a file name can't hold are dropped, ends trimmed. */
    public static String normalize(String s) {
        return s == null ? "" : s.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "").trim();
    }

    /** part of total in whole percent (0 when total is not above 0). */
    public static int percentOf(int part, int total) {
        return total <= 0 ? 0 : Math.round(part * 100f / total);
    }
}
