/*
 * Holds a book's playback info, read from JSON by field name, and answers playback questions about
 * that book. Simple flag methods turn the autoPlay and isListenRead integers into booleans.
 * hasChapter and isCurrentPlaying ask the PlayerManager singleton for the book's history chapter
 * and for the current play state.
 */
package app.promo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.entity.ChapterBean;

import player.PlayerManager;

/**
 * 播放信息
 */
public class VoicePlayInfo {
    /**
     * 书籍 bid
     */
    @JSONField(name = "bookId")
    public String bookId;

    /**
     * 书名
     */
    @JSONField(name = "bookName")
    public String bookName;

    /**
     * 播放器
     */
    @JSONField(name = "player")
    public String player;

    @JSONField(name = "pv")
    public String pv;

    /**
     * 封面图
     */
    @JSONField(name = "picUrl")
    public String picUrl;
    /**
     * 自动播放，1为自动播放
     */
    @JSONField(name = "autoPlay")
    public int autoPlay;

    /**
     * invite邀请信息
     */
    @JSONField(name = "invite")
    public InviteInfo invite;

    /**
     * Read by isListenMode (1) and isReadAloud (2); any other value makes both false.
     */
    @JSONField(name = "isListenRead")
    public int isListenRead;

    @JSONField(name = "audioType")
    public int audioType;

    /**
     * Only the exact value 1 counts; 0, 2 or any other value is false.
     */
    public boolean isAutoPlay() {
        return autoPlay == 1;
    }

    /**
     * 该书是否有收听记录（章节或播放位置）
     */
    public boolean hasChapter() {
        // Integer.valueOf throws NumberFormatException when bookId is null or not a decimal
        // integer.
        ChapterBean chapterBean = PlayerManager.getInstance().getHistoryChapter(Integer.valueOf(bookId));
        // True when a history chapter exists and its chapter id or its position is above 0; id 0
        // with position 0 counts as no history.
        return !(chapterBean == null || (chapterBean.getChapterId() <= 0 && chapterBean.mPosition <= 0));
    }

    public boolean isReadAloud() {
        return isListenRead == 2;
    }

    public boolean isListenMode() {
        return isListenRead == 1;
    }

    /**
     * 播放状态为 3 且当前章节属于本书时返回 true
     */
    public boolean isCurrentPlaying() {
        // Returns false before any player lookup, so an empty id never matches a playing chapter.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        PlayerManager plaingManager = PlayerManager.getInstance();
        if (plaingManager.getPlayState() == 3 && plaingManager.currentChapter != null) {
            ChapterBean currentChapterBean = plaingManager.currentChapter;
            // The chapter's numeric book id is turned into a string for the comparison, so "0123"
            // would not match 123.
            if (currentChapterBean != null && String.valueOf(currentChapterBean.mBookId).equals(bookId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The nested object read from the "invite" key, with its url and content strings.
     */
    public static class InviteInfo {
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "content")
        public String content;
    }
}
