// Stand-in for the ad plugin's helper: with no ad plugin it only asks the app's ad task service
// to trigger its schedule.
package com.torbedor.iReader.module.idriver.ad;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.ad.AdService;
import com.torbedor.iReader.app.IreaderApplication;

public class AdUtil {

    public static void updateAdSchedule() {
        Context context = IreaderApplication.getInstance();
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, AdService.class).setAction("action_tasktrigger"));
        } catch (Exception ignored) {
            // Starting a service from the background may be refused; the schedule runs next time.
        }
    }

    // The ad plugin's own screens need special handling; without the plugin there are none.
    public static void handleSpecialAdActivity(android.app.Activity activity) {
    }

    /** No book is in the ad-paid free channel without the ad plugin. */
    public static boolean isFreeChannelBook(String bookId) {
        return false;
    }

    /** Listening needs no reward video without the plugin: the reply says none is to be shown. */
    public static void judgeTtsRewardShow(String bookPath, boolean singlePage, int chapterPosition,
            boolean tokenExpired, boolean adAllowed, com.torbedor.iReader.module.idriver.Callback callback) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putBoolean("COMMAND_tts_reward_show", false);
        callback.onReply(bundle);
    }

    /** No reward video can be played without the plugin: the reply says none was watched. */
    public static void showTtsBookRewardVideoDialog(com.torbedor.iReader.module.idriver.Callback callback) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putBoolean("reward_video_success", false);
        callback.onReply(bundle);
    }

    /** The plugin's book-open check; without it there is no status to report. */
    public static void openBook(String bookId, boolean singlePage, com.torbedor.iReader.module.idriver.Callback callback) {
        callback.onReply(null);
    }

    // The plugin's reward video for local books; without the plugin there is none to offer.
    public static void showLocalBookRewardVideoWithNetDialog() {
    }
}
