package book;

import android.text.TextUtils;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A text book open in the reader. The reader holds one open book at a time: creating a TextBook
 * opens it (getInstance returns it) until close.
 */
public class TextBook extends Book {
    private static TextBook sInstance;

    public TextBook(BookItem bookItem) {
        super(bookItem);
        synchronized (TextBook.class) {
            sInstance = this;
        }
    }

    /** The open book; one without a record when no book is open. */
    public static synchronized TextBook getInstance() {
        if (sInstance == null) {
            new TextBook(null);
        }
        return sInstance;
    }

    /** Chapters kept loaded before and after the one read, and at most in all (the reader sets them per book). */
    public static int preloadBefore = 1;
    public static int preloadAfter = 1;
    public static int preloadMax = 4;

    /** A line that starts a chapter: 第…章/节/回/卷 or "Chapter n". */
    private static final java.util.regex.Pattern CHAPTER_HEAD =
            java.util.regex.Pattern.compile("^\\s*(第[0-9零一二三四五六七八九十百千]+[章节回卷]|Chapter\\s+\\d+).*");

    /**
     * Cuts the text file into chapters at its chapter headings (the whole file is one chapter
     * when it has none), keeps them as the book's chapter files and puts them into the core.
     */
    @Override
    public void prepare() {
        if (mCore == null || mBookItem == null || mBookItem.mFile == null) {
            return;
        }
        java.util.List<String> chapters = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                new java.io.FileInputStream(mBookItem.mFile), java.nio.charset.StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (CHAPTER_HEAD.matcher(line).matches() && cur.toString().trim().length() > 0) {
                    chapters.add(cur.toString());
                    cur.setLength(0);
                }
                cur.append(line).append('\n');
            }
        } catch (java.io.IOException e) {
            return;
        }
        if (cur.toString().trim().length() > 0 || chapters.isEmpty()) {
            chapters.add(cur.toString());
        }
        for (int i = 0; i < chapters.size(); i++) {
            java.io.File f = getChapterFile(mBookItem.mFile, i);
            f.getParentFile().mkdirs();
            try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(f),
                    java.nio.charset.StandardCharsets.UTF_8)) {
                out.write(chapters.get(i));
            } catch (java.io.IOException e) {
                break;
            }
            mCore.appendChap(f.getPath(), mBookItem.mType, null);
        }
        openAtReadPosition();
    }

    /** Closes the book: it stops being the open one and lets go of its record. */
    public void close() {
        synchronized (TextBook.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mBookItem = null;
    }

    /** The summary of the reading position; null when the book has no record. */
    public Summary getSummary() {
        return mBookItem == null ? null : new Summary(mBookItem.mReadSumary);
    }

    public static class Summary {
        public final String text;

        public Summary(String text) {
            this.text = text;
        }

        public boolean isAvailable() {
            return !TextUtils.isEmpty(text);
        }
    }

    /** The book's gift switch from its store data (the menu's send-gift entry); null while none came. */
    private ExtraInfo extraInfo;

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public static class ExtraInfo {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
    /** An open text source; prepare() reads the file whole and closes it, so none stays open: null. */
    private TextSource textSource;

    public TextSource getTextSource() {
        return textSource;
    }

    public interface TextSource {
        void release();
    }

    /** The cursor the open asked for; MIN_VALUE = none. */
    private final TextData textData = new TextData();

    public TextData getTextData() {
        return textData;
    }

    public static class TextData {
        public int cursorIndex = Integer.MIN_VALUE;
    }

    /** The ad plugin would set this; without one it stays null. */
    public AdLoader adLoader;

    public interface AdLoader {
        void requestAd();
    }

    /** The ad plugin's controller and text engine for the book: the plugin would set them; none here. */
    public interface Controller {
        void attach(Object fragment, Book book);
    }

    public interface TextEngine {
        void bindLayout(com.torbedor.iReader.JNI.runtime.LayoutCore core);
    }

    private Controller controller;
    public TextEngine textEngine;

    public Controller getController() {
        return controller;
    }
}
