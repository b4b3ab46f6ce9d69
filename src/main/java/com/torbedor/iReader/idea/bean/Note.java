package com.torbedor.iReader.idea.bean;

import model.ReaderItem;

/** An idea from the idea server, shown in the notes list: the highlight it was written on. */
public class Note implements ReaderItem {
    private Info info;

    public Info getInfo() {
        return info;
    }

    @Override
    public int getUIType() {
        return 4;
    }

    public static class Info {
        private Highlight highlight;

        public Highlight getHighlight() {
            return highlight;
        }
    }

    /** Where the idea stands in the list (index) and when it was written (style: ms as text). */
    public static class Highlight {
        private int index;
        private String style;

        public int getIndex() {
            return index;
        }

        public String getStyle() {
            return style;
        }
    }
}
