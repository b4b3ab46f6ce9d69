/*
 * Holds one process-wide heartbeat factory that starts as a SessionHeartbeatFactory and can be
 * swapped at any time through the setter. Callers read the current factory through the getter. It
 * also keeps an empty deprecated broadcast receiver.
 */
package anet.channel.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartbeatManager {

    /**
     * Volatile, so a factory set on one thread is seen by readers on other threads. A null passed
     * to the setter is stored as is.
     */
    private static volatile IHeartbeatFactory heartbeatFactory = new SessionHeartbeatFactory();

    /**
     * get heartbeatFactory
     * @return IHeartbeatFactory
     */
    public static IHeartbeatFactory getHeartbeatFactory() {
        return heartbeatFactory;
    }

    /**
     * set heartbeatFactory
     * @param heartbeatFactory
     */
    public static void setHeartbeatFactory(IHeartbeatFactory heartbeatFactory) {
        HeartbeatManager.heartbeatFactory = heartbeatFactory;
    }

    /**
     * Deprecated BroadcastReceiver
     */
    @Deprecated
    public static class Receiver extends BroadcastReceiver {
        /**
         * Ignores every broadcast it receives.
         */
        public void onReceive(Context context, Intent intent) {
        }
    }
}
