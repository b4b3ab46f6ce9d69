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

    public static void startPlugin(Activity activity, Bundle args) {
        open(activity, URL.URL_BASE_PHP + "/plugin/center", args);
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
