package book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Opening a text book: cut into chapters at its headings, shown from the saved position. */
@RunWith(RobolectricTestRunner.class)
public class TextBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File txt(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void chaptersAreCutAtHeadingsAndTheSavedPositionIsShown() throws Exception {
        File f = txt("novel.txt", "序\n第一章 开端\n甲乙丙\n第二章 继续\n丁戊己\n");
        BookItem item = new BookItem(f.getPath());
        item.mReadPosition = core.createPosition(2, 0, false);
        Book book = new TextBook(item);
        LayoutCore layout = new LayoutCore(null);
        book.attach(layout);
        book.prepare();
        assertTrue(book.isReady());
        assertEquals(3, layout.getChapterCount());
        assertEquals(2, layout.getChapIndexCur());
        assertEquals("第二章 继续", layout.getChapterNameCur());
        assertTrue(layout.onPrevPage(0, 0));
        assertEquals("第一章 开端", layout.getChapterNameCur());
    }

    @Test
    public void aTextFileWithoutHeadingsIsOneChapterAndAMissingOneNeverOpens() throws Exception {
        Book plain = Book.create(txt("plain.txt", "just text\nno headings\n").getPath());
        assertTrue(plain instanceof TextBook);
        LayoutCore layout = new LayoutCore(null);
        plain.attach(layout);
        plain.prepare();
        assertEquals(1, layout.getChapterCount());

        Book missing = Book.create(new File(tmp.getRoot(), "gone.txt").getPath());
        missing.attach(new LayoutCore(null));
        missing.prepare();
        assertFalse(missing.isReady());
    }

    @Test
    public void theBookEndsOnTheLastPageOfItsLastChapterAndKeepsWhereItOpened() throws Exception {
        TextBook book = new TextBook(new BookItem(txt("end.txt", "第一章 一\n甲\n第二章 二\n乙\n").getPath()));
        LayoutCore layout = new LayoutCore(null);
        book.attach(layout);
        book.prepare();
        assertFalse(book.isAtEnd());
        assertTrue(layout.onNextPage(0, 0));
        assertTrue(book.isAtEnd());
        assertEquals(core.createPosition(0, 0, false), book.getOpenPosition());
        book.close();
        assertTrue(book.isRecycled());
    }
}
