package router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import launcher.PluginTarget;

/**
 * Opens web pages and plugin pages ("plugin://pluginId/FragmentName") in the container screen,
 * which builds the page from the "url" extra.
 */
public class PluginRouter {
    public static final String TAG = "PluginRouter";
    public static final String PLUGIN_SCHEME = "plugin://";
    /** The screen that hosts one page built from its "url" extra. */
    public static final String CONTAINER_ACTIVITY = "com.torbedor.iReader.ui.activity.ActivityContainer";
    /** The package of the app's own pages, for names given without one. */
    static final String FRAGMENT_PACKAGE = "com.torbedor.iReader.ui.fragment.";

    /**
     * The address of a plugin, to which a fragment name is appended, e.g.
     * "plugin://pluginwebdiff_bookstore" + "/ClubPlayerFragment".
     */
    public static String getPluginPath(String pluginId) {
        return PLUGIN_SCHEME + pluginId;
    }

    public static void open(Activity activity, String url, Bundle bundle) {
        openUrl(activity, url, bundle, -1, true);
    }

    public static void openUrl(Activity activity, String url, Bundle bundle) {
        openUrl(activity, url, bundle, -1, true);
    }

    public static void openLinkPage(Activity activity, String url, Bundle bundle) {
        openUrl(activity, url, bundle, -1, true);
    }

    public static void startFragment(Activity activity, String className, Bundle bundle) {
        openUrl(activity, className, bundle, -1, true);
    }

    /**
     * Builds the page the container shows for url: a web address (http, https, file) opens in a
     * WebFragment; "plugin://pluginId/FragmentName" or a class name opens that page class with the
     * bundle as its arguments. Null when no page can be built.
     */
    public static BaseFragment createFragment(String url, Bundle bundle) {
        PluginTarget target = getTarget(url, bundle);
        if (target == null || target.startType != 2) {
            return null;
        }
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        if (isWebUrl(url)) {
            args.putString(WebFragment.KEY_URL, url);
            return WebFragment.newInstance(args);
        }
        try {
            BaseFragment fragment = (BaseFragment) target.targetClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            LOG.E(TAG, "no page class " + target.targetClass.getName());
            return null;
        }
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://");
    }

    /**
     * The page of a plugin url ("plugin://...") for the not-full-screen panel; null for other urls,
     * which the panel shows in its own WebFragment.
     */
    public static BaseFragment createNotFullScreenFragment(String url, Bundle bundle) {
        return url != null && url.startsWith(PLUGIN_SCHEME) ? createFragment(url, bundle) : null;
    }

    /**
     * Where url leads: a web address or a page class opens as a page (startType 2), an activity
     * class as that activity (1); null when no class is found.
     */
    public static PluginTarget getTarget(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isWebUrl(url)) {
            return new PluginTarget(2, WebFragment.class, url, bundle);
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (url.startsWith(PLUGIN_SCHEME)) {
            name = name.substring(name.lastIndexOf('/') + 1);
        }
        for (String className : new String[]{name, FRAGMENT_PACKAGE + name}) {
            try {
                Class<?> cls = Class.forName(className);
                if (Activity.class.isAssignableFrom(cls)) {
                    return new PluginTarget(1, cls, url, bundle);
                }
                if (BaseFragment.class.isAssignableFrom(cls)) {
                    return new PluginTarget(2, cls, url, bundle);
                }
            } catch (ClassNotFoundException e) {
                LOG.E(TAG, "no class " + className);
            }
        }
        return null;
    }

    /**
     * As openUrl; fromReader tells the page (extra "fromReader") that it was opened over the
     * reading screen.
     */
    public static void openUrl(boolean fromReader, Activity activity, String url, Bundle bundle, int requestCode, boolean withAnim) {
        Bundle extras = bundle == null ? new Bundle() : bundle;
        extras.putBoolean("fromReader", fromReader);
        openUrl(activity, url, extras, requestCode, withAnim);
    }

    /** As openUrl(fromReader, activity, url, bundle, requestCode, true). */
    public static void startPage(boolean fromReader, Activity activity, String url, Bundle bundle, int requestCode) {
        openUrl(fromReader, activity, url, bundle, requestCode, true);
    }

    /**
     * Starts the container with the url and the bundle's extras. A requestCode of 0 or more starts
     * it for a result. withAnim slides the page in from the right.
     */
    public static void openUrl(Activity activity, String url, Bundle bundle, int requestCode, boolean withAnim) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, CONTAINER_ACTIVITY);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("url", url);
        try {
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            if (withAnim) {
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (ActivityNotFoundException e) {
            LOG.E(TAG, "no page for " + url);
            LOG.e(e);
        }
    }
}
