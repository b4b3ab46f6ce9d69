/*
 * Declares the reading engine's contract: scrolling and whether scrolling is allowed, message
 * handling, view refresh, page mode, screen orientation, search keyword, page title and audio
 * state, on top of the ReaderLifecycle callbacks. BookBrowserDelegate implements it by forwarding
 * each of these calls to another BookBrowserEngine. The nested defaults class gives
 * implementations shared lifecycle bodies to call.
 */
package app.reader.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderLifecycle;
import kotlin.jvm.internal.Intrinsics;

public interface BookBrowserEngine extends ReaderLifecycle {

    boolean canScrollPage();

    /**
     * Takes a non-null message; BookBrowserDelegate returns this boolean to its own caller
     * unchanged.
     */
    boolean handleMessage(@NotNull Message msg);

    /**
     * Receives a scroll offset, a state code and a reverse flag; the interface gives the state
     * values no fixed meaning.
     */
    void onPageScroll(int offset, int state, boolean reverse);

    void refreshView();

    void setPageMode(int mode);

    void setScreenOrientation(int orientation);

    void setSearchKeyword(@Nullable String keyword);

    @Nullable
    String getPageTitle();

    boolean isAudioPlaying();

    /** Default implementations of the lifecycle callbacks. */
    final class BookBrowserEngineDefaults {

        /**
         * Each method fails at once if p is null, using the label "this" because p plays the
         * receiver, then calls the ReaderLifecycleDefaultsKt function of the same name; onCreate,
         * onViewCreated and onActivityResult instead call the versions ending in Default. None of
         * this runs unless an implementation calls it.
         */
        public static void onAttach(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onAttach(p);
        }
        public static void onDetach(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDetach(p);
        }
        public static void onCreate(@NotNull BookBrowserEngine p, @Nullable Bundle b) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onCreateDefault(p, b);
        }
        public static void onStart(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStart(p);
        }
        public static void onStop(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStop(p);
        }
        public static void onResume(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onResume(p);
        }
        public static void onPause(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onPause(p);
        }
        public static void onDestroy(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroy(p);
        }
        public static void onDestroyView(@NotNull BookBrowserEngine p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroyView(p);
        }
        public static void onViewCreated(@NotNull BookBrowserEngine p, @Nullable View v, @Nullable Bundle b) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onViewCreatedDefault(p, v, b);
        }
        public static void onActivityResult(@NotNull BookBrowserEngine p, int request, int result, @Nullable Intent data) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onActivityResultDefault(p, request, result, data);
        }
    }
}
