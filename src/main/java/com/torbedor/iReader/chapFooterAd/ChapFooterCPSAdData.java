package com.torbedor.iReader.chapFooterAd;

/**
 * The text link a CPS (pay-per-sale) ad puts under a chapter.
 */
public class ChapFooterCPSAdData {

    public static class ChapterAdText {
        public String content;
        public String url;
    }

    public ChapterAdText chapterAdText;
}
