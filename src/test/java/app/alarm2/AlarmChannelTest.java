package app.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.StartExample;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alarm channel the shelf opens: its task list from the server and when a task runs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmChannelTest {

	static void awaitData(int task) throws InterruptedException {
		for (int i = 0; i < 200 && SPHelper.getInstance().getString("alarm_task_version_" + task, "").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	@Test
	public void theShelfsChannelRunsTheServersTasks() throws Exception {
		StartExample.startApp();
		awaitData(1);
		assertEquals("{\"shelfMsgSwitch\":\"Y\"}", SPHelper.getInstance().getString("alarm_task_data_1", ""));
		assertEquals("2", SPHelper.getInstance().getString("alarm_task_version_1", ""));
		// the run is kept in the task's file, with its time
		JSONObject kept = new JSONObject(TaskFileStore.getInstance().readFile("1"));
		assertEquals(3600, kept.getLong("interval"));
		assertTrue(kept.getLong("preTime") > 0);
		// a task the server turned off is kept but not handed on
		assertEquals("", SPHelper.getInstance().getString("alarm_task_data_13", ""));
	}

	@Test
	public void aTaskRunsOnlyWhenOnAndDue() {
		StartExample.startApp();
		AlarmTask task = new AlarmTask(8);
		task.init(System.currentTimeMillis(), 3600, true, "1", "x", AlarmTask.MODE_DIRECT);
		assertFalse(task.isDue());
		task.setLastRunTime(System.currentTimeMillis() - 3601 * 1000L);
		assertTrue(task.isDue());
		assertFalse(task.setEnabled(false).isDue());
		// a task with no lock in the pool (never attached, or the channel stopped) is not run
		AlarmChannel.getInstance().stopAlarmChannel();
		AlarmChannel.getInstance().getScheduler().lockPool.runIfUnlocked(task.setEnabled(true));
		assertNull(AlarmChannel.getInstance().getScheduler().lockPool.locks.get(8));
		assertEquals("tasks=0,1,6,8,9,10,11,13,17,20,21&versions=0,0,0,0,0,0,0,0,0,0,0",
				TaskScheduler.buildTaskQuery().split("&data=")[0]);
	}
}
