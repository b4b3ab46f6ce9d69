/*
 * Drives the text-to-speech player screen. It reads the fragment arguments into a TTSSaveBean,
 * then either borrows the static BookFileUtils current controller or builds and binds a new one.
 * For a new controller it waits on reloadSource until the content loader reports success before
 * calling initPlayer. initPlayer copies the session's book and engine into fields, registers
 * PlayerCallback and the plugin listener, and chooses whether to resume, start or restore
 * playback; screen state reaches the fragment through the DelayedLiveValue fields created in
 * onCreate. Controls such as playCatalogItem, fastForward, rewind, the chapter jumps and
 * togglePause first check the forbidden flag, then isPlayerReady, falling back to
 * checkPluginInstalled. Seeking maps a character index onto the posMap built by
 * PlayerCallback.loadCatalogWindow, and releaseObservers detaches the forever observers and
 * listeners, releasing the controller only when it is not the static current one.
 */
package app.tts.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import analytics.StatsReporter;

import book.Book;
import book.BookReadModelExt;
import book.CircleBook;
import app.beldavik.TtsPlaytimeTracker;
import app.callback.DataCallback;
import app.listener.PluginInstallHandler;
import app.listener.TtsPlayerListener;
import app.listen.ListenFloatManager;
import task.ChargeResult;
import task.TaskObserver;
import dialog.DialogUtil;
import app.download.book.BookDownloadListener;
import app.download.book.BookDownloadProgress;
import bookfile.BookFileManager;
import download.DownloadProgressHost;
import app.download.fee.ChapterDownloadDispatcher;
import download.DownloadManager;
import reader.BookOpener;
import app.playback.DelayedLiveValue;
import app.playback.GuideManager;
import app.playback.ResourceLiveData;
import app.playback.TtsPluginManager;
import app.playback.TtsUtil;
import player.PlayerManager;
import app.promo.ChapterLoader;
import app.promo.VipInfo2;
import app.reader.chapend.BookReadLogger;
import record.ReadTimeRecorder;
import tracker.ActionTracker;
import app.tts.data.TtsRepository;
import app.util.NetworkState;
import util.StringUtil;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSDownloadBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import download.DownloadInfo2;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plugin.install.DictPluginBase;
import plugin.install.PluginInstaller;

/**
 * 语音朗读
 */
public class TtsPlayerPresenter extends FragmentPresenter<TTSPlayerFragment> {

    public static final double PLUGIN_VERSION_LIMIT = 33.0;
    /**64位设备上已安装插件的最低版本 **/
    public static final double MIN_PLUGIN_VERSION = 28.0;

    /**打开时传入的TTSSaveBean**/
    static public String KEY_OPEN_BEAN_DATA = "tts_open_bean_data";
    /**打开朗读页的来源界面**/
    static public String KEY_OPEN_SCREEN = "tts_open_screen";
    /**阅读的书籍路径**/
    static public String KEY_OPEN_BOOK_PATH = "tts_open_bookpath";
    /**返回txt阅读界面时带回的朗读位置**/
    static public String KEY_CLOSE_WITH_POSITION = "tts_close_with_position";

    /**
     * Play state fed to the view: bindTtsListener posts 0 for Stop, 1 for Inited (one second
     * late), 3 for Play and 4 for Pause, and onWaitStateChange posts its raw state unchanged. The
     * playtime tracker calls read it and compare it with 3.
     */
    public DelayedLiveValue<Integer> playStateData;
    /**
     * Filled in initScreenData from the stored TTS speed in the read config; changeSpeed writes
     * the config but does not post here.
     */
    public DelayedLiveValue<Integer> speedData;
    /**
     * Starts at 0 in onCreate; updateDownloadProgress posts the download total here on every
     * progress event, completed or not.
     */
    public DelayedLiveValue<Integer> progressData;
    /**
     * Seeded from the save bean in publishVoicePlay, replaced with the engine's current chapter
     * name in initScreenData when still empty, and refreshed on each catalog index change.
     */
    public DelayedLiveValue<String> chapterNameData;
    public DelayedLiveValue<String> titleData;
    /**
     * Given an empty VoicePlay in onCreate and replaced by publishVoicePlay; onResume compares its
     * isInBookShelf against a fresh shelf check.
     */
    public DelayedLiveValue<TTSPlayPage.VoicePlay> voicePlayData;

    /**
     * Starts as an empty list; initScreenData fills it either directly from book.loadCatalog or
     * later through catalogObserver.
     */
    public DelayedLiveValue<ArrayList<ChapterItem>> catalogData;
    public DelayedLiveValue<Integer> catalogIndexData;
    public DelayedLiveValue<TTSPlayPage.RecommendBean> recommendData;
    public DelayedLiveValue<TTSPlayPage.OtherInfo> otherInfoData;

    /**
     * Created only when no static current controller exists, so it stays null on the reuse path;
     * its observer is attached with observeForever and is removed only by releaseObservers.
     */
    public ResourceLiveData<Object> reloadSource;
    public Observer<ResourceLiveData.ResourceState<Object>> reloadObserver;
    /**
     * Created lazily inside the runnable posted by initScreenData, so repeated calls reuse one
     * source and one observer.
     */
    public ResourceLiveData<ArrayList<ChapterItem>> catalogSource;
    public Observer<ResourceLiveData.ResourceState<ArrayList<ChapterItem>>> catalogObserver;

    /**
     * Cached after the first successful ChapterLoader answer, so loadPlayInfo shows it again
     * without a request; a failure leaves it null, so the next call requests again.
     */
    public VipInfo2 playInfo;

    public int lastIndex = -1;
    /**
     * Last chapter index reported by PlayerCallback.onCatalogIndexChange, or read from the content
     * loader when the callback passes a negative index.
     */
    public int catalogIndex;
    /**
     * Copied from the content loader in initPlayer; while it is null, isTtsForbidden returns false
     * whatever the forbidden flag says.
     */
    public EngineBaseCore engine;

    /**
     * Built once on the first loadPlayInfo call and reused afterwards with the same callback.
     */
    public ChapterLoader loader;
    /**
     * Set in initPlayer from the controller's session; most actions read it, so until initPlayer
     * runs they see null.
     */
    public Book book;
    public String bookPath;

    //调用朗读相关功能的控制器
    //如果静态的current不为空，说明阅读程序还在运行中。tts只需要借用一下就行。
    //如果静态的current为空，说明阅读程序已停止。必须由TtsPlayer负责释放。
    public BookFileUtils ttsController = null;
    //书籍的进度和状态
    public TTSSaveBean saveBean = null;
    /**
     * isTxtBook treats the screen as the TXT reader only when this value ends with
     * "Activity_BookBrowser_TXT".
     */
    public String openScreen = null;
    //是否禁止朗读
    public boolean forbidden;

    public TtsPlayerPresenter(TTSPlayerFragment view) {
        super(view);
    }


