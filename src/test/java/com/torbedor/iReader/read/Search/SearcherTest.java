package com.torbedor.iReader.read.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** In-book search: places in book order, next/previous move the page, nothing found. */
@RunWith(RobolectricTestRunner.class)
public class SearcherTest {
    private final boolean[] done = new boolean[3];
    private LayoutCore core;

    private Searcher open(String... chapters) throws Exception {
        core = new LayoutCore(null);
        for (String text : chapters) {
            File f = File.createTempFile("chap", ".txt");
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
            core.appendChap(f.getPath(), 0, null);
        }
        Searcher searcher = new Searcher(core);
        searcher.setListener(new Searcher.OnSearchListener() {
            public void onSearchStart() {}
            public void onSearchChange() {}
            public void onSearchComplete(boolean isAll, boolean isClear) {
                done[0] = true;
                done[1] = isAll;
                done[2] = isClear;
            }
        });
        return searcher;
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 2000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void findsPlacesInOrderAndMovesBetweenThem() throws Exception {
        Searcher searcher = open("One\nthe moon rose", "Two\nno match", "Three\nmoon and moon");
        searcher.search("moon");
        await();
        assertTrue(done[1] && !done[2]);
        assertEquals(3, searcher.getItems().size());
        assertEquals(LayoutCore.createPosition(0, 8, false), searcher.getItems().get(0).mSearchPositionS);
        assertEquals("Three", searcher.getItems().get(1).mChapterName);
        assertEquals(LayoutCore.createPosition(2, 15, false), searcher.getItems().get(2).mSearchPositionS);
        searcher.setSelectPosition(0);
        searcher.gotoNextPage();
        assertEquals(2, core.getChapIndexCur());
        searcher.gotoPrevPage();
        searcher.gotoPrevPage();
        assertEquals(0, core.getChapIndexCur());
    }

    @Test
    public void nothingFoundEndsClear() throws Exception {
        Searcher searcher = open("One\ntext");
        searcher.search("moon");
        await();
        assertTrue(done[1] && done[2]);
        assertTrue(searcher.getItems().isEmpty());
    }
}
