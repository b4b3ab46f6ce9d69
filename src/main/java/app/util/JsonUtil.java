package app.util;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.tools.LOG;

/**
 * JSON parsing that answers null instead of throwing on bad text.
 */
public class JsonUtil {
    public static <T> T parseObject(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
