package com.vellelor.iReader.data;

import com.vellelor.iReaderFree.R;

/** 旧书架选项菜单的各项：名字、图标（随菜单样式，取自 UserData）与菜单号 */
public class ShelfMenuItems {
	private final int[] names = { R.string.old_shelf_menu_open_file, R.string.old_shelf_menu_library,
			R.string.old_shelf_menu_online, R.string.old_shelf_menu_check_update, R.string.old_shelf_menu_direction,
			R.string.old_shelf_menu_settings, R.string.old_shelf_menu_feedback, R.string.old_shelf_menu_share,
			R.string.old_shelf_menu_about, R.string.old_shelf_menu_exit };
	private final int[] tags = { 35, 63, 99, 82, 28, 9, 84, 94, 51, 50 };
	private final int[] icons;

	public ShelfMenuItems(final UserData ud) {
		icons = new int[] { ud.iconFolder, ud.iconHome, ud.iconWifi, ud.iconRefresh, ud.iconGrid, ud.iconSettings,
				ud.iconMail, ud.iconShare, ud.iconInfo, ud.iconClose };
	}

	public int[] getNames() {
		return names;
	}

	public int[] getIcons() {
		return icons;
	}

	public int[] getTags() {
		return tags;
	}
}
