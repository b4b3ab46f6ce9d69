/*
 * Divides Util.getServerTimeOrPhoneTime() by 1000, truncating to whole seconds.
 */
package promote;

import com.torbedor.iReader.tools.Util;

public class TimeUtils2 {
    /**
     * @return 秒为单位
     */
    public static long getServerTimeSeconds() {
        return Util.getServerTimeOrPhoneTime() / 1000L;
    }
}
