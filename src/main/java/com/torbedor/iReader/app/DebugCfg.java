/*
 * Holds compile-time debug switches, all false, and a helper that writes one memory snapshot to
 * the log. logMemoryStats collects counters from Debug, Runtime, ActivityManager and
 * Debug.MemoryInfo into a single multi-line string and logs it at info level.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class DebugCfg {

	public final static boolean ENABLE_DEBUG = false;

	public final static boolean LOG_PAGE_POSITION = false;

	public final static boolean drawMarginArea_Red = false;
	public final static boolean drawLineArea_Blue = false;
	public final static boolean drawSectArea_Green = false;
	public final static boolean drawRenderArea_Red = false;

	/**
	 * 把K变成M
	 * 
	 */
	public static float toMib(long kb)
	{
		return kb / 1024.0F;
	}

	/**
	 * 打印内存状态
	 * 
	 */
	public static void logMemoryStats(Context context)
	{
		String memoryStats = "";

		// Every figure passes through toMib, so each logged number is its raw value divided by
		// 1024, including the class count.
		memoryStats += "\nLoadedClassCount=" + toMib(Debug.getLoadedClassCount());
		memoryStats = memoryStats + "\nGlobalAllocSize=" + toMib(Debug.getGlobalAllocSize());
		memoryStats = memoryStats + "\nGlobalFreedSize=" + toMib(Debug.getGlobalFreedSize());
		memoryStats = memoryStats + "\nGlobalExternalAllocSize=" + toMib(Debug.getGlobalExternalAllocSize());
		memoryStats = memoryStats + "\nGlobalExternalFreedSize=" + toMib(Debug.getGlobalExternalFreedSize());
		memoryStats = memoryStats + "\nNativeHeapSize=" + toMib(Debug.getNativeHeapSize());
		memoryStats = memoryStats + "\nNativeHeapFree=" + toMib(Debug.getNativeHeapFreeSize());
		memoryStats = memoryStats + "\nNativeHeapAllocSize=" + toMib(Debug.getNativeHeapAllocatedSize());
		memoryStats = memoryStats + "\nThreadAllocSize=" + toMib(Debug.getThreadAllocSize());

		// Runtime reports bytes, so these three lines come out in kilobytes.
		memoryStats += "\ntotalMemory()=" + toMib(Runtime.getRuntime().totalMemory());// 获取Java虚拟机可用的全部虚拟机内存。
		memoryStats += "\nmaxMemory()=" + toMib(Runtime.getRuntime().maxMemory());// 虚拟机所能使用的最大内存
		memoryStats += "\nfreeMemory()=" + toMib(Runtime.getRuntime().freeMemory());// 获取Java虚拟机可用的空闲内存。

		// The system-wide available memory and the low-memory threshold come from ActivityManager
		// and need the given context.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);

		memoryStats += "\napp.mi.availMem=" + toMib(mi.availMem);
		memoryStats += "\napp.mi.threshold=" + toMib(mi.threshold);
		memoryStats += "\napp.mi.lowMemory=" + mi.lowMemory;

		// Debug.MemoryInfo fields are in kilobytes, so these lines come out in megabytes.
		Debug.MemoryInfo dmi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(dmi);
		memoryStats += "\ndbg.mi.dalvikPrivateDirty=" + toMib(dmi.dalvikPrivateDirty);
		memoryStats += "\ndbg.mi.dalvikPss=" + toMib(dmi.dalvikPss);
		memoryStats += "\ndbg.mi.dalvikSharedDirty=" + toMib(dmi.dalvikSharedDirty);
		memoryStats += "\ndbg.mi.nativePrivateDirty=" + toMib(dmi.nativePrivateDirty);
		memoryStats += "\ndbg.mi.nativePss=" + toMib(dmi.nativePss);
		memoryStats += "\ndbg.mi.nativeSharedDirty=" + toMib(dmi.nativeSharedDirty);
		memoryStats += "\ndbg.mi.otherPrivateDirty=" + toMib(dmi.otherPrivateDirty);
		memoryStats += "\ndbg.mi.otherPss" + toMib(dmi.otherPss);
		memoryStats += "\ndbg.mi.otherSharedDirty=" + toMib(dmi.otherSharedDirty);

		// Everything is emitted as one log entry under the tag LOG.
		Log.i("LOG", memoryStats);
	}

}
