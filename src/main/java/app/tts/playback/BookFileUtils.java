package app.tts.playback;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

import app.content.TtsContentLoader;
import book.Book;
import app.playback.PlayFloatManager;
import app.playback.TtsUtil;

/**
 * 听书（TTS）当前播放状态：正在听的会话，它的音色和章节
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

    /** 这次听书没能播下去 */
    private static volatile boolean sPlayFailed;

    /** 正在听的书的会话；没有听书时 getCurrent() 为 null */
    public ReadStatistics session;
    /** 给播放器取要读的句子 */
    public TtsContentLoader contentLoader;
    /** 朗读的控制：插件播放器、通知、进度 */
    public TtsPlaybackController controller;
    private static volatile BookFileUtils sCurrent;

    public static BookFileUtils getCurrent() {
        return sCurrent;
    }

    public static void setCurrent(BookFileUtils holder) {
        if (sCurrent != null && sCurrent != holder) {
            sCurrent.release();
        }
        sCurrent = holder;
        sPlayFailed = false;
    }

    public static void clearCurrent() {
        if (sCurrent != null) {
            sCurrent.release();
        }
        sCurrent = null;
    }

    /** 放下的控制：停下它，注销它的通知按钮，关掉它自己的内核 */
    private void release() {
        if (controller != null) {
            controller.release();
            contentLoader.release();
        }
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
        sPlayFailed = true;
    }

    /** 阅读页在最前面 */
    public static boolean isReaderShowing() {
        return APP.getCurrActivity() instanceof Activity_BookBrowser_TXT;
    }

    /** 正在听的章的 id（章序号加 1）；没有会话时为 -1 */
    public int getCurrentChapter() {
        return session == null ? -1 : session.getCatalogIndex() + 1;
    }

    /** 正在听的会话所用的音色（设置里当前模式的）和章节；没有听书或没能播下去时为 null */
    public static Tone getCurrentTone() {
        BookFileUtils holder = sCurrent;
        if (holder == null || holder.controller == null || sPlayFailed) {
            return null;
        }
        com.torbedor.iReader.read.Config.Config_Read c = ConfigMgr.getInstance().getReadConfig();
        boolean local = c.mTTSMode == 0;
        return new Tone(local ? c.mTTSVoiceL : c.mTTSVoiceO, local ? c.mTTSNameL : c.mTTSNameO, holder.getCurrentChapter(),
                holder.controller.isStatus(com.torbedor.iReader.Plug.Tts.TTSStatus.Play));
    }

    /** 听书已准备好（有当前音色和章节） */
    public static boolean isReady() {
        return getCurrentTone() != null;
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
        Tone tone = getCurrentTone();
        return tone != null && tone.playing;
    }

    /** 正在听的书交来的记录；没有会话时为 null */
    public static TTSSaveBean loadSaved() {
        BookFileUtils holder = sCurrent;
        return holder == null || holder.session == null ? null : holder.session.bean;
    }

    /** 有会话，且正在朗读 */
    public static boolean isPlaying() {
        return sCurrent != null && PlayFloatManager.getInstance().getPlayState() == PlayFloatManager.STATE_PLAYING;
    }

    /** path 这本书正在朗读时是它（听书会话的书），否则为 null */
    public static book.Book getPlayingBook(String path) {
        return isBookPlaying(path) ? sCurrent.session.book : null;
    }

    /** 听 file 这本书从 position 开始：有它的会话时记进会话，否则记进保存的听书记录 */
    public static void setPosition(String file, String position) {
        if (isTtsSupported(file)) {
            savePosition(position);
            return;
        }
        TTSSaveBean bean = TtsUtil.getSaveBean();
        if (bean != null && file != null && file.equals(bean.getFilePath())) {
            TtsUtil.saveBean(TtsUtil.createSaveBean(bean.getBookID(), file, position, bean.getChapIndex(),
                    bean.getCurChapterName(), bean.isForbid(), bean.getBookCoverPath()));
        }
    }

    private static volatile String sPendingPosition;

    /** 听书跳到的位置（回到阅读页时翻到这里）；没有时为 null */
    public static String getPendingPosition() {
        return sPendingPosition;
    }

    /** 听书跳了位置：记下会话现在的位置 */
    public static void refreshPending() {
        sPendingPosition = getSavedPosition();
    }

    /** The pending listening position is cleared. */
    public static void reset() {
        sPendingPosition = null;
    }

    /** Margins are invalid when missing, fewer than 4 or any negative. */
    public static boolean isInvalid(int[] margins) {
        if (margins == null || margins.length < 4) {
            return true;
        }
        for (int m : margins) {
            if (m < 0) {
                return true;
            }
        }
        return false;
    }

    /** 记下听书在哪里停下（notRecord 不记） */
    public static void recordBehavior(BID.TtsStopPlace place) {
        if (place != BID.TtsStopPlace.notRecord) {
            BEvent.event("tts_stop", place.name());
        }
    }

    /** 用户放弃了某项（如付费）：记下取消事件 */
    public static void reportCancel(BID.Type type) {
        BEvent.event("cancel", type.name());
    }

    /** 书文件扩展名对应的书籍类型（filetype.FileTypeHelper），无则 0 */
    public static int getFileType(String path) {
        String ext = com.torbedor.iReader.tools.FILE.getExt(path);
        return ext.isEmpty() ? 0 : filetype.FileTypeHelper.getType(ext);
    }

    /** 听书会话在 path 这本本地书上 */
    public static boolean isLocalBookFile(String path) {
        return isTtsSupported(path) && sCurrent.session.book.isLocal();
    }

    /** 听书会话在 path 这本书城的书上 */
    public static boolean isRemoteBookFile(String path) {
        return isTtsSupported(path) && !sCurrent.session.book.isLocal();
    }

    /** 正在读、已在页面上标出句子的会话；没有时为 null */
    public static ReadStatistics getCurrentItem() {
        BookFileUtils holder = sCurrent;
        return holder == null || holder.session == null || holder.session.ttsMarkStart == null ? null : holder.session;
    }

    /** 标出的正在读的句子的开头；没有时为 null */
    public static String getStartPosition() {
        ReadStatistics item = getCurrentItem();
        return item == null ? null : item.ttsMarkStart;
    }

    public static String getEndPosition() {
        ReadStatistics item = getCurrentItem();
        return item == null ? null : item.ttsMarkEnd;
    }

    /**
     * 听 bean 这本书：同一本书只换记录；否则在自己的内核里打开它，建好会话、取句子的和朗读的控制。
     * 文件不在时为 false
     */
    public boolean bindSaveBean(TTSSaveBean bean) {
        if (bean == null || bean.getFilePath() == null || !new java.io.File(bean.getFilePath()).isFile()) {
            return false;
        }
        if (session != null && session.bean != null && bean.getFilePath().equals(session.bean.getFilePath())) {
            session.bean = bean;
            return true;
        }
        release();
        Book book = Book.create(bean.getFilePath());
        session = new ReadStatistics();
        session.book = book;
        session.bean = bean;
        if (bean.getCurPositon() != null) {
            book.setJumpPosition(bean.getCurPositon());
            session.setPosition(bean.getCurPositon());
        }
        contentLoader = new TtsContentLoader(book);
        controller = new TtsPlaybackController(APP.getAppContext(), contentLoader.engine, book.getBookItem(), this);
        return true;
    }

    /** 从阅读页开始听这本书：bean 绑到新会话，阅读页标出读到的句子；asCurrent 或 autoPlay 开始朗读时它成为正在听的，autoPlay 时书放进朗读内核并马上开始读 */
    public static boolean startPlay(TTSSaveBean bean, boolean asCurrent, boolean autoPlay) {
        BookFileUtils holder = new BookFileUtils();
        if (!holder.bindSaveBean(bean)) {
            return false;
        }
        if (asCurrent) {
            setCurrent(holder);
        }
        if (isReaderShowing()) {
            holder.session.markHelper = Activity_BookBrowser_TXT.getBookBrowserFragment((Activity_BookBrowser_TXT) APP.getCurrActivity()).getHighlightHelper().getHighlightRange();
        }
        if (autoPlay && !holder.session.book.isReady()) {
            holder.session.book.prepare();
        }
        boolean started = !autoPlay || holder.controller.startPlayback(null);
        if (!started && !asCurrent) {
            holder.release();
        } else if (started && autoPlay && !asCurrent) {
            setCurrent(holder);
        }
        return started;
    }

    /** 阅读页开着正在听的书：朗读跟着阅读页的内核走 */
    public static void attachLayout(com.torbedor.iReader.JNI.runtime.LayoutCore core) {
        BookFileUtils holder = sCurrent;
        if (holder != null && holder.controller != null && core != null) {
            holder.controller.setReaderCore(core);
        }
    }

    /** 回到阅读页：暂停着的朗读接着读 */
    public static void startTts() {
        BookFileUtils holder = sCurrent;
        if (holder != null && holder.controller != null && holder.controller.isStatus(com.torbedor.iReader.Plug.Tts.TTSStatus.Pause)) {
            holder.controller.resumePlayer();
        }
    }

    /** 打开菜单等：正在读的暂停 */
    public static void stopTts() {
        BookFileUtils holder = sCurrent;
        if (holder != null && holder.controller != null && holder.controller.isStatus(com.torbedor.iReader.Plug.Tts.TTSStatus.Play)) {
            holder.controller.pausePlayer();
        }
    }

    /** 听书要先同意隐私条款：弹出协议，同意后 r 才执行，不同意只关掉弹窗 */
    public static void prepareTts(android.app.Activity activity, final Runnable r) {
        if (privacy.PrivacyDialogs.isPrivacyAgreed()) {
            r.run();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final android.app.Dialog[] dialog = new android.app.Dialog[1];
        dialog[0] = privacy.PrivacyDialogs.showUserAgreementDialog(activity, new com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object data) {
                dialog[0].dismiss();
                if (what == APP.EVENT_BUTTON_RIGHT) {
                    privacy.PrivacyDialogs.setPrivacyAgreed();
                    r.run();
                }
            }
        });
    }

    /** 听书播放器报给统计的状态：从哪里来、什么场景、什么状态、标记 */
    public static class PlayerStatus {
        public String source;
        public String scene;
        public String state;
        public String flag;
    }

    public static class Player {
        public final PlayerStatus status = new PlayerStatus();
    }

    public static final Player player = new Player();

    /** 有听书会话，且它的播放器已初始化 */
    public static boolean isPlayerAvailable() {
        BookFileUtils holder = sCurrent;
        return holder != null && holder.controller != null && holder.controller.isInitialized();
    }
}
