package com.torbedor.ReadComponent.TtsModule.Tts.bean;

/**
 * The rows of the reading-aloud player page.
 */
public class TTSPlayPage {

    /** The player's header: the book, its chapter and the voice reading it. */
    public static class VoicePlay implements HolderBean {
        public String bookId;
        public String bookName;
        public String bookCoverUrl;
        public String chapterName;
        public boolean isInBookShelf;
        public boolean isForbidTTS;
        public String voiceName;
        /** The book has a recording read by a person (manReadId is that album's id). */
        public boolean isShowManRead;
        public int manReadId;

        @Override
        public String getHolderType() {
            return "type_player_header";
        }
    }

    /** Other books of the shelf to listen to next, last read first. */
    public static class RecommendBean implements HolderBean {
        public final java.util.ArrayList<com.torbedor.iReader.read.Book.BookItem> books = new java.util.ArrayList<>();

        @Override
        public String getHolderType() {
            return "type_player_recommend";
        }
    }

    /** What the player knows of the book besides its text: the chapter last listened to. */
    public static class OtherInfo {
        public int lastChapterId;
        public String lastChapterName;
    }
}