    /**
     * Every DelayedLiveValue and the repository are created here, before onViewCreated and
     * initPlayer use them. Only progress, voice play, catalog and catalog index get initial
     * values; the rest hold none until posted.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        speedData = new DelayedLiveValue<>();
        progressData = new DelayedLiveValue<>();
        progressData.setValue(0);
        voicePlayData = new DelayedLiveValue<>();
        voicePlayData.setValue(new TTSPlayPage.VoicePlay());
        chapterNameData = new DelayedLiveValue<>();
        titleData = new DelayedLiveValue<>();
        catalogData = new DelayedLiveValue<>();
        catalogData.setValue(new ArrayList<>());
        catalogIndexData = new DelayedLiveValue<>();
        catalogIndexData.setValue(0);
        playStateData = new DelayedLiveValue<>();

        ttsRepository = new TtsRepository();

        recommendData = new DelayedLiveValue<>();
        otherInfoData = new DelayedLiveValue<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Skips work until initPlayer has set the book. The shelf flag held in voicePlayData is
     * compared with a fresh isInBookshelf result, and the view is told to update on a mismatch;
     * any pending voice choice is then re-applied through refreshPlayerView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isViewAttached() || book == null || voicePlayData.getValue() == null) {
            return;
        }

        if (voicePlayData.getValue().isInBookShelf != isInBookshelf(book)) {
            getView().updateShelfState("updatePlayerAdd2Shelf");
        }
        refreshPlayerView();
    }

    /**
     * Type 24 is the book type that handleChapPackFee and reloadDownloadProgress route through the
     * chapter-pack dispatcher.
     */
    private boolean isChapPackBook() {
        return book != null && book.getBookItem() != null && book.getBookItem().mType == 24;
    }

    /**
     * True only when the opening screen name ends with the TXT reader suffix and the book path
     * passed in the arguments equals the loaded book's file, so setBookResult and readOriginalText
     * can hand the position back instead of reopening the book.
     */
    private boolean isTxtBook() {
        if (!TextUtils.isEmpty(openScreen) && openScreen.endsWith("Activity_BookBrowser_TXT")) {
            return book != null && book.getBookItem() != null && bookPath.equals(book.getBookItem().mFile);
        }

        return false;
    }

    /**
     * Resolves which TTSSaveBean to play and which controller to use, then reaches initPlayer
     * either at once or after the content loader reports success.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.D("tts-msg", String.format("onViewCreated::"));
        boolean keepZyPlaying = false;
        if (getView() != null && getView().getArguments() != null) {
            saveBean = (TTSSaveBean) getView().getArguments().getSerializable(KEY_OPEN_BEAN_DATA);
            openScreen = getView().getArguments().getString(KEY_OPEN_SCREEN, null);
            bookPath = getView().getArguments().getString(KEY_OPEN_BOOK_PATH, null);
        }
        // An explicit save bean means playback should continue, so keepZyPlaying is set. A current
        // controller playing another path is cleared, so the code below builds a new one; one on
        // the same path is kept, and BID.TtsStopPlace.notRecord is recorded.
        if (saveBean != null) {
            keepZyPlaying = true;
            if (BookFileUtils.getCurrent() != null) {
                if (!BookFileUtils.getCurrent().session.bean.getFilePath().equals(saveBean.getFilePath())) {
                    BookFileUtils.clearCurrent();
                } else {
                    BookFileUtils.recordBehavior(BID.TtsStopPlace.notRecord);
                }
            }
        } else {
            // Without arguments the bean comes from the live controller when one exists, otherwise
            // from TtsUtil's stored bean; with neither there is nothing to play, so the screen
            // shows a failure toast and closes.
            if (BookFileUtils.getCurrent() != null) {
                saveBean = BookFileUtils.loadSaved();
            } else {
                saveBean = TtsUtil.getSaveBean();
            }
            if (saveBean == null) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
        }

        // Reuse path: the bindSaveBean result is not checked here, and initPlayer runs
        // synchronously because the content is already loaded.
        if (BookFileUtils.getCurrent() != null) {
            ttsController = BookFileUtils.getCurrent();
            ttsController.bindSaveBean(saveBean);
            publishVoicePlay(ttsController.session.book, saveBean);
            initPlayer(keepZyPlaying);
        } else {
            // New controller: a failed bind closes the screen before any observer is registered,
            // so releaseObservers has nothing to remove in that case.
            ttsController = new BookFileUtils();
            if (!ttsController.bindSaveBean(saveBean)) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
            publishVoicePlay(ttsController.session.book, saveBean);
            reloadSource = new ResourceLiveData<>();
            // Copied into a final local because the anonymous observer below can capture only
            // effectively final variables.
            boolean finalKeepZyPlaying = keepZyPlaying;
            reloadObserver = new Observer<ResourceLiveData.ResourceState<Object>>() {
                @Override
                public void onChanged(ResourceLiveData.ResourceState<Object> resourceState) {

                    // Status 1 closes the dialog and calls initPlayer, 3 shows the message or a
                    // generic failure toast and closes the screen, and 2 shows the progress
                    // dialog; any other status is ignored.
                    switch (resourceState.status) {
                        // 加载中
                        case 2:
                            APP.showProgressDialog("");
                            break;
                        // 加载成功
                        case 1:
                            APP.hideProgressDialog();
                            // The chapter name is pushed straight to the view from the engine only
                            // when the save bean carried none, because initScreenData fills
                            // chapterNameData later only for an empty value.
                            if (getView() != null && TextUtils.isEmpty(saveBean.getCurChapterName())) {
                                if (ttsController != null && ttsController.contentLoader != null &&
                                        ttsController.contentLoader.engine != null) {
                                    getView().setChapterName(ttsController.contentLoader.engine.getChapterNameCur());
                                }
                            }
                            initPlayer(finalKeepZyPlaying);
                            break;
                        // 加载失败
                        case 3:
                            if (resourceState.message != null && !resourceState.message.isEmpty()) {
                                PluginRely.showToast(resourceState.message);
                            } else {
                                PluginRely.showToast(R.string.str_tts_failed);
                            }
                            if (isViewAttached()) {
                                getView().finish();
                            }
                            break;
                    }
                }
            };
            // observeForever is not tied to the fragment lifecycle, so this observer stays active
            // until releaseObservers removes it.
            reloadSource.observeForever(reloadObserver);
            // The observer is attached before the source is handed to the content loader.
            ttsController.contentLoader.observeState(reloadSource);
        }
    }

    /**
     * Attaches a progress listener matching the book type: types 9 and 10 report through
     * BookFileManager with a start chapter, type 24 through the chapter-pack dispatcher keyed by
     * the book id as a string; any other type attaches nothing.
     */
    public void reloadDownloadProgress() {
        if (book != null) {
            BookItem curItem = book.getBookItem();
            if (curItem.mType == 9 || curItem.mType == 10) {
                BEvent.event("bulk_download");
                BookFileManager.getInstance().attachListener(new BookDownloadListener() {
                    @Override
                    public void onEventProgress(BookDownloadProgress mProgress, boolean isCompleted) {
                        updateDownloadProgress(isCompleted, mProgress.current, mProgress.start, mProgress.total);
                    }
                });
            } else if (curItem.mType == 24) {
                ChapterDownloadDispatcher.getInstance().attachChapPackListener(curItem.mBookID + "", new DownloadProgressHost.Listener() {
                    @Override
                    public void onEventProgress(DownloadProgressHost.Progress progress, boolean isCompleted) {
                        // Chapter packs report chapters done of the pack's total, the same as in
                        // getProgressListener.
                        updateDownloadProgress(isCompleted, progress.current, 0, progress.total);
                    }
                });
            }
        }
    }

    public void showDownloadText(String text) {
        if (getView() == null) return;
        getView().setDownloadText(text);
    }

    /**
     * Percentage of the range after startIndex. Example: cur 30, startIndex 10, total 110 gives
     * StringUtil.percentOf(20, 100) with "%" appended. Chapter-pack callers pass 0 as startIndex,
     * so the plain current/total ratio is used.
     */
    private String formatPercent(int cur, int startIndex, int total) {
        return StringUtil.percentOf(cur - startIndex, total - startIndex) + "%";
    }

