/*
 * Static startup and event-logging hooks whose bodies are empty, so calls do nothing.
 */
package app.startup;

import android.app.Application;

/**
 * 启动初始化入口，当前为空实现。
 */
public class AppBootstrap {

    public static void init(Application application) {
    }

    public static void logEvent(String eventName, String bookId) {
    }
}
