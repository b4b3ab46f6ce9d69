package app.readtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import analytics.StatsReporter;

import app.playback.ListenDurationTracker;
import app.reader.chapter.ChapterListTest;
import app.reader.menu.ReadMenuTest;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.plugin.PluginRely;

import dao.ReadTimeDao;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.DATE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading time (minutes of the day, each counted once) and listening time (the listen_time event). */
@RunWith(RobolectricTestRunner.class)
public class ReadingTimeStatsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void pass(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static int minutesBetween(long start, long end) {
        return ReadTimeTracker.minuteOfDay(end) - ReadTimeTracker.minuteOfDay(start) + 1;
    }

    @Test
    public void readMinutesCountOnceAndIdleTimeIsCapped() {
        long soon = DATE.getFixedTimeStamp() + 360000;
        if (ReadTimeTracker.minuteOfDay(soon) < 6) {
            DATE.setServerTime(soon); // midnight is near: keep the sessions below in one day
        }
        ReadTimeTracker reading = new ReadTimeTracker(ReadTimeTracker.TYPE_BOOK, 501, 0);
        long start = reading.readTimeMs;
        pass(Duration.ofSeconds(150));
        reading.onReadStopped();
        assertEquals(minutesBetween(start, start + 150000), reading.readTotalMinutes);

        // The same minutes of the same day, read again in a session begun 30 s later, add nothing.
        DATE.setServerTime(DATE.getFixedTimeStamp() + 30000);
        ReadTimeTracker again = new ReadTimeTracker(ReadTimeTracker.TYPE_BOOK, 501, 0);
        pass(Duration.ofSeconds(30));
        again.onReadStopped();
        assertEquals(0, again.readTotalMinutes);

        // Ten minutes without a page turn count as three (MAX_IDLE_MS) at most.
        ReadTimeTracker idle = new ReadTimeTracker(ReadTimeTracker.TYPE_BOOK, 502, 0);
        long idleStart = idle.readTimeMs;
        pass(Duration.ofMinutes(10));
        idle.onReadStopped();
        assertEquals(minutesBetween(idleStart, idleStart + ReadTimeTracker.MAX_IDLE_MS), idle.readTotalMinutes);
    }

    /**
     * Reading on past midnight counts the new day's minutes too: 23:59, then 00:00 and 00:01; read
     * on after that update, the clock keeps the time of day: 60 s more from 00:01:45 add 00:02 alone.
     */
    @Test
    public void minutesReadPastMidnightCountOnTheNewDay() {
        Calendar late = Calendar.getInstance();
        late.setTimeInMillis(DATE.getFixedTimeStamp());
        late.add(Calendar.DAY_OF_MONTH, 2);
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        late.set(Calendar.SECOND, 15);
        late.set(Calendar.MILLISECOND, 0);
        DATE.setServerTime(late.getTimeInMillis());
        ReadTimeTracker reading = new ReadTimeTracker(ReadTimeTracker.TYPE_BOOK, 504, 0);
        pass(Duration.ofSeconds(150));
        reading.onReadStopped();
        assertEquals(3, reading.readTotalMinutes);
        pass(Duration.ofSeconds(60));
        reading.onReadStopped();
        assertEquals(4, reading.readTotalMinutes);
    }

    @Test
    public void aClosedTrackerCountsNothingMore() {
        ReadTimeTracker reading = new ReadTimeTracker(ReadTimeTracker.TYPE_BOOK, 503, 0);
        reading.uploadIfNeeded(true, true);
        pass(Duration.ofMinutes(2));
        reading.onReadStopped();
        assertEquals(0, reading.readTotalMinutes);
    }

    @Test
    public void listeningIsReportedOnlyFromTwoSecondsOn() throws Exception {
        StatsReporter.init(RuntimeEnvironment.getApplication());
        File log = new File(PATH.getCacheDirInternal() + "stats.log");
        ListenDurationTracker listen = ListenDurationTracker.create().setBookId("77").addChapterId("3");
        listen.start();
        pass(Duration.ofMillis(1500));
        listen.pause();
        listen.event(false);
        assertEquals(1500, listen.getStayTime());
        assertFalse(log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("listen_time"));

        listen.start();
        pass(Duration.ofSeconds(3));
        listen.pause();
        listen.event(false);
        String line = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(line, line.contains("\"book_id\":\"77\"") && line.contains("\"stay_time\":\"4500\""));
        assertEquals(0, listen.getStayTime());
        assertFalse(ListenDurationTracker.TRACKERS.contains(listen));
    }

    @Test
    public void theReaderKeepsTheMinutesReadWhenAWindowCoversTheBook() throws Exception {
        BookBrowserFragment reading = ChapterListTest.readerWithMenu(tmp, 10001);
        pass(Duration.ofSeconds(90));
        reading.getReadMenuBar().menuBarListener.onMenuBar(0, 9, 0, 0);
        ChapterListTest.idle();
        List<ReadTimeInfo> days = ReadTimeDao.getInstance().queryList(ReadTimeTracker.TYPE_BOOK, PluginRely.getUserName());
        assertTrue(days.stream().anyMatch(day -> day.mBookId == 10001));
    }

    @Test
    public void listeningFromTheReaderIsReportedWhenItIsClosed() throws Exception {
        StatsReporter.init(RuntimeEnvironment.getApplication());
        ReadMenuTest.listenFromTheMenu(tmp);
        pass(Duration.ofSeconds(3));
        APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.exit"));
        pass(Duration.ofSeconds(1));
        String line = new String(Files.readAllBytes(new File(PATH.getCacheDirInternal() + "stats.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(line, line.contains("listen_time") && line.contains("\"book_id\":\"10001\""));
    }
}
