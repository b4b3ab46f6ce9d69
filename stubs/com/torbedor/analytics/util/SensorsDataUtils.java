// Stand-in for the analytics SDK's carrier lookup.
package com.torbedor.analytics.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SensorsDataUtils {

    /** The network operator's name, or null when unknown. */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null || name.isEmpty() ? null : name;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
