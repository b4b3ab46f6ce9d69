/*
 * A zero-argument Kotlin function object that reports the tracker's elapsed TTS time for a book
 * and chapter fixed at construction, not read from current playback. updateCurrentBook runs it
 * through reportPauseState for the outgoing book, before currentBookId is replaced.
 */
package app.beldavik;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class PauseWithIdsReportTask extends Lambda<Unit> implements Function0<Unit> {
    public final String isBackgroundPlay;
    public final int bookId;
    public final int chapterId;

    @Override
    @NotNull
    public Unit invoke() {
        invokeInner();
        return Unit.INSTANCE;
    }
    public final void invokeInner() {
        TtsPlaytimeTracker.Companion.reportPlaytime(TtsPlaytimeTracker.Companion,
                /* isBackgroundPlay = */ isBackgroundPlay,
                /* bookId = */ bookId,
                /* chapterId = */ chapterId,
                /* tts_playtime = */ TtsPlaytimeTracker.Companion.getElapsedTime(TtsPlaytimeTracker.Companion));
    }

    public PauseWithIdsReportTask(String playbackSource, int bookId, int chapterId) {
        super(0);
        this.isBackgroundPlay = playbackSource;
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

}
