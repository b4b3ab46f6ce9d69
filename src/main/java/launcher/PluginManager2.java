package launcher;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LOG;

/**
 * Loads plugins by id. Plugin packages come only with the app (assets); none is downloaded, so a
 * plugin not installed in the version asked is answered "action_plugin_info" with noPlugin.
 */
public class PluginManager2 {
    private static final PluginManager2 INSTANCE = new PluginManager2();

    public static PluginManager2 getInstance() {
        return INSTANCE;
    }

    public void loadPlugin(String pluginId, double version, boolean silent) {
        boolean installed = PluginManager.isInstall(pluginId) && PluginManager.getPluginVersion(pluginId) >= version;
        Intent intent = new Intent(installed ? "action_plugin_install" : "action_plugin_info");
        intent.putExtra("pluginId", pluginId);
        intent.putExtra("actionSuccess", installed);
        intent.putExtra("noPlugin", !installed);
        ActionManager.sendBroadcast(intent);
    }

    public void onLaunchFailed(String pluginId) {
        LOG.E("PluginManager2", "launch failed: " + pluginId);
    }
}
