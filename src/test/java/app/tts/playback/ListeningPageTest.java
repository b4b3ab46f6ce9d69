package app.tts.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.app.MessageHubTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.iReaderFree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import plugin.install.PluginInstaller;
import privacy.PrivacyDialogs;
import reader.BookOpener;

/** The listening page: a book opened to be listened to shows its chapters and is read aloud. */
@RunWith(RobolectricTestRunner.class)
public class ListeningPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A book of the device opened to be listened to, with the speech plugin installed, once it reads aloud. */
    private TTSPlayerFragment listenToABook() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        PrivacyDialogs.setPrivacyAgreed();
        File plugin = new File(PluginUtil.getPlugDir("plugin_tts") + "33");
        plugin.mkdirs();
        Files.write(new File(plugin, "plugin.json").toPath(), ("{\"className\":\"com.torbedor.iReader.Plug.Tts.SilentTtsPlayer\","
                + "\"version\":\"33\",\"pluginVersion\":\"33\",\"minAppVersion\":\"\",\"maxAppVersion\":\"\"}").getBytes(StandardCharsets.UTF_8));
        PluginUtil.writePathInfo("plugin_tts", "33");
        File book = tmp.newFile("tale.txt");
        Files.write(book.toPath(), "第一章 开端\n甲乙。丙丁。\n第二章 继续\n戊己。\n".getBytes(StandardCharsets.UTF_8));

        // a chapter ordered to be listened to (ChapterDownloadDispatcher) opens the listening page
        BookOpener.openTtsChapter(book.getPath(), 0, 1, false);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, open).setup().get();
        TTSPlayerFragment page = (TTSPlayerFragment) container.getCoverFragmentManager().getTopFragment();
        for (int i = 0; i < 1000 && !BookFileUtils.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BookFileUtils.getCurrent().controller.isStatus(TTSStatus.Play));
        return page;
    }

    @Test
    public void theListeningPageShowsTheChaptersAndReadsAloud() throws Exception {
        TTSPlayerFragment page = listenToABook();
        page.getView().findViewById(R.id.tts_player_catalog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tts_player_chapter_panel).getVisibility());
        RecyclerView chapters = page.getView().findViewById(R.id.recycler_view_id);
        assertEquals(2, chapters.getAdapter().getItemCount());

        // a tap on the second chapter reads it aloud
        chapters.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (int i = 0; i < 1000 && BookFileUtils.getCurrent().session.getCatalogIndex() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, BookFileUtils.getCurrent().session.getCatalogIndex());
    }

    @Test
    public void thePlayButtonPausesSpeechThatPlaysAndATapMoreResumesIt() throws Exception {
        View play = listenToABook().getView().findViewById(R.id.tts_player_play);
        String sentence = BookFileUtils.getCurrent().session.getSentencePosition();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(BookFileUtils.getCurrent().controller.isStatus(TTSStatus.Pause));
        assertEquals(sentence, BookFileUtils.getCurrent().session.getSentencePosition());
        play.performClick();
        assertTrue(BookFileUtils.getCurrent().controller.isStatus(TTSStatus.Play));
    }

    /** A store book opened to be listened to, with no speech plugin installed; the plugin's checks skip a book the store does not know. */
    private void listenToAStoreBook() throws Exception {
        ActivityBookShelf shelf = StartExample.startApp();
        PrivacyDialogs.setPrivacyAgreed();
        File book = tmp.newFile("plain.txt");
        Files.write(book.toPath(), "第一章 开端\n甲乙。丙丁。\n".getBytes(StandardCharsets.UTF_8));
        BookItem item = new BookItem(book.getPath());
        item.mBookID = 10001;
        DBAdapter.getInstance().insertBook(item);
        BookOpener.openTtsChapter(book.getPath(), 0, 1, false);
        Robolectric.buildActivity(ActivityContainer.class, shadowOf(shelf).getNextStartedActivity()).setup();
    }

    @Test
    public void withoutTheSpeechPluginThePageFetchesItAndItsVoicesThenReadsAloud() throws Exception {
        listenToAStoreBook();
        for (int i = 0; i < 400 && !BookFileUtils.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(BookFileUtils.isPlaying());
        assertTrue(new PluginInstaller("plugin_tts").isInstall(0, false));
        String plugins = PluginUtil.getPlugDir("plugin_tts");
        assertTrue(new File(plugins.substring(0, plugins.length() - 1) + "model/voice_std/voice.dat").isFile());
    }

    @Test
    public void aPluginPackageTheServerLacksIsReportedAsAFailedDownload() throws Exception {
        String base = URL.URL_BASE_PHP;
        URL.URL_BASE_PHP = base + "/none";
        String shown = null;
        try {
            listenToAStoreBook();
            for (int i = 0; i < 400 && !"语音朗读插件下载失败，请稍后重试".equals(shown); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                shown = MessageHubTest.toastText();
            }
        } finally {
            URL.URL_BASE_PHP = base;
        }
        assertEquals("语音朗读插件下载失败，请稍后重试", shown);
        assertFalse(new PluginInstaller("plugin_tts").isInstall(0, false));
    }

    @Test
    public void aBookFileThatIsGoneClosesThePage() {
        ActivityBookShelf shelf = StartExample.startApp();
        BookOpener.openTtsChapter(new File(tmp.getRoot(), "gone.txt").getPath(), 0, 1, false);
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.isFinishing());
    }
}
