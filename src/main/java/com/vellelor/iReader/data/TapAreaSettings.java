package com.vellelor.iReader.data;

/** 点击区域与手势对应的操作编号（文字、图片、网页阅读各一份） */
public final class TapAreaSettings {
	public int topTap, bottomTap, leftTap, rightTap, centerTap;
	public int leftTopTap, leftBottomTap, rightTopTap, rightBottomTap;
	public int topLongTap, bottomLongTap, leftLongTap, rightLongTap, centerLongTap;
	public int leftTopLongTap, leftBottomLongTap, rightTopLongTap, rightBottomLongTap;
	public int slideLeftUpDown, slideLeftDownUp, slideRightUpDown, slideRightDownUp;
	public int slideCenterUpDown, slideCenterDownUp;
	public int slideTopRightLeft, slideTopLeftRight, slideBottomRightLeft, slideBottomLeftRight;
	public int doubleClickCenter;
	/** 点击区域的网格划分 */
	public int xScale = 3, yScale = 3;
}
