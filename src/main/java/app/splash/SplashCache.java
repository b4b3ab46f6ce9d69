/*
 * Tracks which splash file paths have a download under way, mapping each path to its SplashAd; all
 * three methods synchronize on the class.
 */
package app.splash;

import java.util.HashMap;

public class SplashCache {

    public static HashMap<String, SplashAd> splashCache = new HashMap<>();

    public static synchronized void addSplash(String key, SplashAd value) {
        // The first entry registered for a path is kept.
        if (!splashCache.containsKey(key)) {
            splashCache.put(key, value);
        }
    }

    public static synchronized boolean containsSplash(String key) {
        return splashCache.containsKey(key);
    }

    public static synchronized void removeSplash(String key) {
        if (splashCache.containsKey(key)) {
            splashCache.remove(key);
        }
    }
}
