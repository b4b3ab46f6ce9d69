/*
 * Stand-in for the native binary-patch library (bspatch) that makes a new APK from the installed
 * one and a downloaded diff; native code cannot load in the JVM. It makes no APK and answers -1,
 * so the updater finds no patched file and falls back to the whole APK.
 */
package com.torbedor.iReader.tools;

public final class PatchUtil {
	public static int patch(String oldApk, String newApk, String diff) {
		return -1;
	}
}
