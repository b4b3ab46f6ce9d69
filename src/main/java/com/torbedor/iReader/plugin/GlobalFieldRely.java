/*
 * Which dialogs are up over the bookshelf, so that only one shows at a time.
 */
package com.torbedor.iReader.plugin;

public class GlobalFieldRely {
	public static volatile boolean isShowingCloudSyncDialog;
	public static volatile boolean isShowShelfSync;
	public static volatile boolean isShowingClipboardDialog;

	public static boolean isShowingDialogOnBookshelf() {
		return isShowingCloudSyncDialog || isShowShelfSync || isShowingClipboardDialog;
	}
}
