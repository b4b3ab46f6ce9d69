package com.vellelor.iReader.data;

/** 文件浏览菜单中各项是否可用 */
public final class FileMenuSettings {
	public boolean newFolderEnable, openEnable, deleteEnable, deleteAllEnable;
	public boolean copyEnable, cutEnable, pasteEnable, pasteInFolderEnable;
	public boolean renameEnable, propertyEnable;
}
