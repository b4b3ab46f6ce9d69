/*
 * Facts about the device that decide which plugin build fits it.
 */
package com.torbedor.iReader.plugin;

import android.os.Build;

public class PluginUtil {
	public static boolean is64Cpu() {
		return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
	}
}
