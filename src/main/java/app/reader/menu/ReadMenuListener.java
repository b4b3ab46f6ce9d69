/*
 * Declares what a reading-menu host exposes on top of ReaderCallback. Paired getters and setters
 * hold the current window, font list, background theme and read menu bar. The other methods drive
 * search, menu visibility, page and font changes, and reader actions such as the catalog, auto
 * scroll and screen orientation. The nested Defaults class holds a static onInit that does
 * nothing, for an implementation to call if it has no setup of its own.
 */
package app.reader.menu;

import android.view.View;

import app.reader.ReaderCallback;
import app.reader.chapter.ChapterListPanel;
import app.reader.style.CustomStyleSummary;

import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFontList;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReadMenuListener extends ReaderCallback {

    public static final class Defaults {
        /**
         * Takes the listener as an argument so an implementation can call it with itself from its
         * own onInit; the body is empty, so calling it has no effect.
         */
        public static void onInit(@NotNull ReadMenuListener readMenuListener) {
            // Nothing to do by default.
        }
    }

    void clearSearch();

    @Nullable
    WindowCustomBackgroundTheme getBackgroundTheme();

    /**
     * Both view lists are declared non-null, so callers may iterate them without a null check,
     * unlike the nullable window accessors around them.
     */
    @NotNull
    ArrayList<View> getBottomViews();

    /**
     * The current window can be null, and setCurrentWindow accepts null, so a caller must check
     * the value before using it.
     */
    @Nullable
    WindowBase getCurrentWindow();

    @Nullable
    WindowReadFontList getFontList();

    @NotNull
    ArrayList<View> getMenuViews();

    /**
     * The searcher is nullable, so callers need a null check before starting or clearing a search
     * through it.
     */
    @Nullable
    Searcher getSearcher();

    void onPageChanged(@NotNull CustomStyleSummary customStyleSummary);

    void onSearchEnd();

    void onSearchStart();

    void refreshMenu();

    void reloadFonts();

    void setBackgroundTheme(@Nullable WindowCustomBackgroundTheme windowCustomBackgroundTheme);

    void setCurrentWindow(@Nullable WindowBase windowBase);

    ChapterListPanel getAnnotationPanel();

    void setFontList(@Nullable WindowReadFontList windowReadFontList);

    void onMenuHidden();

    void onMenuShown();

    void onTextSizeChanged();

    ReadMenu_Bar getReadMenuBar();

    void setReadMenuBar(@Nullable ReadMenu_Bar readMenu_Bar);

    void ensureSearcher();

    void initLayoutCore();

    void openCatalog();

    void onReadSettingClick();

    void showBackgroundThemeWindow();

    void showMenuOnTap();

    void showSearchWindow();

    void startAutoScroll();

    void toggleScreenOrientation();
}
