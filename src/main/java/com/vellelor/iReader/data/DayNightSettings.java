package com.vellelor.iReader.data;

/** 日间/夜间两套阅读配色，从 UserData 的设置中读出（键名与 UserData.saveSettings 写出的一致） */
public final class DayNightSettings {
	/** 查找结果的文字与背景色 */
	public static final class Colors {
		public int fontColor, bgColor;
	}

	public int fontColor, bgColor;
	public final Colors searchText = new Colors();
	public int infoBarFgColor, infoBarBgColor;
	/** 屏幕亮度，-1 跟随系统 */
	public int scrBrightness;
	public boolean enableBgImg;
	public String bgImgPath;
	public int readingStyle;

	/** 读日间配色；defaults 为 true 时不看保存的值，取默认 */
	public void loadDay(final UserData ud, final boolean defaults) {
		load(defaults ? null : ud, "Day", 0xFF000000, 0xFFFFFFFF);
	}

	/** 读夜间配色；defaults 为 true 时不看保存的值，取默认 */
	public void loadNight(final UserData ud, final boolean defaults) {
		load(defaults ? null : ud, "Night", 0xFF808080, 0xFF000000);
	}

	private void load(final UserData ud, final String mode, final int fg, final int bg) {
		fontColor = color(ud, "Text" + mode + "FontColor", fg);
		bgColor = color(ud, "Text" + mode + "BGColor", bg);
		searchText.fontColor = color(ud, "Text" + mode + "SearchTextFontColor", bg);
		searchText.bgColor = color(ud, "Text" + mode + "SearchTextBgColor", fg);
		infoBarFgColor = color(ud, "InforBar" + mode + "FgColor", fg);
		infoBarBgColor = color(ud, "InforBar" + mode + "BgColor", bg);
		scrBrightness = ud == null ? -1 : ud.getIntSetting("Text" + mode + "ScrBrightness", -1);
		enableBgImg = ud != null && ud.getBooleanSetting("Text" + mode + "EnableBgImg", false);
		bgImgPath = ud == null ? "" : ud.getStringSetting("Text" + mode + "BgImgPath", "");
		readingStyle = ud == null ? 0 : ud.getIntSetting("TextReadingStyle", 0);
	}

	private static int color(final UserData ud, final String key, final int def) {
		return ud == null ? def : ud.getColorSetting(key, def);
	}
}
