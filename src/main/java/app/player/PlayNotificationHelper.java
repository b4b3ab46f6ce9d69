package app.player;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.ReadComponent.TtsModule.Tts.NewTTSService;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.service.AudioNotificationServiceBase;

/**
 * The listening player's notification; it has the one id of the audio notifications.
 */
public class PlayNotificationHelper {
    private static final PlayNotificationHelper sInstance = new PlayNotificationHelper();

    public static PlayNotificationHelper getInstance() {
        return sInstance;
    }

    /** Takes the notification down unless reading aloud shows it. */
    public void cancel() {
        if (AudioNotificationServiceBase.playingType == NewTTSService.SERVICE_TYPE) {
            return;
        }
        NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(AudioNotificationServiceBase.NOTIFICATION_ID);
        }
    }
}
