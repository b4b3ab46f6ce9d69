package app.tts.playback;

import android.util.Pair;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;

import java.util.LinkedHashMap;

import book.Book;

/**
 * 听书中的这本书：读到的位置和章，正在读的句子及其进度，页面上标出的句子
 */
public class ReadStatistics {
    public Book book;
    /** 开始听这本书时交来的记录 */
    public TTSSaveBean bean;
    private String position;
    private int chapterIndex;
    private int catalogIndex;
    private String sentencePosition;
    private float sentenceProgress;
    /** 页面上标出的正在读的句子 */
    public String ttsMarkStart;
    public String ttsMarkEnd;
    public SentenceProgress progressInfo;
    /** 播放页的进度条所在的几句：posMap 按句首位置的 hashCode 记每句和它的起始字数 */
    public ChapterState state;

    public class ChapterState {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> posMap = new LinkedHashMap<>();
        public int charCount;
        public int curCharIndex;
        public int duration;
        public int curPosition;
    }
    /** 这一轮听书的状态和开始播放的时间 */
    public final ListenInfo listenInfo = new ListenInfo();

    public static class ListenInfo {
        public com.torbedor.iReader.Plug.Tts.TTSStatus status;
        public long playStart;

        public void updateStatus(com.torbedor.iReader.Plug.Tts.TTSStatus newStatus) {
            if (newStatus == com.torbedor.iReader.Plug.Tts.TTSStatus.Play && status != newStatus) {
                playStart = System.currentTimeMillis();
            }
            status = newStatus;
        }
    }
    /** 阅读页一方：从阅读页开始听时标出朗读的句子，否则为 null */
    public AnnotationStore markHelper;

    /** 当前读的几句：按句首位置的 hashCode 记着每句和它在其中的起始字数，以及总字数和时长 */
    public class SentenceProgress {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> positions = new LinkedHashMap<>();
        public int totalLength;
        public int curLength;
        public int totalDuration;
        public int curDuration;
    }

    public String getPosition() {
        return position;
    }

    /** 跳到 position：章由位置得出 */
    public void setPosition(String position) {
        updatePosition(position, Math.max(core.getPositionChapIndex(position), 0), Math.max(core.getPositionChapIndex(position), 0));
    }

    public void updatePosition(String position, int chapterIndex, int catalogIndex) {
        this.position = position;
        this.chapterIndex = chapterIndex;
        this.catalogIndex = catalogIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /** 读到的目录项（从 0 起） */
    public int getCatalogIndex() {
        return catalogIndex;
    }

    /** 从哪里开始读：正在读的句子，没有时为读到的位置 */
    public String getStartPosition() {
        return sentencePosition != null ? sentencePosition : position;
    }

    public String getSentencePosition() {
        return sentencePosition;
    }

    public float getSentenceProgress() {
        return sentenceProgress;
    }

    public void setSentenceProgress(String sentencePosition, float progress) {
        this.sentencePosition = sentencePosition;
        this.sentenceProgress = progress;
    }
}
