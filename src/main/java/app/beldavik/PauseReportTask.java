/*
 * A zero-argument Kotlin function object that, when invoked, reports the tracker's current elapsed
 * TTS time against the book and chapter that current playback holds. TtsPlaytimeTracker.onTtsPause
 * runs it before resetting the timer.
 */
package app.beldavik;

import app.tts.playback.BookFileUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class PauseReportTask extends Lambda<Unit> implements Function0<Unit> {
    /**
     * String copied into the event's is_background_play field.
     */
    public final String isBackgroundPlay;
    @Override
    @NotNull
    public Unit invoke() {
        invokeInner();
        return Unit.INSTANCE;
    }

    public final void invokeInner() {
        // Each link of the chain is checked because any of them may be null. If one is, nothing is
        // reported and the elapsed time is never read.
        if (BookFileUtils.getCurrent() != null && BookFileUtils.getCurrent().session != null && BookFileUtils.getCurrent().session.book != null && BookFileUtils.getCurrent().session.book.getBookInfo() != null) {
            int currentBookId = BookFileUtils.getCurrent().session.book.getBookInfo().mBookID;
            BookFileUtils.getCurrent().getCurrentChapter();
            TtsPlaytimeTracker.Companion.reportPlaytime(TtsPlaytimeTracker.Companion,
                    /* isBackgroundPlay = */ isBackgroundPlay,
                    /* bookId = */ BookFileUtils.getCurrent().session.book.getBookInfo().mBookID,
                    /* chapterId = */ BookFileUtils.getCurrent().getCurrentChapter(),
                    /* tts_playtime = */ TtsPlaytimeTracker.Companion.getElapsedTime(TtsPlaytimeTracker.Companion));
        }
    }

    public PauseReportTask(String playbackSource) {
        super(0);
        this.isBackgroundPlay = playbackSource;
    }

}