    /**
     * Mode 1 reads the mTTSNameO and mTTSVoiceO settings and takes the first entry of
     * getVoiceNamesLocalArray when the voice setting equals the literal compared here; any other
     * mode uses the L settings and getLocalVoiceNameArray. An empty result or a forbidden book
     * gives the fixed "机器朗读" label. Callers pass 0 when mTTSMode is 0 and 1 otherwise.
     */
    private String getVoiceNameForMode(int mode) {
        String name = "";
        if (mode == 1) {
            name = ConfigMgr.getInstance().getReadConfig().mTTSNameO;
            if (getController() != null && "##_##_##".equals(ConfigMgr.getInstance().getReadConfig().mTTSVoiceO) && !Util.isEmpty(getController().getVoiceNamesLocalArray())) {
                name = getController().getVoiceNamesLocalArray()[0];
            }
        } else {
            name = ConfigMgr.getInstance().getReadConfig().mTTSNameL;
            if (getController() != null && "##_##_##".equals(ConfigMgr.getInstance().getReadConfig().mTTSVoiceL) && !Util.isEmpty(getController().getLocalVoiceNameArray())) {
                name = getController().getLocalVoiceNameArray()[0];
            }
        }

        if (TextUtils.isEmpty(name) || forbidden) return "机器朗读";
        return name;
    }

    /**
     * Runs from handleMessage and acts only for type 24 books whose message carries a
     * ChapPackFeeInfo. A start after the end shows the purchase-failure toast and, when the
     * catalog is non-empty and the start lies within it, the buy hint.
     */
    private void handleChapPackFee(Message msg) {
        if (isChapPackBook() && msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo info = (ChapPackFeeInfo) msg.obj;
            if (info.startIndex > info.endIndex) {
                APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
                int size = ttsController.contentLoader.engine.getCatalogCount();
                if (size > 0 && info.startIndex <= size) {
                    if (isViewAttached()) getView().showBuyHint(0, true);
                }
            } else {
                // 在已购买的章节范围内查找
                boolean hasBuy = false;
                // assetInfo is read as comma-separated "start-end" chapter ranges; segments that
                // do not split into exactly two parts are skipped, and a blank value leaves the
                // flag false so the pack request below is made.
                if (!StringUtil.isBlank(info.assetInfo)) {
                    try {
                        String[] assets = info.assetInfo.split(",");
                        for (String ast : assets) {
                            String[] buy_scales = ast.split("-");
                            if (buy_scales.length == 2) {
                                int endIdex = Integer.parseInt(buy_scales[1].trim());
                                // Ranges ending before the requested start are skipped; in the
                                // rest the scan begins at the later of the range start and the
                                // requested start, and stops at the first chapter isChapterLoaded
                                // reports.
                                if (endIdex >= info.startIndex) {
                                    int startIndex = Integer.parseInt(buy_scales[0].trim());
                                    if (startIndex <= endIdex) {
                                        if (startIndex <= info.startIndex) {
                                            startIndex = info.startIndex;
                                        }
                                        for (int i = startIndex; i <= endIdex; i++) {
                                            // Chapter numbers here count from 1, while
                                            // isChapterLoaded takes a 0-based index. Example:
                                            // with "1-5,8-10" and startIndex 4, indices 3 and 4
                                            // are checked first.
                                            if (((BookReadModelExt) book).isChapterLoaded(i - 1)) {
                                                hasBuy = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (hasBuy) {
                                        break;
                                    }
                                }
                            }
                        }
                        // The flag is inverted after the scan: a loaded chapter found leads to the
                        // pack request, none found leads to the buy hint and an early return.
                        // Example: "1-5" with startIndex 4 checks indices 3 and 4; if neither is
                        // loaded the flag ends true and no request is made. A parse error sets it
                        // false, so the request goes ahead.
                        hasBuy =  !hasBuy;
                    } catch (Exception e) {
                        LOG.e(e);
                        hasBuy = false;
                    }
                }

                if (hasBuy) {
                    if (isViewAttached()) getView().showBuyHint(0, true);
                    return;
                }

                // The pack request uses the lazily cached listeners, so every request shares the
                // same progress and completion callbacks.
                ChapterDownloadDispatcher.getInstance().requestChapPackAsync(1,
                        "", info, getPackListener(), getProgressListener());
            }
        }
    }

    /**
     * Does nothing until a controller with a plugin controller exists; initPlayer calls it after
     * the progress listener is set, and releaseObservers clears it with setPluginListener(null).
     */
    private void bindTtsListener() {
        if (ttsController == null)
            return;

        if (ttsController.controller == null)
            return;

        ttsController.controller.setPluginListener(new TtsPlayerListener() {
            @Override
            public void onStatusChange(TTSStatus status) {
                LOG.D("tts-jump", "onStateChange:" + status.toString());
                if (getView() == null) {
                    return;
                }
                switch (status) {
                    case Inited:
                        // Only the showControls call goes through runOnMainThread; playStateData
                        // is updated with postValue, which can be called from any thread.
                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached())
                                    getView().showControls();
                            }
                        });
                        // Inited posts state 1 one second later rather than at once; the other
                        // statuses post 3, 4 or 0 immediately.
                        playStateData.postValueDelayed(1, 1000L);
                        break;
                    case Play:
                        playStateData.postValue(3);
                        break;
                    case Pause:
                        playStateData.postValue(4);
                        break;
                    case Stop:
                        playStateData.postValue(0);
                        break;
                    default:
                        break;
                }
                LOG.E("TTS-CAT", "onStateChange:" + catalogIndexData.getValue());
            }

            @Override
            public void onInitComplete() {
                if (getView() == null) {
                    return;
                }

                // A pending voice label takes precedence over the label derived from the
                // configured mode.
                if (getController().pendingContent != null) {
                    getView().setVoiceText(getController().pendingContent);
                } else {
                    getView().setVoiceText(getVoiceNameForMode(ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1));
                }
            }

            @Override
            public void onWaitStateChange(int state) {
                LOG.D("tts-jump", String.format("onTingPlayStateChange【%d】", state));
                playStateData.postValue(state);
            }

            @Override
            public void onModeChange(int mode) {
                if (getView() != null) {
                    getView().updateVoiceState(mode, ConfigMgr.getInstance().getReadConfig().mTTSVoiceL, ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
                    getView().setVoiceText(getVoiceNameForMode(ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1));
                }
            }

            // Uses the mode passed in instead of the stored mTTSMode, unlike onModeChange and
            // onInitComplete.
            @Override
            public void onAutoSwitchMode(int mode) {
                getView().setVoiceText(getVoiceNameForMode(mode));
            }

            // These three callbacks are left empty; such events change nothing on this screen.
            @Override
            public void onModeSwitched(int chapNumber) {

            }

            @Override
            public void onStop(ListenFloatManager.StopType status) {

            }

            @Override
            public void onPluginLoaded(String text) {

            }

        });
    }

    public void showCover(Bitmap bitmap, boolean isNight) {
        if (isViewAttached()) {
            getView().setCover(new BitmapDrawable(bitmap), isNight);
        }
    }

    /**
     * Returns false until initPlayer has set both book and engine; afterwards it is true when the
     * save bean marked the book forbidden or the book itself disables TTS.
     */
    public boolean isTtsForbidden() {
        return book != null && engine != null && (forbidden || !book.isTtsEnabled());
    }

