/*
 * Reading-layout settings for one page mode: padding, margins, bar visibility and the real-book
 * flag. load reads them from a SharedPreferences file under mode-suffixed keys ("One", "Two",
 * "Scroll"), and save writes the mode-specific subset to a stream through Util.saveSetting with
 * the same keys. The private constructor rewrites the static default, min and max paddings from
 * Device.getScreenInch, so every load refreshes these shared statics before preferences are read.
 */
package com.torbedor.iReader.read.Config;

import android.app.Activity;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.OutputStream;

public class Config_Read_Layout {
	public static final int MODE_NORMAL_ONEPAGE = 0;// 一页模式
	public static final int MODE_NORMAL_TWOPAGE = 1;// 两页模式
	/**
	 * Value 2 has no constant. Any mode other than 0, 1 or 3 leaves the padding, margin and
	 * real-book fields at 0 and false.
	 */
	public static final int MODE_SCROLL = 3;// 上下滚动模式

	public String mLayoutName;
	public String mLayoutThumb;

	public boolean mShowSysBar;
	public boolean mShowInfoBar;	
	
	public boolean enableRealBook;
	public float padding_Left;
	public float padding_Right;
	public float padding_Top;
	public float padding_Bottom;
	public float margin_Left;
	public float margin_Right;
	public float margin_Top;
	public float margin_Bottom;
	public float infobar_Height;

	/**
	 * These statics are shared by all instances and are overwritten on every construction. The
	 * public min and max values can also be changed from outside.
	 */
	private static float mDefaultPaddingLR = 0.10f;
	private static float mDefaultPaddingTB = 0.10f;
	public static float mMinPaddingLR = 0.04f;
	public static float mMaxPaddingLR = 0.15f;
	public static float mMinPaddingTB = 0.04f;
	public static float mMaxPaddingTB = 0.15f;

	/**
	 * Screen-class tables. For example, the phone range is 0.04 to 0.15 with default 0.10, and the
	 * 10-inch left-right default equals its max of 0.20.
	 */
	public static final float PDLR_MIN_PHONE_35 = 0.04f;
	public static final float PDLR_MAX_PHONE_35 = 0.15f;
	public static final float PDLR_DEF_PHONE_35 = 0.10f;

	public static final float PDTB_MIN_PHONE_35 = 0.04f;
	public static final float PDTB_MAX_PHONE_35 = 0.15f;
	public static final float PDTB_DEF_PHONE_35 = 0.10f;

	public static final float PDLR_MIN_PAD_70 = 0.04f;
	public static final float PDLR_MAX_PAD_70 = 0.20f;
	public static final float PDLR_DEF_PAD_70 = 0.15f;

	public static final float PDLR_MIN_PAD_100 = 0.04f;
	public static final float PDLR_MAX_PAD_100 = 0.20f;
	public static final float PDLR_DEF_PAD_100 = 0.20f;

	public static final float PDTB_MIN_PAD_70 = 0.03f;
	public static final float PDTB_MAX_PAD_70 = 0.20f;
	public static final float PDTB_DEF_PAD_70 = 0.15f;

	public static final float PDTB_MIN_PAD_100 = 0.03f;
	public static final float PDTB_MAX_PAD_100 = 0.20f;
	public static final float PDTB_DEF_PAD_100 = 0.20f;

