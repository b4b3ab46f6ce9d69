// Stand-in for the native core's highlighter (selection and highlight drawing happen in the
// renderer, which cannot load in the JVM): the reader holds one per open book. It keeps what the
// page would be drawn with (selection colour, direction, night mode, size, bookmarks, ideas) and
// answers from it.
package com.torbedor.iReader.JNI.runtime;

import android.os.Handler;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;

import java.util.ArrayList;

import app.idea.IdeaManager;
import app.reader.PageAdListener;

public class HighLighter {
    public final Handler handler;
    public int selectColor;
    public boolean vertical;
    public boolean nightMode;
    public int width;
    public int height;
    public IdeaManager ideaManager;
    public LayoutCore core;
    public PageAdListener insertAdListener;
    private ArrayList<BookMark> bookMarks = new ArrayList<>();

    public HighLighter(Handler handler) {
        this.handler = handler;
    }

    public void setSelectColor(int color) { selectColor = color; }
    public void setIsVertical(boolean isVertical) { vertical = isVertical; }
    public void setNightMode(boolean night) { nightMode = night; }
    public void setIdeaManager(IdeaManager manager) { ideaManager = manager; }
    public void setCore(LayoutCore layoutCore) { core = layoutCore; }
    public void setInsertAdListener(PageAdListener listener) { insertAdListener = listener; }

    public void setCurrentWidth(int w, int h) {
        width = w;
        height = h;
    }

    public void setBookMarks(ArrayList<BookMark> marks) {
        bookMarks = marks == null ? new ArrayList<BookMark>() : marks;
    }

    public ArrayList<BookMark> getBookMarks() {
        return bookMarks;
    }

    /** A bookmark stands on the page shown now. */
    public boolean currPageIsHasBookMark() {
        if (core == null) {
            return false;
        }
        for (BookMark mark : bookMarks) {
            if (core.isPositionInCurPage(mark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /** Drops what was drawn: the page is drawn anew. */
    public void clearPicture() {
        if (core != null) {
            core.onRefreshPage(true);
        }
    }

    public void recycle() {
        core = null;
        ideaManager = null;
        insertAdListener = null;
        bookMarks = new ArrayList<>();
    }

    /** How a selection is being made; its ordinal travels as the selection message's arg1. */
    public enum SelectMode {
        line
    }
}
