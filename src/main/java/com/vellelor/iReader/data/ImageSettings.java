package com.vellelor.iReader.data;

/** 图片浏览 */
public final class ImageSettings {
	public int bgColor;
	public boolean hintWinEnable;
	public int hintWinPos;
	public int position;
	public boolean enableVolumeKey, enableCameraKey, enableSpaceKey, enableTrackBallKey;
	public final TapAreaSettings tapArea = new TapAreaSettings();
}
