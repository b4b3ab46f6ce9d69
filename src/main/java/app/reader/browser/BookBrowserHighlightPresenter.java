/*
 * Declares the highlight presenter's contract: saving, setting, selecting, refreshing, updating
 * and clearing highlights, switching highlight mode, visibility and enablement, showing and hiding
 * the highlight menu, holding a style dialog, and reading text and notes for a highlight window,
 * on top of the ReaderLifecycle callbacks. The nested defaults class holds shared lifecycle bodies
 * that implementations call explicitly.
 */
package app.reader.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

import app.idea.IdeaDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderLifecycle;
import kotlin.jvm.internal.Intrinsics;

import app.tts.playback.AnnotationStore;

public interface BookBrowserHighlightPresenter extends ReaderLifecycle {

    /**
     * Only endPos is required; startPos and defaultFileName may be null, and fromKeyword is a
     * separate flag.
     */
    void saveHighlight(boolean fromKeyword, @Nullable String startPos, @NotNull String endPos, @Nullable String defaultFileName);

    void clearHighlight();

    /**
     * Ids are longs, and selectHighlight is the matching setter.
     */
    long getHighlightId();

    void dismissHighlight();

    /**
     * Carries no nullability annotation, so Kotlin callers see a platform type here.
     */
    BookHighLight getCurrentHighlight();

    @NotNull
    AnnotationStore getHighlightRange();

    void hideHighlightMenu();

    /**
     * May return null, while setHighlightStyle requires a non-null dialog, so a null style cannot
     * be written back through the setter.
     */
    @Nullable
    IdeaDialog getHighlightStyle();

    void registerActivityCallback();

    void setHighlight(@Nullable BookHighLight highlight);

    /**
     * Takes a force flag alongside the visibility flag, unlike setHighlightVisible, which takes
     * the visibility flag alone.
     */
    void setHighlightEnabled(boolean visible, boolean force);

    void setHighlightMode(boolean active);

    void setHighlightText(@NotNull String text);

    void setHighlightVisible(boolean visible);

    void setHighlightStyle(@NotNull IdeaDialog dialog);

    void showHighlightNote(@NotNull WindowReadHighlight highlight, @Nullable String note);

    @Nullable
    String getHighlightText(@NotNull WindowReadHighlight highlight);

    /**
     * Takes the new background color as an int for the given highlight window.
     */
    void updateHighlight(@NotNull WindowReadHighlight highlight, int bgcolor);

    void refreshHighlight();

    void showHighlightMenu();

    void selectHighlight(long id);

    /** Default implementations of the lifecycle callbacks. */
    final class BookBrowserHighlightPresenterDefaults {

        /**
         * Every method checks that p is non-null under the label "this", since p stands for the
         * receiving presenter, then forwards to the matching ReaderLifecycleDefaultsKt function;
         * the Default-suffixed variants serve onCreate, onViewCreated and onActivityResult.
         */
        public static void onAttach(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onAttach(p);
        }
        public static void onDetach(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDetach(p);
        }
        public static void onCreate(@NotNull BookBrowserHighlightPresenter p, @Nullable Bundle b) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onCreateDefault(p, b);
        }
        public static void onStart(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStart(p);
        }
        public static void onStop(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStop(p);
        }
        public static void onResume(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onResume(p);
        }
        public static void onPause(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onPause(p);
        }
        public static void onDestroy(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroy(p);
        }
        public static void onDestroyView(@NotNull BookBrowserHighlightPresenter p) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroyView(p);
        }
        public static void onViewCreated(@NotNull BookBrowserHighlightPresenter p, @Nullable View v, @Nullable Bundle b) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onViewCreatedDefault(p, v, b);
        }
        public static void onActivityResult(@NotNull BookBrowserHighlightPresenter p, int request, int result, @Nullable Intent data) {
            Intrinsics.checkNotNullParameter(p, "this");
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onActivityResultDefault(p, request, result, data);
        }
    }
}
