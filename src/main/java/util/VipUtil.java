package util;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

/**
 * How a user's VIP status shows: status "1" or none is an ordinary user, any other a VIP.
 */
public class VipUtil {
    private static boolean isVip(String status) {
        return !TextUtils.isEmpty(status) && !"1".equals(status);
    }

    public static void applyVipTextColor(TextView view, String status, int defaultColor) {
        view.setTextColor(isVip(status) ? APP.getResources().getColor(R.color.vip_name_color) : defaultColor);
    }

    public static void loadVipIcon(ImageView view, String status) {
        view.setImageResource(isVip(status) ? R.drawable.icon_vip : 0);
    }
}
