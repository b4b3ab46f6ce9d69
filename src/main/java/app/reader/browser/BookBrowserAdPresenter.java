/*
 * Declares what the reader's ad presenter must do: react to page events, load preface ads, control
 * ad visibility, pause, resume, refresh and destroy ads, and hand out its position managers, ad
 * view, proxy and item callback. It extends ReaderLifecycle, so an implementation also receives
 * the screen lifecycle callbacks. The interface declares no default methods, so the shared
 * lifecycle bodies in the nested defaults class run only when an implementation calls them itself.
 */
package app.reader.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderLifecycle;
import kotlin.jvm.internal.Intrinsics;

public interface BookBrowserAdPresenter extends ReaderLifecycle {

    /**
     * Receives one page event with its page index, an x and y offset and the screen width; the
     * interface gives eventType values no fixed meaning.
     */
    void onPageEventChange(int eventType, int pageIndex, int xOffset, int yOffset, int screenWidth);

    void setAdTag(@Nullable String tag);

    void loadPrefaceAd(@Nullable String url);

    boolean isAdLoaded();

    void notifyAdsResume();

    void refreshAd();

    void pauseAd();

    void resumeAd();

    void hideAd();

    void destroyAd();

    /**
     * Takes a request code and the result Intent but no result code, unlike onActivityResult, so
     * an implementation cannot see the result code from this call alone.
     */
    void onCommentResult(int requestCode, @Nullable Intent data);

    /**
     * Returns the ad items for one page of one chapter at the given pixel size, with refresh and
     * preload as independent flags; null is allowed, so callers must handle a page with no items.
     */
    @Nullable
    JNIAdItem[] getAdItems(int chapterIndex, int pageIndex, int width, int height, boolean refresh, boolean preload);

    @Nullable
    IAdPosManager getAdPosManager();

    @Nullable
    IAdView getAdView();

    void setAdVisible(boolean visible);

    boolean isAdShowing();

    @Nullable
    AdProxy getAdProxy();

    boolean isAdEnabled();

    @Nullable
    IAdPosManager getBannerPosManager();

    @Nullable
    IAdPosManager getPrefaceAdManager();

    /**
     * Unlike the other getters this one is non-null, so an implementation must have a callback to
     * return even when no ad is loaded.
     */
    @NotNull
    JNIAdItemCallback getAdItemCallback();

    void setAdPosition(int style);

    /** Default implementations of the lifecycle callbacks. */
    final class BookBrowserAdPresenterDefaults {

        /**
         * Each method first checks that p is non-null, labelling it "this" because p stands for
         * the receiving presenter, then calls the matching ReaderLifecycleDefaultsKt function;
         * onCreate, onViewCreated and onActivityResult go to the variants whose names end in
         * Default.
         */
        public static void onAttach(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onAttach(p);
        }
        public static void onDetach(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDetach(p);
        }
        public static void onCreate(@NotNull BookBrowserAdPresenter p, @Nullable Bundle b) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onCreateDefault(p, b);
        }
        public static void onStart(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStart(p);
        }
        public static void onStop(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStop(p);
        }
        public static void onResume(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onResume(p);
        }
        public static void onPause(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onPause(p);
        }
        public static void onDestroy(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroy(p);
        }
        public static void onDestroyView(@NotNull BookBrowserAdPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroyView(p);
        }
        public static void onViewCreated(@NotNull BookBrowserAdPresenter p, @Nullable View v, @Nullable Bundle b) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onViewCreatedDefault(p, v, b);
        }
        public static void onActivityResult(@NotNull BookBrowserAdPresenter p, int request, int result, @Nullable Intent data) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onActivityResultDefault(p, request, result, data);
        }
    }
}
