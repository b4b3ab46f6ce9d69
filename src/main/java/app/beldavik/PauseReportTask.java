package app.beldavik;

import app.tts.playback.BookFileUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class PauseReportTask extends Lambda<Unit> implements Function0<Unit> {
    public final String isBackgroundPlay;
    @Override
    @NotNull
    public Unit invoke() {
        invokeInner();
        return Unit.INSTANCE;
    }

    /**
     * Reports at once with the controller's current book and chapter. The elapsed time is read
     * before runAndUpdate clears or restarts the timer. Nothing is sent when any link of the
     * controller chain is null.
     */
    public final void invokeInner() {
        if (BookFileUtils.getTtsController() != null && BookFileUtils.getTtsController().player != null && BookFileUtils.getTtsController().player.book != null && BookFileUtils.getTtsController().player.book.getBookInfo() != null) {
            int currentBookId = BookFileUtils.getTtsController().player.book.getBookInfo().mBookID;
            BookFileUtils.getTtsController().getChapterId();
            TtsPlaytimeTracker.Companion.reportPlaytime(TtsPlaytimeTracker.Companion,
                    /* isBackgroundPlay = */ isBackgroundPlay,
                    /* bookId = */ BookFileUtils.getTtsController().player.book.getBookInfo().mBookID,
                    /* chapterId = */ BookFileUtils.getTtsController().getChapterId(),
                    /* tts_playtime = */ TtsPlaytimeTracker.Companion.getElapsedTime(TtsPlaytimeTracker.Companion));
        }
    }

    public PauseReportTask(String playbackSource) {
        super(0);
        this.isBackgroundPlay = playbackSource;
    }

}
