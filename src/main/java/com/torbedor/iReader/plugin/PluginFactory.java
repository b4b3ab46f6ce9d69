/*
 * A handle on one plugin by name.
 */
package com.torbedor.iReader.plugin;

public class PluginFactory {
	public static class Plugin {
		public final String name;

		Plugin(String name) {
			this.name = name;
		}

		/** Installed in at least minVersion (and, with loaded, loaded in this process). */
		public boolean isInstall(double minVersion, boolean loaded) {
			double v = loaded ? PluginManager.getLoadPluginVersion(name) : PluginManager.getPluginVersion(name);
			return PluginManager.isInstall(name) && v >= minVersion;
		}
	}

	public static Plugin createPlugin(String name) {
		return new Plugin(name);
	}
}
