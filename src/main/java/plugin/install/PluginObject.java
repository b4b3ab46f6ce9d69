package plugin.install;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginManager;

/** A plugin package: installing while its package is being unpacked, ready once installed. */
public abstract class PluginObject extends AbsPlugin {
    public volatile boolean installing;

    protected PluginObject(String name) {
        super(name);
    }

    public boolean isReady() {
        return !installing && PluginManager.isInstall(pluginName);
    }
}
