/*
 * Tracks how long text-to-speech plays and reports it as tts_playtime events. The state is three
 * static fields: the timer start in uptime milliseconds and two ids, where -1 means unset. Play
 * and pause run a report task that reads the elapsed time, then restart or clear the timer, and a
 * book change first reports the old book. Each event also schedules a step that, 500 ms later,
 * copies the current chapter into lastBookId.
 */
package app.beldavik;

import android.os.Handler;
import android.os.SystemClock;

import app.tts.playback.BookFileUtils;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import analytics.StatsReporter;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class TtsPlaytimeTracker {

    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * -1 means the timer is stopped, and measureElapsed then returns 0.
     */
    public static long startTimeMillis = -1L;
    public static int lastBookId = -1;
    public static int currentBookId = -1;

    public static final int getCurrentBookId() {
        return currentBookId;
    }

    public static final int getLastBookId() {
        return lastBookId;
    }

    public static final long getStartTime() {
        return startTimeMillis;
    }

    public static final void setCurrentBookId(int bookId) {
        currentBookId = bookId;
    }

    public static final void setLastBookId(int bookId) {
        lastBookId = bookId;
    }

    public static final void setStartTime(long startTime) {
        startTimeMillis = startTime;
    }

    public static final class Companion {

        public Companion() {
            // no op
        }

        /**
         * With no current book (-1), newBookId is adopted. A different book while lastBookId is
         * set reports the old pair, adopts the new book and returns true. The same book with
         * lastBookId at -1 returns false without touching the timer. Every other case restarts the
         * timer and returns false. Example: current 7, last 3, new 9 reports (7, 3), sets current
         * to 9 and restarts timing.
         */
        private boolean updateCurrentBook(int newBookId) {
            int currentBook = getCurrentBookId();
            boolean isBookChanged = false;
            if (currentBook == -1) {
                setCurrentBookId(newBookId);
            } else if (getCurrentBookId() != newBookId && getLastBookId() != -1) {

                // 如果切换到新书籍，则上报之前书籍和时间
                reportPauseState("否", false,
                        getCurrentBookId(), getLastBookId());

                setCurrentBookId(newBookId); // 当前书籍进行更新
                isBookChanged = true;
            } else if (getCurrentBookId() == newBookId && getLastBookId() == -1) {
                return false;
            }
            markStartTime();
            return isBookChanged;
        }

        private void updateTimer(boolean running) {
            if (running) {
                markStartTime(); // 开始计时
            } else {
                clearStartTime();  // 停止计时
            }
        }

        private long measureElapsed() {
            // Uptime excludes deep sleep, so time spent suspended is not counted. Example: start
            // 10000 and now 25000 gives 15000.
            return TtsPlaytimeTracker.getStartTime() != -1L ?
                    (SystemClock.uptimeMillis() - TtsPlaytimeTracker.getStartTime()) : 0L;
        }

        private void scheduleReport(int newBook) {
            // Runs syncLastBookId 500 ms later on the calling thread's Looper, which that thread
            // must have.
            new Handler().postDelayed(() -> syncLastBookId(), 500L);
        }

        private void runAndUpdate(boolean running, Function0<Unit> block) {
            // The block runs first so it reads the elapsed time before updateTimer restarts or
            // clears it. In the reverse order the report would be about 0.
            block.invoke();
            updateTimer(running);
        }


        public final void onBookChanged(int bookId) {
            updateCurrentBook(bookId);
        }

        public final void onTtsPlay(@NotNull String isBackground, boolean changed) {
            // changed true restarts the timer after reporting and false stops it; onTtsPause
            // treats its flag the same way.
            runAndUpdate(changed, new PlaytimeReportTask(isBackground));
        }

        public final void onTtsPause(@NotNull String isBackground, boolean updateLastBookId) {
            runAndUpdate(updateLastBookId, new PauseReportTask(isBackground));
        }

        private void reportPauseState(String isBackgroundPlay, boolean updateLastBookId, int currentBookId, int lastBookId) {
            runAndUpdate(updateLastBookId, new PauseWithIdsReportTask(isBackgroundPlay, currentBookId, lastBookId));
        }

        private void sendTtsPlaytimeEvent(String isBackground, int bookId, int chapterId, long tts_playtime) {
            JSONObject par = new JSONObject();
            try {
                par.put("pointId", "1585");
                par.put("page", "TTS播放页");
                par.put("block", "None");
                par.put("is_background_play", isBackground);
                par.put("cid", chapterId);
                par.put("page_key", bookId);
                par.put("page_type", "tts");
                par.put("tts_playtime", tts_playtime);
                // The book list holds one BookInfo2 that carries only the book id, with the other
                // eight fields empty.
                par.put("bookInfo", BeldaVikKt.bookInfosToJson(CollectionsKt.arrayListOf(new BookInfo2[]{
                        new BookInfo2(String.valueOf(bookId), "", "", "", "",
                                "", "", "", "")})));
            } catch (Exception e) {
                // A failed put is only logged, and the event is still reported with whatever
                // fields were set.
                e.printStackTrace();
            }

            StatsReporter.report("tts_playtime", par);
            scheduleReport(chapterId);
        }

        /* ===== 1. 只读 ===== */
        public final int getCurrentBookId() {
            return TtsPlaytimeTracker.getCurrentBookId();
        }

        public final int getLastBookId() {
            return TtsPlaytimeTracker.getLastBookId();
        }

        /* ===== 2. 只写 ===== */
        public final void clearStartTime() {
            TtsPlaytimeTracker.setStartTime(-1L);
        }

        public final void setCurrentBookId(int bookId) {
            TtsPlaytimeTracker.setCurrentBookId(bookId);
        }

        public final void setLastBookId(int bookId) {
            TtsPlaytimeTracker.setLastBookId(bookId);
        }

        public final void markStartTime() {
            TtsPlaytimeTracker.setStartTime(SystemClock.uptimeMillis());
        }

        /**
         * The static entry points take the Companion explicitly; callers pass
         * TtsPlaytimeTracker.Companion.
         */
        public static final long getElapsedTime(Companion companion) {
            return companion.measureElapsed();
        }

        public static final void reportPlaytime(Companion companion, String isBackground, int bookId, int chapterId, long tts_playtime) {
            companion.sendTtsPlaytimeEvent(isBackground, bookId, chapterId, tts_playtime);
        }

        public static final void syncLastBookId() {
            // Does nothing when no playback is current. Otherwise lastBookId takes the value that
            // getCurrentChapter() returns.
            if (BookFileUtils.getCurrent() != null) {
                BookFileUtils.getCurrent().getCurrentChapter();
                Companion.setLastBookId(BookFileUtils.getCurrent().getCurrentChapter());
            }
        }
    }
}
