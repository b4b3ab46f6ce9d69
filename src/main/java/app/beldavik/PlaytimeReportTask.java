/*
 * Reports TTS playtime in two steps: invokeInner reads the elapsed time now, and half a second
 * later submitPlaytime sends it with the book and chapter that playback holds at that moment. The
 * value is taken up front because TtsPlaytimeTracker.onTtsPlay restarts or clears the timer right
 * after invoking this task.
 */
package app.beldavik;

import android.os.Handler;

import app.tts.playback.BookFileUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;

/**
 * 先记录已播放时长，延迟 500ms 后再上报
 */
public final class PlaytimeReportTask extends Lambda<Unit> implements Function0<Unit> {
    public final String isBackgroundPlay;
    @Override
    @NotNull
    public Unit invoke() {
        invokeInner();
        return Unit.INSTANCE;
    }

    public final void invokeInner() {
        Ref.LongRef ttsPlaytime = new Ref.LongRef();
        ttsPlaytime.element = TtsPlaytimeTracker.Companion.getElapsedTime(TtsPlaytimeTracker.Companion);
        // new Handler() binds to the calling thread's Looper, so invokeInner must run on a thread
        // that has one. The Ref.LongRef carries the captured value into the delayed lambda.
        new Handler().postDelayed(() -> submitPlaytime(isBackgroundPlay, ttsPlaytime), 500);
    }

    public PlaytimeReportTask(String playbackSource) {
        super(0);
        this.isBackgroundPlay = playbackSource;
    }

    public static void submitPlaytime(String isBackgroundPlay, Ref.LongRef ttsPlaytime) {
        // If playback or its book info is gone when the delay ends, the captured time is dropped.
        if (BookFileUtils.getCurrent() != null
                && BookFileUtils.getCurrent().session != null
                && BookFileUtils.getCurrent().session.book != null
                && BookFileUtils.getCurrent().session.book.getBookInfo() != null) {
            int currentBookId = BookFileUtils.getCurrent().session.book.getBookInfo().mBookID;
            BookFileUtils.getCurrent().getCurrentChapter();
            TtsPlaytimeTracker.Companion.reportPlaytime(TtsPlaytimeTracker.Companion,
                    /* isBackgroundPlay = */ isBackgroundPlay,
                    /* bookId = */ BookFileUtils.getCurrent().session.book.getBookInfo().mBookID,
                    /* chapterId = */ BookFileUtils.getCurrent().getCurrentChapter(),
                    /* tts_playtime = */ ttsPlaytime.element);
        }
    }

}
