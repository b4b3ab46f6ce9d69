package app.core;

/**
 * 应用前后台切换的回调
 */
public interface ActionCallback {
    void onForeground();

    void onBackground();
}