	/**
	 * Example: a SEVEN screen sets both defaults to 0.15, left-right bounds to 0.04 to 0.20, and
	 * top-bottom bounds to 0.03 to 0.20. Unrecognised sizes fall back to the phone values, just
	 * like THREE to FIVE.
	 */
	private Config_Read_Layout() {

		// 根据用户选择的屏幕尺寸选择读书默认的左右边距
		switch (Device.getScreenInch()) {

		case THREE:
		case FOUR:
		case FIVE:

			mDefaultPaddingLR = PDLR_DEF_PHONE_35;
			mDefaultPaddingTB = PDTB_DEF_PHONE_35;

			mMinPaddingLR = PDLR_MIN_PHONE_35;
			mMaxPaddingLR = PDLR_MAX_PHONE_35;

			mMinPaddingTB = PDTB_MIN_PHONE_35;
			mMaxPaddingTB = PDTB_MAX_PHONE_35;

			break;

		case SEVEN:

			mDefaultPaddingLR = PDLR_DEF_PAD_70;
			mDefaultPaddingTB = PDTB_DEF_PAD_70;

			mMinPaddingLR = PDLR_MIN_PAD_70;
			mMaxPaddingLR = PDLR_MAX_PAD_70;

			mMinPaddingTB = PDTB_MIN_PAD_70;
			mMaxPaddingTB = PDTB_MAX_PAD_70;

			break;

		case TEN:

			mDefaultPaddingLR = PDLR_DEF_PAD_100;
			mDefaultPaddingTB = PDTB_DEF_PAD_100;

			mMinPaddingLR = PDLR_MIN_PAD_100;
			mMaxPaddingLR = PDLR_MAX_PAD_100;

			mMinPaddingTB = PDTB_MIN_PAD_100;
			mMaxPaddingTB = PDTB_MAX_PAD_100;

			break;

		default:// 未能识别屏幕用默认

			mDefaultPaddingLR = PDLR_DEF_PHONE_35;
			mDefaultPaddingTB = PDTB_DEF_PHONE_35;

			mMinPaddingLR = PDLR_MIN_PHONE_35;
			mMaxPaddingLR = PDLR_MAX_PHONE_35;

			mMinPaddingTB = PDTB_MIN_PHONE_35;
			mMaxPaddingTB = PDTB_MAX_PHONE_35;

			break;
		}
	}

	public static final Config_Read_Layout load(String file, int mode) {

		Config_Read_Layout ls = new Config_Read_Layout();
		SharedPreferences p = APP.getAppContext().getSharedPreferences(file,
				Activity.MODE_PRIVATE);
		String name = p.getString("LayoutName", "@string/custom");
		// The stored name, or "@string/custom" when absent, is passed to APP.getString with the
		// raw name as its second argument.
		ls.mLayoutName = APP.getString(name, name);
		ls.mLayoutThumb = p.getString("LayoutThumb", null);

		ls.mShowSysBar = p.getBoolean("ShowSysBar", false);
		ls.mShowInfoBar = p.getBoolean("ShowInfoBar", true);
		// The name, thumb, bar flags and info bar height are read for every mode but are never
		// written by save.
		ls.infobar_Height = p.getFloat("InfoBarHEIGHT", 0.1f);
		
		// Only one-page mode uses the screen-dependent padding defaults. Two-page and scroll modes
		// default to a fixed 0.1f. The real-book flag defaults to true for both paged modes and
		// false for scroll.
		switch (mode) {
		case MODE_NORMAL_ONEPAGE:
			ls.enableRealBook = p.getBoolean("RealBookOne", true);
			ls.padding_Left = p.getFloat("PaddingLOne", mDefaultPaddingLR);
			ls.padding_Right = p.getFloat("PaddingROne", mDefaultPaddingLR);
			ls.padding_Top = p.getFloat("PaddingTOne", mDefaultPaddingTB);
			ls.padding_Bottom = p.getFloat("PaddingBOne", mDefaultPaddingTB);
			ls.margin_Left = p.getFloat("MarginLOne", 0.1f);
			ls.margin_Right = p.getFloat("MarginROne", 0.1f);
			ls.margin_Top = p.getFloat("MarginTOne", 0.0f);
			ls.margin_Bottom = p.getFloat("MarginBOne", 0.0f);
			break;
		case MODE_NORMAL_TWOPAGE:
			ls.enableRealBook = p.getBoolean("RealBookTwo", true);
			ls.padding_Left = p.getFloat("PaddingLTwo", 0.1f);
			ls.padding_Right = p.getFloat("PaddingRTwo", 0.1f);
			ls.padding_Top = p.getFloat("PaddingTTwo", 0.1f);
			ls.padding_Bottom = p.getFloat("PaddingBTwo", 0.1f);
			ls.margin_Left = p.getFloat("MarginLTwo", 0.1f);
			ls.margin_Right = p.getFloat("MarginRTwo", 0.1f);
			ls.margin_Top = p.getFloat("MarginTTwo", 0.0f);
			ls.margin_Bottom = p.getFloat("MarginBTwo", 0.0f);
			break;
		case MODE_SCROLL:
			ls.enableRealBook = p.getBoolean("RealBookScroll", false);
			ls.padding_Left = p.getFloat("PaddingLScroll", 0.1f);
			ls.padding_Right = p.getFloat("PaddingRScroll", 0.1f);
			ls.padding_Top = p.getFloat("PaddingTScroll", 0.1f);
			ls.padding_Bottom = p.getFloat("PaddingBScroll", 0.1f);
			ls.margin_Left = p.getFloat("MarginLScroll", 0.1f);
			ls.margin_Right = p.getFloat("MarginRScroll", 0.1f);
			ls.margin_Top = p.getFloat("MarginTScroll", 0.0f);
			ls.margin_Bottom = p.getFloat("MarginBScroll", 0.0f);
			break;
		default:
			break;
		}
		return ls;
	}

