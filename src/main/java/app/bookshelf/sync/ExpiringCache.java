/*
 * Keeps expiry times, as second-based timestamps keyed by name, in a singleton map. The map is
 * loaded once from a JSON file when the instance is first built, and the whole file is rewritten
 * after each change. Each entry is stored as an object with field "a" for the name and "b" for the
 * expiry. Checks compare expiry × 1000 with Util.getServerTimeOrPhoneTime() in milliseconds.
 * showRemainingTime also drops an expired entry and posts a formatted countdown message.
 */
package app.bookshelf.sync;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带过期时间的 key-value 缓存（单例持久化到 cache 文件）。
 */
public class ExpiringCache {

    // 持久化文件路径
    public static final String STORE_PATH = PATH.getCacheDirInternal() + "-123567757";

    // JSON 字段键
    public static final String KEY_NAME = "a";
    public static final String KEY_EXPIRE = "b";

    // 单例
    public static volatile ExpiringCache instance;

    // key 名称 -> 过期时间戳（秒），比较时乘以 1000 转为毫秒
    public ConcurrentHashMap<String, Long> expireMap = new ConcurrentHashMap<>();

    /**
     * An empty or whitespace-only file gives an empty map. A parse error is logged and keeps the
     * entries read before it. A missing "b" reads as 0, so that entry counts as expired.
     */
    public ExpiringCache() {
        String storeValue = FILE.readPathContent(STORE_PATH);
        LOG.I("TempAssetManager", "readPathContent array.toString():" + storeValue);
        if (storeValue != null && !TextUtils.isEmpty(storeValue.trim())) {
            try {
                JSONArray array = new JSONArray(storeValue);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    expireMap.put(obj.optString(KEY_NAME), obj.optLong(KEY_EXPIRE));
                }
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Double-checked locking: the volatile field publishes a fully built instance, and the file is
     * read only on the first call.
     */
    public static ExpiringCache getInstance() {
        if (instance == null) {
            synchronized (ExpiringCache.class) {
                if (instance == null) {
                    instance = new ExpiringCache();
                }
            }
        }
        return instance;
    }

    /** 设置或更新过期时间（expire 秒时间戳） */
    public void setExpire(String key, long expire) {
        // The file is rewritten only when the value for key is new or actually changed.
        Long previous = expireMap.put(key, expire);
        // The boxed previous value is unboxed for the comparison, so equal values compare by value
        // and cause no write.
        if (previous == null || expire != previous) {
            saveAll();
        }
    }

    /**
     * 显示剩余有效时间。
     * 注意：判断依据是 expire * 1000 > 现在毫秒（Util.getServerTimeOrPhoneTime()），
     * 已过期的条目会被移除。
     */
    public boolean showRemainingTime(String name) {
        Long expire = expireMap.get(name);
        // A missing name returns false with no write; an expired one is also removed, which
        // rewrites the file.
        if (expire == null || expire * 1000 <= Util.getServerTimeOrPhoneTime()) {
            if (expire != null && expire * 1000 <= Util.getServerTimeOrPhoneTime()) {
                remove(name);
            }
            return false;
        }
        // Example: 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second, shown as days
        // and hours only. 125,000 ms gives 0 hours, so it is shown as 2 minutes 5 seconds.
        long remainingTimes = expire * 1000 - Util.getServerTimeOrPhoneTime();
        long days = remainingTimes / (1000 * 60 * 60 * 24);
        long hours = remainingTimes / (1000 * 60 * 60) - days * 24;
        long minutes = remainingTimes / (1000 * 60) - days * 24 * 60 - hours * 60;
        long seconds = remainingTimes / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;
        StringBuilder msg = new StringBuilder("限免剩余时间：");
        if (days >= 1) {
            msg.append(days).append("天").append(hours).append("小时");
        } else if (hours >= 1) {
            msg.append(hours).append("小时").append(minutes).append("分钟");
        } else {
            msg.append(minutes).append("分").append(seconds).append("秒");
        }
        // Posted with what 2 and a 250 ms delay; the method returns true before it is shown.
        APP.sendMessageDelay(2, msg.toString(), 250);
        return true;
    }

    /** 清空所有有效期条目 */
    public void clearAll() {
        // Writes an empty JSON array to the file.
        expireMap.clear();
        saveAll();
    }

    /** 判断是否仍在有效期内 */
    public boolean isInEffect(String name) {
        // Unlike showRemainingTime, an expired entry is left in place.
        Long expire = expireMap.get(name);
        if (expire == null) {
            return false;
        }
        return Util.getServerTimeOrPhoneTime() < expire * 1000;
    }

    public void remove(String name) {
        // The file is rewritten only when something was actually removed.
        if (expireMap.remove(name) != null) {
            saveAll();
        }
    }

    public void saveAll() {
        // Each call serializes the entire map. Iteration over the concurrent map is weakly
        // consistent, so changes made during a save may or may not be included.
        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, Long>> iterator = expireMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            String key = entry.getKey();
            Long value = entry.getValue();
            JSONObject obj = new JSONObject();
            try {
                obj.put(KEY_NAME, key);
                obj.put(KEY_EXPIRE, value);
            } catch (JSONException e) {
                LOG.e(e);
            }
            array.put(obj);
        }
        FILE.writePathContent(STORE_PATH, array.toString());
        LOG.I("TempAssetManager", "saveAll array.toString():" + array.toString());
    }
}
