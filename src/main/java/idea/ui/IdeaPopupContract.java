package idea.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.ui.window.WindowBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderCallback;
import app.reader.ReaderHost;

/**
 * The reader view's idea part: the idea popup and menu over the page, and the window they show in.
 */
public interface IdeaPopupContract extends ReaderCallback, ReaderHost {

    @Nullable
    WindowBase getWindow();

    void setWindow(@Nullable WindowBase window);

    void showIdeaPopup(@Nullable Rect listTips, boolean isSummary, int lineStart, int charIndex, int position);

    void showIdeaMenu(boolean isSummary, int startY, int endY, int paragraphIndex, int position);

    void showFooterLoading(@Nullable ListView listView, @Nullable View footView);

    void adjustWindowHeight(@NotNull ListView listView, boolean animation);

    void offsetBottomView(@Nullable View view);
}
