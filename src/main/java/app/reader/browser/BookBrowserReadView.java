/*
 * Declares the reading view's callbacks: selection start and end, cursor placement and hiding,
 * paging and page drawing, zoom and scroll switches, night mode, highlighter access and highlight
 * deletion, activity results and recycling.
 */
package app.reader.browser;

import android.content.Intent;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderCallback;

public interface BookBrowserReadView extends ReaderCallback {

    void onSelectionEnd();

    void setCursor(int status);

    void clearSelection();

    /**
     * Moves the cursor to a point pair, with separate flags for visibility and animation.
     */
    void moveCursorTo(@NotNull TwoPointF cursor, boolean visible, boolean animate);

    void setScrollEnabled(boolean enabled);

    void onLayoutChanged();

    void invalidatePage();

    @Nullable
    HighLighter getHighLighter();

    void setPageIndex(int index, boolean fromMenu);

    @Nullable
    String getKnowledgePosition();

    void handleActivityResult(int requestCode, @Nullable Intent data);

    void setNightMode(boolean enabled);

    void hideTtsTips();

    void hideCursor();

    void addFloatViewToMenu();

    void deleteHighlight();

    void onPageDrawn();

    void setZoomEnabled(boolean enabled);

    void zoomTo(int left, int top, float newValue);

    void onSelectionStart();

    void onPageFlip();

    void onPageFlipEnd();

    void onRecycle();
}
