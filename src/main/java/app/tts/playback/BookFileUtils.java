package app.tts.playback;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

import app.playback.PlayFloatManager;
import app.playback.TtsUtil;

/**
 * 听书（TTS）当前播放状态：播放器在开始、换章、停止时更新 currentTone
 */
public class BookFileUtils {

    /**
     * 当前使用的音色及正在播放的章节
     */
    public static class Tone {
        public final String toneId;
        public final String toneName;
        public final int chapterId;
        /** 正在播放（非暂停） */
        public final boolean playing;

        public Tone(String toneId, String toneName, int chapterId, boolean playing) {
            this.toneId = toneId;
            this.toneName = toneName;
            this.chapterId = chapterId;
            this.playing = playing;
        }

        public String getToneId() {
            return toneId;
        }

        public String getToneName() {
            return toneName;
        }

        public int getChapterId() {
            return chapterId;
        }
    }

    /** 没有听书时为 null */
    public static volatile Tone currentTone;

    /** 正在听的书的会话；没有听书时 getCurrent() 为 null */
    public ReadStatistics session;
    private static volatile BookFileUtils sCurrent;

    public static BookFileUtils getCurrent() {
        return sCurrent;
    }

    public static void setCurrent(BookFileUtils holder) {
        sCurrent = holder;
    }

    public static void clearCurrent() {
        sCurrent = null;
    }

    /** 读到新的句子：会话记下它的位置 */
    public static void savePosition(String position) {
        BookFileUtils holder = sCurrent;
        if (holder != null && holder.session != null) {
            holder.session.setPosition(position);
        }
    }

    /** 正在听的是临时的书（不在书架上，书 id 为 0） */
    public static boolean isTemporaryBook() {
        BookFileUtils holder = sCurrent;
        return holder != null && holder.session != null && holder.session.book != null
                && holder.session.book.getBookItem() != null && holder.session.book.getBookItem().mBookID == 0;
    }

    /** 正在听（有会话）的书是 path 这本 */
    public static boolean isTtsSupported(String path) {
        BookFileUtils holder = sCurrent;
        return path != null && holder != null && holder.session != null && holder.session.book != null
                && holder.session.book.getBookItem() != null && path.equals(holder.session.book.getBookItem().mFile);
    }

    /** path 这本书正在朗读（不是暂停） */
    public static boolean isBookPlaying(String path) {
        return isTtsSupported(path) && PlayFloatManager.getInstance().getPlayState() == PlayFloatManager.STATE_PLAYING;
    }

    /** 听书读到的位置；没有会话时为 null */
    public static String getSavedPosition() {
        BookFileUtils holder = sCurrent;
        return holder == null || holder.session == null ? null : holder.session.getPosition();
    }

    /** 阅读页翻到的位置记进正在听的这本书的会话，听书从这里接着读 */
    public static void saveReadingProgress(String path, String position) {
        if (position != null && isTtsSupported(path)) {
            savePosition(position);
        }
    }

    /** 听书没能播下去：不再有在播的音色 */
    public static void onPlayFailed() {
        currentTone = null;
    }

    /** 阅读页在最前面 */
    public static boolean isReaderShowing() {
        return APP.getCurrActivity() instanceof Activity_BookBrowser_TXT;
    }

    /** 正在听的章的 id（章序号加 1）；没有会话时为 -1 */
    public int getCurrentChapter() {
        return session == null ? -1 : session.getCatalogIndex() + 1;
    }

    public static Tone getCurrentTone() {
        return currentTone;
    }

    /** 听书已准备好（有当前音色和章节） */
    public static boolean isReady() {
        return currentTone != null;
    }

    /** path 是正在听的书（听书保存的状态记着它的文件） */
    public static boolean isTtsBook(String path) {
        TTSSaveBean bean = TtsUtil.getSaveBean();
        return path != null && bean != null && path.equals(bean.getFilePath());
    }

    /** path 是正在听的书，且正在播放 */
    public static boolean isVoicePlaying(String path) {
        return checkState() && isTtsBook(path);
    }

    /** 正在听的书换了封面：悬浮按钮显示 cover */
    public static void updateCoverPath(String cover) {
        PlayFloatManager.getInstance().setCoverPath(cover);
    }

    /** 听书用本机的声音（不联网） */
    public static boolean isOffline() {
        return ConfigMgr.getInstance().getReadConfig().mTTSMode == 0;
    }

    /** 听书正在播放：此时不从消息里另开一本书 */
    public static boolean checkState() {
        Tone tone = currentTone;
        return tone != null && tone.playing;
    }
}