    /**
     * Checks the static current controller, not ttsController; initPlayer sets the two to the same
     * object except on the reuse path, where they already are.
     */
    public boolean isPlayerReady() {
        return BookFileUtils.getCurrent() != null && BookFileUtils.getCurrent().controller != null
                && BookFileUtils.getCurrent().controller.isInitialized();
    }

    public void openPluginActivity(String id) {
        if (!isViewAttached() || TextUtils.isEmpty(id)) {
            return;
        }
        PluginRely.startActivityOrFragment(getView().getActivity(), id, null);
    }

    /**
     * Only the TXT reader case gets a result: the session position under KEY_CLOSE_WITH_POSITION
     * with code -1, which is Activity.RESULT_OK.
     */
    public void setBookResult() {
        if (APP.getCurrActivity() == null ||
                ttsController == null ||
                ttsController.session == null)
            return;

        if (isTxtBook()) {
            Intent intent = new Intent();
            intent.putExtra(KEY_CLOSE_WITH_POSITION, ttsController.session.getPosition());
            getView().setResult(-1, intent);
        }
    }

    /**
     * The plugin check is skipped for forbidden books, so they go straight to the VIP information
     * request; otherwise a player that is not ready starts the plugin check instead.
     */
    public void buyChapter() {
        if (!isTtsForbidden()) {
            if (!isPlayerReady()) {
                checkPluginInstalled();
                return;
            }
        }

        if (isViewAttached()) loadPlayInfo();
        ActionTracker.trackClick(book.getBookItem() != null ? String.valueOf(book.getBookItem().mBookID) : "none", "立即购买", "button");
    }

    /**
     * Checks run in order: forbidden book, the TTS switch stored under "sdk_manager_tts_status"
     * (true when absent), player readiness, then view attachment.
     */
    public void playCatalogItem(int index) {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }

        if (!PluginRely.getSPBoolean("sdk_manager_tts_status", true)) {
            DialogUtil.showDialog(APP.getCurrActivity(), "需要开启TTS听书功能", "", "", null);
            return;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return;
        }

        if (!isViewAttached()) return;

        // Choosing the chapter already shown while the player reports Play is a no-op, so playback
        // does not restart from the chapter start.
        if (catalogIndexData != null && catalogIndexData.getValue() != null
                && catalogIndexData.getValue() == index
                && BookFileUtils.getCurrent().controller.isStatus(TTSStatus.Play)) {
            return;
        }

