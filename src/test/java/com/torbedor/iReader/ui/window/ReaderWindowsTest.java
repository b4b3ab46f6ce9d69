package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.StartExample;
import app.core.FontManager;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeSummary;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader's dialogs and windows, opened over the running main screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderWindowsTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void vipContinueBuyBoldsTheFreeReadPhraseAndSubmitsOnce() {
		ActivityBookShelf shelf = StartExample.startApp();
		WindowVipContinueBuy buy = new WindowVipContinueBuy();
		List<String> calls = new ArrayList<>();
		buy.setOnSubmitListener(() -> calls.add("submit"));
		buy.setOnDismissListener(() -> calls.add("dismiss"));
		buy.setVipBuyTips("2027-01-31");
		buy.showWindow(shelf);
		idle();
		assertTrue(buy.isShowing());
		TextView tips = buy.dialog.findViewById(R.id.tv_vip_buy_tips);
		Spanned text = (Spanned) tips.getText();
		assertTrue(text.toString().contains("2027-01-31"));
		StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals("可免费读本书；", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());

		buy.dialog.findViewById(R.id.btn_vip_buy).performClick();
		idle();
		assertFalse(buy.isShowing());
		assertEquals("submit", calls.get(0));
		assertTrue(calls.contains("dismiss"));
		// Without an activity nothing is shown.
		new WindowVipContinueBuy().showWindow(null);
	}

	@Test
	public void loginPrivacyAlertAgreesOnlyThroughItsButton() {
		ActivityBookShelf shelf = StartExample.startApp();
		UILoginPrivacyAlertWindow alert = new UILoginPrivacyAlertWindow(shelf.mainTabFragment);
		int[] agreed = {0};
		alert.show(shelf, "Agree and sign in", () -> agreed[0]++);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertFalse(alert.canShow());
		assertEquals("Agree and sign in", ((TextView) dialog.findViewById(R.id.tv_alert_login_continue)).getText().toString());
		// Back does not close it.
		dialog.onBackPressed();
		assertTrue(alert.isShowing());
		dialog.findViewById(R.id.tv_alert_login_cancel).performClick();
		assertFalse(alert.isShowing());
		assertEquals(0, agreed[0]);

		alert.show(shelf, "Agree");
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_login_continue).performClick();
		assertEquals(1, agreed[0]);
		assertTrue(alert.canShow());
	}

	@Test
	public void updateAppNameDialogReportsItsConfirmButton() {
		ActivityBookShelf shelf = StartExample.startApp();
		List<Integer> events = new ArrayList<>();
		UpdateAppNameDialog dialog = new UpdateAppNameDialog(shelf, (event, data) -> events.add(event));
		dialog.setTitle("New name");
		dialog.setContent("The app has a new name.");
		dialog.show();
		idle();
		assertEquals("New name", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, events.size());
		assertEquals(11, (int) events.get(0));
	}

	@Test
	public void autoScrollHintShowsThreeTimesPerVersion() {
		StartExample.startApp();
		int before = ShadowToast.shownToastCount();
		for (int i = 0; i < 5; i++) {
			WindowUtil.remindAutoScroll();
			idle();
		}
		assertEquals(3, ShadowToast.shownToastCount() - before);
	}

	@Test
	public void txtSettingListsThemesAndKeepsAutoBrightnessOnAThemeChange() {
		ActivityBookShelf shelf = StartExample.startApp();
		Map<String, ThemeSummary> themes = new LinkedHashMap<>();
		themes.put("a", new ThemeSummary("theme_bg1", "Paper", null));
		themes.put("b", new ThemeSummary("theme_bg2", "Green", null));
		themes.put("c", new ThemeSummary("theme_user_1", "Mine", null));
		WindowTXTSetting setting = new WindowTXTSetting(shelf);
		setting.setSummaryMap(themes);
		setting.setUserSet("theme_bg1");
		List<Object> taps = new ArrayList<>();
		setting.setOnSettingClickListener(v -> taps.add(v.getTag()));
		ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(true);
		setting.setChangeThemeListener(summary -> {
			taps.add(summary.key);
			ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(false);
		});
		new WindowControl(shelf).show(WindowUtil.ID_WINDOW_SECOND, setting);
		idle();

		ViewGroup swatches = setting.findViewById(R.id.read_Theme);
		// Two swatches; the user theme is bound to the "more" button at the end.
		assertEquals(3, swatches.getChildCount());
		assertEquals("theme_user_1", ((ThemeSummary) setting.findViewById(R.id.read_Theme_more_cb).getTag()).key);
		swatches.getChildAt(1).performClick();
		setting.findViewById(R.id.tv_auto_scroll).performClick();
		assertEquals(Arrays.asList("theme_bg2", WindowTXTSetting.TAG_AUTO), taps);
		assertTrue(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
		assertFalse(setting.findViewById(R.id.read_Theme_more_cb).isSelected());
	}

	@Test
	public void autoScrollStepsWithinItsRangeAndStops() {
		ActivityBookShelf shelf = StartExample.startApp();
		WindowAutoScroll scroll = new WindowAutoScroll(shelf);
		scroll.init(100, 1, 99);
		List<String> calls = new ArrayList<>();
		scroll.setListenerAutoScroll(new ListenerAutoScroll() {
			public void changeScrollStatus(boolean close) {
				calls.add("stop " + close);
			}

			public void changeSpeed(int level, int step) {
				calls.add(level + "/" + step);
			}
		});
		new WindowControl(shelf).show(WindowUtil.ID_WINDOW_SECOND, scroll);
		idle();
		scroll.findViewById(R.id.auto_scroll_faster).performClick();
		scroll.findViewById(R.id.auto_scroll_faster).performClick();
		scroll.findViewById(R.id.auto_scroll_slower).performClick();
		scroll.findViewById(R.id.auto_scroll_exit).performClick();
		assertEquals(Arrays.asList("100/1", "99/-1", "stop true"), calls);
		assertTrue(scroll.getBottomView().isShown());
	}

	@Test
	public void customDistanceReportsSetValuesOnlyAfterItsStart() {
		ActivityBookShelf shelf = StartExample.startApp();
		WindowReadCustomDistance distance = new WindowReadCustomDistance(shelf);
		List<String> calls = new ArrayList<>();
		distance.setListenerSeek(new ListenerSeek() {
			public void onSeek(View view, int progress, int max) {
			}

			public void adjust(View view, int progress, int max) {
				calls.add((view == distance.mLineLine_SeekBar ? "line " : "other ") + progress + "/" + max);
			}
		});
		distance.setOnResetListener(v -> calls.add("reset"));
		distance.setListenerWindowStatusCompat(id -> calls.add("closing " + id));
		new WindowControl(shelf).show(WindowUtil.ID_WINDOW_SECOND, distance);
		distance.setLineDistance(20, 0, 1, 19);
		ViewGroup line = distance.mLineLine_SeekBar;
		View minus = line.getChildAt(0), plus = line.getChildAt(line.getChildCount() - 1);
		// Before the start a step is not reported; at the top a step changes nothing.
		plus.performClick();
		distance.setInited(true);
		plus.performClick();
		minus.performClick();
		distance.findViewById(R.id.distance_reset).performClick();
		distance.close();
		assertEquals(Arrays.asList("line 19/20", "reset", "closing " + WindowUtil.ID_WINDOW_SECOND), calls);
		assertEquals(19, distance.mLineLine_SeekBar.getProgress());
	}

	@Test
	public void fontListOffersTheSystemFontAndTheFontsOnTheDevice() {
		ActivityBookShelf shelf = StartExample.startApp();
		FontManager.getInstance().primaryFonts.put("Kai", "/no/such/kai.ttf");
		FontManager.getInstance().secondaryFonts.put("Serif", "/no/such/serif.ttf");
		WindowReadFontList fonts = new WindowReadFontList(shelf);
		List<String> chosen = new ArrayList<>();
		fonts.setOnFontFamilyChangedListener((family, type) -> chosen.add(family + "/" + type));
		new WindowControl(shelf).show(WindowUtil.ID_WINDOW_SECOND, fonts);
		ViewGroup rows = (ViewGroup) ((ViewGroup) fonts.getBottomView()).getChildAt(0);
		rows = (ViewGroup) rows.getChildAt(0);
		assertEquals(3, rows.getChildCount());
		assertTrue(rows.getChildAt(0).isSelected());
		rows.getChildAt(1).performClick();
		rows.getChildAt(2).performClick();
		assertEquals(Arrays.asList("Kai/0", "Serif/1"), chosen);
		assertTrue(rows.getChildAt(2).isSelected());
		assertFalse(rows.getChildAt(0).isSelected());
	}

	@Test
	public void searchBarPassesItsThreeControlsOn() {
		ActivityBookShelf shelf = StartExample.startApp();
		WindowReadQuick quick = new WindowReadQuick(shelf);
		List<Integer> ids = new ArrayList<>();
		quick.setSearchRectListener(v -> ids.add(v.getId()));
		new WindowControl(shelf).show(WindowUtil.ID_WINDOW_THREE, quick);
		quick.findViewById(R.id.search_next).performClick();
		quick.findViewById(R.id.search_prev).performClick();
		quick.findViewById(R.id.search_quick).performClick();
		assertEquals(Arrays.asList(R.id.search_next, R.id.search_prev, R.id.search_quick), ids);
	}

	@Test
	public void ownThemeMarksTheColoursInUseAndReportsPicks() {
		ActivityBookShelf shelf = StartExample.startApp();
		WindowCustomBackgroundTheme theme = new WindowCustomBackgroundTheme(shelf);
		List<String> picks = new ArrayList<>();
		theme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
			public void onItemClick(View v, int type, app.reader.style.CustomStyleSummary summary) {
				picks.add(type + " " + Integer.toHexString((Integer) v.getTag()) + " " + summary.file);
			}

			public void onViewClick(View v, int type, app.reader.style.CustomStyleSummary summary) {
				picks.add(type + " " + summary.file);
			}
		});
		new WindowControl(shelf).show(WindowUtil.ID_WINDOW_SECOND, theme);
		ViewGroup fonts = theme.findViewById(R.id.theme_font_colors), pages = theme.findViewById(R.id.theme_bg_colors);
		// A fresh theme has a white page.
		assertTrue(pages.getChildAt(0).isSelected());
		fonts.getChildAt(1).performClick();
		theme.findViewById(R.id.theme_custom_image).performClick();
		theme.findViewById(R.id.theme_restore).performClick();
		assertEquals(Arrays.asList("1 ff5b4636 theme_user", "3 theme_user", "4 theme_user"), picks);
		assertTrue(fonts.getChildAt(1).isSelected());
		assertFalse(fonts.getChildAt(0).isSelected());
	}

	@Test
	public void highlightMenuOffersKnowledgeWhenAskedForIt() {
		ActivityBookShelf shelf = StartExample.startApp();
		TwoPointF anchor = new TwoPointF();
		anchor.mPoint1 = new PointF(100, 300);
		anchor.mPoint2 = new PointF(300, 300);
		WindowReadHighlight win = new WindowReadHighlight(shelf, anchor, 0, 0, 600, 100, 0, true, false);
		new WindowControl(shelf).show(900000003, win);
		idle();
		assertEquals(View.VISIBLE, win.knowledgeView.getVisibility());
	}
}
