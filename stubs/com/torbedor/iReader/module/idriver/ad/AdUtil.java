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

    // Without the ad plugin no proxy makes position managers or ad views, so no ad is shown and
    // the calls below that address one have nothing to tell.

    public static IAdPosManager getAdPosManager(com.torbedor.iReader.module.proxy.AdProxy proxy,
            android.app.Activity activity, String position, android.os.Handler handler) {
        return null;
    }

    public static IAdPosManager getBookDetailPosManager(com.torbedor.iReader.module.proxy.AdProxy proxy,
            android.app.Activity activity, String position, android.os.Handler handler, String bookId) {
        return null;
    }

    /** Whether the plugin has the ad position switched on: none is without a plugin. */
    public static boolean isSwitchAd(com.torbedor.iReader.module.proxy.AdProxy proxy, String position) {
        return false;
    }

    public static boolean isShowAd(String position) {
        return false;
    }

    public static android.view.View getAdView(IAdPosManager manager, android.app.Activity activity, int adId,
            android.os.Bundle args) {
        return null;
    }

    public static boolean isVideoAd(IAdPosManager manager, android.app.Activity activity, int adId) {
        return false;
    }

    public static VideoDrawingCacheEntity getAdVideoDrawingCache(IAdPosManager manager,
            android.app.Activity activity, int adId) {
        return null;
    }

    /** The ids the manager wants on this page ("param_ad_id" of its answer), or null. */
    public static java.util.ArrayList<Integer> adPosNeedShowAd(IAdPosManager manager, int chapterIndex,
            int startIndex, int chapterCount, boolean hasPrevPage, boolean chapterTail, boolean tokenExpired,
            boolean adAllowed) {
        if (manager == null) {
            return null;
        }
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("chapter_index", chapterIndex);
        args.putInt("start_index", startIndex);
        args.putInt("chapter_count", chapterCount);
        args.putBoolean("has_pre_page", hasPrevPage);
        args.putBoolean("chapter_tail", chapterTail);
        args.putBoolean("is_tokenExpireTime", tokenExpired);
        args.putBoolean("is_RejectADSettingsClose", adAllowed);
        android.os.Bundle out = manager.needShowAd(args);
        return out == null ? null : out.getIntegerArrayList("param_ad_id");
    }

    public static android.os.Bundle getReadPageAdBundle(boolean guideShowing, String bookId, String bookName,
            int chapterId, String chapterName, float progress, boolean hasPrevPage, boolean autoScrolling,
            boolean volumeKey, boolean chapterTail, int effectMode, boolean singlePage, int screenDirection,
            boolean ttsPlaying, boolean portrait, boolean verticalLayout, boolean localBook,
            boolean tokenExpired, boolean isAd, boolean adLoaded) {
        android.os.Bundle b = new android.os.Bundle();
        b.putBoolean("is_guide_showing", guideShowing);
        b.putString("book_id", bookId);
        b.putString("book_name", bookName);
        b.putInt("chapter_index", chapterId);
        b.putString("chapter_name", chapterName);
        b.putFloat("read_progress", progress);
        b.putBoolean("has_pre_page", hasPrevPage);
        b.putBoolean("is_auto_scrolling", autoScrolling);
        b.putBoolean("volume_key", volumeKey);
        b.putBoolean("chapter_tail", chapterTail);
        b.putInt("book_effect_mode", effectMode);
        b.putBoolean("is_finebook", singlePage);
        b.putInt("screen_duration", screenDirection);
        b.putBoolean("is_playing_tts", ttsPlaying);
        b.putBoolean("is_portrait", portrait);
        b.putBoolean("is_vlayout", verticalLayout);
        b.putBoolean("is_local_book", localBook);
        b.putBoolean("is_tokenExpireTime", tokenExpired);
        b.putBoolean("is_ad", isAd);
        b.putBoolean("ad_loaded", adLoaded);
        return b;
    }

    public static void setBookInfo(String bookId, String bookName, int chapterIndex) {
    }

    public static void setExtras(Object ad, String bookId, String bookName, boolean singlePage) {
    }

    public static void notifyChapIndex2Ad(IAdView view, int chapterIndex, boolean tokenExpired, boolean adAllowed) {
    }

    public static void notifyNextChapName2Ad(IAdPosManager manager, int adId, String chapterName) {
    }

    public static void notifyAdShow(IAdPosManager manager, android.app.Activity activity, int adId) {
    }

    public static void notifyAdHide(IAdPosManager manager, android.app.Activity activity, int adId) {
    }

    public static void notifyAdDestroy(IAdPosManager manager, android.app.Activity activity, int adId) {
    }

    public static void notifyAdPause(Object ad) {
    }

    public static void notifyAdResume(IAdView view) {
    }

    public static void notifyAdResume(IAdPosManager manager, int adId, com.torbedor.iReader.module.idriver.Callback callback) {
    }

    public static void onThemeChangeAd(Object ad, int theme, boolean night) {
    }

    public static void loadAd(IAdView view, com.torbedor.iReader.module.idriver.Callback callback) {
    }

    /** The plugin's reading-end ad schedule: without it there is none (null: no answer). */
    public static android.os.Bundle isShowReadEndChapter(String bookId, int chapterIndex, boolean singlePage,
            boolean tokenExpired, boolean adAllowed, com.torbedor.iReader.module.idriver.Callback callback) {
        return null;
    }

    // The plugin's per-book ad rules (free chapters of fee books, DRM chapters, the book's ad
    // status from openBook): unknown without it, so no chapter counts as an ad chapter.
    public static boolean isFeeBookAndFreeChapter(String bookId, int chapterIndex) {
        return false;
    }

    public static boolean isChapterShowADByDrm(String bookId, int chapterIndex) {
        return false;
    }

    public static boolean hasGetBookStatus(String bookId, int chapterIndex) {
        return false;
    }
}
