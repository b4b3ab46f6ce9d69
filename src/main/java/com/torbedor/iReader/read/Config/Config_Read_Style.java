/*
 * Holds one reading style (name, thumbnail, line spacing, paragraph spacing, indent). load reads
 * it from a named SharedPreferences file, and save writes it to a stream under the same keys. The
 * private constructor runs on every load. It picks a screen-size tier from Device.getScreenInch
 * and overwrites the shared static defaults and min/max bounds. So the static bounds keep their
 * phone values until the first load, and load reads its fallbacks only after that constructor has
 * run.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.OutputStream;

public class Config_Read_Style {
    
    /**
     * Writes class-wide statics, not instance state, so every new instance resets the defaults and
     * bounds for all callers. TEN and SEVEN get tablet values; THREE, FOUR, FIVE and any other
     * value fall to the phone set. For example, on a seven-inch device the line-space ceiling
     * becomes 0.8 instead of 1.
     */
    private Config_Read_Style() {
        switch (Device.getScreenInch()) {
            case TEN:
                mDefaultLineSpace = Config_Read_Style.LINESPACE_DEF_PAD_100;
                mDefaultSectSpace = Config_Read_Style.SECTSPACE_DEF_PAD_100;
                mMinLineSpace = Config_Read_Style.LINESPACE_MIN_PAD_100;
                mMaxLineSpace = Config_Read_Style.LINESPACE_MAX_PAD_100;
                mMinSectSpace = Config_Read_Style.SECTSPACE_MIN_PAD_100;
                mMaxSectSpace = Config_Read_Style.SECTSPACE_MAX_PAD_100;
                break;
            case SEVEN: {
                mDefaultLineSpace = Config_Read_Style.LINESPACE_DEF_PAD_70;
                mDefaultSectSpace = Config_Read_Style.SECTSPACE_DEF_PAD_70;
                mMinLineSpace = Config_Read_Style.LINESPACE_MIN_PAD_70;
                mMaxLineSpace = Config_Read_Style.LINESPACE_MAX_PAD_70;
                mMinSectSpace = Config_Read_Style.SECTSPACE_MIN_PAD_70;
                mMaxSectSpace = Config_Read_Style.SECTSPACE_MAX_PAD_70;
                break;
            }
            case THREE:
            case FOUR:
            case FIVE:
            default: {
                mDefaultLineSpace = Config_Read_Style.LINESPACE_DEF_PHONE_35;
                mDefaultSectSpace = Config_Read_Style.SECTSPACE_DEF_PHONE_35;
                mMinLineSpace = Config_Read_Style.LINESPACE_MIN_PHONE_35;
                mMaxLineSpace = Config_Read_Style.LINESPACE_MAX_PHONE_35;
                mMinSectSpace = Config_Read_Style.SECTSPACE_MIN_PHONE_35;
                mMaxSectSpace = Config_Read_Style.SECTSPACE_MAX_PHONE_35;
                break;
            }
        }
    }
    
    // 行间距
    public static final float LINESPACE_DEF_PHONE_35 = 0.22f;
    public static final float LINESPACE_MIN_PHONE_35 = 0.1f;
    public static final float LINESPACE_MAX_PHONE_35 = 1f;
    public static final float LINESPACE_DEF_PAD_100 = 0.4f;
    public static final float LINESPACE_MIN_PAD_100 = 0.1f;
    public static final float LINESPACE_MAX_PAD_100 = 1f;
    // 7寸pad行间距
    public static final float LINESPACE_DEF_PAD_70 = 0.22f;
    public static final float LINESPACE_MIN_PAD_70 = 0.1f;
    public static final float LINESPACE_MAX_PAD_70 = 0.8f;
    
    // 段间距
    public static final float SECTSPACE_DEF_PHONE_35 = 0.5f;
    public static final float SECTSPACE_MIN_PHONE_35 = 0.3f;
    public static final float SECTSPACE_MAX_PHONE_35 = 1.2f;
    public static final float SECTSPACE_DEF_PAD_100 = 1f;
    public static final float SECTSPACE_MIN_PAD_100 = 0.3f;
    public static final float SECTSPACE_MAX_PAD_100 = 1.2f;
    // 7寸pad段间距
    public static final float SECTSPACE_DEF_PAD_70 = 0.5f;
    public static final float SECTSPACE_MIN_PAD_70 = 0.3f;
    public static final float SECTSPACE_MAX_PAD_70 = 1.2f;
    
    /**
     * Fallbacks used by load when a key is absent; they start as phone values and are replaced by
     * the constructor's tier.
     */
    private static float mDefaultLineSpace = LINESPACE_DEF_PHONE_35;
    private static float mDefaultSectSpace = SECTSPACE_DEF_PHONE_35;
    
    /**
     * These bounds are public and mutable, so other code can read the current tier's limits. load
     * does not clamp mLineSpace or mSectSpace to them, so stored values outside the range pass
     * through unchanged.
     */
    public static float mMinLineSpace = LINESPACE_MIN_PHONE_35;
    public static float mMaxLineSpace = LINESPACE_MAX_PHONE_35;
    
    public static float mMinSectSpace = SECTSPACE_MIN_PHONE_35;
    public static float mMaxSectSpace = SECTSPACE_MAX_PHONE_35;
    
    public String mStyleName;    // 名称
    public String mStyleThumb;    // 缩略图
    public float mLineSpace;    // 行间距
    public float mSectSpace;    //段间距
    public float mIndentChar;// 段落空格
    
    /**
     * Each absent key falls back to a default. On a ten-inch device with an empty preferences file
     * this yields line space 0.4, section space 1, indent 2 and a null thumbnail; on a phone it
     * yields 0.22 and 0.5 instead.
     */
    public static final Config_Read_Style load(final String iniName) {
        Config_Read_Style ret = new Config_Read_Style();
        // load
        final Context context = APP.getAppContext();
        SharedPreferences pref = context.getSharedPreferences(iniName, Context.MODE_PRIVATE);
        String string_default = "@string/custom";
        String string_value = pref.getString("StyleName", string_default);
        ret.mStyleName = APP.getString(string_value, string_value);
        ret.mStyleThumb = pref.getString("StyleThumb", null);
        ret.mLineSpace = pref.getFloat("LineSpace", mDefaultLineSpace);
        ret.mSectSpace = pref.getFloat("SectSpace", mDefaultSectSpace);
        ret.mIndentChar = pref.getFloat("IndentChar", 2);
        return ret;
    }
    
    /**
     * Writes the fields in a fixed order under the same key names load reads. An IOException from
     * Util.saveSetting stops the remaining keys from being written and propagates to the caller.
     */
    public void save(final OutputStream os) throws IOException {
        Util.saveSetting(os, "StyleName", mStyleName);
        Util.saveSetting(os, "StyleThumb", mStyleThumb);
        Util.saveSetting(os, "LineSpace", mLineSpace);
        Util.saveSetting(os, "SectSpace", mSectSpace);
        Util.saveSetting(os, "IndentChar", mIndentChar);
    }
    
}
