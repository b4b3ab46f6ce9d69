package theme;

import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** Day and night colours of the reader's outline rows. */
public class ViewStyleUtil {

    private static boolean isNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public static void applyTheme(TextView view) {
        view.setTextColor(view.getResources().getColor(isNight() ? R.color.outline_text_night : R.color.outline_text_day));
    }

    public static int getBackgroundRes() {
        return isNight() ? R.color.outline_bg_night : R.color.outline_bg_day;
    }

    public static int getTitleColor() {
        return APP.getAppContext().getResources().getColor(R.color.outline_title_selected);
    }

    /** The resource as background, inset by the given pixels. */
    public static void setBackgroundWithPadding(View view, int res, int left, int top, int right, int bottom) {
        view.setBackground(new InsetDrawable(view.getResources().getDrawable(res), left, top, right, bottom));
    }
}
