package app.reader.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.OpenBookTest;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.vellelor.iReaderFree.R;

import app.reader.style.CustomStyleSummary;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The reading menu: it opens over the page, and its panels change the font size, the theme and night mode. */
@RunWith(RobolectricTestRunner.class)
public class ReadMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void menuChangesFontSizeThemeAndNightMode() throws Exception {
		Activity_BookBrowser_TXT reader = OpenBookTest.openFromShelf(OpenBookTest.twoChapters(tmp));
		BookBrowserFragment reading = reader.getReadFragment();
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(reading.getMControl().isShowing(900000000));
		ReadMenu_Bar bar = reading.getReadMenuBar();
		int size = reading.getPresenter().getConfigChanger().getRenderConfig().getFontSize();
		bar.findViewById(R.id.font_size_add).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(size + 1, reading.getPresenter().getConfigChanger().getRenderConfig().getFontSize());

		Config_Read config = ConfigMgr.getInstance().getReadConfig();
		for (int i = 0; i < bar.mThemeContainer.getChildCount(); i++) {
			CustomStyleSummary theme = (CustomStyleSummary) bar.mThemeContainer.getChildAt(i).getTag();
			if (theme != null && !theme.key.equals(config.mUseTheme) && !theme.key.startsWith("theme_bg_yejian")) {
				bar.mThemeContainer.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				assertEquals(theme.key, config.mUseTheme);
				break;
			}
		}

		boolean night = config.isNightMode();
		bar.mMenuLayout.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(!night, ConfigMgr.getInstance().getReadConfig().isNightMode());
	}
}
