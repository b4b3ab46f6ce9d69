/*
 * Static helpers that read the reading configuration and map numeric book types to format names.
 */
package app.reader.chapend;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReadUtils {

    /**
     * True for null, for empty, or for exactly "0"; strings such as "00" or " 0" give false.
     */
    public static boolean isEmptyOrZero(final String str) {
        return TextUtils.isEmpty(str) || str.equals("0");
    }

    /**
     * Direction 1 counts as vertical. The footer code uses the same value to choose the display
     * height as the CPS width.
     */
    public static boolean isVerticalScreen(){
        return  ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
    }

    public static boolean isVLayoutEnabled(){
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    /**
     * Several codes share a name (9 and 10 both give ebk3), and any unlisted code, including 0 and
     * negatives, gives "other".
     */
    public static String getFormatName(int type){
        switch (type){
            case 1:
                return "txt";
            case 2:
                return "umd";
            case 3:
                return "chm";
            case 5:
                return "epub";
            case 8:
                return "ebk2";
            case 9:
            case 10:
                return "ebk3";
            case 14:
            case 15:
            case 16:
                return "word";
            case 17:
            case 18:
                return "excel";
            case 20:
            case 21:
                return "ppt";
            case 24:
                return "zyepub";
            case 25:
                return "mobi";
            default:
                return "other";

        }
    }


}
