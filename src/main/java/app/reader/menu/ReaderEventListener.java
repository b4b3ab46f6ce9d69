/*
 * Declares the reader-screen event contract on top of ReaderLifecycle. A reader host implements
 * its menu, night mode, font, progress, bookmark, TTS, idea and navigation actions. The nested
 * Defaults class has static forwarders for eleven lifecycle callbacks. Each passes the listener
 * and its arguments unchanged to the matching function in
 * ReaderLifecycle.ReaderLifecycleDefaultsKt. An implementation can therefore fall back to that
 * shared behaviour by calling a Defaults method with itself.
 */
package app.reader.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.reader.ReaderLifecycle;
import app.reader.style.CustomStyleSummary;

import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadFlipMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderEventListener extends ReaderLifecycle {

    public static final class Defaults {
        /**
         * onActivityResult, onCreate, onRestart and onViewCreated forward to functions with a
         * "Default" suffix, while the other forwarders use the bare callback name. Keep that
         * mapping when adding or renaming a forwarder.
         */
        public static void onActivityResult(@NotNull ReaderEventListener readerEventListener, int requestCode, int resultCode, @Nullable Intent intent) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onActivityResultDefault(readerEventListener, requestCode, resultCode, intent);
        }

        public static void onBackPressed(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onBackPressed(readerEventListener);
        }

        public static void onCreate(@NotNull ReaderEventListener readerEventListener, @Nullable Bundle bundle) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onCreateDefault(readerEventListener, bundle);
        }

        public static void onDestroy(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroy(readerEventListener);
        }

        public static void onLayoutReady(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onLayoutReady(readerEventListener);
        }

        public static void onPause(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onPause(readerEventListener);
        }

        public static void onResume(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onResume(readerEventListener);
        }

        public static void onRestart(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onRestartDefault(readerEventListener);
        }

        public static void onStart(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStart(readerEventListener);
        }

        public static void onStop(@NotNull ReaderEventListener readerEventListener) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStop(readerEventListener);
        }

        /**
         * The view and the bundle are both nullable, and the forwarder passes them on without
         * checking them.
         */
        public static void onViewCreated(@NotNull ReaderEventListener readerEventListener, @Nullable View view, @Nullable Bundle bundle) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onViewCreatedDefault(readerEventListener, view, bundle);
        }
    }

    void addMenuView(@NotNull View view);

    void clearMenuState();

    void hideMenu();

    boolean isVerticalLayout();

    boolean isNightMode();

    void onAutoScrollEnd();

    void onBookChanged(@NotNull CustomStyleSummary customStyleSummary);

    void addBookmark();

    boolean changeLanguage(boolean enabled);

    void onFontChanged();

    void onMenuBarClick(@NotNull ListenerMenuBar listenerMenuBar, int value);

    void onMenuClosed();

    void onMenuOpened();

    void toggleNightThemeOnly();

    void onNoteChanged();

    void onPageFlip();

    void onProgressChanged(int progress);

    void onSearchShown();

    void onSettingsOpened();

    void onShareClick();

    void startTtsListen();

    void onTtsStop();

    void onWindowShown(@NotNull WindowBase windowBase);

    /**
     * ReadMenuListener declares the same refreshMenu signature, so a class that implements both
     * interfaces meets both with one method.
     */
    void refreshMenu();

    void release();

    void setNightModeFlag(boolean enabled);

    void switchSys(boolean locked);

    void setChapterName(@Nullable String str);

    void setFlipMode(@NotNull View view, @NotNull WindowReadFlipMode windowReadFlipMode);

    void switchNight(boolean fullScreen);

    void changeFontSize(int mode);

    /**
     * setProgress and onProgressChanged take an int, while updateProgress below takes a float plus
     * a flag and an optional string. Callers must pick the overload that matches their value.
     */
    void setProgress(int progress);

    void changeBright(float brightness);

    void setTextSize(int size);

    void setTheme(int theme);

    void showChapterTitle(@Nullable String str);

    void showMenu();

    void showToast(@NotNull String str, int duration);

    ConfigChanger getConfigChanger();

    void onBrightnessBarShown();

    void openCatalogDelayed();

    void onChapterChanged(@NotNull CustomStyleSummary customStyleSummary);

    boolean changeHVLayout(boolean enabled);

    void applyReadConfig();

    void initReadView();

    void onReadingPause();

    /**
     * The string is nullable, so implementations must handle a null value.
     */
    void updateProgress(float progress, boolean enabled, @Nullable String str);

    void addToBookshelf();

    void checkIssues(int reportType);

    void clearRecentCount();

    void closeNavigationBar();

    void exitReader(int way);

    void gotoSavedPosition();

    void hideIdeaSwitch();

    void isBookLocked();

    void onIdeaShow();

    void openBookDetail();

    void openGraphKeywordMode();

    void openIdeaPage();

    void openRewardPage();

    void openShoppingCart(int way);

    void refreshPresenter();

    void removeBookmarksInPage();

    void reportBook();

    void showCommentsMenu();

    void showFontWindowDelayed();

    void toggleNightTheme();
}
