package app.reader.chapter;

import com.torbedor.iReader.JNI.parser.ChapterItem;

/**
 * A row of the chapter list: the catalogue entry with its display state.
 */
public class CatalogChapterBean {
    /** The chapter's index in the book. */
    public int id;
    public int chapterId;
    public int level;
    public String name;
    /** A top-level chapter followed by deeper ones. */
    public boolean hasChildren;
    /** Its group shows its sub-chapters. */
    public boolean expanded;
    /** Being read aloud. */
    public boolean playing;
    /** Its text is on the device. */
    public boolean downloaded;
    /** In a volume: a group row or a row under one (the sticky header names the volume). */
    public final boolean hasVolume;
    /** A level-1 row sticks as the header only when it heads a volume. */
    public final boolean stickyEnabled;
    /** Rows match chapters one to one, so a download refreshes only its chapter's row. */
    public final boolean partialRefresh;
    /** 1: a row heading a volume of chapters; 0: a chapter. */
    public final int type;
    public final String title;
    /** Must be bought before it can be read aloud; free: offered free all the same. */
    public boolean locked;
    public boolean free;
    /** Its text is being fetched now. */
    public boolean flagged;

    public CatalogChapterBean(ChapterItem chapter, boolean hasChildren, boolean expanded, boolean playing) {
        id = chapterId = chapter.getId();
        level = chapter.mLevel;
        name = chapter.mName;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
        this.playing = playing;
        hasVolume = level != 1 || hasChildren;
        stickyEnabled = hasChildren;
        partialRefresh = !hasVolume;
        type = hasChildren ? 1 : 0;
        title = name;
    }
}
