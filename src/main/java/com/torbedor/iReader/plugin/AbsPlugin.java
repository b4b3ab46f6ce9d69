/*
 * One plugin by name: whether it is installed, its install and its removal.
 */
package com.torbedor.iReader.plugin;

public abstract class AbsPlugin {
	public final String pluginName;

	protected AbsPlugin(String name) {
		pluginName = name;
	}

	/** Installed in at least minVersion (and, with loaded, loaded in this process). */
	public boolean isInstall(double minVersion, boolean loaded) {
		double v = loaded ? PluginManager.getLoadPluginVersion(pluginName) : PluginManager.getPluginVersion(pluginName);
		return PluginManager.isInstall(pluginName) && v >= minVersion;
	}

	public abstract boolean install();

	public abstract boolean uninstall();
}
