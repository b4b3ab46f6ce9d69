// Stand-in for the ad plugin's manager (not served): keeps the ad schedule's update time and the ad logs on
// the device; there is no ad material, so a loaded schedule has nothing to download.
package app.ad;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
	private static final AdManager INSTANCE = new AdManager();
	public long scheduleTime;
	public long downloadedSchedule;
	public final List<Map<String, String>> logs = new ArrayList<>();

	public static AdManager getInstance() {
		return INSTANCE;
	}

	public void updateSchedule(Context context) {
		context.getSharedPreferences("ad_schedule", 0).edit().putLong("time", System.currentTimeMillis()).commit();
		context.sendBroadcast(new Intent("com.torbedor.ad.schedule.updated"));
	}

	public void loadSchedule(Context context) {
		scheduleTime = context.getSharedPreferences("ad_schedule", 0).getLong("time", 0);
	}

	public void startDownloads(Context context) {
		downloadedSchedule = scheduleTime;
	}

	public void reportLog(Context context, int type, Map<String, String> params) {
		Map<String, String> log = new HashMap<>(params);
		log.put("logType", String.valueOf(type));
		logs.add(log);
	}
}
