package player;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.vellelor.iReaderFree.R;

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

    /** The chapters queued to play after the current one, and the list's name. */
    public volatile java.util.List<?> playlist;
    public volatile String playlistName;

    public void setPlaylist(java.util.List<?> chapters, String name) {
        playlist = chapters;
        playlistName = name;
    }

    /** The chapter last played of a book: the one the player holds for it, null when none. */
    public ChapterBean getHistoryChapter(int bookId) {
        ChapterBean chapter = currentChapter;
        return chapter != null && chapter.mBookId == bookId ? chapter : null;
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

    /** The player's mode: 0 idle, 3 playing, 4 paused (the STATE_ values). */
    public int getPlayMode() {
        return getPlayState();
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

    /** stop(true) 后为真：exit() 之前别的播放（如听书）不能开始 */
    private volatile boolean mLocked;

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isPlaying() {
        return getPlayState() == STATE_PLAYING;
    }

    public boolean isPaused() {
        return getPlayState() == STATE_PAUSE;
    }

    /** 有在播或暂停着的章节 */
    public boolean hasTask() {
        return currentChapter != null;
    }

    public ChapterBean getCurrentChapter() {
        return currentChapter;
    }

    /** 停下正在播的，不上锁 */
    public void stop() {
        stop(false);
    }

    /** 停下正在播的，章节留着；lock 为真时锁住直到 exit() */
    public void stop(boolean lock) {
        mPlaying = false;
        mLocked = lock;
    }

    /** 退出播放：不再有章节，解锁 */
    public void exit() {
        mPlaying = false;
        mLocked = false;
        currentChapter = null;
    }

    /** 要先买下这一章才能接着播：停下并提示（type 4 是听书） */
    public void showFeePanel(int type, boolean pause) {
        if (pause) {
            mPlaying = false;
        }
        APP.showToast(type == 4 ? R.string.tts_chapter_need_fee : R.string.str_tts_failed);
    }
}
