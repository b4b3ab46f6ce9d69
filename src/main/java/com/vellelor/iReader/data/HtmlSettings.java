package com.vellelor.iReader.data;

/** 网页（HTML/CHM）阅读 */
public final class HtmlSettings {
	public boolean zoomEnable;
	public int fontSize;
	public boolean hintWinEnable;
	public int hintWinPos;
	public boolean pageLayoutEnable;
	public int autoScrollSize, autoScrollInterval;
	public boolean enableVolumeKeys, enableCameraKey, enableSpaceKey, enableTrackBallKey, enableBackKey;
	public final TapAreaSettings tapArea = new TapAreaSettings();
}
