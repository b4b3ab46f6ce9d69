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
}
