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
	/** 打开书时不放翻开封面的动画 */
	public boolean disableAnimation;
	/** 横屏时也用书架，不用封面画廊 */
	public boolean disableGallery;
	/** 书架的排列方向（R.array.old_shelf_directions 中的序号） */
	public int scrollDirection;
	/** 书库目录 */
	public String bookDir;

	public void load(final UserData ud, final Context context) {
		bookShelfTheme = ud.getStringSetting("BookShelfTheme", context.getString(com.vellelor.iReaderFree.R.string.default_theme));
		backgroundPath = ud.getStringSetting("BackgroundPath", context.getString(com.vellelor.iReaderFree.R.string.shelf_background_default));
		menuStyle = Integer.parseInt(ud.getStringSetting("MenuStyle", "0"));
		disableAnimation = ud.getBooleanSetting("DisableAnimation", false);
		disableGallery = ud.getBooleanSetting("DisableGallery", false);
		scrollDirection = ud.getIntSetting("ScrollDirection", 0);
		bookDir = ud.getStringSetting("BookDir", UserData.booksDir);
	}

	/** 书架查书的条件：不筛，列出全部 */
	public String getSelection() {
		return null;
	}

	/** 最近读过的在前，没读过的按加入先后 */
	public String getSortOrder() {
		return "last_read DESC, _id DESC";
	}

	/** 以 load 读取时的类型写出 */
	public void save(final OutputStream os) throws IOException {
		UserData.writeStringSetting(os, "BookShelfTheme", bookShelfTheme);
		UserData.writeStringSetting(os, "BackgroundPath", backgroundPath);
		UserData.writeStringSetting(os, "MenuStyle", String.valueOf(menuStyle));
	}
}
