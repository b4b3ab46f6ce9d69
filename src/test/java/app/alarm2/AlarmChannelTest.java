package app.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.plugin.PluginUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.slide.SlideConfigManager;
import app.slide.SlideConfigTest;
import plugin.install.PluginInstaller;

/** The alarm channel the shelf opens: its task list from the server and when a task runs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmChannelTest {

	static void awaitData(int task) throws InterruptedException {
		for (int i = 0; i < 800 && SPHelper.getInstance().getString("alarm_task_version_" + task, "").isEmpty(); i++) {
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

	/** Task 8, the feature-experiment config, goes to SlideConfigManager: it asks its A/B group, which sets the TTS voice switch, and takes the config. */
	@Test
	public void taskEightTakesTheExperimentConfig() throws Exception {
		StartExample.startApp();
		System.setProperty("javax.xml.parsers.SAXParserFactory", SlideConfigTest.DeviceLikeSaxFactory.class.getName());
		AlarmChannel.getInstance().dispatchEvent(8, 3600, "1", TaskFileStore.getInstance().getFilePath("8"),
				"<resources><SlideLine><Slide SlideName=\"tts\"><Plugin pluginName=\"plugin_tts\" pluginVersion=\"42\"/></Slide></SlideLine></resources>", null);
		for (int i = 0; i < 800 && SlideConfigManager.getInstance().findEnabledItem() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
		assertTrue(SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", false));
		assertEquals("42", SlideConfigManager.getInstance().findEnabledItem().plugins.get(0).version);
	}

	/** Task 8 with no config for this app still lets SlideConfigManager upgrade the unpacked TTS plugin from the newer package at hand. */
	@Test
	public void taskEightUpgradesTheTtsPluginFromItsPackage() throws Exception {
		StartExample.startApp();
		File desc = new File(PluginUtil.getPlugDir("plugin_tts") + "v40/plugin.json");
		desc.getParentFile().mkdirs();
		Files.write(desc.toPath(), "{\"pluginVersion\":\"40\"}".getBytes("UTF-8"));
		PluginUtil.writePathInfo("plugin_tts", "v40");
		SPHelper.getInstance().setString("plugin_version_plugin_tts", "41");
		File zip = new File(PluginUtil.getZipPath("plugin_tts"));
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("plugin.json"));
			out.write("{\"pluginVersion\":\"41\",\"extraConfig\":\"{}\"}".getBytes("UTF-8"));
		}
		AlarmChannel.getInstance().dispatchEvent(8, 3600, "1", TaskFileStore.getInstance().getFilePath("8"), "ok", null);
		for (int i = 0; i < 800 && new PluginInstaller("plugin_tts").getCurrVersion() != 41; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(41, new PluginInstaller("plugin_tts").getCurrVersion(), 0);
	}
}
