package player;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * 听书播放状态：当前播放的书与章节、播放/暂停
 */
public class PlayerManager {
    /** 播放状态：0 空闲，3 播放中，4 暂停 */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;

    private static volatile PlayerManager sInstance;

    /** 当前播放的章节，没有时为 null */
    public volatile ChapterBean currentChapter;
    private volatile boolean mPlaying;

    public static PlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerManager();
                }
            }
        }
        return sInstance;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    /** 暂停正在播的（比如要开始听书时） */
    public void pauseAll() {
        mPlaying = false;
    }

    /**
     * 当前播放的状态：没有在播的章节时为 0
     */
    public int getPlayState() {
        if (currentChapter == null) {
            return STATE_IDLE;
        }
        return mPlaying ? STATE_PLAYING : STATE_PAUSE;
    }

    /**
     * 某本书的播放状态：不是当前播放的书为 0
     */
    public int getPlayState(long bookId) {
        ChapterBean chapter = currentChapter;
        if (chapter == null || chapter.mBookId != bookId) {
            return STATE_IDLE;
        }
        return mPlaying ? STATE_PLAYING : STATE_PAUSE;
    }
}
