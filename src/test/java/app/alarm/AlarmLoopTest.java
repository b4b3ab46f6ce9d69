package app.alarm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cloudsync2.CloudShelfSyncTest;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.ShelfSyncCloudRoutes;

/** Alone in its class (the loop starts once per process): the loop's alarm syncs the shelf. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLoopTest {

	@Test
	public void theLoopsAlarmBacksTheShelfUp() {
		CloudShelfSyncTest.signIn("p19-loop");
		SPHelper.getInstance().setInt("KEY_BOOKSYNC_AUTO_UPLOAD_NUM", 1);
		CloudShelfSyncTest.onShelf(1901, "Looped Book");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) StartExample.startApp().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation == AlarmLooper.getInstance().pendingIntent) {
				alarms.fireAlarm(alarm);
			}
		}
		ShelfSyncCloudRoutes.Cloud cloud = ShelfSyncCloudRoutes.cloud("p19-loop");
		CloudShelfSyncTest.waitUntil(() -> cloud.backup != null);
		assertNotNull(cloud.backup);
	}
}
