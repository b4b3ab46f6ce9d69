package book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.idea.IdeaManager;
import app.reader.chapter.NoteViewOptions;
import app.reader.chapter.NotesAdapter;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
import note.Bookmark;
import oi.Annotation;
import store.IdeaStore;

/** Highlights and ideas of an open book: stored once, counted where they stand, paged, deleted. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Book open() throws Exception {
        File f = tmp.newFile("novel.txt");
        Files.write(f.toPath(), "第一章 开端\n甲乙丙\n丁戊己\n".getBytes(StandardCharsets.UTF_8));
        BookItem item = new BookItem(f.getPath());
        item.mID = 7;
        Book book = new TextBook(item);
        book.attach(new LayoutCore(null));
        book.prepare();
        return book;
    }

    @Test
    public void aSelectionIsHighlightedOnceAndItsIdeaCountsOnItsParagraph() throws Exception {
        Book book = open();
        LayoutCore layout = book.getCore();
        layout.highlightParagraph(2);
        long id = book.addHighlight(null, 5);
        assertTrue(id > 0);
        assertEquals("丁戊己", book.loadHighlights().get(0).summary);
        layout.highlightParagraph(2);
        assertEquals(-1, book.addHighlight(null, 5));

        BookHighLight light = book.loadHighlights().get(0);
        IdeaManager ideas = new IdeaManager(book.getBookItem());
        assertEquals(0, ideas.countIdeas(1, 2, null));
        book.updateRemark(light, "好");
        ideas.refreshHighlightIdea(light);
        assertEquals(1, ideas.countIdeas(1, 2, null));
        assertEquals("好", ideas.getValidContent(1, 2));

        book.deleteHighlight(light);
        ideas.removeIdea(light);
        assertTrue(book.loadHighlights().isEmpty());
        assertEquals(0, new IdeaManager(book.getBookItem()).countIdeas(1, 2, null));
    }

    @Test
    public void positionIdeasAreFoundInThePageRangeAndComeInPages() throws Exception {
        Book book = open();
        for (int i = 0; i < 4; i++) {
            Bookmark idea = new Bookmark();
            idea.bookId = 7;
            idea.chapterId = 1;
            idea.percent = 0.1f * i;
            idea.remark = "想法" + i;
            idea.unique = "u" + i;
            IdeaStore.getInstance().save(idea);
        }
        IdeaManager ideas = new IdeaManager(book.getBookItem());
        assertEquals(3, ideas.countIdeas(1, 0f, 0.25f));
        assertEquals(0, ideas.countIdeas(2, 0f, 1f));

        final ArrayList<Object[]> pages = new ArrayList<>();
        IdeaManager.LoadCallback cb = (ok, list, page, count, end) -> pages.add(new Object[]{list, count, end});
        ideas.loadChapterIdeas(1, 0f, 1f, 1, 3, "", cb);
        ideas.loadChapterIdeas(1, 0f, 1f, 2, 3, "", cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ArrayList<Annotation>) pages.get(0)[0]).size());
        assertFalse((Boolean) pages.get(0)[2]);
        assertEquals("想法3", ((ArrayList<Annotation>) pages.get(1)[0]).get(0).remark);
        assertTrue((Boolean) pages.get(1)[2]);

        Bookmark first = IdeaStore.getInstance().queryByUnique("u0");
        ideas.updateBookmarkIdea(first, 2);
        assertTrue(IdeaStore.getInstance().queryByUnique("u0").isPrivate());
        book.deleteHighlight(first);
        assertNull(IdeaStore.getInstance().queryByUnique("u0"));
    }

    @Test
    public void theFirstBookmarkIsListedOnce() throws Exception {
        Book book = open();
        assertTrue(book.addBookMark(null, 0, 0));
        assertEquals(1, book.getBookMarks().size());
    }

    private static BookHighLight light(String start, long time) {
        BookHighLight light = new BookHighLight();
        light.positionS = start;
        light.style = time;
        return light;
    }

    @Test
    public void theNotesListGroupsByChapterNewestFirstAndTicksAWholeChapter() {
        SuperRecyclerView list = new SuperRecyclerView(RuntimeEnvironment.getApplication(), null);
        NotesAdapter adapter = new NotesAdapter(RuntimeEnvironment.getApplication(), new LayoutCore(null), new NoteViewOptions(), list);
        list.setAdapter(adapter);
        BookHighLight a = light(core.createPosition(1, 5, false), 100);
        BookHighLight b = light(core.createPosition(0, 3, false), 200);
        BookHighLight c = light(core.createPosition(1, 9, false), 300);
        adapter.replaceItems(Arrays.asList(a, b, c));
        adapter.sortByChapter();
        assertEquals(Arrays.asList(b, c, a), adapter.getItems());
        assertTrue(b.showHeader && c.showHeader);
        assertFalse(a.showHeader);

        c.isGroupChecked = true;
        adapter.onGroupChecked(c);
        assertEquals(Arrays.asList(c, a), adapter.getCheckedItems());
    }
}
