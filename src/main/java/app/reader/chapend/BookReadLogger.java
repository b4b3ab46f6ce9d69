package app.reader.chapend;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/**
 * Behaviour events of the reading page for one book (book id and name).
 */
public class BookReadLogger {

    private static void record(String event, String bookId, String bookName) {
        Map<String, String> values = new ArrayMap<>();
        values.put("bid", bookId);
        values.put("bn", bookName);
        BEvent.event(event, values);
    }

    /** The book was shared from the reader's "more" menu. */
    public static void logShare(String bookId, String bookName) {
        record("reading_more_share", bookId, bookName);
    }

    /** The comment entry of the reader's "more" menu was chosen. */
    public static void logMenuClick(String bookId, String bookName) {
        record("reading_more_comment", bookId, bookName);
    }

    /** Leaving the reader asked whether to add the book to the shelf. */
    public static void logShelfPrompt(String bookId, String bookName) {
        record("reading_shelf_prompt", bookId, bookName);
    }

    public static void logDialogConfirm(String bookId, String bookName) {
        record("reading_shelf_confirm", bookId, bookName);
    }

    public static void logDialogCancel(String bookId, String bookName) {
        record("reading_shelf_cancel", bookId, bookName);
    }

    /** Menu, theme and setting actions of the reader; the event is named after the action. */
    /** The catalogue's download button was tapped. */
    public static void onDownloadClick(String bookId) { record("reading_catalog_download", bookId, null); }
    public static void logAddShelf(String bookId, String bookName) { record("reading_add_shelf", bookId, bookName); }
    public static void logBookDetail(String bookId, String bookName) { record("reading_book_detail", bookId, bookName); }
    public static void logBookmark(String bookId, String bookName) { record("reading_bookmark", bookId, bookName); }
    public static void logBrightMenu(String bookId, String bookName) { record("reading_bright_menu", bookId, bookName); }
    public static void logCatalogOpen(String bookId, String bookName) { record("reading_catalog_open", bookId, bookName); }
    public static void logCloseMenu(String bookId, String bookName) { record("reading_close_menu", bookId, bookName); }
    public static void logComments(String bookId, String bookName) { record("reading_comments", bookId, bookName); }
    public static void logCustomBackground(String bookId, String bookName) { record("reading_custom_background", bookId, bookName); }
    public static void logDayMode(String bookId, String bookName) { record("reading_day_mode", bookId, bookName); }
    public static void logExit(String bookId, String bookName) { record("reading_exit", bookId, bookName); }
    public static void logFlipMode(String bookId, String bookName) { record("reading_flip_mode", bookId, bookName); }
    public static void logFlipMode(String bookId, String bookName, int type) {
        Map<String, String> values = new ArrayMap<>();
        values.put("bid", bookId);
        values.put("bn", bookName);
        values.put("type", String.valueOf(type));
        BEvent.event("reading_flip_mode", values);
    }
    public static void logFontChange(String bookId, String bookName) { record("reading_font_change", bookId, bookName); }
    public static void logFullPageMode(String bookId, String bookName) { record("reading_full_page_mode", bookId, bookName); }
    public static void logIdeaHide(String bookId, String bookName) { record("reading_idea_hide", bookId, bookName); }
    public static void logListenExpose(String bookId, String bookName) { record("reading_listen_expose", bookId, bookName); }
    public static void logLoginCheck(String bookId, String bookName) { record("reading_login_check", bookId, bookName); }
    public static void logMenuBarClick(String bookId, String bookName) { record("reading_menu_bar_click", bookId, bookName); }
    public static void logMoreFonts(String bookId, String bookName) { record("reading_more_fonts", bookId, bookName); }
    public static void logNightMode(String bookId, String bookName) { record("reading_night_mode", bookId, bookName); }
    public static void logNightTheme(String bookId, String bookName) { record("reading_night_theme", bookId, bookName); }
    public static void logOpenGraph(String bookId, String bookName) { record("reading_open_graph", bookId, bookName); }
    public static void logProtectEyes(String bookId, String bookName) { record("reading_protect_eyes", bookId, bookName); }
    public static void logReport(String bookId, String bookName) { record("reading_report", bookId, bookName); }
    public static void logReward(String bookId, String bookName) { record("reading_reward", bookId, bookName); }
    public static void logScrollMode(String bookId, String bookName) { record("reading_scroll_mode", bookId, bookName); }
    public static void logSettingMenu(String bookId, String bookName) { record("reading_setting_menu", bookId, bookName); }
    public static void logShoppingCart(String bookId, String bookName) { record("reading_shopping_cart", bookId, bookName); }
    public static void logStyleDefault(String bookId, String bookName) { record("reading_style_default", bookId, bookName); }
    public static void logSysBright(String bookId, String bookName) { record("reading_sys_bright", bookId, bookName); }
    public static void logThemeBg1(String bookId, String bookName) { record("reading_theme_bg_1", bookId, bookName); }
    public static void logThemeBg2(String bookId, String bookName) { record("reading_theme_bg_2", bookId, bookName); }
    public static void logThemeBg3(String bookId, String bookName) { record("reading_theme_bg_3", bookId, bookName); }
    public static void logThemeChuban(String bookId, String bookName) { record("reading_theme_chuban", bookId, bookName); }
    public static void logThemeHuyan(String bookId, String bookName) { record("reading_theme_huyan", bookId, bookName); }
    public static void logThemeOther(String bookId, String bookName) { record("reading_theme_other", bookId, bookName); }
    public static void logThemePager(String bookId, String bookName) { record("reading_theme_pager", bookId, bookName); }
    public static void logThemeQingsuan(String bookId, String bookName) { record("reading_theme_qingsuan", bookId, bookName); }
    public static void logThemeUser(String bookId, String bookName) { record("reading_theme_user", bookId, bookName); }
    public static void logThemeWangwen(String bookId, String bookName) { record("reading_theme_wangwen", bookId, bookName); }
    public static void logTtsListen(String bookId, String bookName) { record("reading_tts_listen", bookId, bookName); }
    public static void logTtsListen(String bookId, String bookName, String ttsType, String pluginVersion) {
        Map<String, String> values = new ArrayMap<>();
        values.put("bid", bookId);
        values.put("bn", bookName);
        values.put("tts_type", ttsType);
        values.put("pluginVersion", pluginVersion);
        BEvent.event("reading_tts_listen", values);
    }
    public static void logWindowShown(String bookId, String bookName) { record("reading_window_shown", bookId, bookName); }
}
