package channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

/**
 * The app's notification channels (Android 8 and later): type 2 is playback, silent; others are
 * notices. A channel is made the first time it is asked for.
 */
public class PopupConfig {

    public static String getChannelId(int type) {
        String id = "channel_" + type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                boolean playback = type == 2;
                manager.createNotificationChannel(new NotificationChannel(id,
                        APP.getAppContext().getString(playback ? R.string.channel_playback : R.string.channel_notices),
                        playback ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return id;
    }
}
