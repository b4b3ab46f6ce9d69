package idea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

import app.idea.IdeaManager;
import app.reader.ReaderLifecycle;
import app.reader.ReaderLifecycle.ReaderLifecycleDefaultsKt;
import book.Book;
import kotlin.Pair;
import oi.Annotation;

/**
 * The reader presenter's idea part: the ideas of a book and of its chapters, loaded page by page,
 * and the notes written in the reader. Lifecycle callbacks it does not need are no-ops.
 */
public interface IdeaView extends ReaderLifecycle {

    @Nullable
    IdeaManager getIdeaManager();

    /** What is told when the ideas of a chapter change; null before a book is bound. */
    @Nullable
    IdeaPresenter.ChapterListener getHighlightInfo();

    boolean isLoading();

    default void onInit() {
    }

    default void onRegister() {
    }

    void resetPage();

    void loadIdeas(@Nullable ListView listView, @Nullable TextView emptyTxtView, boolean isBook, int bookID, int bookIDEx,
                   int chapterID, @NotNull String uuids, boolean isCurrentChapterTab, @NotNull View footView);

    @NotNull
    Pair<Integer, ArrayList<Annotation>> queryIdeas(boolean isBook, int bookID, int bookIDEx, int chapterID);

    @NotNull
    String countIdeas(int indexStart, float startPercent, int indexEnd, float stopPercent);

    void saveNote(@NotNull String content, boolean isPublic, @Nullable String oldRes, boolean isPublicOld, boolean isNewEditText);

    void addIdea(@NotNull String content, @NotNull String summary, boolean isPublic);

    void fillBundle(@NotNull Bundle bundle);

    @NotNull
    IdeaPresenter.ChapterListener createChapterListener(@Nullable BookBrowserFragment fragment);

    void bindBook(@Nullable Book book);

    /** An idea was written: the page's idea count is drawn anew. */
    void updateIdeaContent(@NotNull String content);

    @Override
    default void onCreate(@Nullable Bundle savedInstanceState) {
        ReaderLifecycleDefaultsKt.onCreateDefault(this, savedInstanceState);
    }

    @Override
    default void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        ReaderLifecycleDefaultsKt.onViewCreatedDefault(this, view, savedInstanceState);
    }

    @Override
    default void onStart() {
        ReaderLifecycleDefaultsKt.onStartDefault(this);
    }

    @Override
    default void onResume() {
        ReaderLifecycleDefaultsKt.onResumeDefault(this);
    }

    @Override
    default void onPause() {
        ReaderLifecycleDefaultsKt.onPauseDefault(this);
    }

    @Override
    default void onStop() {
        ReaderLifecycleDefaultsKt.onStopDefault(this);
    }

    @Override
    default void onShow2() {
        ReaderLifecycleDefaultsKt.onShowDefault(this);
    }

    @Override
    default void onHide2() {
        ReaderLifecycleDefaultsKt.onHideDefault(this);
    }

    @Override
    default void onDestroyView() {
        ReaderLifecycleDefaultsKt.onDestroyViewDefault(this);
    }

    @Override
    default void onDestroy() {
        ReaderLifecycleDefaultsKt.onDestroyDefault(this);
    }

    @Override
    default void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ReaderLifecycleDefaultsKt.onActivityResultDefault(this, requestCode, resultCode, data);
    }
}
