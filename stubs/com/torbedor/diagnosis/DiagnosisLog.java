// Stand-in for the diagnosis SDK's log record: the public properties attached to each entry.
package com.torbedor.diagnosis;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiagnosisLog {

    /** Properties read again for every entry. */
    public static class Property {
        public final Map<String, Object> values = new LinkedHashMap<>();

        private Property set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Property userName(String v) { return set("userName", v); }
        public Property userId(String v) { return set("userId", v); }
        public Property isLogin(boolean v) { return set("isLogin", v); }
        public Property screenOrientation(int v) { return set("screenOrientation", v); }
        public Property page(String v) { return set("page", v); }
        public Property appPlatform(String v) { return set("appPlatform", v); }
        public Property innerVersion(String v) { return set("innerVersion", v); }
        public Property channelId(String v) { return set("channelId", v); }
        public Property versionCode(String v) { return set("versionCode", v); }
        public Property versionName(String v) { return set("versionName", v); }
        public Property osVersion(String v) { return set("osVersion", v); }
        public Property build() { return this; }
    }

    /** Properties of the device and app, read once. */
    public static class GlobalProperty {
        public final Map<String, Object> values = new LinkedHashMap<>();

        private GlobalProperty set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public GlobalProperty appName(String v) { return set("appName", v); }
        public GlobalProperty appId(String v) { return set("appId", v); }
        public GlobalProperty screenWidth(int v) { return set("screenWidth", v); }
        public GlobalProperty screenHeight(int v) { return set("screenHeight", v); }
        public GlobalProperty imei(String v) { return set("imei", v); }
        public GlobalProperty imei2(String v) { return set("imei2", v); }
        public GlobalProperty os(String v) { return set("os", v); }
        public GlobalProperty model(String v) { return set("model", v); }
        public GlobalProperty oaid(String v) { return set("oaid", v); }
        public GlobalProperty androidId(String v) { return set("androidId", v); }
        public GlobalProperty brand(String v) { return set("brand", v); }
        public GlobalProperty carrier(String v) { return set("carrier", v); }
        public GlobalProperty build() { return this; }
    }

    public final String kind;
    public final String message;
    public final int level;
    public final long time;
    public final Map<String, Object> properties;

    DiagnosisLog(String kind, String message, int level, Map<String, Object> properties) {
        this.kind = kind;
        this.message = message;
        this.level = level;
        this.time = System.currentTimeMillis();
        this.properties = properties;
    }
}
