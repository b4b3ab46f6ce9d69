package plugin.install;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

import pluginmodel.PluginInfo;

/**
 * A plugin kept unpacked (PluginUtil.getPlugDir + version): its description is the plugin.json the
 * package carries, and it is installed while the version in use is unpacked.
 */
public class DictPluginBase extends AbsPlugin {
    public String tempVersion;
    public PluginInfo pluginInfo;

    public DictPluginBase(String pluginName) {
        super(pluginName);
    }

    /** The description of the unpacked version in use; null when none is unpacked. */
    public PluginInfo getPluginInfo() {
        if (pluginInfo == null) {
            String version = PluginUtil.readPathInfo(pluginName);
            File desc = new File(PluginUtil.getPlugDir(pluginName) + version + "/plugin.json");
            if (version != null && desc.isFile()) {
                try {
                    pluginInfo = JSON.parseObject(new String(java.nio.file.Files.readAllBytes(desc.toPath()), "UTF-8"), PluginInfo.class);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
        return pluginInfo;
    }

    /** Unpacked plugins are loaded by class name when used, so loaded asks the same. */
    @Override
    public boolean isInstall(double minVersion, boolean loaded) {
        String version = PluginUtil.readPathInfo(pluginName);
        if (version == null || !FILE.isDirExist(PluginUtil.getPlugDir(pluginName) + version)) {
            return false;
        }
        PluginInfo info = getPluginInfo();
        return info != null && info.getVersion() >= minVersion;
    }

    /** Version of the unpacked plugin in use, 0 when none. */
    public double getCurrVersion() {
        PluginInfo info = getPluginInfo();
        return info == null ? 0 : info.getVersion();
    }

    /** A newer package than the unpacked one is at hand. */
    public boolean hasUpdate(double newestVersion) {
        PluginInfo info = getPluginInfo();
        return info == null || info.getVersion() < newestVersion;
    }

    /** The unpacked version carries native code for cpu, or none at all. */
    public boolean verifyArchitecture(String version, String cpu) {
        File lib = new File(PluginUtil.getPlugDir(pluginName) + version + "/lib");
        return !lib.isDirectory() || new File(lib, cpu).isDirectory();
    }

    /** Forgets the description read before, so that the new unpack is read. */
    @Override
    public boolean install() {
        pluginInfo = null;
        return FILE.isExist(PluginUtil.getZipPath(pluginName));
    }

    @Override
    public boolean uninstall() {
        pluginInfo = null;
        PluginUtil.writePathInfo(pluginName, null);
        FILE.deleteDirectory(new File(PluginUtil.getPlugDir(pluginName)));
        return !FILE.isDirExist(PluginUtil.getPlugDir(pluginName));
    }
}
