package app.tts.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.TtsModule.Tts.NewTTSService;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPosition;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.content.TtsContentLoader;
import app.playback.ResourceLiveData;
import app.playback.TtsMediaSessionController;
import app.playback.TtsUtil;
import app.reader.chapter.ChapterListTest;
import app.reader.menu.ReadMenuTest;
import book.Book;

/** Reading aloud: the sentences of a book in order, where the spoken one moves the session, and the media session's keys. */
@RunWith(RobolectricTestRunner.class)
public class TtsPlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Float> percents = new ArrayList<>();
    private final List<Integer> chapters = new ArrayList<>();

    /** A session left playing by one test would keep the reader of the next from starting its own. */
    @After
    public void forgetTheSession() {
        BookFileUtils.clearCurrent();
        TtsPlaybackController.setCurrentStatus(null);
    }

    private TtsPlaybackController listen(String text) throws Exception {
        StartExample.startApp();
        File f = tmp.newFile("novel.txt");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Book book = Book.create(f.getPath());
        BookFileUtils holder = new BookFileUtils();
        holder.session = new ReadStatistics();
        holder.session.book = book;
        holder.contentLoader = new TtsContentLoader(book);
        book.prepare();
        BookFileUtils.setCurrent(holder);
        TtsPlaybackController controller = new TtsPlaybackController(APP.getAppContext(), holder.contentLoader.engine, book.getBookItem(), holder);
        holder.controller = controller;
        controller.setProgressListener(this, new ProgressCallback() {
            @Override
            public void onProgressUpdate(float percent, int cur, int count, boolean rebuilt) {
                percents.add(percent);
            }

            @Override
            public void onCatalogIndexChange(int index) {
                chapters.add(index);
            }
        });
        return controller;
    }

    @Test
    public void sentencesComeInOrderAndRunIntoTheNextChapter() throws Exception {
        TtsPlaybackController controller = listen("第一章 开端\n甲乙丙。丁戊己庚。\n第二章 继续\n辛壬。\n");
        TtsContentLoader loader = controller.getReaderHolder().contentLoader;
        JNIPositionContent[] first = loader.loadContent(core.createPosition(0, 0, false), LoadDirction.next_here, 3, null);
        assertEquals(3, first.length);
        assertTrue(first[1].content.startsWith("甲乙丙"));
        assertEquals("丁戊己庚。", first[2].content);
        JNIPositionContent[] after = loader.loadContent(first[2].posEnd, LoadDirction.next, 1, null);
        assertEquals(1, core.getPositionChapIndex(after[0].posStart));
        assertEquals(first[1].content, loader.loadContent(first[2].posStart, LoadDirction.pre, 1, null)[0].content);
        assertNull(loader.loadContent(core.createPosition(5, 0, false), LoadDirction.next_here, 1, null));
    }

    @Test
    public void theSpokenSentenceMovesTheSessionAndTheProgress() throws Exception {
        TtsPlaybackController controller = listen("第一章 开端\n甲乙丙丁。\n第二章 继续\n戊己。庚辛壬癸。\n");
        JNIPositionContent[] two = controller.getReaderHolder().contentLoader.loadContent(core.createPosition(1, 0, false), LoadDirction.next_here, 3, null);
        JNIPositionContent last = two[two.length - 1];
        TtsPlaybackController.setCurrentStatus(TTSStatus.Play);
        controller.playListener.onSpeakProgress(new TTSContent(new TTSPosition(last.posStart, last.posEnd), last.content), 0.5f);
        shadowOf(Looper.getMainLooper()).idle();

        ReadStatistics session = controller.getReaderHolder().session;
        assertEquals(1, session.getCatalogIndex());
        assertEquals(last.posStart, session.getSentencePosition());
        assertEquals(List.of(1), chapters);
        assertEquals(1, controller.getReaderCore().getCatalogItemCur().getId());
        // window: the sentence before it and this one; half of this one is spoken
        int before = two[two.length - 2].content.length();
        float expected = (before + Math.round(0.5f * last.content.length())) * 100f / (before + last.content.length());
        assertEquals(expected, percents.get(percents.size() - 1), 0.01f);
    }

    /** A book read aloud by the engine stand-in, installed as the read-aloud plugin. */
    private BookFileUtils play(String text) throws Exception {
        StartExample.startApp();
        ReadMenuTest.silentTtsPlugin();
        File f = tmp.newFile("book.txt");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));

        BookFileUtils holder = new BookFileUtils();
        assertTrue(holder.bindSaveBean(TtsUtil.createSaveBean(0, f.getPath(), null, 0, "", false, null)));
        BookFileUtils.setCurrent(holder);
        holder.contentLoader.observeState(new ResourceLiveData<>());
        for (int i = 0; i < 1000 && !holder.session.book.isReady(); i++) {
            Thread.sleep(20);
        }
        holder.session.setPosition(core.createPosition(0, 0, false));
        assertTrue(holder.controller.startPlayback(null));
        for (int i = 0; i < 1000 && !holder.controller.isStatus(TTSStatus.Play); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(holder.controller.isStatus(TTSStatus.Play));
        return holder;
    }

    @Test
    public void readingAloudStartsTheEngineAndGoesOnThroughTheBook() throws Exception {
        BookFileUtils holder = play("第一章 开端\n甲乙。丙丁。\n第二章 继续\n戊己。\n");
        for (int i = 0; i < 400 && !(holder.session.getCatalogIndex() == 1
                && "戊己。".equals(holder.contentLoader.loadContent(holder.session.getSentencePosition(), LoadDirction.next_here, 1, null)[0].content)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, holder.session.getCatalogIndex());
        assertEquals("戊己。", holder.contentLoader.loadContent(holder.session.getSentencePosition(), LoadDirction.next_here, 1, null)[0].content);
    }

    @Test
    public void theNotificationsNextButtonGoesToTheNextChapter() throws Exception {
        BookFileUtils holder = play("第一章 开端\n甲乙丙丁戊己庚辛。壬癸甲乙丙丁。\n第二章 继续\n子丑寅卯。\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, holder.session.getCatalogIndex());
        APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.next"));
        // no time passes on the page's clock: only the button can have moved it
        for (int i = 0; i < 400 && holder.session.getCatalogIndex() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, holder.session.getCatalogIndex());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNotificationDimsItsNextButtonWhenSpeechGoesOnIntoTheLastChapter() throws Exception {
        StartExample.startApp();
        NewTTSService service = Robolectric.buildService(NewTTSService.class).create().get();
        service.onStartCommand(new Intent(service.getShowAction()).putExtra("title", "书").putExtra("message", "第一章").putExtra("status", 3), 0, 1);
        service.onStartCommand(new Intent(service.getUpdateAction()).putExtra("status", 3).putExtra("hasNext", false), 0, 2);
        ImageView next = service.remoteViews.apply(APP.getAppContext(), new FrameLayout(APP.getAppContext())).findViewById(R.id.btn_next_play);
        Bitmap icon = ((BitmapDrawable) next.getDrawable()).getBitmap();
        assertEquals(service.disabledAlpha, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)), 1);
    }

    @Test
    public void theReadersPageFollowsTheSpokenSentence() throws Exception {
        BookBrowserFragment reading = ReadMenuTest.listenFromTheMenu(tmp);
        assertEquals("第一章 开端", reading.getLayoutCore().getChapterNameCur());
        for (int i = 0; i < 400 && BookFileUtils.getCurrent().session.getCatalogIndex() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("第二章 继续", reading.getLayoutCore().getChapterNameCur());
    }

    @Test
    public void aSentenceCrossingThePageEdgeIsToldByWhereTheReadingIs() throws Exception {
        AnnotationStore marks = ChapterListTest.readerWithMenu(tmp).getHighlightHelper().getHighlightRange();
        String here = core.createPosition(0, 1, false), there = core.createPosition(1, 1, false);
        assertEquals(1, marks.classifyPosition(here, here, here));
        assertEquals(2, marks.classifyPosition(here, there, here));
        assertEquals(3, marks.classifyPosition(here, there, there));
        assertEquals(3, marks.classifyPosition(there, here, here));
    }

    @Test
    public void listeningFromTheReaderPlaysInTheMediaSessionAndItsPauseKeyPauses() throws Exception {
        ReadMenuTest.listenFromTheMenu(tmp);
        TtsMediaSessionController session = BookFileUtils.getCurrent().controller.mediaSessionManager;
        // the session follows the sentence being spoken: the key is pressed while there is one
        for (int i = 0; i < 400 && (session.playbackState == null || BookFileUtils.getCurrent().session.progressInfo == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(PlaybackState.STATE_PLAYING, session.playbackState.getState());
        session.callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        for (int i = 0; i < 400 && session.playbackState.getState() != PlaybackState.STATE_PAUSED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(TTSStatus.Pause, TtsPlaybackController.getCurrentStatus());
        assertEquals(PlaybackState.STATE_PAUSED, session.playbackState.getState());
        APP.getAppContext().sendBroadcast(new Intent(APP.getPackageName() + "com.torbedor.iReader.tts.exit"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
