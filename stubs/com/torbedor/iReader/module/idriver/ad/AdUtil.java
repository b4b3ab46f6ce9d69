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
}
