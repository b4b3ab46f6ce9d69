package web;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

import router.PluginRouter;

/**
 * Opens a web address in the page container (PluginRouter). withAnim slides the page in.
 */
public class WebOpener {

    /** Opens the url from the screen in front; nothing happens without one. */
    public static void open(String url) {
        open(APP.getCurrActivity(), url, true);
    }

    public static void open(Activity activity, String url, boolean withAnim) {
        PluginRouter.openUrl(activity, url, null, -1, withAnim);
    }

    /** As open(activity, url, withAnim), with extras for the web container (e.g. "hideRightIcon"). */
    public static void open(Activity activity, String url, boolean withAnim, Bundle args) {
        PluginRouter.openUrl(activity, url, args, -1, withAnim);
    }

    /** As open(activity, url, withAnim), with the container's "isFullScreenContent" extra. */
    public static void open(Activity activity, String url, boolean withAnim, boolean fullScreenContent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFullScreenContent", fullScreenContent);
        PluginRouter.openUrl(activity, url, bundle, -1, withAnim);
    }

    /** Opens the url from the screen in front. */
    public static void openUrl(String url) {
        open(url);
    }

    public static void openUrl(Activity activity, String url, boolean withAnim) {
        PluginRouter.openUrl(activity, url, null, -1, withAnim);
    }

    /** Opens the url from the screen in front, with title (when given) as the page's "title". */
    public static void openUrl(String url, String title) {
        Bundle bundle = new Bundle();
        if (title != null && title.length() > 0) {
            bundle.putString("title", title);
        }
        PluginRouter.openUrl(APP.getCurrActivity(), url, bundle, -1, true);
    }

    public static void openUrl(Activity activity, String url) {
        open(activity, url, true);
    }

    public static void openPage(Activity activity, String url, boolean withAnim) {
        open(activity, url, withAnim);
    }

    /** Opens the url from activity, with title (when given) as the page's "title". */
    public static void openPage(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        if (title != null && title.length() > 0) {
            bundle.putString("title", title);
        }
        PluginRouter.openUrl(activity, url, bundle, -1, true);
    }

    public static void openWebView(Activity activity, String url, boolean withAnim) {
        PluginRouter.openUrl(activity, url, null, -1, withAnim);
    }

    /**
     * Opens a page from a push or a scheme. needStartBookShelf asks the page to start the
     * bookshelf when it closes (the app was not running); fullScreenContent and outAnim are the
     * container's "isFullScreenContent" and "outAnim" extras (an outAnim of 0 or less keeps the
     * default).
     */
    public static void openWebPage(Activity activity, String url, boolean needStartBookShelf, boolean fullScreenContent, int outAnim) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needStartBookShelf", needStartBookShelf);
        bundle.putBoolean("isFullScreenContent", fullScreenContent);
        if (outAnim > 0) {
            bundle.putInt("outAnim", outAnim);
        }
        PluginRouter.openUrl(activity, url, bundle, -1, true);
    }
}
