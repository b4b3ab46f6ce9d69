package com.vellelor.iReader.ui.menu;

/** 选项菜单（OptionsMenuDialog）的宿主 */
public interface FileBrowserCallback {
	/** 宿主正忙时菜单不响应 */
	boolean isBusy();

	/** 菜单项 menuId 被选中；返回 true 表示已处理（菜单点过即关） */
	boolean onOptionMenuSelected(int menuId);
}
