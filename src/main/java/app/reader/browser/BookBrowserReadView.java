package app.reader.browser;

import android.content.Intent;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderCallback;

/**
 * Reading-page callbacks on top of ReaderCallback.
 */
public interface BookBrowserReadView extends ReaderCallback {

    void onSelectionEnd();

    void setCursor(int status);

    void clearSelection();

    /**
     * The cursor point is required. Visibility and animation are separate flags.
     */
    void moveCursorTo(@NotNull TwoPointF cursor, boolean visible, boolean animate);

    void setScrollEnabled(boolean enabled);

    void onLayoutChanged();

    void invalidatePage();

    /**
     * May be null, so callers check it before use.
     */
    @Nullable
    HighLighter getHighLighter();

    void scrollTo(int position, boolean animate);

    @Nullable
    String getStartPos();

    void onPageResult(int requestCode, @Nullable Intent data);

    void setNightMode(boolean enabled);

    void updatePage();

    void exitSelectionMode();

    void requestLayout();

    void enterSelectionMode();

    void onPageDrawn();

    void setZoomEnabled(boolean enabled);

    /**
     * The position is given as two ints and the new value as a float.
     */
    void zoomTo(int left, int top, float newValue);

    void onSelectionStart();

    void onPageFlip();

    void onPageFlipEnd();

    void resetPage();
}
