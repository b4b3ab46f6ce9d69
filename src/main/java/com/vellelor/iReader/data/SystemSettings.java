package com.vellelor.iReader.data;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/** 书架与界面的设置 */
public final class SystemSettings {
	/** 书架主题名 */
	public String bookShelfTheme;
	/** 界面背景图（皮肤）目录，R.string.shelf_background_default 为不用皮肤 */
	public String backgroundPath;
	/** 菜单样式 */
	public int menuStyle;

	public void load(final UserData ud, final Context context) {
		bookShelfTheme = ud.getStringSetting("BookShelfTheme", context.getString(com.vellelor.iReaderFree.R.string.default_theme));
		backgroundPath = ud.getStringSetting("BackgroundPath", context.getString(com.vellelor.iReaderFree.R.string.shelf_background_default));
		menuStyle = Integer.parseInt(ud.getStringSetting("MenuStyle", "0"));
	}

	/** 以 load 读取时的类型写出 */
	public void save(final OutputStream os) throws IOException {
		UserData.writeStringSetting(os, "BookShelfTheme", bookShelfTheme);
		UserData.writeStringSetting(os, "BackgroundPath", backgroundPath);
		UserData.writeStringSetting(os, "MenuStyle", String.valueOf(menuStyle));
	}
}
