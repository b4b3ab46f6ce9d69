package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.URL;

import router.PluginRouter;

/**
 * Entry points to the plugin pages: the plugin center, one plugin's install page (PDF, Office)
 * and the download manager.
 */
public class Plugin {
    public static final String PLUGIN_PDF = "pluginwebdiff_pdf";
    public static final String PLUGIN_OFFICE = "pluginwebdiff_office";

    /** The plugin center with args (such as a downloaded package's path) under "args", or none. */
    public static void startPlugin(Activity activity, String[] args) {
        Bundle bundle = null;
        if (args != null) {
            bundle = new Bundle();
            bundle.putStringArray("args", args);
        }
        open(activity, URL.URL_BASE_PHP + "/plugin/center", bundle);
    }

    public static void startPluginPDF(Activity activity) {
        startPluginDetail(activity, PLUGIN_PDF);
    }

    public static void startPluginOffice(Activity activity) {
        startPluginDetail(activity, PLUGIN_OFFICE);
    }

    /** The dictionary plugin's install page. */
    public static void startPluginDICT(Activity activity) {
        startPluginDetail(activity, "plugin_dict2");
    }

    /** The font plugin's page; its result comes back under requestCode. */
    public static void startFont(Activity activity, Bundle args, int requestCode) {
        if (activity != null) {
            PluginRouter.openUrl(activity, URL.appendURLParam(URL.URL_BASE_PHP + "/plugin/detail?id=plugin_font"), args, requestCode, true);
        }
    }

    public static void startDownload(Activity activity, Bundle args) {
        open(activity, URL.URL_BASE_PHP + "/plugin/download", args);
    }

    private static void startPluginDetail(Activity activity, String pluginId) {
        open(activity, URL.URL_BASE_PHP + "/plugin/detail?id=" + pluginId, null);
    }

    private static void open(Activity activity, String url, Bundle args) {
        if (activity != null) {
            PluginRouter.openUrl(activity, URL.appendURLParam(url), args);
        }
    }
}
