/*
 * A handle on one plugin by name.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.tools.FILE;

import plugin.install.DictPlugin;
import plugin.install.DictPluginV1;
import plugin.install.PluginInstaller;
import plugin.install.PluginObject;

public class PluginFactory {
	public static class Plugin extends PluginObject {
		Plugin(String name) {
			super(name);
		}

		/** Installs the package the app carries in its assets. */
		@Override
		public boolean install() {
			installing = true;
			PluginManager.installAssetPlugin(pluginName);
			installing = false;
			return PluginManager.isInstall(pluginName);
		}

		@Override
		public boolean uninstall() {
			return FILE.delete(PluginManager.getPluginPath(pluginName));
		}
	}

	/** The read-aloud and dictionary plugins are kept unpacked; others are packages. */
	public static AbsPlugin createPlugin(String name) {
		switch (name == null ? "" : name) {
			case "plugin_tts":
				return new PluginInstaller(name);
			case "plugin_dict2":
				return new DictPlugin(name);
			case "plugin_dict":
				return new DictPluginV1(name);
			default:
				return new Plugin(name);
		}
	}
}
