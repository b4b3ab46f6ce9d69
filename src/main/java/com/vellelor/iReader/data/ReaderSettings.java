package com.vellelor.iReader.data;

/** 文字阅读 */
public final class ReaderSettings {
	public int pageTurningEffect, pageTurningTime;
	public boolean pageSeparator, showLastLineOfPrePage, useNightTheme;
	public int autoScrollMode, autoScrollInterval, autoScrollPixels, autoScrollIntervalStep;
	public boolean autoScrollCover, startWithBackSearch, searchCaseSensitive;
	public int lineIndentType, lineIndentCount;
	public boolean lineIndent, showBlankLine, pageTurningContinue, twoPage;
	public int twoPageLRPadding, twoPageTBPadding, twoPageCenterPadding;
	public boolean enableVolumeKey, enableCameraKey, enableSpaceKey;
	public boolean enablePadUpDown, enablePadLeftRight, enablePadCenter;
	public final TapAreaSettings tapArea = new TapAreaSettings();
	public final FontSettings font = new FontSettings();
	public final FontShadowSettings fontShadow = new FontShadowSettings();
	public final LayoutSettings layout = new LayoutSettings();
	public final InfoBarSettings infoBar = new InfoBarSettings();
	public final DayNightSettings dayNight = new DayNightSettings();
}