	/**
	 * Writes only the nine mode-specific values, under the keys load reads for that mode. An
	 * unknown mode writes nothing, and any IOException from Util.saveSetting propagates.
	 */
	public final void save(OutputStream os, int mode) throws IOException {

		switch (mode) {
		case MODE_NORMAL_ONEPAGE:
			Util.saveSetting(os, "RealBookOne", enableRealBook);
			Util.saveSetting(os, "PaddingLOne", padding_Left);
			Util.saveSetting(os, "PaddingROne", padding_Right);
			Util.saveSetting(os, "PaddingTOne", padding_Top);
			Util.saveSetting(os, "PaddingBOne", padding_Bottom);
			Util.saveSetting(os, "MarginLOne", margin_Left);
			Util.saveSetting(os, "MarginROne", margin_Right);
			Util.saveSetting(os, "MarginTOne", margin_Top);
			Util.saveSetting(os, "MarginBOne", margin_Bottom);
			break;
		case MODE_NORMAL_TWOPAGE:
			Util.saveSetting(os, "RealBookTwo", enableRealBook);
			Util.saveSetting(os, "PaddingLTwo", padding_Left);
			Util.saveSetting(os, "PaddingRTwo", padding_Right);
			Util.saveSetting(os, "PaddingTTwo", padding_Top);
			Util.saveSetting(os, "PaddingBTwo", padding_Bottom);
			Util.saveSetting(os, "MarginLTwo", margin_Left);
			Util.saveSetting(os, "MarginRTwo", margin_Right);
			Util.saveSetting(os, "MarginTTwo", margin_Top);
			Util.saveSetting(os, "MarginBTwo", margin_Bottom);
			break;
		case MODE_SCROLL:
			Util.saveSetting(os, "RealBookScroll", enableRealBook);
			Util.saveSetting(os, "PaddingLScroll", padding_Left);
			Util.saveSetting(os, "PaddingRScroll", padding_Right);
			Util.saveSetting(os, "PaddingTScroll", padding_Top);
			Util.saveSetting(os, "PaddingBScroll", padding_Bottom);
			Util.saveSetting(os, "MarginLScroll", margin_Left);
			Util.saveSetting(os, "MarginRScroll", margin_Right);
			Util.saveSetting(os, "MarginTScroll", margin_Top);
			Util.saveSetting(os, "MarginBScroll", margin_Bottom);
			break;
		default:
			break;
		}
	}

}
