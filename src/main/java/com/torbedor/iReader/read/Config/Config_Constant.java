/*
 * Constants for the reader's theme, layout and style files, and the ranges of the layout and style
 * distance sliders.
 */
package com.torbedor.iReader.read.Config;

public class Config_Constant {
	public final static String DEFAULT_LAYOUT_PAD_70_FILE = "theme_layout_pad70";
	public final static String DEFAULT_LAYOUT_PAD_100_FILE = "theme_layout_pad100";
	public final static String DEFAULT_LAYOUT_PHONE_FILE = "theme_layout_phone35";

	/**
	 * MAGNIFICATION_LAYOUT and MAGNIFICATION_STYLE differ, 10 versus 100.
	 */
	public static final int MAGNIFICATION_LAYOUT = 10;

	/**
	 * The style file names hold the same strings as the layout file names above.
	 */
	public final static String DEFAULT_STYLE_PAD_70_FILE = "theme_layout_pad70";
	public final static String DEFAULT_STYLE_PAD_100_FILE = "theme_layout_pad100";
	public final static String DEFAULT_STYLE_PHONE_FILE = "theme_layout_phone35";
	public static final int MAGNIFICATION_STYLE = 100;

	/**
	 * Style distance range is 4 to 15 inclusive of both ends as declared.
	 */
	public static final int READ_STYLE_MIN_DISTANCE = 4;
	public static final int READ_STYLE_MAX_DISTANCE = 15;

	public static final int READ_LAYOUT_MIN_SECTION_DISTANCE = 3; // 拉动条实际最小值
	public static final int READ_LAYOUT_MAX_SECTION_DISTANCE = 12; // 拉动条实际最大值

	/**
	 * ROM distance range is 1 to 10.
	 */
	public static final int READ_LAYOUT_MIN_ROM_DISTANCE = 1;
	public static final int READ_LAYOUT_MAX_ROM_DISTANCE = 10;

	public static final String DEFAULT_THEME_FILE = "theme_pager";

}