        if (ttsController == null ||
                ttsController.contentLoader == null ||
                ttsController.controller == null) {
            return;
        }
        String text = ttsController.contentLoader.getTextByMode(index);
        ttsController.controller.playFromPosition(text);
        // Reads whatever value playStateData holds when this line runs and records whether it
        // equals 3.
        if (playStateData != null && playStateData.getValue() != null) {
            TtsPlaytimeTracker.Companion.onTtsPlay("否", playStateData.getValue() == 3);
        }
    }

    /**
     * TXT books hand the position back and close this screen; other books reopen in the reader at
     * the session position if the file still exists, with the last argument true when the book is
     * not on the shelf.
     */
    public void readOriginalText() {
        if (APP.getCurrActivity() != null && isViewAttached() && book != null) {
            if (isTxtBook()) {
                Intent intent = new Intent();
                intent.putExtra(KEY_CLOSE_WITH_POSITION, ttsController.session.getPosition());
                getView().setResult(-1, intent);
                getView().finish();
            } else {
                if (FILE.isExist(book.getBookItem().mFile)) {
                    BookOpener.openBook(APP.getCurrActivity(), book.getBookItem().mFile, ttsController.session.getPosition(), !isInBookshelf(book));
                } else {
                    APP.showToast("文件已被删除，请点击下方加入书架后重试");
                }
            }
            ActionTracker.trackClick(book.getBookItem() != null ? String.valueOf(book.getBookItem().mBookID) : "none", "阅读原文", "button");
        }
    }

    /**
     * A zero charCount means no text is mapped, so there is nothing to seek in. Fifteen seconds
     * are converted to characters and seekToCharIndex clamps the result into 0..charCount.
     */
    public void fastForward() {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return;
        }
        if (!isViewAttached()) return;

        if (ttsController == null ||
                ttsController.session == null ||
                ttsController.session.state == null ||
                ttsController.session.state.charCount == 0)
            return;

        final ReadStatistics stats = ttsController.session;
        int curCharIndex = stats.state.curCharIndex + TtsUtil.millisToChars(15_000);

        seekToCharIndex(stats, curCharIndex);
    }

    /**
     * The last chapter is chapter count minus one; a null next position from the loader leaves
     * playback unchanged.
     */
    public void nextChapter() {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return;
        }
        if (!isViewAttached()) return;

        if (ttsController == null ||
                ttsController.session == null ||
                ttsController.contentLoader == null ||
                ttsController.controller == null)
            return;
        final int totalCats = book.getChapterCount();
        int curCat = ttsController.session.getChapterIndex();
        if (curCat == totalCats - 1) {
            APP.showToast(R.string.tts_already_is_last_chapter);
            return;
        }
        String s = ttsController.contentLoader.getNextChapterPosition();
        if (s == null) return;
        ttsController.controller.playFromPosition(s);
        if (playStateData != null && playStateData.getValue() != null) {
            TtsPlaytimeTracker.Companion.onTtsPlay("否", playStateData.getValue() == 3);
        }
    }

    /**
     * Index 0 is treated as the first chapter; a null previous position from the loader leaves
     * playback unchanged.
     */
    public void previousChapter() {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return;
        }
        if (!isViewAttached()) return;

        if (ttsController == null ||
                ttsController.session == null ||
                ttsController.contentLoader == null ||
                ttsController.controller == null)
            return;
        int curCat = ttsController.session.getChapterIndex();
        if (curCat == 0) {
            APP.showToast(R.string.tts_already_is_first_chapter);
            return;
        }
        String s = ttsController.contentLoader.getPrevChapterPosition();
        if (s == null) return;
        ttsController.controller.playFromPosition(s);
        if (playStateData != null && playStateData.getValue() != null) {
            TtsPlaytimeTracker.Companion.onTtsPlay("否", playStateData.getValue() == 3);
        }
    }

    /**
     * Mirrors fastForward with minus fifteen seconds; a negative result is clamped to 0 in
     * seekToCharIndex.
     */
    public void rewind() {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return;
        }
        if (!isViewAttached()) return;

        if (ttsController == null ||
                ttsController.session == null ||
                ttsController.session.state == null ||
                ttsController.session.state.charCount == 0)
            return;

        final ReadStatistics stats = ttsController.session;
        int curCharIndex = stats.state.curCharIndex + TtsUtil.millisToChars(-15_000);

        seekToCharIndex(stats, curCharIndex);
    }

    /**
     * Unlike the buttons, this skips the forbidden and plugin checks and simply returns when the
     * player is not ready. The fraction is scaled by charCount and rounded: progress 0.25 over
     * 2000 characters seeks to 500. The time string is built only for the log.
     */
    public void onSeekProgress(float progress) {
        if (!isViewAttached() || !isPlayerReady()) return;

        if (ttsController == null ||
                ttsController.session == null ||
                ttsController.session.state == null ||
                ttsController.session.state.charCount == 0)
            return;

        final ReadStatistics stats = ttsController.session;
        String curPositionStr = Util.timeToMediaString((long) (stats.state.duration * progress));
        LOG.D("tts-jump", String.format("onProgressChanged【%f %s】", progress, curPositionStr));
        seekToCharIndex(stats, Math.round(progress * stats.state.charCount));
    }

    /**
     * Returns false with a toast for a forbidden book and false when no controller exists;
     * otherwise it calls pausePlayer on the controller and returns true.
     */
    public boolean startPlay() {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }

        if (ttsController != null
                && ttsController.controller != null) {
            ttsController.controller.pausePlayer();
            return true;
        }

        return false;
    }

    /**
     * With a player present, pauseAll runs before resumePlayer, so this controller's resume is the
     * last call, and true is returned. Without a player it starts playback from the session
     * position and still returns false.
     */
    public boolean togglePause() {
        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return false;
        }

        if (ttsController != null
                && ttsController.controller != null) {
            if (ttsController.controller.hasPlayer()) {
                PlayerManager.getInstance().pauseAll();
                ttsController.controller.resumePlayer();
                return true;
            } else {
                ttsController.controller.playFromPosition(ttsController.session.getPosition());
            }
        }

        return false;
    }

    public void switchVoice() {
        if (!isViewAttached()) return;

        if (isTtsForbidden()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }

        if (!PluginRely.getSPBoolean("sdk_manager_tts_status", true)) {
            DialogUtil.showDialog(APP.getCurrActivity(), "需要开启TTS听书功能", "", "", null);
            return;
        }
        if (!isPlayerReady()) {
            checkPluginInstalled();
            return;
        }
        getView().showVoiceChooser();
        ActionTracker.trackClick(book.getBookItem() != null ? String.valueOf(book.getBookItem().mBookID) : "none", "切换音色", "button");
    }

    /**
     * Re-applies a voice choice only when the index is set (not -1) and both names are non-null;
     * exceptions are logged so a partly built view does not break onResume or message handling.
     */
    private void refreshPlayerView() {
        try {
            if (isViewAttached() && getController() != null) {
                if (getController().pendingVoiceIndex != -1 && getController().pendingVoiceName != null && getController().pendingVoiceNameAlt != null) {
                    getView().updateVoiceState(getController().pendingVoiceIndex, getController().pendingVoiceName, getController().pendingVoiceNameAlt);
                    getView().setVoiceText(getController().pendingContent);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    public void stopPlay() {
        if (ttsController == null ||
                ttsController.controller == null) {
            return;
        }

        ttsController.controller.pausePlayer();
        return;
    }

    /**
     * With no controller it returns before removing anything. Both forever observers are removed
     * and the plugin and progress listeners cleared; the controller and its loader are released
     * and the field nulled only when they are not the static current one, which stays in use
     * elsewhere.
     */
    public void releaseObservers() {
        if (ttsController == null) return;
        if (catalogSource != null && catalogObserver != null) {
            catalogSource.removeObserver(catalogObserver);
        }

        if (reloadSource != null && reloadObserver != null) {
            reloadSource.removeObserver(reloadObserver);
        }

        if (ttsController.controller != null) {
            ttsController.controller.setPluginListener(null);
            ttsController.controller.setProgressListener(this, null);
        }

        if (ttsController != BookFileUtils.getCurrent()) {
            if (ttsController != null && ttsController.controller != null
                    && ttsController.contentLoader != null) {
                ttsController.controller.release();
                ttsController.contentLoader.release();
                ttsController = null;
            }
        }
    }

    /**
     * Each condition returns before the guide is scheduled: no anchor, a finishing activity, no
     * main handler, another activity in front, a controller without online voices, or the guide
     * already shown.
     */
    private void showVoiceGuide(int time) {
        if (getView() == null) {
            return;
        }
        View anchor = getView().getVoiceGuideAnchor();
        if (anchor != null && getView() != null && !getView().getActivity().isFinishing()) {
            if (IreaderApplication.getInstance().getMainHandler() == null) {
                return;
            }
            if (APP.getCurrActivity() != null && APP.getCurrActivity() != getView().getActivity()) {
                return;
            }
            if (getController() != null && !getController().hasOnlineVoices()) {
                return;
            }
            // 新音色引导只展示一次
            if (SPHelperTemp.getInstance().getBoolean("sp_tts_guide_new_voice", false)) {
                return;
            }
            // The flag is written before the delayed post, so the guide counts as shown even when
            // the delayed run later finds the view gone and draws nothing.
            SPHelperTemp.getInstance().setBoolean("sp_tts_guide_new_voice", true);
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null && !getView().getActivity().isFinishing()) {
                        if (APP.getCurrActivity() != null && APP.getCurrActivity() != getView().getActivity()) {
                            return;
                        }
                        if (anchor.getParent() != null && anchor.getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            anchor.getLocationOnScreen(location);
                            // Centers a guide 156 dp wide over the anchor. Example: a 60 px anchor
                            // at x 100 with 312 px for the guide gives offsetX 126; 100 - 126 is
                            // below 0, so offsetX becomes 0 and the arrow shifts by 30 px instead.
                            int offsetX = (Util.dipToPixel2(156) - anchor.getWidth()) / 2;
                            int arrowOffset;
                            if (location[0] - offsetX < 0) {
                                arrowOffset = anchor.getWidth() / 2;
                                offsetX = 0;
                            } else {
                                arrowOffset = 0;
                            }
                            GuideManager.getInstance().showNewVoiceGuide(getView().getActivity(),
                                    getView().getActivity().getWindow().getDecorView(), location[0] - offsetX,
                                    location[1] - anchor.getHeight(), arrowOffset);
                        }
                    }
                }
            }, time);
        }
    }

    /**
     * Builds the VoicePlay shown by the view and also sets the forbidden field, which
     * onViewCreated calls before initPlayer. A null chapter name becomes "", which initScreenData
     * later replaces with the engine's chapter name.
     */
    public void publishVoicePlay(Book book, TTSSaveBean saveBean) {
        if (saveBean == null || book == null) {
            return;
        }
        TTSPlayPage.VoicePlay play = new TTSPlayPage.VoicePlay();
        play.bookId = String.valueOf(saveBean.getBookID());
        play.bookName = book.getBookItem().mName;
        play.bookCoverUrl = saveBean.getBookCoverPath();
        if ((play.chapterName = saveBean.getCurChapterName()) == null) {
            play.chapterName = "";
        }

        play.isInBookShelf = isInBookshelf(book);
        play.isForbidTTS = saveBean.isForbid();
        forbidden = play.isForbidTTS;
        if (getController().pendingContent != null) {
            play.voiceName = getController().pendingContent;
        } else {
            play.voiceName = getVoiceNameForMode(ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1);
        }
        voicePlayData.setValue(play);
        chapterNameData.setValue(play.chapterName);
    }

    /**
     * The speed is stored in the read config first, then applied to the running controller.
     */
    public void changeSpeed(int speed) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speed);
        ttsController.controller.setSpeed(speed);
    }

    /**
     * An svip entry with vipBuy 1 takes precedence over vBuy 1; a null info or neither flag hides
     * the VIP area.
     */
    public void showPlayInfo(VipInfo2 info) {
        if (getView() == null) {
            return;
        }

        if(info == null) {
            getView().setVipVisible(0);
        } else if(info.svip != null && info.svip.vipBuy == 1) {
            getView().showVipDialog(info.svip.vipUser, info.svip.vipBook);
        } else if(info.vBuy == 1) {
            getView().showVipStatus(info.vipUser, info.vipBook, info.vipExpireTime);
        } else {
            getView().setVipVisible(0);
        }
    }

    /**
     * The preference holds "bookId-boolean", written by addToShelf as id-false. For the matching
     * id the result is the live shelf check only when the stored flag is false: "123-false"
     * returns the live check, while "123-true" always returns false for book 123. Other ids use
     * the live check.
     */
    public boolean isInBookshelf(Book book) {
        if (book == null) {
            return false;
        }

        String bookIdAndIsAdd = SPHelperTemp.getInstance().getString("sp_tts_isaddshelf", null);
        boolean isInBookShelf = PluginRely.isExistInBookshelf(book.getBookItem().mFile, String.valueOf(book.getBookItem().mBookID));
        if (TextUtils.isEmpty(bookIdAndIsAdd)) {
            return isInBookShelf;
        }

        String[] data = bookIdAndIsAdd.split("-");

        if (String.valueOf(book.getBookItem().mBookID).equals(data[0])) {
            return !Boolean.parseBoolean(data[1]) && isInBookShelf;
        } else {
            return isInBookShelf;
        }
    }

    /**
     * Refuses to start while a download is running: type 24 checks both pack keys in
     * DownloadManager, other types check BookFileManager by file. Books that are neither
     * CircleBook nor BookReadModelExt return after the click is logged.
     */
    public void downloadChapters() {
        if (book == null) return;
        BookItem curItem = book.getBookItem();
        int bookId = curItem.mBookID;

        BookReadLogger.onDownloadClick(String.valueOf(bookId));
        boolean isDownloading = false;
        if (curItem.mType == 24) {
            isDownloading = DownloadManager.getInstance().isDownloading(ReadTimeRecorder.getChapPackKey(bookId+""))
                    || DownloadManager.getInstance().isDownloading(ReadTimeRecorder.getPackDownloadPurchasedKey(bookId+""));
        } else {
            isDownloading = BookFileManager.getInstance().isDownloading(curItem.mFile);
        }
        if (isDownloading) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        int startIndex = 0;
        if (book instanceof CircleBook || book instanceof BookReadModelExt) {
            // Scans from the first chapter index for the first chapter not yet downloaded. If all
            // are downloaded, startIndex ends at the chapter count.
            for (startIndex = book.getFirstChapterIndex(); startIndex < book.getChapterCount(); startIndex++) {
                if (curItem.mType == 24) {
                    BookReadModelExt readModel = (BookReadModelExt) book;
                    if (!readModel.isChapterLoaded(startIndex)) {
                        break;
                    }
                } else {
                    CircleBook circleBook = (CircleBook) book;
                    if (!circleBook.isChapterLoaded(startIndex)) {
                        break;
                    }
                }

            }
        } else {
            return;
        }
        // Converted to a 1-based chapter number for the download request. Example: chapters 0-2
        // downloaded and chapter 3 not downloaded gives 4.
        startIndex = startIndex + 1;
        // Type 24 books request a chapter pack from the first missing chapter through the cached
        // listeners; other types queue a file download from that chapter up to the chapter count.
        if (curItem.mType == 24) {
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = bookId;
            info.bookName = curItem.mName;
            info.startIndex = startIndex;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
            ChapterDownloadDispatcher.getInstance().requestChapPackAsync(1,
                    url, info, getPackListener(), getProgressListener());
        } else {
            BookFileManager.getInstance().queueDownload(bookId, startIndex, curItem.mFile, book.getChapterCount());
        }
    }

    /**
     * 开始播放
     *
     * @param onPlayAction 传给播放器启动流程的回调
     */
    public void tryStartTts(PluginInstallHandler onPlayAction) {
        // A true result from startPlayback marks the session's listen info as playing; a false
        // result leaves it unchanged.
        if (ttsController == null || ttsController.controller == null)
            return;
        LOG.E("tts_plug", "tryToStartTTS");
        if (ttsController.controller.startPlayback(onPlayAction)) {
            if (ttsController != null && ttsController.session != null && ttsController.session.listenInfo != null) {
                ttsController.session.listenInfo.updateStatus(TTSStatus.Play);
            }
        }
    }

    /**
     * Parameters go to formatPercent as current, start and total. Events arriving with no current
     * activity are dropped. Completion resets the label to the plain download text; in-progress
     * events show a percentage except when the free-control mode is 5, and the total is posted to
     * progressData either way.
     */
    public void updateDownloadProgress(boolean isCompleted, int all, int success, int total) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCompleted) {
                    APP.showToast(R.string.chap_download_success);
                    showDownloadText(APP.getString(R.string.download));
                } else if (FreeControl.getInstance().getCurrentMode() != 5) {
                    String info = APP.getString(R.string.chap_download_progress);
                    String progress = formatPercent(all, success, total);
                    showDownloadText(String.format(info, progress));
                }
                progressData.postValue(total);
            }
        });
    }

    /**
     * The page argument names the reported event, while the JSON page field is always "TTS播放页". A
     * null book throws inside the try and is only logged.
     */
    public void reportClick(String page, String content, String content_id, String content_number, String tab, String pointId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pointId", pointId);
            jsonObject.put("page", "TTS播放页");
            jsonObject.put("position", "音色列表");
            jsonObject.put("page_type", "none");
            jsonObject.put("page_key", "none");

            JSONArray contents = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            obj.put("content_id", content_id);
            obj.put("content_number", content_number);
            obj.put("content_type", "button");
            contents.put(obj);
            jsonObject.put("contents", contents);

            JSONArray bookInfos = new JSONArray();
            JSONObject bookObj = new JSONObject();
            bookObj.put("book_id", book.getBookItem().mBookID);
            bookInfos.put(bookObj);
            jsonObject.put("bookInfo", bookInfos);
            jsonObject.put("tab", tab);

            StatsReporter.reportEvent(page, jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Offline returns false with a toast. Books with a positive id are added by id, others are
     * inserted into the local database; the id-false preference then makes isInBookshelf use the
     * live check.
     */
    public boolean addToShelf() {
        if (book == null ||
                !isViewAttached()) {
            return false;
        }

        if (NetworkState.isOffline()) {
            APP.showToast(getView().getContext().getResources().getString(R.string.network_invalid));
            return false;
        }

        if (book.getBookItem().mBookID > 0) {
            PluginRely.addToBookShelf(book.getBookItem().mBookID);
        } else {
            DBAdapter.getInstance().insertBook(book.getBookItem());
        }

        SPHelperTemp.getInstance().setString("sp_tts_isaddshelf", book.getBookItem().mBookID + "-" + false);
        return true;
    }

    /**
     * book and engine are read from the controller before the null check, and a missing one closes
     * the screen. The progress listener is set before bindTtsListener so both callbacks are in
     * place before playback can start below.
     */
    public void initPlayer(boolean keepZyPlaying) {
        book = ttsController.session.book;
        engine = ttsController.contentLoader.engine;

        if (book == null || engine == null) {
            PluginRely.showToast(R.string.str_tts_failed);
            if (isViewAttached()) {
                getView().finish();
            }
            return;
        }

        initScreenData();
        ttsController.controller.setProgressListener(this, new PlayerCallback());
        this.bindTtsListener();
        if (keepZyPlaying) {
            // Continuing on the live controller: without a player TTS is started; with one it is
            // resumed only if the save bean's path supports TTS. Otherwise the new controller
            // becomes the static current one and, unless forbidden, the plugin check decides
            // between installing and starting.
            if (ttsController == BookFileUtils.getCurrent() && isPlayerReady()) {
                if (!ttsController.controller.hasPlayer()) {
                    tryStartTts(null);
                } else if (BookFileUtils.isTtsSupported(saveBean.getFilePath())) {
                    ttsController.controller.resumePlayer();
                    playStateData.postValue(3);
                }
            } else {
                BookFileUtils.setCurrent(ttsController);
                if (!isTtsForbidden()) {
                    checkPluginInstalled();
                }
            }
        } else {
            // Opening without a bean only reflects the state: 3 while something plays, otherwise 4
            // and the stored reading progress is restored.
            BookFileUtils.setCurrent(ttsController);
            if (BookFileUtils.isPlaying()) {
                playStateData.postValue(3);
            } else {
                playStateData.postValue(4);
                ttsController.controller.restoreReadingProgress();
            }
        }

        // TTS 禁用提示
        if (!book.isTtsEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        if (engine.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
        }
        Bundle stats = StatsReporter.pageParams;
        if (stats != null) {
            stats.putString("page_key", book.getBookItem().mBookID + "");
        }
        // The upgrade toast shows once, because the manager flag is cleared right after.
        if (TtsPluginManager.Companion.getInstance().isUpgradeFinished()) {
            APP.showToast("语音朗读插件已完成升级");
            TtsPluginManager.Companion.getInstance().setUpgradeFinished(false);
        }
    }

    /**
     * Needs the view attached. An empty chapter name is replaced by the engine's, or "版权信息" when
     * the engine has none. The catalog load is posted to the view handler, so it runs after the
     * current message rather than inside initPlayer.
     */
    public void initScreenData() {
        if (!isViewAttached()) {
            return;
        }
        if (chapterNameData.getValue() != null && chapterNameData.getValue().isEmpty()) {
            String name = engine.getChapterNameCur();
            name = (name == null ? "版权信息" : name);
            chapterNameData.setValue(name);
        }

        speedData.postValue(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);

        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // loadCatalog may return null and deliver later through catalogSource; only status
                // 1 with data updates the catalog and its index.
                if (catalogSource == null) {
                    catalogSource = new ResourceLiveData<>();
                    catalogObserver = new Observer<ResourceLiveData.ResourceState<ArrayList<ChapterItem>>>() {
                        @Override
                        public void onChanged(ResourceLiveData.ResourceState<ArrayList<ChapterItem>> resourceState) {
                            if (resourceState == null) return;
                            if (resourceState.status == 1 && resourceState.data != null) {
                                catalogData.postValue(resourceState.data);
                                catalogIndexData.postValue(book.getCurChapterIndex());
                            }
                        }
                    };
                    catalogSource.observeForever(catalogObserver);
                }
                ArrayList<ChapterItem> items = book.loadCatalog(false, catalogSource);
                if (items == null) return;
                LOG.D("tts_catalog", String.format("initScreenData:%d", items.size()));
                catalogData.postValue(items);
                catalogIndexData.postValue(book.getCurChapterIndex());
            }
        });

        loadRecommend();
        loadOtherInfo();
        if (isViewAttached()) {
            getView().initViews();
            getView().showControls();
        }
    }

    /**
     * 920018, 90074, 8800000 and 90075 are handled here and stop further handling; 111, 112 and
     * 600 are forwarded to the engine handler when one exists but left unhandled, so the
     * superclass also sees them.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        if (msg.what == 920018) {
            handleChapPackFee(msg);
            handled = true;
        } else if (msg.what == 90074) {
            handled = true;
            if (getView() != null && getView().progressView != null) {
                getView().progressView.setProgress((Integer) msg.obj);
            }
        } else if (msg.what == 8800000) {
            refreshPlayerView();
            handled = true;
        } else if (msg.what == 90075) {
            handled = true;
            tryStartTts(null);
        } else if (getEngineHandler() != null &&
                (msg.what == 111 || msg.what == 112 || msg.what == 600)) {
            // 转发给阅读引擎处理
            Message message = new Message();
            // A copy is sent because Android rejects sending a Message that is still being
            // dispatched.
            message.copyFrom(msg);
            getEngineHandler().sendMessage(message);
            handled = false;
        }

        return handled || super.handleMessage(msg);
    }

    /**
     * Created lazily by getProgressListener and getPackListener, so every request reuses one
     * instance of each.
     */
    public DownloadProgressHost.Listener progressListener;
    public TaskObserver packListener;

    /**
     * The request uses the static current controller's book id and the current chapter id; both
     * callbacks hide the progress dialog on the main thread before showing the result.
     */
    public void loadPlayInfo() {
        if (playInfo == null) {
            if (loader == null) {
                ChapterLoader.Callback2 callback2 = new ChapterLoader.Callback2() {
                    @Override
                    public void onLoadSuccess(VipInfo2 info) {
                        playInfo = info;
                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showPlayInfo(playInfo);
                            }
                        });

                    }

                    @Override
                    public void onLoadFail() {
                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showPlayInfo(null);
                            }
                        });
                    }
                };
                loader = new ChapterLoader(callback2);
            }
            if (isViewAttached()) {
                getView().showProgressDialog("请求中...");
            }
            loader.loadChapter(String.valueOf(BookFileUtils.getCurrent().session.bean.getBookID()), getCurrentChapterId());
        } else {
            showPlayInfo(playInfo);
        }
    }

    /**
     * A null session skips the request; failures are ignored, and a result is published only if
     * the view is still attached when the UI-thread runnable runs.
     */
    public void loadOtherInfo() {
        ReadStatistics stats = ttsController.session;
        if (stats == null) {
            return;
        }
        ttsRepository.fetchOtherInfo(String.valueOf(stats.bean.getBookID()), new DataCallback<TTSPlayPage.OtherInfo>() {
            @Override
            public void onSuccess(TTSPlayPage.OtherInfo info) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (info != null && getView() != null) {
                            otherInfoData.setValue(info);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Uses the book id from saveBean, not from the session as loadOtherInfo does; failures are
     * ignored.
     */
    public void loadRecommend() {
        ttsRepository.fetchRecommend(String.valueOf(saveBean.getBookID()), new DataCallback<TTSPlayPage.RecommendBean>() {
            @Override
            public void onSuccess(TTSPlayPage.RecommendBean recommend) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (recommend != null && getView() != null) {
                            recommendData.setValue(recommend);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Chapter-pack progress has no start chapter, so 0 is passed and the percentage is current
     * over total.
     */
    public DownloadProgressHost.Listener getProgressListener() {
        if (progressListener == null) {
            progressListener = new DownloadProgressHost.Listener() {
                @Override
                public void onEventProgress(DownloadProgressHost.Progress info, boolean isCompleted) {
                    updateDownloadProgress(isCompleted, info.current, 0, info.total);
                }
            };
        }
        return progressListener;
    }

    /**
     * Acts only when isCallback is false: it hides the progress dialog and shows the pack failure
     * toast.
     */
    public TaskObserver getPackListener() {
        if (packListener == null) {
            packListener = new TaskObserver() {
                @Override
                public void onTaskFinished(ChargeResult chargeResult, boolean isCallback, Object param) {
                    if (!isCallback) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return packListener;
    }

    /**
     * Delegates to downloadChapters, so the download starts at the first chapter not yet
     * downloaded rather than at the current one.
     */
    public void downloadCurrentChapter() {
        downloadChapters();
    }

    /**
     * Chapter ids count from 1, so item id 0 becomes "1"; "-1" is returned when the engine's
     * current catalog item is not a ChapterItem.
     */
    public String getCurrentChapterId() {
        Object obj = BookFileUtils.getCurrent().contentLoader.engine.getCatalogItemCur();
        int chapId = -1;
        if (obj instanceof ChapterItem) {
            ChapterItem item = (ChapterItem) obj;
            // 章节id从1开始计数
            chapId = item.getId() + 1;
        }
        return String.valueOf(chapId);
    }

    /**
     * A null result makes handleMessage skip forwarding of engine messages.
     */
    public Handler getEngineHandler() {
        if (ttsController != null && ttsController.contentLoader != null) {
            return ttsController.contentLoader.getHandler();
        }
        return null;
    }

    public TtsPlaybackController getController() {
        if (ttsController == null || ttsController.controller == null) {
            return null;
        }
        return ttsController.controller;
    }

    public TtsRepository ttsRepository;

    /**
     * Passed into startPlayback by checkPluginInstalled and also called directly. When the plugin
     * is already installed, a TTSDownloadBean with status 5 goes to the plugin manager instead of
     * an update check; otherwise checkUpdate(false) runs.
     */
    public final PluginInstallHandler startTtsAction = new PluginInstallHandler() {
        @Override
        public void install() {
            AbsPlugin p = PluginFactory.createPlugin("plugin_tts");
            if (p != null && p.isInstall(0.0, false)) {
                TTSDownloadBean bean = new TTSDownloadBean();
                bean.setStatus(5);
                TtsPluginManager.Companion.getInstance().onDownloadStatus(bean);
                return;
            }
            TtsPluginManager.Companion.getInstance().checkUpdate(false);
        }
    };


    /**
     * Registered in initPlayer as the controller's progress listener and cleared by
     * releaseObservers.
     */
    public class PlayerCallback implements ProgressCallback {
        @Override
        public void onProgressUpdate(float cpation, int cur, int count, boolean os) {
            TTSPlayerFragment view = getView();
            if (view == null) return;

            view.updateProgress(cur, count);
        }

        @Override
        public void onCatalogIndexChange(int index) {
            // A negative index asks the content loader for the current one; when that is negative
            // too, nothing is posted.
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (index < 0) {
                        catalogIndex = ttsController.contentLoader.getCatalogIndex();
                    } else {
                        catalogIndex = index;
                    }
                    LOG.E("TTS-CAT", "onCatalogIndexChange:i:" + index + ", c:" + catalogIndex);
                    if (index < 0 && catalogIndex < 0) {
                        return;
                    }
                    chapterNameData.postValue(ttsController.contentLoader.engine.getChapterNameCur());
                    catalogIndexData.postValue(catalogIndex);
                }
            });
        }

        /**
         * state is nulled first, so a failed load leaves no state and fastForward, rewind and
         * onSeekProgress return early. One unit is loaded forward from the position and one
         * backward, then merged.
         */
        public void loadCatalogWindow(final EngineBaseCore engine, ReadStatistics stats, final String content) {
            stats.state = null;
            JNIPositionContent[] contents = ttsController.contentLoader.loadContent(content, LoadDirction.next_here, 1, null);
            JNIPositionContent[] pres = ttsController.contentLoader.loadContent(content, LoadDirction.pre, 1, null);
            contents = TtsUtil.mergeContents(pres, contents);
            if (contents == null)
                return;

            stats.state = stats.new ChapterState();
            // The LinkedHashMap keeps insertion order, which seekToCharIndex relies on. Keys are
            // posStart hash codes; a repeated key replaces the value but keeps its first place in
            // order. Each value pairs the segment with its starting character offset. Example:
            // lengths 120, 80 and 200 give offsets 0, 120 and 200 and a charCount of 400.
            stats.state.posMap = new LinkedHashMap<>(contents.length);
            stats.state.charCount = 0;
            for (JNIPositionContent jniPositionContent : contents) {
                stats.state.posMap.put(jniPositionContent.posStart.hashCode(), Pair.create(jniPositionContent, stats.state.charCount));
                stats.state.charCount += jniPositionContent.content.length();
            }
            stats.state.duration = TtsUtil.charsToMillis(stats.state.charCount);
        }
    }

    /**
     * Clamps the index into 0..charCount, then takes the last segment whose start offset is not
     * past it. With offsets 0, 120 and 200, index 250 picks the third segment at offset 50; index
     * 400 picks it at 200, which is clamped to 199, the last character. The view progress is
     * updated before the position is converted.
     */
    private void seekToCharIndex(ReadStatistics stats, int curCharIndex) {
        stats.state.curCharIndex = Math.min(Math.max(0, curCharIndex), stats.state.charCount);
        LOG.D("tts_plug", String.format("TTSPlayerPresenter::mCurtCharIndex22【%d】", stats.state.curCharIndex));
        Map.Entry<Integer, Pair<JNIPositionContent, Integer>> entry = null;
        for (Map.Entry<Integer, Pair<JNIPositionContent, Integer>> entry1 : stats.state.posMap.entrySet()) {
            if (entry1.getValue().second > stats.state.curCharIndex)
                break;
            entry = entry1;
        }
        if (entry == null) {
            return;
        }

        final EngineBaseCore core = ttsController.contentLoader.engine;
        int offset = Math.max(0, stats.state.curCharIndex - entry.getValue().second);
        offset = Math.min(offset, entry.getValue().first.content.length() - 1);
        stats.state.curPosition = TtsUtil.charsToMillis(stats.state.curCharIndex);
        TTSPlayerFragment view = getView();
        if (view == null) {
            return;
        }
        view.updateProgress(stats.state.curPosition, stats.state.duration);
        String str = core.convertPosition(entry.getValue().first.posStart, offset);
        // A null converted position leaves playback where it was, although curCharIndex and the
        // shown progress have already moved.
        if (str != null) {
            stats.setPosition(str);
            ttsController.controller.playFromPosition(str);
            BookFileUtils.refreshPending();
        }


        LOG.D("tts_plug",
                String.format("TTSPlayerPresenter::onPlayTTSByCharIndex【%s %s %d %d mCurtCharIndex:%d %d %d】", entry.getValue().first.content, str,
                        entry.getValue().first.content.length(), offset, stats.state.curCharIndex,
                        stats.state.curPosition / 1000, stats.state.duration / 1000));
    }

    /**
     * The installed plugin is checked on 64-bit devices against MIN_PLUGIN_VERSION first.
     * Otherwise installing is chosen only when a download record exists, the stored version is
     * below the newest online version and the installer reports an update; in all other cases
     * playback starts with startTtsAction passed to the startup flow.
     */
    public void checkPluginInstalled() {
        LOG.E("tts_plug", "initTtsPlugStatus");
        //本地路径
        String zipPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        DownloadInfo2 task = FileDownloadManager.getInstance().getProperty(zipPath);
        //本地版本
        float localVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0F);
        DictPluginBase dictPlugin = new PluginInstaller("plugin_tts");

        //64位设备上已安装的插件低于最低版本时，直接走插件下载流程
        if(dictPlugin.isInstall(0.0, false) && dictPlugin.getCurrVersion() < MIN_PLUGIN_VERSION && PluginUtil.is64Cpu()) {
            startTtsAction.install();
            return;
        }

        double onlineVersion = PluginUtil.getPluginNewestVersion("plugin_tts");

        if (task != null && localVersion < onlineVersion && dictPlugin.hasUpdate(onlineVersion)) {
            startTtsAction.install();
        } else {
            tryStartTts(startTtsAction);
        }
    }

}
