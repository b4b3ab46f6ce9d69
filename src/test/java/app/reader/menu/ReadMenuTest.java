package app.reader.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowBase;
import com.vellelor.iReaderFree.R;

import app.core.FontManager;
import app.reader.chapter.ChapterListTest;
import app.reader.style.CustomStyleSummary;
import app.tts.playback.TtsPlaybackController;
import privacy.PrivacyDialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The reading menu: its panels change the font size and family, the theme, own theme, margins, flip mode, brightness, night mode and eye protection and start auto scroll; it searches the book and reads it aloud. */
@RunWith(RobolectricTestRunner.class)
public class ReadMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void menuChangesFontSizeThemeAndNightMode() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		assertTrue(reading.getMControl().isShowing(900000000));
		ReadMenu_Bar bar = reading.getReadMenuBar();
		int size = reading.getPresenter().getConfigChanger().getRenderConfig().getFontSize();
		bar.findViewById(R.id.font_size_add).performClick();
		ChapterListTest.idle();
		assertEquals(size + 1, reading.getPresenter().getConfigChanger().getRenderConfig().getFontSize());

		Config_Read config = ConfigMgr.getInstance().getReadConfig();
		String day = null;
		for (int i = 0; i < bar.mThemeContainer.getChildCount(); i++) {
			CustomStyleSummary theme = (CustomStyleSummary) bar.mThemeContainer.getChildAt(i).getTag();
			if (theme != null && !theme.key.equals(config.mUseTheme) && !theme.key.startsWith("theme_bg_yejian")) {
				bar.mThemeContainer.getChildAt(i).performClick();
				ChapterListTest.idle();
				assertEquals(theme.key, config.mUseTheme);
				day = theme.key;
				break;
			}
		}
		int dayPage = reading.getLayoutCore().bgColor;

		// The day/night button: night gives the night theme's page, a second tap the day theme's.
		for (boolean night : new boolean[]{true, false}) {
			bar.mMenuLayout.getChildAt(2).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(night, ConfigMgr.getInstance().getReadConfig().isNightMode());
			assertEquals(night ? config.mReadNightStyleFile : day, config.mUseTheme);
			assertEquals(night ? Config_Read_Theme.load(config.mReadNightStyleFile).bgColor : dayPage, reading.getLayoutCore().bgColor);
		}
		assertNotEquals(Config_Read_Theme.load(config.mReadNightStyleFile).bgColor, dayPage);
	}

	/** Two built-in themes and night mode, picked in the theme row, each give the page its own colours; night is a dark page with light text. */
	@Test
	public void builtInThemesAndNightModeColourThePage() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		ViewGroup row = reading.getReadMenuBar().mThemeContainer;
		Set<Integer> pages = new HashSet<>();
		for (String key : new String[]{"theme_bg3", "theme_bg_huyan", "theme_bg_yejian"}) {
			for (int i = 0; i < row.getChildCount(); i++) {
				if (row.getChildAt(i).getTag() instanceof CustomStyleSummary && key.equals(((CustomStyleSummary) row.getChildAt(i).getTag()).key)) {
					row.getChildAt(i).performClick();
				}
			}
			ChapterListTest.idle();
			assertEquals(key, ConfigMgr.getInstance().getReadConfig().mUseTheme);
			pages.add(reading.getLayoutCore().bgColor);
		}
		assertEquals(3, pages.size());
		assertTrue(Color.luminance(reading.getLayoutCore().bgColor) < Color.luminance(reading.getLayoutCore().fontColor));
	}

	@Test
	public void brightnessPanelSetsTheBrightnessAndTurnsEyeProtectionOn() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		ReadMenu_Bar bar = reading.getReadMenuBar();
		bar.mMenuLayout.getChildAt(1).performClick();
		ChapterListTest.idle();
		Line_SeekBar bright = bar.findViewById(R.id.read_bright_adjust_group_id);
		bright.getChildAt(bright.getChildCount() - 1).performClick();
		assertEquals(bright.getProgress() / 100f, reading.getActivity().getWindow().getAttributes().screenBrightness, 0.001f);
		bar.findViewById(R.id.read_bright_proeye).performClick();
		assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
		assertEquals(ScreenFilterService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void autoScrollSwitchTurnsThePagesByItself() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		String start = reading.getLayoutCore().getPosition();
		reading.getReadMenuBar().findViewById(R.id.read_auto_scroll).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(reading.getMControl().isShowing(900000000));
		assertNotEquals(start, reading.getLayoutCore().getPosition());
	}

	/** The auto-scroll window (menu action 11) switches to scrolling; opened again it shows that mode and switches back to whole pages. */
	@Test
	public void autoScrollWindowSwitchesToScrollingAndBack() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		for (int mode : new int[]{1, 0}) {
			reading.getReadMenuBar().menuBarListener.onMenuBar(0, 11, 0, 0);
			ChapterListTest.idle();
			WindowBase window = reading.getMControl().getWindow(900000001);
			assertTrue(window.findViewById(mode == 1 ? R.id.tv_full : R.id.tv_scroll).isSelected());
			window.findViewById(mode == 1 ? R.id.tv_scroll : R.id.tv_full).performClick();
			assertEquals(mode, ConfigMgr.getInstance().getReadConfig().mAutoScrollMode);
		}
	}

	@Test
	public void searchFindsTheWordAndItsHitJumpsThere() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		reading.getReadMenuBar().menuBarListener.onMenuBar(0, 9, 0, 0);
		ChapterListTest.idle();
		WindowBase search = reading.getMControl().getWindow(800000000);
		((EditText) search.findViewById(R.id.search_input)).setText("丁戊");
		search.findViewById(R.id.search_go).performClick();
		ListView hits = search.findViewById(R.id.search_list);
		for (int i = 0; i < 1000 && hits.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			ChapterListTest.idle();
		}
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		ChapterListTest.idle();
		assertEquals("第二章 继续", reading.getLayoutCore().getChapterNameCur());
	}

	@Test
	public void listenEntryOfTheMoreMenuStartsReadingAloud() throws Exception {
		listenFromTheMenu(tmp);
		assertEquals(TTSStatus.Play, TtsPlaybackController.getCurrentStatus());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + "com.torbedor.iReader.tts.exit"));
		ChapterListTest.idle();
	}

	/** The engine stand-in installed as the read-aloud plugin, and the full agreement that reading aloud asks for (BookFileUtils.prepareTts). */
	public static void silentTtsPlugin() throws Exception {
		PrivacyDialogs.setPrivacyAgreed();
		File plugin = new File(PluginUtil.getPlugDir("plugin_tts") + "1");
		plugin.mkdirs();
		Files.write(new File(plugin, "plugin.json").toPath(), ("{\"className\":\"com.torbedor.iReader.Plug.Tts.SilentTtsPlayer\","
				+ "\"version\":\"1\",\"minAppVersion\":\"\",\"maxAppVersion\":\"\"}").getBytes(StandardCharsets.UTF_8));
		PluginUtil.writePathInfo("plugin_tts", "1");
	}

	/** Opens a store book, and reads it aloud from the more menu's listen entry with the engine stand-in installed as the plugin. */
	public static BookBrowserFragment listenFromTheMenu(TemporaryFolder tmp) throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp, 10001);
		silentTtsPlugin();
		listen(reading);
		return reading;
	}

	/** Taps the more menu's listen entry and waits until reading aloud plays. */
	private static void listen(BookBrowserFragment reading) throws Exception {
		tapListen(reading);
		for (int i = 0; i < 1000 && TtsPlaybackController.getCurrentStatus() != TTSStatus.Play; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void tapListen(BookBrowserFragment reading) {
		reading.getReadMenuBar().moreView.performClick();
		ChapterListTest.idle();
		ChapterListTest.withText(reading.getMControl().getWindow(900000001), "听书").performClick();
	}

	/** Waits for the page that reading aloud without the plugin opens. */
	private static Intent pluginCentre() throws Exception {
		Intent page = null;
		for (int i = 0; i < 1000 && page == null; i++) {
			Thread.sleep(20);
			ChapterListTest.idle();
			page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return page;
	}

	@Test
	public void listenEntryWithoutTheSpeechPluginOpensThePluginCentre() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp, 10001);
		PrivacyDialogs.setPrivacyAgreed();
		tapListen(reading);
		Intent page = pluginCentre();
		assertTrue(page.getStringExtra("url").startsWith(URL.URL_BASE_PHP + "/plugin/center"));
		assertEquals(FileDownloadConfig.getDownloadFullPath("plugin_tts"), page.getStringArrayExtra("args")[0]);
	}

	@Test
	public void afterAFirstTryWithoutThePluginTheNotificationsPausePauses() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp, 10001);
		PrivacyDialogs.setPrivacyAgreed();
		tapListen(reading);
		pluginCentre();
		silentTtsPlugin();
		listen(reading);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + "com.torbedor.iReader.tts.play"));
		for (int i = 0; i < 1000 && TtsPlaybackController.getCurrentStatus() == TTSStatus.Play; i++) {
			Thread.sleep(20);
			ChapterListTest.idle();
		}
		assertEquals(TTSStatus.Pause, TtsPlaybackController.getCurrentStatus());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + "com.torbedor.iReader.tts.exit"));
		ChapterListTest.idle();
	}

	@Test
	public void fontEntryListsTheFontsAndSetsTheChosenFamily() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		FontManager.getInstance().secondaryFonts.put("Serif", "/no/such/serif.ttf");
		int size = ConfigMgr.getInstance().getReadConfig().mFontSize;
		reading.getReadMenuBar().findViewById(R.id.goto_font_textview).performClick();
		ChapterListTest.idle();
		ChapterListTest.withText(reading.getMControl().getWindow(900000001), "Serif").performClick();
		assertEquals("Serif", ConfigMgr.getInstance().getReadConfig().mFontFamily);
		assertEquals(size, ConfigMgr.getInstance().getReadConfig().mFontSize);
	}

	@Test
	public void flipModeEntrySwitchesToScrollReading() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		reading.getReadMenuBar().findViewById(R.id.read_flip_mode).performClick();
		ChapterListTest.idle();
		WindowBase flip = reading.getMControl().getWindow(900000001);
		flip.findViewById(R.id.flip_mode_scroll).performClick();
		ChapterListTest.idle();
		assertTrue(flip.findViewById(R.id.flip_mode_scroll).isSelected() && !flip.findViewById(R.id.flip_mode_page).isSelected());
		assertEquals(Config_Read.ReadMode.Scroll, ConfigMgr.getInstance().getReadConfig().mReadMode);
		assertEquals(3, ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
	}

	@Test
	public void ownSpacingWidensTheSideMargins() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		int left = reading.getLayoutCore().getTextLeft();
		reading.getReadMenuBar().findViewById(R.id.read_more_space).performClick();
		ChapterListTest.idle();
		ViewGroup lr = ((WindowReadCustomDistance) reading.getMControl().getWindow(900000001)).mLRLine_SeekBar;
		for (int i = 0; i < 10; i++) {
			lr.getChildAt(lr.getChildCount() - 1).performClick();
		}
		ChapterListTest.idle();
		assertTrue(reading.getLayoutCore().getTextLeft() > left);
	}

	@Test
	public void ownThemeSetsThePickedTextColour() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		reading.getReadMenuBar().findViewById(R.id.read_more_background).performClick();
		ChapterListTest.idle();
		ViewGroup colours = ((WindowCustomBackgroundTheme) reading.getMControl().getWindow(900000001)).findViewById(R.id.theme_font_colors);
		colours.getChildAt(1).performClick();
		ChapterListTest.idle();
		assertEquals((int) (Integer) colours.getChildAt(1).getTag(), reading.getLayoutCore().fontColor);
	}

	@Test
	public void moreSettingsOpensTheReaderSettingsWhoseSwitchesStoreTheirValue() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		reading.getReadMenuBar().findViewById(R.id.read_more_setting).performClick();
		ChapterListTest.idle();
		Intent open = shadowOf(reading.getActivity()).getNextStartedActivity();
		assertEquals(ActivityReaderSetting.class.getName(), open.getComponent().getClassName());
		ActivityReaderSetting setting = Robolectric.buildActivity(ActivityReaderSetting.class, open).setup().get();
		ListView rows = ((PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.activity_setting)).getListView();
		boolean bar = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		assertEquals(!bar, ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
	}

	@Test
	public void readerSettingsShowOnePageAfterTheScreenTurns() throws Exception {
		BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp);
		reading.getReadMenuBar().findViewById(R.id.read_more_setting).performClick();
		ChapterListTest.idle();
		Intent open = shadowOf(reading.getActivity()).getNextStartedActivity();
		ActivityReaderSetting setting = Robolectric.buildActivity(ActivityReaderSetting.class, open).setup().recreate().get();
		assertEquals(1, ((ViewGroup) setting.findViewById(R.id.activity_setting)).getChildCount());
	}
}
