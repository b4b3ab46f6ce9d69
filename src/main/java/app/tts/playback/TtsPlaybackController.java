/*
 * Runs text-to-speech listening for one open book: it installs and loads a speech plugin, drives
 * the resulting ITtsPlay player, and keeps the reader position, marks, notification, media
 * session, progress listeners and listening-time records in step with what the player speaks.
 * Control goes from startPlayback through the plugin installer to initTTSPlugin, and the player
 * then calls back into the inner PlaybackListener; onInitComplete applies mode, speed and voice
 * and starts play, and onNeedMoreContent keeps feeding it sentences loaded from the reader engine.
 * The ttsPlayer field is the session itself: it is set by initTTSPlugin and cleared by
 * stopPlayback, and most actions do nothing while it is null. Notification buttons, media buttons,
 * audio focus and media session callbacks all lead into the same pause, resume, skip and stop
 * methods, and release() removes the callbacks and receiver the constructor registered.
 */
package app.tts.playback;

import app.listener.PluginInstallHandler;
import app.listener.TtsPlayerListener;

import plugin.install.DictPluginBase;
import plugin.install.PlatformAdapter;
import plugin.install.PluginCallback;
import plugin.install.PluginInstaller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.Tools.MediaButtonReceiver;
import com.torbedor.ReadComponent.TtsModule.Tts.NewTTSService;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.MediaSessionInfoBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPosition;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.Plug.Tts.ErrorCode;
import com.torbedor.iReader.Plug.Tts.ITtsPlay;
import com.torbedor.iReader.Plug.Tts.ITtsPlayListener;
import com.torbedor.iReader.Plug.Tts.ITtsPlayProgressListener;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.playback.ListenDurationTracker;
import app.playback.TtsPluginManager;
import app.playback.TtsMediaSessionController;
import app.playback.TtsUtil;
import app.playback.PlayFloatManager;
import app.readtime.ReadTimeTracker;
import app.core.ActivityTracker;
import app.core.ActionCallback;
import app.beldavik.TtsPlaytimeTracker;
import analytics.StatsReporter;
import app.listen.ActionBlocker;
import app.listen.ListenFloatManager;
import app.content.TtsContentLoader;
import player.PlayerManager;
import app.player.PlayNotificationHelper;
import dialog.DialogUtil;
import app.trends.PlayTrendsHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.StringUtil;

public class TtsPlaybackController implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Names returned by engineTypeName: engine code 1 yields this constant and code 3 yields a
     * literal equal to the next one; getTtsType stores the result under KEY_TTS_TYPE.
     */
    public static final String TTS_ENGINE_BAIDU = "baidu";
    public static final String TTS_ENGINE_BYTEDANCE = "bytedance";
    /**
     * SPHelper keys for the plugin's type, config and version; getTtsType and getPluginVersion
     * probe the installed plugin only while the stored value is blank.
     */
    public static final String KEY_TTS_TYPE = "sp_key_tts_type";
    public static final String KEY_TTS_CONFIG = "sp_key_tts_config";
    public static final String KEY_TTS_VERSION = "sp_key_tts_version";
    /**
     * Stored in place of a type or version when the plugin is not installed, so later getTtsType
     * and getPluginVersion calls return an empty string without probing the installer again.
     */
    public static final String UNINSTALL_MARK = "uninstall";
    public static final String TTS_DISPLAY_NAME = "\u5b57\u8282tts";
    /**
     * Obtained from the constructor's context and stays null when no context is given;
     * stopPlayback checks it before releasing media buttons and focus.
     */
    public AudioManager audioManager;
    /**
     * Optional UI observer told about plugin load, init completion, status, mode changes, wait
     * states, automatic mode switches and stop; each call site checks it for null, and release()
     * clears it.
     */
    public TtsPlayerListener pluginListener;

    // ========== Plugin Player ==========
    public ITtsPlay ttsPlayer;
    /**
     * Adapter for the plugin_tts package, created by startPlayback on the first install and reused
     * afterwards; the install callback hands it to initTTSPlugin through getPluginPlatform.
     */
    public PlatformAdapter pluginPlatform;
    /**
     * Static, so every controller sees it: the last status reported through
     * PlaybackListener.onStatusChange, set to null by release(). onSpeakProgress moves the reading
     * position only while it is Play, and updateMediaSession does nothing while it is null.
     */
    public static TTSStatus currentStatus;
    /**
     * Capability bits reported by the plugin: 1 volume, 2 voice, 4 speed, 8 mode switching, 0x10
     * supplier query; each setter does nothing when its bit is clear. The fallback 0x1e from
     * loadPluginVoices has every bit except volume.
     */
    public int supportFlags;

    // ========== Voice Info ==========
    public String[] voiceNamesLocal;
    /**
     * Voice tables filled by loadPluginVoices (reflection on the plugin, or resource arrays when
     * that fails) or by onInitComplete; ids and names are looked up by a shared index, and online
     * ids are recognized by the v_ prefix.
     */
    public String[] voiceNamesOnline;
    public String[] voiceIdsOnline;
    public String[] voiceIdsLocal;
    /**
     * Ids from the plugin's female and male lists, each wrapped in brackets and concatenated by
     * joinVoiceIds, so ids f1 and f2 become [f1][f2]; null when the plugin gives no list.
     */
    public String femaleVoiceIds;
    public String maleVoiceIds;
    /**
     * Read by reflection from the plugin's isOnlineMode method and left unchanged when the method
     * is absent or the call throws; onInitComplete refuses to start when it is set and the network
     * type is -1.
     */
    public boolean isOnlineMode;

    // ========== Content / Reader ==========
    public EngineBaseCore readerCore;
    /**
     * The book being read; mBookID and mName feed events, the notification and the duration
     * tracker, and a book id of 0 marks a temporary book.
     */
    public BookItem bookItem;
    /**
     * The sentence the player last reported through onContentChange; onContentChange compares by
     * reference against it to decide whether a report is a new sentence.
     */
    public TTSContent currentContent;
    public boolean isTemporaryBook;

    // ========== Media Button / Receiver ==========
    public ComponentName mediaButtonReceiver;

    // ========== Focus ==========
    public boolean needAudioFocus;
    /**
     * Set when a transient focus loss paused active playback; AUDIOFOCUS_GAIN resumes only while
     * this is set and the player is paused, and clears it when it does.
     */
    public boolean resumeOnFocus = false;
    // When set, the local voice is applied again before resuming
    public boolean needResetVoice;

    // ========== Context / Holder ==========
    public Context context;
    /**
     * Reader-side holder whose session (position, marks, progress window) and contentLoader the
     * listener works on; it must be assigned before the PlaybackListener is built, because that
     * constructor reads both from it.
     */
    public BookFileUtils readerHolder = null;

    // ========== Reading Tracking ==========
    public ListenDurationTracker notificationInfo;
    /**
     * Listening-time record; initReadingRecord creates it once the reader core and the current
     * holder's session book exist, and onAccountChanged uploads it and builds a new one for the
     * new account.
     */
    public ReadTimeTracker readingRecord;
    /**
     * True from a Play status until the next Pause; it decides whether Pause swaps the
     * three-minute timer for the one-minute stopTask and whether Stop uploads the record.
     */
    public boolean playStarted;

    // ========== Playback Listener ==========
    public PlaybackListener playListener = null;
    /**
     * Observers of catalog and progress changes keyed by caller object, so a caller registering
     * again replaces its own entry; release() sets the map to null, after which
     * setProgressListener and getProgressListener ignore calls.
     */
    public Map<Object, ProgressCallback> progressListeners = new HashMap<>(2);

    // ========== Initialization ==========
    public boolean initialized = false;

    // ========== Deferred Voice State ==========
    public String pendingVoiceName = null;
    /**
     * Deferred voice state written by resolveVoice after an automatic fallback to a local voice;
     * resetPendingState returns all four to -1 or null, and setVoice, setTtsMode, startPlayback
     * and stopPlayback reset them first.
     */
    public String pendingVoiceNameAlt = null;
    public String pendingContent = null;
    public int pendingVoiceIndex = -1;

    // ========== MediaSession ==========
    public final TtsMediaSessionController mediaSessionManager = new TtsMediaSessionController();
    public MediaSessionInfoBean mediaSessionInfo;
    /**
     * Wall-clock time of the last media session push in milliseconds; 0 means none yet, which
     * bypasses the one-second throttle in updateMediaSession.
     */
    public long lastSessionUpdate;
    /**
     * Built on the first media session update and reused; its play and pause both broadcast the
     * package-prefixed tts.play action, which the control receiver treats as a toggle.
     */
    public TtsMediaSessionController.TtsControlListener mediaSessionCallback;

    // ========== Control Receiver ==========
    public BroadcastReceiver controlReceiver;

    /**
     * Handles focus changes on the main thread. A permanent loss stops the whole session when a
     * player is active; with no player or a paused one it only records that focus must be
     * requested again before the next play or resume. Ducking is handled the same way as a
     * transient loss.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        // Transient losses pause and remember to resume when focus comes back
        Runnable r = new Runnable() {

            @Override
            public void run() {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        // Nothing is playing to stop, so only set needAudioFocus;
                        // requestAudioFocus then asks again on the next play or resume.
                        if (getPlayer() == null || isStatus(TTSStatus.Pause)) {
                            setFocusLost(true);
                        } else {
                            // Passing audioFoucs as the stop place makes stopPlayback keep the
                            // notification.
                            stopPlaybackAll(BID.TtsStopPlace.audioFoucs, true, ListenFloatManager.StopType.NORMAL);
                        }
                        break;
                    }

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        // isStatus is false when there is no player, so getPlayer() is non-null
                        // inside this branch.
                        if (isStatus(TTSStatus.Play)) {
                            resumeOnFocus = true;
                            getPlayer().pause();
                        }
                        break;
                    }
                    // Ducking is not attempted: the player is paused and resumed on gain exactly
                    // as for a transient loss.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                        if (isStatus(TTSStatus.Play)) {
                            resumeOnFocus = true;
                            getPlayer().pause();
                        }
                        break;
                    }

                    case AudioManager.AUDIOFOCUS_GAIN: {
                        // Only a pause caused by a transient loss is undone; the flag is cleared
                        // before resuming so a second gain does nothing.
                        if (isStatus(TTSStatus.Pause) && resumeOnFocus) {
                            resumeOnFocus = false;
                            resumePlayer();
                        }
                        break;
                    }
                }
            }
        };
        // The plugin may report focus on another thread; all player and state changes above run on
        // the main thread.
        IreaderApplication.getInstance().runOnMainThread(r);
    }

    /**
     * Receives every callback of the plugin player: sentence changes, requests for more sentences,
     * speaking progress, status changes and init completion. It maps them onto the reader session,
     * marks, progress listeners, notification and timers, and also holds the play-at-position
     * entry points used by skipping and by the reader.
     */
    public class PlaybackListener implements ITtsPlayListener, ITtsPlayProgressListener {

        /**
         * Both are read from readerHolder once, when the listener is built; updateSentenceProgress
         * and onSpeakProgress read some values through getReaderHolder() instead.
         */
        public ReadStatistics readingSession = null;
        public TtsContentLoader chapterProvider = null;
        /**
         * Used only to decide the burst flag reported to TtsPlaytimeTracker when a chapter's
         * window is fully spoken.
         */
        public PlayFloatManager positionTracker = PlayFloatManager.getInstance();
        /**
         * Chapter for which a completed window was last reported, so a chapter is reported once
         * until another one is; -1 before the first report.
         */
        public int lastPlayedChapter = -1;
        /**
         * Notification refresh run by scheduleProgressUpdate, which removes it and posts it again
         * 100 ms later, so a burst of status changes yields one refresh.
         */
        public Runnable progressRunnable = new Runnable() {

            @Override
            public void run() {
                updateNotification();
            }
        };

        /**
         * Needs the outer readerHolder already assigned; the outer constructor sets it just before
         * building this listener.
         */
        public PlaybackListener() {
            readingSession = getReaderHolder().session;
            chapterProvider = getReaderHolder().contentLoader;
        }

        /**
         * Replaces the configured local or online voice with the ##_##_## marker when it is not
         * among the ids the plugin now reports (a null table counts as empty), so resolveVoice
         * later swaps the marker for an available id. Example: a configured online voice v_x
         * missing from onlineVoices becomes the marker.
         */
        private void validateVoices(String[] localVoices, String[] onlineVoices, Config_Read config) {
            boolean hasVoiceL = false;
            String selVoiceL = config.mTTSVoiceL;
            if (localVoices != null) {
                for (String old : localVoices) {
                    if (old.equals(selVoiceL)) {
                        hasVoiceL = true;
                        break;
                    }
                }
            }
            // The local and online checks are independent; either, both or neither voice may be
            // reset.
            if (!hasVoiceL) {
                config.mTTSVoiceL = "##_##_##";
            }

            boolean hasVoiceO = false;
            String selVoiceO = config.mTTSVoiceO;
            if (onlineVoices != null) {
                for (String old2 : onlineVoices) {
                    if (old2.equals(selVoiceO)) {
                        hasVoiceO = true;
                        break;
                    }
                }
            }
            if (!hasVoiceO) {
                config.mTTSVoiceO = "##_##_##";
            }
        }

        /**
         * Drives the upload timers. Play cancels any pending stopTask and pauseTask and schedules
         * pauseTask in 3 minutes (180000 ms). The first Pause after a Play cancels both and
         * schedules stopTask in one minute (60000 ms). Any exception is logged and swallowed.
         */
        private void handleStatusChange(TTSStatus status) {
            try {
                switch (status) {
                    case Play:
                        if (notificationInfo != null) {
                            notificationInfo.start();
                        }
                        // Only the first Play after a Pause resumes the record, because
                        // playStarted is still true on repeated Play reports.
                        if (!playStarted && readingRecord != null) {
                            readingRecord.onReadResumed();
                        }
                        IreaderApplication.getInstance().getMainHandler()
                                .removeCallbacks(stopTask);
                        IreaderApplication.getInstance().getMainHandler()
                                .removeCallbacks(pauseTask);
                        IreaderApplication.getInstance().getMainHandler()
                                .postDelayed(pauseTask, 3 * 60 * 1000);
                        playStarted = true;
                        break;
                    case Pause:
                        if (notificationInfo != null) {
                            notificationInfo.pause();
                        }
                        // A Pause without a preceding Play only pauses the duration tracker and
                        // leaves the timers alone.
                        if (playStarted) {
                            playStarted = false;
                            IreaderApplication.getInstance().getMainHandler()
                                    .removeCallbacks(pauseTask);
                            IreaderApplication.getInstance().getMainHandler()
                                    .removeCallbacks(stopTask);
                            IreaderApplication.getInstance().getMainHandler()
                                    .postDelayed(stopTask, 60 * 1000);
                            if (readingRecord != null) {
                                readingRecord.getTotalTime();
                            }
                        }
                        break;
                    case Stop:
                        if (notificationInfo != null) {
                            // Stop ends the duration tracker and uploads the record only when a
                            // Play was seen since the last Pause.
                            notificationInfo.event(false);
                        }
                        if (readingRecord != null && playStarted) {
                            readingRecord.uploadIfNeeded(true, false);
                        }
                        break;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }

        /**
         * Removing before posting keeps a single pending refresh no matter how often this is
         * called.
         */
        private void scheduleProgressUpdate() {
            IreaderApplication.getInstance().getMainHandler()
                    .removeCallbacks(progressRunnable);
            IreaderApplication.getInstance().getMainHandler()
                    .postDelayed(progressRunnable, 100);
        }

        /**
         * Callback for loads started from onNeedMoreContent: when sentences arrive it cancels the
         * player's queue and restarts from them, and on failure it stops the session and calls
         * BookFileUtils.onPlayFailed. A null or empty result is ignored without stopping.
         */
        public ContentLoadCallback createLoadCallback() {
            return new ContentLoadCallback() {

                @Override
                public void onLoaded(
                        JNIPositionContent[] contents) {
                    if (contents == null) {
                        return;
                    }
                    List<TTSContent> ttsContents = toTtsContents(contents);
                    // Every entry may be dropped by toTtsContents for empty text, so an empty list
                    // is possible even for a non-empty array.
                    if (ttsContents.isEmpty()) {
                        return;
                    }
                    APP.hideProgressDialog();
                    if (getPlayer() != null) {
                        // cancel(true) clears queued sentences before pushContent, so the player
                        // does not speak old sentences before the loaded ones; requestAudioFocus
                        // only asks again after a recorded permanent loss.
                        cancelPlayer(true);
                        getPlayer().pushContent(ttsContents);
                        requestAudioFocus();
                        getPlayer().play();
                    }
                }

                @Override
                public void onLoading() {
                    // Clear the queue while waiting, so stale sentences are not spoken during the
                    // load.
                    cancelPlayer(true);
                }

                @Override
                public void onChapterNeedFee(int curId, int chapMaxId) {
                    LOG.E("TTS-MSG", "onChapNeedFee");
                    pausePlayer();
                    // The player is paused, not stopped, so the session and its position are kept
                    // while the fee panel is shown.
                    PlayerManager.getInstance().showFeePanel(4, true);
                }

                @Override
                public void onFail(int code, String msg, Object objMsg) {
                    LOG.E("TTS-MSG", "onFail:" + code + ":"
                            + msg);
                    // ERROR_NO_TOAST suppresses the message; otherwise the loader's own message is
                    // shown, or the generic failure string when it is null or empty.
                    if (code != ContentLoadCallback.ERROR_NO_TOAST) {
                        if (msg != null && msg.length() > 0) {
                            APP.showToast(msg);
                        } else {
                            PluginRely.showToast(R.string.str_tts_failed);
                        }
                    }
                    stopPlaybackAll(BID.TtsStopPlace.notRecord, true, ListenFloatManager.StopType.NORMAL);
                    // Unlike the preload callback, this failure path also calls
                    // BookFileUtils.onPlayFailed.
                    BookFileUtils.onPlayFailed();
                }
            };
        }

        /**
         * Callback used by playAtPositionInternal for a jump. Unlike createLoadCallback it treats
         * a null or empty result, or a missing player, as a failure that stops the session, pauses
         * instead of cancelling while loading, and reports wait state 1 while loading and 3 once
         * playing.
         */
        public ContentLoadCallback createPreloadCallback() {
            return new ContentLoadCallback() {

                @Override
                public void onLoaded(
                        JNIPositionContent[] contents) {
                    // A missing player is checked before conversion, so onFail runs and stops the
                    // session instead of silently dropping the sentences.
                    if (contents == null || getPlayer() == null) {
                        onFail(0, "", null);
                        return;
                    }
                    List<TTSContent> ttsContents = toTtsContents(contents);
                    if (ttsContents.isEmpty()) {
                        onFail(0, "", null);
                        return;
                    }
                    APP.hideProgressDialog();
                    // The player was checked above; this second check covers a stop between the
                    // two checks.
                    if (getPlayer() != null) {
                        cancelPlayer(true);
                        getPlayer().pushContent(ttsContents);
                        requestAudioFocus();
                        getPlayer().play();
                    }
                    // Wait state 3 is sent after play() even if the player vanished in between, so
                    // the UI always leaves the waiting state set by onLoading.
                    if (getPluginListener() != null) {
                        getPluginListener().onWaitStateChange(3);
                    }
                }

                @Override
                public void onLoading() {
                    // Pause keeps the current queue, so the player can be restarted from the
                    // loaded sentences in onLoaded.
                    pausePlayer();
                    if (getPluginListener() != null) {
                        getPluginListener().onWaitStateChange(1);
                    }
                }

                @Override
                public void onChapterNeedFee(int curId, int chapMaxId) {
                    LOG.E("TTS-MSG", "onChapNeedFee");
                    pausePlayer();
                    PlayerManager.getInstance().showFeePanel(4, true);
                }

                @Override
                public void onFail(int code, String msg, Object objMsg) {
                    if (code != ContentLoadCallback.ERROR_NO_TOAST) {
                        if (msg != null && msg.length() > 0) {
                            APP.showToast(msg);
                        } else {
                            PluginRely.showToast(R.string.str_tts_failed);
                        }
                    }
                    LOG.E("TTS-MSG", "onFail:" + code + ":"
                            + msg);
                    stopPlaybackAll(BID.TtsStopPlace.notRecord, true, ListenFloatManager.StopType.NORMAL);
                }
            };
        }

        // ===== ITtsPlayListener =====

        @Override
        public void onContentChange(final TTSContent content) {
            // Runs on the thread the plugin calls from. For a sentence that differs from the
            // current one it saves the start position, reports zero progress and, on the main
            // thread, recomputes acrossPage and adds a TTS mark for the sentence range; the
            // current content is replaced in every case.
            if (content == null || getReaderCore() == null) {
                return;
            }
            // Reference comparison: a new TTSContent object for the same text still counts as a
            // change.
            if (content != getCurrentContent()) {
                BookFileUtils.savePosition(((TTSPosition) content.mPos).positionStart);
                // Zero progress moves the reading position to the sentence start right away,
                // before the player sends its first speak progress.
                onSpeakProgress(content, 0);
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TTSPosition position = (TTSPosition) content.mPos;
                        if (readingSession.markHelper != null) {
                            // A classifyPosition result of 2 marks a sentence that spans a page;
                            // onSpeakProgress later compares its own result against 3 to set
                            // hasAcrossPage.
                            position.acrossPage = readingSession.markHelper.classifyPosition(position.positionStart, position.positionEnd, position.positionStart) == 2;
                        }
                        if (readingSession.markHelper != null) {
                            readingSession.markHelper.addTtsMark(position.positionStart, position.positionEnd, true);
                            LOG.E("addTTSMark", String.format(
                                    "onContentChange:%s %s %s",
                                    content.mContent, position.positionStart,
                                    position.positionEnd));
                        }
                        // The session keeps the marked range so other reader code can find the
                        // spoken sentence.
                        readingSession.ttsMarkStart = position.positionStart;
                        readingSession.ttsMarkEnd = position.positionEnd;
                    }
                });
            }
            setCurrentContent(content);
        }

        @Override
        public void onNeedMoreContent(final LoadDirction direction,
                                      final TTSContent content) {
            // Posted to the main handler. Loads two more sentence units next to the content the
            // player is running out of and pushes them. With no content it starts from the
            // session's start position using next_here; pre loads before the sentence start; any
            // other direction loads next from the sentence end.
            IreaderApplication.getInstance().getMainHandler()
                    .post(new Runnable() {

                        @Override
                        public void run() {
                            // The session may have been stopped or released between the request
                            // and this post.
                            if (getReaderCore() == null || getPlayer() == null) {
                                return;
                            }
                            // The direction is rewritten so that only pre, next and next_here
                            // reach the loader.
                            LoadDirction d = direction;
                            String pos = null;
                            if (content == null) {
                                pos = readingSession.getStartPosition();
                                d = LoadDirction.next_here;
                            } else if (d == LoadDirction.pre) {
                                pos = ((TTSPosition) content.mPos).positionStart;
                            } else {
                                pos = ((TTSPosition) content.mPos).positionEnd;
                                d = LoadDirction.next;
                            }
                            // No position to continue from: pause the player instead of pushing
                            // anything.
                            if (pos == null || pos.isEmpty()) {
                                getPlayer().pause();
                                return;
                            }

                            boolean hasFee = true;
                            // A content id of IGNORE_TTS_CANCEL makes loadContent receive a null
                            // callback instead of createLoadCallback().
                            if (content != null && "IGNORE_TTS_CANCEL".equals(content.mId)) {
                                hasFee = false;
                            }

                            LOG.E("tts_plug", String.format(
                                    "onNeedMoreContent::%s::%s %s", hasFee ? "false" : "true",
                                    direction == null ? "" : direction
                                            .toString(), content == null ? ""
                                            : content.mContent));
                            // The last argument is the callback for a result that arrives later; a
                            // returned array is handled right here.
                            JNIPositionContent[] lst = chapterProvider.loadContent(pos, d, 2, hasFee ? createLoadCallback() : null);
                            List<TTSContent> ttsContents = (lst == null ? null
                                    : toTtsContents(lst));
                            // Sentences returned at once are pushed directly, and the cached
                            // progress window is dropped so updateSentenceProgress rebuilds it
                            // including the new sentences.
                            if (ttsContents != null && !ttsContents.isEmpty()) {
                                getPlayer().pushContent(ttsContents);
                                readingSession.progressInfo = null;
                            }
                        }
                    });
        }

        @Override
        public void onContentComplete(TTSContent content) {
        }

        /**
         * progress is the spoken fraction of the sentence. On the main thread it becomes a
         * character offset, is converted to a reader position and stored on the session; a catalog
         * change also moves the reader page and notifies listeners, the duration tracker, the
         * notification and the content loader.
         */
        @Override
        public void onSpeakProgress(final TTSContent content,
                                    final float progress) {
            if (content == null || content.mContent == null) {
                return;
            }

            int len = content.mContent.length();
            final int index = Math.min(
                    Math.max(0, Math.round(len * progress)),
                    content.mContent.length() - 1);

            // Progress is ignored unless playing; it is checked again on the main thread because
            // the status can change before the runnable runs.
            if (getCurrentStatus() != TTSStatus.Play) {
                return;
            }

            IreaderApplication.getInstance()
                    .runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (content == null) {
                                return;
                            }
                            if (getCurrentStatus() != TTSStatus.Play) {
                                return;
                            }

                            // The offset is clamped to the last character: a 40-character sentence
                            // at progress 0.5 gives 20, and at 1.0 gives round(40) = 40, clamped
                            // to 39.
                            int speakProgress = Math.min(
                                    Math.max(0,
                                            Math.round(content.mContent.length()
                                                    * progress)),
                                    content.mContent.length() - 1);
                            // convertPosition turns the sentence start plus a character offset
                            // into a reader position; a null or empty result skips every update
                            // below.
                            String pos = getReaderCore().convertPosition(
                                    ((TTSPosition) content.mPos).positionStart,
                                    speakProgress);

                            if (pos == null || pos.isEmpty()) {
                                return;
                            }
                            boolean chapIdChanged = false;

                            // Chapter index and catalog index are compared separately: a catalog
                            // change runs the full chapter-change path, while a change of chapter
                            // index alone only moves the reader page.
                            int chapIndex = getReaderCore()
                                    .getPositionChapterIndex(pos);
                            int chapId = getReaderCore()
                                    .getPositionCatalogIndex(pos);
                            if (chapId != readingSession.getCatalogIndex()) {
                                chapIdChanged = true;
                            }
                            boolean chapIndexChanged = (chapIndex != readingSession
                                    .getChapterIndex());
                            // The session is updated before the change handling, so listeners and
                            // the loader see the new position.
                            readingSession.updatePosition(pos, chapIndex, chapId);
                            readingSession.setSentenceProgress(
                                    ((TTSPosition) content.mPos).positionStart,
                                    progress);

                            // Listeners receive chapId, while the duration tracker receives chapId
                            // + 1 as a string, so catalog index 0 becomes "1".
                            if (chapIdChanged) {
                                getReaderCore().onGotoPosition(pos);
                                if (getProgressListeners() != null) {
                                    for (ProgressCallback progress : getProgressListeners()
                                            .values()) {
                                        progress.onCatalogIndexChange(chapId);
                                    }
                                }
                                if (getNotificationInfo() != null) {
                                    getNotificationInfo().addChapterId(String.valueOf(chapId + 1));
                                }
                                showNotification();
                                // The content loader learns the new catalog index only on a
                                // catalog change.
                                getReaderHolder().contentLoader.onChapterChanged(chapId);
                            } else if (chapIndexChanged) {
                                getReaderCore().onGotoPosition(pos);
                            }

                            // Progress is reported per sentence start, so updateSentenceProgress
                            // can find the sentence in its window.
                            TTSPosition pp = (TTSPosition) (content.mPos);
                            updateSentenceProgress(pp.positionStart, progress,
                                    chapIdChanged);

                            if (getCurrentContentValue() != null
                                    && getCurrentContent() == content) {
                                if (((TTSPosition) getCurrentContent().mPos).acrossPage != ((TTSPosition) content.mPos).acrossPage) {
                                    ((TTSPosition) content.mPos).hasAcrossPage = ((TTSPosition) getCurrentContent().mPos).acrossPage;
                                }
                            }
                            // For a sentence that spans a page, hasAcrossPage becomes true once
                            // the spoken position classifies as 3, and is not recomputed after
                            // that.
                            if (readingSession.markHelper != null) {
                                if (pp.acrossPage && !pp.hasAcrossPage) {
                                    pp.hasAcrossPage = readingSession.markHelper.classifyPosition(pp.positionStart, pp.positionEnd, pos) == 3;
                                }
                            }
                        }
                    });
        }

        /**
         * Records the status in the shared static, broadcasts every status except Stop
         * (stopPlayback broadcasts Stop with its own close flag), runs the timer logic, informs
         * the UI listener and the mark helper, and schedules a debounced notification refresh.
         */
        @Override
        public void onStatusChange(TTSStatus status) {
            LOG.D("tts_log", String.format("onStatusChange::%s", status.toString()));
            setCurrentStatus(status);
            // The broadcast needs the app context for LocalBroadcastManager.
            if (APP.getAppContext() != null && status != TTSStatus.Stop) {
                broadcastPlayStatus(TtsPlaybackController.this, status, false);
            }
            if (status == TTSStatus.Inited) {
                PlayTrendsHelper.onTtsInited();
            }
            // Timers and records are updated before the UI listener hears of the status.
            handleStatusChange(status);
            if (getPluginListener() != null) {
                getPluginListener().onStatusChange(status);
            }
            if (readingSession.markHelper != null) {
                readingSession.markHelper.onStatusChanged(status);
            }
            // Refreshes the notification for every status, including Stop.
            scheduleProgressUpdate();
        }

        /**
         * Called by the plugin after init. On success it stores the voice tables and flags, then
         * on the main thread checks the network, validates and migrates the configured voices,
         * prepares tracking and starts play with the configured mode, speed, voice and full
         * volume. On failure it stops a player that exists. The progress dialog is hidden here in
         * both cases and again inside the posted task.
         */
        @Override
        public void onInitComplete(boolean success, final int supportFlags,
                                   final String[] voiceIdsLocal, final String[] voiceNamesLocal,
                                   final String[] voiceIdsOnline, final String[] voiceNamesOnline) {
            if (success) {
                LOG.E("tts_plug", "onInitComplete");
                // Tables are stored before loadVoiceConfig and refreshOnlineMode, which read the
                // plugin's lists and online flag.
                APP.isLoadTTS = true;
                setSupportFlags(supportFlags);
                setVoiceIdsLocal(voiceIdsLocal);
                setVoiceIdsOnline(voiceIdsOnline);
                setVoiceNamesLocal(voiceNamesLocal);
                setVoiceNamesOnline(voiceNamesOnline);
                // loadVoiceConfig only fills the male and female id strings while either is empty;
                // refreshOnlineMode reads the player's online flag used in the network check
                // below.
                loadVoiceConfig();
                refreshOnlineMode();
                IreaderApplication.getInstance().getMainHandler()
                        .post(new Runnable() {

                            @Override
                            public void run() {
                                // The player may have been stopped between init and this post.
                                if (getPlayer() == null) {
                                    APP.showToast(R.string.tts_tip_init_tts_fail);
                                    APP.hideProgressDialog();
                                    return;
                                }
                                // A net type of -1 means no network in both checks below; in the
                                // normal start type 3 is reported as set=1 and any other type as
                                // set=2.
                                int network = Device
                                        .getNetType();

                                // Online mode without a network stops the session and shows a
                                // fixed toast instead of starting.
                                if (isOnline() && network == -1) {
                                    APP.showToast("\u79bb\u7ebf\u8bed\u97f3\u5347\u7ea7\u4e2d\uff0c\u8bf7\u8054\u7f51\u4f7f\u7528\u5728\u7ebf\u8bed\u97f3");
                                    stopPlayback(BID.TtsStopPlace.notRecord, ListenFloatManager.StopType.NORMAL);
                                    return;
                                }

                                // The config object is changed in place below; the changeTTS*
                                // calls persist the changes.
                                Config_Read config = ConfigMgr.getInstance().getReadConfig();

                                // Validation runs before applyAutoSwitchExperiments, so a voice
                                // the plugin no longer offers is already the marker when the
                                // one-time flags are applied.
                                validateVoices(voiceIdsLocal, voiceIdsOnline, config);
                                applyAutoSwitchExperiments(config);
                                // The reading record and duration tracker must exist before
                                // play(), because the Play status starts them.
                                initReadingRecord();
                                if (getPluginListener() != null) {
                                    getPluginListener().onInitComplete();
                                }
                                if (getReaderHolder().session.markHelper != null) {
                                    getReaderHolder().session.markHelper.onStart();
                                }
                                // Any other playback notification is cleared before this session
                                // shows its own.
                                PlayNotificationHelper.getInstance().cancel();
                                PluginRely.startService(1, getContext(), null,
                                        "com.torbedor.ireader.subscribe.clearnotification");

                                // Offline while online mode is configured: persist local mode,
                                // tell the UI, then start with the local voice.
                                if (config.mTTSMode == 1 && network == -1) {
                                    setModeLocal();
                                    if (getPluginListener() != null) {
                                        getPluginListener().onModeSwitched(0);
                                    }
                                    setTtsMode(0);
                                    setSpeed(config.mTTSSpeed);
                                    setVoice(config.mTTSVoiceL);
                                    setVolume(100);
                                    LOG.E("tts_plug", "onInitComplete::play ");
                                    // Play starts after mode, speed, voice and volume are set, so
                                    // the first sentence already uses them.
                                    getPlayer().play();
                                    ArrayMap<String, String> params = new ArrayMap<>();
                                    params.put("tg", String.valueOf(0));
                                    params.put("bid", String.valueOf(bookItem.mBookID));
                                    params.put("set", String.valueOf(0));
                                    String type = getTtsType();
                                    params.put("tts_type", type);
                                    String pluginVersion = getPluginVersion();
                                    params.put("pluginVersion", pluginVersion);
                                    BEvent.event("bkmu13", params);
                                    // Registration errors are ignored in this branch but logged in
                                    // the other one.
                                    try {
                                        getAudioManager().registerMediaButtonEventReceiver(getMediaButtonReceiver());
                                    } catch (Exception e) {
                                    }
                                    // Focus is requested directly here, so needAudioFocus is not
                                    // consulted for the first play.
                                    getAudioManager().requestAudioFocus(TtsPlaybackController.this,
                                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                    showNotification();

                                    // When no local voice name is stored, the name at the index of
                                    // the configured local id is persisted and reported; when one
                                    // is stored, it is only reported.
                                    if (TextUtils.isEmpty(config.mTTSNameL)) {
                                        for (int i = 0; i < getLocalVoiceIdArray().length; i++) {
                                            if (getLocalVoiceIdArray()[i].equals(config.mTTSVoiceL)) {
                                                config.mTTSNameL = getLocalVoiceNameArray()[i];
                                                config.changeTTSVoiceNameLocalTo(config.mTTSNameL);
                                                ArrayMap<String, String> params2 = new ArrayMap<>();
                                                params2.put("val",
                                                        config.mTTSNameL);
                                                params2.put("tts_type", getTtsType());
                                                params2.put("pluginVersion", getPluginVersion());
                                                BEvent.event("bkmu13020101", params2);
                                                break;
                                            }
                                        }
                                    } else {
                                        ArrayMap<String, String> params2 = new ArrayMap<>();
                                        params2.put("val",
                                                config.mTTSNameL);

                                        params2.put("tts_type", getTtsType());
                                        params2.put("pluginVersion", getPluginVersion());
                                        BEvent.event("bkmu13020101", params2);
                                    }
                                } else {
                                    // mTTSMode 0 picks the local voice and name, any other value
                                    // the online ones.
                                    String voice = config.mTTSMode == 0 ? config.mTTSVoiceL
                                            : config.mTTSVoiceO;
                                    String name = config.mTTSMode == 0 ? config.mTTSNameL
                                            : config.mTTSNameO;
                                    // Setting the mode first matters: setVoice goes through
                                    // resolveVoice, which reads the configured mode to replace the
                                    // marker.
                                    setTtsMode(config.mTTSMode);
                                    setSpeed(config.mTTSSpeed);
                                    setVoice(voice);
                                    setVolume(100);
                                    getPlayer().play();
                                    ArrayMap<String, String> params = new ArrayMap<>();
                                    params.put("tg", String.valueOf(config.mTTSMode));
                                    params.put("set", String.valueOf(network == 3 ? 1 : 2));
                                    params.put("val",
                                            String.valueOf(config.mTTSSpeed));
                                    params.put("pos", String.valueOf(1));
                                    params.put("bid", String.valueOf(bookItem.mBookID));

                                    String type = getTtsType();
                                    params.put("tts_type", type);
                                    String pluginVersion = getPluginVersion();
                                    params.put("pluginVersion", pluginVersion);
                                    BEvent.event("bkmu13", params);

                                    try {
                                        getAudioManager().registerMediaButtonEventReceiver(
                                                getMediaButtonReceiver());
                                    } catch (Exception e) {
                                        LOG.e(e);
                                    }
                                    getAudioManager().requestAudioFocus(TtsPlaybackController.this,
                                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                    showNotification();

                                    // A missing voice name is filled from the tables by the index
                                    // of the voice id, persisted through the config and reported:
                                    // bkmu13020101 for local, bkmu130202 for online.
                                    if (TextUtils.isEmpty(name)) {
                                        String[] voiceIds = config.mTTSMode == 0
                                                ? getLocalVoiceIdArray() : getOnlineVoiceIdArray();
                                        for (int i = 0; i < voiceIds.length; i++) {
                                            if (voiceIds[i].equals(voice)) {
                                                ArrayMap<String, String> params2 = new ArrayMap<>();
                                                if (config.mTTSMode == 0) {
                                                    config.mTTSNameL = getLocalVoiceNameArray()[i];
                                                    config.changeTTSVoiceNameLocalTo(config.mTTSNameL);
                                                    params2.put("val",
                                                            config.mTTSNameL);
                                                    params2.put("tts_type", getTtsType());
                                                    params2.put("pluginVersion", getPluginVersion());
                                                    BEvent.event("bkmu13020101", params2);
                                                } else {
                                                    config.mTTSNameO = getVoiceNamesLocalArray()[i];
                                                    config.changeTTSVoiceNameOnlineTo(config.mTTSNameO);
                                                    params2.put("val",
                                                            config.mTTSNameO);
                                                    params2.put("tts_type", getTtsType());
                                                    params2.put("pluginVersion", getPluginVersion());
                                                    BEvent.event("bkmu130202", params2);
                                                }
                                                break;
                                            }
                                        }
                                    } else {
                                        // With a stored name, the event carries the type read
                                        // straight from SPHelper and no plugin version.
                                        ArrayMap<String, String> params2 = new ArrayMap<>();
                                        params2.put("val",
                                                name);
                                        String type2 = SPHelper.getInstance().getString(KEY_TTS_TYPE,
                                                "");
                                        params2.put("tts_type", type2);
                                        BEvent.event(
                                                config.mTTSMode == 0 ? "bkmu13020101"
                                                        : "bkmu130202", params2);
                                    }
                                }
                            }
                        });
            } else {
                // Init failed: only a player that exists is stopped, and only then is the failure
                // toast shown.
                if (getPlayer() != null) {
                    stopPlayback(BID.TtsStopPlace.notRecord, ListenFloatManager.StopType.NORMAL);
                    APP.showToast(R.string.tts_tip_init_tts_fail);
                }
            }
            // Runs right after posting the success task, so the dialog is gone before that task
            // runs.
            APP.hideProgressDialog();
        }

        @Override
        public void onError(ErrorCode error) {
            // Errors are only shown as a toast with the enum name; the player and session are left
            // as they are.
            APP.showToast("error:" + error.name());
        }

        /**
         * Takes a sentence start position and plays from it unchanged.
         */
        public void startPlayingAt(String pos) {
            playAtPositionInternal(pos, false);
        }

        /**
         * Takes any reader position and first snaps it to the start of the TTS sentence containing
         * it.
         */
        public void startPlayingAtPosition(String position) {
            playAtPositionInternal(position, true);
        }

        /**
         * Does nothing before plugin init or without a reader core. With no player it stores the
         * position on the session and starts a new session. Otherwise it loads two sentence units
         * from the position and hands them to the preload callback, which restarts the player from
         * them.
         */
        public void playAtPositionInternal(String position, boolean convert) {
            if (!isInitialized() || getReaderCore() == null) {
                return;
            }
            if (getPluginListener() != null) {
                getPluginListener().onWaitStateChange(1);
            }
            // initialized stays true after stopPlayback clears the player, so this branch restarts
            // a stopped session at the requested position.
            if (getPlayer() == null) {
                readingSession.setPosition(position);
                startPlayback(null);
                return;
            }
            ContentLoadCallback callback = createPreloadCallback();
            String pos = position;
            // With convert, the core's first TTS sentence at the position supplies the start; if
            // it finds none, the raw position is used.
            if (convert) {
                ZLError error = new ZLError();
                JNIPositionContent[] pss = getReaderCore().getTTSContent(position, error);
                if (pss != null && pss.length > 0) {
                    pos = pss[0].posStart;
                }
            }
            JNIPositionContent[] lst = getReaderHolder().contentLoader.loadContent(pos, LoadDirction.next_here, 2, callback);
            // Nothing returned now: any later result is left to the callback given to loadContent.
            if (lst == null) {
                return;
            }
            for (JNIPositionContent pss : lst) {
                LOG.E("tts_plug", String.format(
                        "goToPosition::%s", pss.content));
            }
            // A result returned at once goes through the same callback path as a later one.
            callback.onLoaded(lst);
        }

        /**
         * Maps the sentence at {@code pos} to a position in the loaded sentence window
         * (rebuilt around {@code pos} when missing) and notifies the progress listeners.
         */
        public void updateSentenceProgress(String pos,
                                           float progress,
                                           boolean chapIdChanged) {
            // The window maps String.hashCode of each sentence start to the sentence and the
            // number of characters before it. A window that lacks pos is rebuilt from one unit
            // before pos and one from pos, and pos is then replaced by the first forward
            // sentence's start; durations come from TtsUtil.toDuration of character counts.
            if (pos == null) {
                return;
            }
            // Window keys are hash codes of start positions, so the lookup uses the hash of pos.
            int cpos = pos.hashCode();
            ReadStatistics session = getReaderHolder().session;

            boolean locate;
            boolean rebuilt;

            // Reusing the window keeps the totals stable while the player moves through sentences
            // already loaded.
            if (session.progressInfo != null
                    && session.progressInfo.positions.containsKey(cpos)) {
                locate = false;
                rebuilt = false;
            } else {
                // The old window is dropped first, so an early return below leaves no stale window
                // for updateMediaSession.
                session.progressInfo = null;
                JNIPositionContent[] lst = getReaderHolder().contentLoader.loadContent(pos,
                        LoadDirction.next_here, 1, null);
                JNIPositionContent[] all = TtsUtil.mergeContents(getReaderHolder().contentLoader
                        .loadContent(pos, LoadDirction.pre, 1,
                                null), lst);
                if (all == null) {
                    return;
                }

                // SentenceProgress is an inner class of the session, hence the qualified new.
                session.progressInfo = session.new SentenceProgress();
                session.progressInfo.positions = new LinkedHashMap<>(all.length);
                session.progressInfo.totalLength = 0;
                // Offsets are running totals: sentences of 10, 25 and 5 characters get offsets 0,
                // 10 and 35, and totalLength becomes 40.
                for (JNIPositionContent pss : all) {
                    session.progressInfo.positions.put(pss.posStart.hashCode(), Pair.create(pss,
                            session.progressInfo.totalLength));
                    session.progressInfo.totalLength += pss.content.length();
                }
                // The total duration is derived from characters, not from audio length.
                session.progressInfo.totalDuration = TtsUtil.toDuration(session.progressInfo.totalLength);

                // Without a forward load there is no sentence at pos, so an entry chosen by
                // TtsUtil.findLocateEntry is treated as fully spoken (progress 1.0).
                if (lst == null) {
                    locate = true;
                } else {
                    // After a rebuild the window is keyed by loaded sentence starts, so the first
                    // forward sentence stands in for pos.
                    cpos = lst[0].posStart.hashCode();
                    locate = false;
                }
                rebuilt = true;
            }

            // locate is only true after a rebuild with no forward sentences.
            if (locate && session.progressInfo.positions.size() > 0) {
                Map.Entry spss = TtsUtil.findLocateEntry(session.progressInfo.positions);
                if (spss != null) {
                    cpos = (Integer) spss.getKey();
                    progress = 1.0f;
                }
            }

            // Stop when pos is still not in the window or the total duration is zero; the zero
            // check also protects the percentage division below.
            if (session.progressInfo == null
                    || !session.progressInfo.positions.containsKey(cpos)
                    || session.progressInfo.totalDuration == 0) {
                return;
            }

            // Spoken characters are the sentence's offset plus its clamped spoken part: offset 10,
            // length 25 and progress 0.4 give 10 + 10 = 20.
            session.progressInfo.curLength = Math.min(
                    Math.max(
                            0,
                            Math.round(progress * session.progressInfo.positions.get(cpos).first.content
                                    .length())),
                    session.progressInfo.positions.get(cpos).first.content.length())
                    + session.progressInfo.positions.get(cpos).second;
            session.progressInfo.curDuration = TtsUtil.toDuration(session.progressInfo.curLength);
            // The media session gets the new position before listeners; chapIdChanged forces a
            // push past its one-second throttle.
            updateMediaSessionForced(chapIdChanged);
            // Percent of the window: curDuration 20 of totalDuration 40 gives 50.
            float curProgress = session.progressInfo.curDuration * 100f
                    / session.progressInfo.totalDuration;
            if (getProgressListeners() != null) {
                for (ProgressCallback progresslistener : getProgressListeners()
                        .values()) {
                    progresslistener.onProgressUpdate(curProgress,
                            session.progressInfo.curDuration, session.progressInfo.totalDuration,
                            rebuilt);
                }
                // When the window is fully spoken in a chapter not yet reported and the float
                // manager has a current item, TtsPlaytimeTracker gets one play report with one of
                // two fixed flags chosen by burst.
                if (session.progressInfo.curDuration == session.progressInfo.totalDuration
                        && lastPlayedChapter != BookFileUtils.getCurrent().getCurrentChapter()
                        && positionTracker.getCurrent() != null) {
                    boolean burst = !positionTracker
                            .isSame(positionTracker.getCurrent());
                    lastPlayedChapter = BookFileUtils.getCurrent().getCurrentChapter();
                    TtsPlaytimeTracker.Companion.onTtsPlay(burst ? "\u662f" : "\u5426", true);
                }
            }
        }
    }

    /**
     * Binds the controller to one book and holder. The listener is built right after readerHolder
     * is set; with a context it also gets the AudioManager, sets the media button component on the
     * UI thread and registers the control receiver. The account and foreground/background
     * callbacks registered here are removed in release().
     */
    public TtsPlaybackController(final Context ctx,
                                 EngineBaseCore core,
                                 BookItem book, BookFileUtils holder) {
        this.readerCore = core;
        this.bookItem = book;
        // A book id of 0 marks a temporary book.
        isTemporaryBook = (book != null && book.mBookID == 0);
        context = ctx;
        readerHolder = holder;
        playListener = new PlaybackListener();
        // Without a context there is no audio manager, media button component or control receiver.
        if (ctx != null) {
            audioManager = (AudioManager) ctx
                    .getSystemService(Context.AUDIO_SERVICE);
            // The component is set later on the UI thread, so it can still be null right after
            // construction.
            PluginRely.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setMediaButtonReceiver(new ComponentName(ctx.getPackageName(),
                            MediaButtonReceiver.class.getName()));
                }
            });
            // registerControlReceiver unregisters any earlier receiver first.
            registerControlReceiver(ctx);
        }
        Account.getInstance().registerChangeCallback(accountCallback);
        // Both transitions retag the duration tracker's page type and then push the reading record
        // with a threshold of 5.
        screenStateListener = new ActionCallback() {

            @Override
            public void onBackground() {
                if (isStatus(TTSStatus.Play)) {
                    BEvent.event("bkmu1304");
                }
                if (getNotificationInfo() != null) {
                    getNotificationInfo().switchPageType("back_process");
                }
                // Uploads only while a play run is active and the player is playing.
                updateReadingProgressInternal(5);
            }

            @Override
            public void onForeground() {
                if (getNotificationInfo() != null) {
                    getNotificationInfo().switchPageType("none");
                }
                updateReadingProgressInternal(5);
            }
        };
        ActivityTracker.getInstance().addListener(screenStateListener);
    }

    /**
     * Posted one minute after a Pause by handleStatusChange and cancelled by the next Play; when
     * it runs, it logs a fixed message and uploads the reading record.
     */
    public final Runnable stopTask = new Runnable() {

        @Override
        public void run() {
            if (getReadingRecord() != null) {
                getReadingRecord().logInfo("\u505c\u6b62\u4e4b\u540e\u4e00\u5b9a\u65f6\u95f4\u672a\u64ad\u653e\uff0c\u89e6\u53d1\u4e0a\u4f20");
                updateReadingRecordInternal(false);
            }
        }
    };

    /**
     * Posted three minutes after each Play: uploads the record once at least 9 is stored, posts
     * itself again while still playing, and renews the duration tracker's page type after more
     * than ten minutes (600000 ms) of stay time.
     */
    public final Runnable pauseTask = new Runnable() {

        @Override
        public void run() {
            if (getReadingRecord() != null) {
                updateReadingProgressInternal(9);
                // Rescheduling only while playing ends the cycle on pause or stop; the next Play
                // starts a fresh one.
                if (isStatus(TTSStatus.Play)) {
                    IreaderApplication.getInstance().getMainHandler()
                            .postDelayed(pauseTask, 3 * 60 * 1000);
                }
                if (getNotificationInfo() != null) {
                    // Setting the same page type again is used to start a new stay period after
                    // ten minutes.
                    if (getNotificationInfo().getStayTime() > 10 * 60
                            * 1000) {
                        getNotificationInfo().switchPageType(
                                getNotificationInfo().pageType);
                    }
                }
            }
        }
    };

    /**
     * Both hooks return false; after a change, onAccountChanged moves the record to the new
     * account.
     */
    public final IAccountChangeCallback accountCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldAccount, String newAccount) {
            onAccountChanged(oldAccount, newAccount);
            return false;
        }
    };

    /**
     * Assigned in the constructor and removed from ActivityTracker in release().
     */
    public final ActionCallback screenStateListener;

    /**
     * Replaces the default voice marker with a real voice id, falling back to a local
     * voice when no online voice can be used.
     */
    private String resolveVoice(String voiceId) {
        // Turns the ##_##_## marker into the first voice id of the configured mode. When online
        // mode is configured but the plugin offers no v_ voice, it falls back to the configured
        // local voice (or the first local id) if SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH is on. Example:
        // mode 1, the marker, online ids [a] with no v_ prefix and the flag on give the local
        // voice.
        if (voiceId != null && voiceId.equals("##_##_##")) {
            int ttsMode = ConfigMgr.getInstance().getReadConfig().mTTSMode;
            // Mode 1 is online; the first online id is tried before checking whether online voices
            // exist at all.
            if (ttsMode == 1) {
                if (voiceIdsOnline != null && voiceIdsOnline.length > 0) {
                    voiceId = voiceIdsOnline[0];
                }
                if (!hasOnlineVoices() && !isOnlineVoiceId(voiceId)) {
                    if (voiceIdsLocal != null && voiceIdsLocal.length > 0 && SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", false)) {
                        voiceId = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
                        if (StringUtil.isEmpty(voiceId) || voiceId.equals("##_##_##")) {
                            voiceId = voiceIdsLocal[0];
                        }
                        setTtsMode(0);
                        if (pluginListener != null) {
                            pluginListener.onAutoSwitchMode(0);
                            // These are written after setTtsMode, which resets pending state, so
                            // they survive until the next reset.
                            pendingVoiceIndex = 0;
                            pendingVoiceName = voiceId;
                            if (voiceIdsOnline != null && voiceIdsOnline.length > 1) {
                                pendingVoiceNameAlt = voiceIdsOnline[0];
                            }
                        }
                    }
                }
            } else if (ttsMode == 0) {
                // In local mode the marker becomes the first local id; with no local ids it is
                // passed on unchanged.
                if (voiceIdsLocal != null && voiceIdsLocal.length > 0) {
                    voiceId = voiceIdsLocal[0];
                }
            }
        }

        // The same fallback applies to a configured v_ id when the plugin reports no v_ voices and
        // the flag is on.
        if (ConfigMgr.getInstance().getReadConfig().mTTSMode == 1 && voiceId != null && isOnlineVoiceId(voiceId) && !hasOnlineVoices()
                && SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", false)) {
            voiceId = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
            if (StringUtil.isEmpty(voiceId) || voiceId.equals("##_##_##")) {
                voiceId = voiceIdsLocal[0];
            }
            setTtsMode(0);
            if (pluginListener != null) {
                pluginListener.onAutoSwitchMode(0);
                pendingVoiceIndex = 0;
                pendingVoiceName = voiceId;
                if (voiceIdsOnline != null && voiceIdsOnline.length > 1) {
                    pendingVoiceNameAlt = voiceIdsOnline[0];
                }
            }
        }

        // May still be the marker when no table had an id to use.
        return voiceId;
    }

    // ===== Voice Configuration =====

    /**
     * Apply auto-switch experiment logic between baidu/huoshan voice configurations.
     */
    private void applyAutoSwitchExperiments(Config_Read config) {
        // Each of the four SP_KEY_TTS_VOICE_AUTO_SWITCH_* flags is cleared after it is handled, so
        // each reset happens at most once per flag. An online voice that is neither a v_ id nor
        // the marker is reset to the marker; the second and fourth flags also reset the local
        // voice when local mode is configured. The changeTTSVoice*To calls persist the choice, and
        // setVoice later resolves the marker.
        if (config == null) {
            return;
        }

        // Logs a fixed message at each decision; only the config calls change state.
        if (SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_BAIDU_UPDATE", false)) {
            LOG.D("newtts_log", "\u547d\u4e2d\u5b9e\u9a8c\u7ec41\uff0c\u66fe\u5b89\u88c5\u8fc7tts\u63d2\u4ef6");
            // Mode 0 is local; this flag leaves a local voice as it is.
            if (config.mTTSMode == 0) {
                LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u79bb\u7ebf\uff0c\u65e0\u9700\u5207\u6362\u64cd\u4f5c");
            } else {
                // A v_ id or the marker already counts as usable and is kept.
                boolean hasHuoshan = isOnlineVoiceId(config.mTTSVoiceO);
                boolean hasSilentHuoshan = isSilentVoice(config.mTTSVoiceO);
                if (hasHuoshan || hasSilentHuoshan) {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u5471\u5471\u97f3\u8272,\u65e0\u9700\u5207\u6362\u64cd\u4f5c,\u8fdb\u5165\u4e0d\u652f\u6301\u7684\u4e66\uff0c\u81ea\u52a8\u5f31\u5207\u767e\u5ea6\u79bb\u7ebf");
                } else {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u5728\u7ebf\uff0c\u5e2e\u7528\u6237\u5f3a\u5236\u6062\u590d\u4e00\u6b21\u9ed8\u8ba4\u8bbe\u7f6e\uff0c\u9759\u9ed8\u5471\u5471\uff0c\u4e0d\u652f\u6301\u5219\u5f31\u5207\u767e\u5ea6\u79bb\u7ebf");
                    config.changeTTSVoiceOnlineTo("##_##_##");
                }
            }
            // Cleared even when nothing changed, so the check never repeats.
            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_BAIDU_UPDATE", false);
        }

        if (SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_HUOSHAN_UPDATE", false)) {
            LOG.D("newtts_log", "\u547d\u4e2d\u5b9e\u9a8c\u7ec42\uff0c\u66fe\u5b89\u88c5\u8fc7tts\u63d2\u4ef6");
            // Unlike the first flag, this one resets the local voice in local mode.
            if (config.mTTSMode == 0) {
                LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u79bb\u7ebf\uff0c\u4f46\u662f\u6ca1\u6709\u767e\u5ea6\u79bb\u7ebf\u4e86\uff0c\u5e2e\u7528\u6237\u4e3b\u52a8\u5207\u6210\u6362\u706b\u5c71\u79bb\u7ebf,\u540e\u7eed\u4e0d\u518d\u5207\u6362");
                config.changeTTSVoiceLocalTo("##_##_##");
            } else {
                boolean hasHuoshan = isOnlineVoiceId(config.mTTSVoiceO);
                boolean hasSilentHuoshan = isSilentVoice(config.mTTSVoiceO);
                if (hasHuoshan || hasSilentHuoshan) {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u5471\u5471\u97f3\u8272,\u65e0\u9700\u5207\u6362\u64cd\u4f5c,\u4e0d\u652f\u6301\u5219\u5f31\u5207\u706b\u5c71\u79bb\u7ebf");
                } else {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u5728\u7ebf\uff0c\u5e2e\u7528\u6237\u5f3a\u5236\u6062\u590d\u4e00\u6b21\u9ed8\u8ba4\u8bbe\u7f6e\uff0c\u9759\u9ed8\u5471\u5471\uff0c\u4e0d\u652f\u6301\u5219\u5f31\u5207\u706b\u5c71\u79bb\u7ebf");
                    config.changeTTSVoiceOnlineTo("##_##_##");
                }
            }
            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_HUOSHAN_UPDATE", false);
        }

        // Same handling as the first flag, under its own one-time key.
        if (SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_BAIDU_LOCAL_UPDATE", false)) {
            LOG.D("newtts_log", "\u547d\u4e2d\u5b9e\u9a8c\u7ec43\uff0c\u66fe\u5b89\u88c5\u8fc7tts\u63d2\u4ef6");
            if (config.mTTSMode == 0) {
                LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u79bb\u7ebf\uff0c\u65e0\u9700\u4efb\u4f55\u64cd\u4f5c");
            } else {
                boolean hasHuoshan = isOnlineVoiceId(config.mTTSVoiceO);
                boolean hasSilentHuoshan = isSilentVoice(config.mTTSVoiceO);
                if (hasHuoshan || hasSilentHuoshan) {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u5471\u5471\u97f3\u8272,\u65e0\u9700\u4efb\u4f55\u64cd\u4f5c,\u4e0d\u652f\u6301\u5219\u5f31\u5207\u767e\u5ea6\u79bb\u7ebf");
                } else {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u5728\u7ebf\uff0c\u6ca1\u6709\u767e\u5ea6\u5728\u7ebf\u4e86\uff0c\u5e2e\u7528\u6237\u5f3a\u5236\u6062\u590d\u4e00\u6b21\u9ed8\u8ba4\u8bbe\u7f6e\uff0c\u9759\u9ed8\u5471\u5471\uff0c\u4e0d\u652f\u6301\u5219\u5f31\u5207\u767e\u5ea6\u79bb\u7ebf");
                    config.changeTTSVoiceOnlineTo("##_##_##");
                }
            }
            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_BAIDU_LOCAL_UPDATE", false);
        }

        // Same handling as the second flag, under its own one-time key.
        if (SPHelperTemp.getInstance().getBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_HUOSHAN_LOCAL_UPDATE", false)) {
            LOG.D("newtts_log", "\u547d\u4e2d\u5b9e\u9a8c\u7ec44\uff0c\u66fe\u5b89\u88c5\u8fc7tts\u63d2\u4ef6");
            if (config.mTTSMode == 0) {
                LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u79bb\u7ebf\uff0c\u4f46\u662f\u6ca1\u6709\u767e\u5ea6\u79bb\u7ebf\u4e86\uff0c\u5e2e\u7528\u6237\u4e3b\u52a8\u5207\u6210\u6362\u706b\u5c71\u79bb\u7ebf,\u540e\u7eed\u4e0d\u518d\u5207\u6362");
                config.changeTTSVoiceLocalTo("##_##_##");
            } else {
                boolean hasHuoshan = isOnlineVoiceId(config.mTTSVoiceO);
                boolean hasSilentHuoshan = isSilentVoice(config.mTTSVoiceO);
                if (hasHuoshan || hasSilentHuoshan) {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u5471\u5471\u97f3\u8272,\u4e0d\u652f\u6301\u5219\u5f31\u5207\u706b\u5c71\u79bb\u7ebf");
                } else {
                    LOG.D("newtts_log", "\u7528\u6237\u4f7f\u7528\u7684\u662f\u767e\u5ea6\u5728\u7ebf\uff0c\u6ca1\u6709\u767e\u5ea6\u5728\u7ebf\u4e86\uff0c\u5e2e\u7528\u6237\u5f3a\u5236\u6062\u590d\u4e00\u6b21\u9ed8\u8ba4\u8bbe\u7f6e\uff0c\u9759\u9ed8\u5471\u5471\uff0c\u4e0d\u652f\u6301\u5219\u5f31\u5207\u706b\u5c71\u79bb\u7ebf");
                    config.changeTTSVoiceOnlineTo("##_##_##");
                }
            }
            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_HUOSHAN_LOCAL_UPDATE", false);
        }
    }

    // ===== Page Navigation =====

    private void skipToNext() {
        // Jumps to the next catalog entry. Quick repeated clicks and a missing holder, loader,
        // session, book or book item are ignored; the Next action is reported before the
        // last-chapter check, so it is reported even when nothing follows.
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (readerHolder == null || readerHolder.contentLoader == null) {
            return;
        }
        if (readerHolder.session == null) {
            return;
        }
        if (readerHolder.session.book == null) {
            return;
        }
        if (readerHolder.session.book.getBookItem() == null) {
            return;
        }
        // Reported before the boundary check below.
        StatsReporter.report(readerHolder.session.book.getBookItem().mBookID, "Next", "tts");
        // The last catalog index is chapter count - 1; from there there is no next chapter.
        if (readerHolder.session.getCatalogIndex() >= readerHolder.session.book.getChapterCount() - 1) {
            return;
        }
        // The loader gives the start of the next chapter; null means there is nothing to play.
        String pos = readerHolder.contentLoader.getNextChapterPosition();
        if (pos == null) {
            return;
        }
        playFromPosition(pos);
    }

    /**
     * Mirror of skipToNext: reports pre, and catalog index 0 has no previous chapter.
     */
    private void skipToPrevious() {
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (readerHolder == null || readerHolder.contentLoader == null) {
            return;
        }
        if (readerHolder.session == null) {
            return;
        }
        if (readerHolder.session.book == null) {
            return;
        }
        if (readerHolder.session.book.getBookItem() == null) {
            return;
        }
        StatsReporter.report(readerHolder.session.book.getBookItem().mBookID, "pre", "tts");
        // Index 0 is the first catalog entry.
        if (readerHolder.session.getCatalogIndex() <= 0) {
            return;
        }
        String pos = readerHolder.contentLoader.getPrevChapterPosition();
        if (pos == null) {
            return;
        }
        playFromPosition(pos);
    }

    // ===== Playback Control =====

    public void playFromPosition(String position) {
        // Takes a sentence start; playFromReadingPosition takes any reader position and snaps it
        // to its sentence first.
        playListener.startPlayingAt(position);
    }

    /**
     * Used when the position comes from the reader rather than from the TTS sentence list.
     */
    public void playFromReadingPosition(String position) {
        playListener.startPlayingAtPosition(position);
    }

    // ===== Plugin Lifecycle =====

    public void loadPluginVoices() {
        // Fills the voice tables without starting a player, by creating the installed plugin class
        // through its own class loader and reading its fields by reflection. Does nothing when the
        // plugin is not installed. With all four tables already present it only refreshes the
        // online flag from the running player.
        if (voiceIdsLocal == null || voiceIdsOnline == null
                || voiceNamesLocal == null || voiceNamesOnline == null) {
            // The factory result is cast to PluginInstaller, so the factory must return one for
            // plugin_tts.
            DictPluginBase pluginInstaller = (PluginInstaller) PluginFactory
                    .createPlugin("plugin_tts");
            if (!pluginInstaller.isInstall(0.0, false)) {
                return;
            }
            PlatformAdapter pluginPlatform = new PlatformAdapter(
                    "plugin_tts");
            Context c = pluginPlatform.getAPPContext();
            try {
                // The class must be loaded through the plugin's class loader; the host loader
                // cannot see it.
                Class<?> ttsCls = c.getClassLoader().loadClass(
                        pluginInstaller.getPluginInfo().className);
                IPlug plug = (IPlug) ttsCls.newInstance();
                plug.setPlatform(pluginPlatform);
                this.voiceNamesLocal = (String[]) Util.getField(plug,
                        "mVoicesNameL");
                this.voiceNamesOnline = (String[]) Util.getField(plug,
                        "mVoicesNameO");
                this.voiceIdsOnline = (String[]) Util.getField(plug,
                        "VOICES_ID_O");
                this.voiceIdsLocal = (String[]) Util.getField(plug,
                        "VOICES_ID_L");

                // Unchecked casts: the plugin must expose these fields as List<String>.
                List<String> maleList = (List<String>) Util.getField(plug,
                        "VOICES_ID_MALE");
                List<String> femaleList = (List<String>) Util.getField(plug,
                        "VOICES_ID_FEMALE");
                maleVoiceIds = joinVoiceIds(maleList);
                femaleVoiceIds = joinVoiceIds(femaleList);

                // A missing or non-Integer FLAG_SUPPORT field throws and sends control to the
                // resource fallback.
                supportFlags = (Integer) Util.getField(plug, "FLAG_SUPPORT");
                Method m = Util.getMethod(ttsCls, "isOnlineMode", null);
                if (m != null) {
                    m.setAccessible(true);
                    this.isOnlineMode = (Boolean) m.invoke(plug);
                }
            } catch (Exception e) {
                // If any reflection step fails, the bundled resource arrays and flags 0x1e are
                // applied on the main thread; fields read before the failure may already be set.
                IreaderApplication
                        .getInstance()
                        .getMainHandler()
                        .post(new Runnable() {

                            @Override
                            public void run() {
                                setVoiceNamesLocal(IreaderApplication
                                        .getInstance()
                                        .getResources()
                                        .getStringArray(
                                                R.array.voice_local_name));
                                setVoiceNamesOnline(IreaderApplication
                                        .getInstance()
                                        .getResources()
                                        .getStringArray(
                                                R.array.voice_online_name));
                                setVoiceIdsOnline(IreaderApplication
                                        .getInstance()
                                        .getResources()
                                        .getStringArray(
                                                R.array.voice_online_id));
                                setVoiceIdsLocal(IreaderApplication
                                        .getInstance()
                                        .getResources()
                                        .getStringArray(
                                                R.array.voice_local_id));
                                setSupportFlags(0x1e);
                            }
                        });
            }
            // Returns without refreshOnlineMode, because the online flag was just read from the
            // new plugin instance.
            return;
        }
        // Reached only when all four tables are already present.
        refreshOnlineMode();
    }

    /**
     * Example: ["m1", "m2"] gives "[m1][m2]"; a null or empty list gives null, which
     * loadVoiceConfig treats as still missing.
     */
    private String joinVoiceIds(List<String> ids) {
        if (ids == null || ids.size() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = ids.iterator();
        while (it.hasNext()) {
            String id = it.next();
            sb.append("[" + id + "]");
        }
        return sb.toString();
    }

    /**
     * Fills the male and female id strings from a new plugin instance while either is empty; an
     * exception leaves both as they were.
     */
    private void loadVoiceConfig() {
        if (StringUtil.isEmpty(maleVoiceIds) || StringUtil.isEmpty(femaleVoiceIds)) {
            DictPluginBase pluginInstaller = (PluginInstaller) PluginFactory
                    .createPlugin("plugin_tts");
            if (!pluginInstaller.isInstall(0.0, false)) {
                return;
            }
            try {
                PlatformAdapter platform = new PlatformAdapter("plugin_tts");
                Context c = platform.getAPPContext();
                Class<?> ttsCls = c.getClassLoader().loadClass(
                        pluginInstaller.getPluginInfo().className);
                IPlug plug = (IPlug) ttsCls
                        .newInstance();
                plug.setPlatform(platform);
                List<String> maleList = (List<String>) Util.getField(plug,
                        "VOICES_ID_MALE");
                List<String> femaleList = (List<String>) Util.getField(plug,
                        "VOICES_ID_FEMALE");
                String male = joinVoiceIds(maleList);
                maleVoiceIds = male;
                String female = joinVoiceIds(femaleList);
                femaleVoiceIds = female;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the player from the loaded class, binds it to the platform and starts its init with
     * PlaybackListener for both status and progress. initialized becomes true here, before
     * onInitComplete reports back. Only instantiation and access exceptions are caught.
     */
    private boolean initTTSPlugin(PlatformAdapter platform, Class<?> clz) {
        if (clz == null) {
            return false;
        }
        try {
            LOG.E("tts_plug", "initTTSPlugin");
            // The player is stored before the checks below, so a null app context must clear it
            // again.
            ttsPlayer = (ITtsPlay) clz.newInstance();
            IPlug plug = (IPlug) ttsPlayer;
            Context appContext = platform.getAPPContext();
            // Without an app context the plugin cannot run, so the player is discarded and false
            // is returned.
            if (appContext == null) {
                ttsPlayer = null;
                return false;
            }
            plug.setPlatform(platform);
            if (pluginListener != null) {
                pluginListener.onPluginLoaded(clz.getName());
            }
            // The progress listener is set before init, so progress from the first sentence is not
            // lost.
            ttsPlayer.setPlayProgressListener(playListener);
            ttsPlayer.init(playListener);
            // Set even if init later fails; onInitComplete's failure branch stops the player
            // instead.
            initialized = true;
            return true;
        } catch (InstantiationException | IllegalAccessException e) {
            LOG.e(e);
        }
        return false;
    }

    /**
     * The marker that validateVoices and applyAutoSwitchExperiments write and resolveVoice
     * replaces.
     */
    public boolean isSilentVoice(String voiceId) {
        return voiceId != null && voiceId.equals("##_##_##");
    }

    /**
     * Uses a new installer for plugin_tts each time, so the result reflects the current install.
     */
    public boolean isPluginInstalled() {
        PluginInstaller installer = new PluginInstaller(
                "plugin_tts");
        return installer.isInstall(0.0, false);
    }

    /**
     * True when any online id has the v_ prefix; a null or empty table gives false.
     */
    public boolean hasOnlineVoices() {
        if (voiceIdsOnline == null || voiceIdsOnline.length <= 0) {
            return false;
        }
        for (String id : voiceIdsOnline) {
            if (id.startsWith("v_")) {
                return true;
            }
        }
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Online voice ids are recognized by the v_ prefix.
     */
    public boolean isOnlineVoiceId(String voiceId) {
        return voiceId != null && voiceId.startsWith("v_");
    }

    public boolean isOnlineModeEnabled() {
        return isOnlineMode;
    }

    public boolean hasPlayer() {
        return ttsPlayer != null;
    }

    /**
     * A player that is playing or paused; Inited or Stop count as inactive.
     */
    public boolean isActive() {
        return ttsPlayer != null && (ttsPlayer.getStatus() == TTSStatus.Play || ttsPlayer.getStatus() == TTSStatus.Pause);
    }

    /**
     * False with no player, whatever status is asked for.
     */
    public boolean isStatus(TTSStatus status) {
        return ttsPlayer != null && status == ttsPlayer.getStatus();
    }

    // ===== Player Control =====

    public boolean hasPlayerInstance() {
        return ttsPlayer != null;
    }

    public void nextSentence() {
        if (ttsPlayer != null) {
            ttsPlayer.nextSentence();
        }
    }

    /**
     * Media session play codes: 3 while playing, 2 otherwise; updateMediaSession compares against
     * this to detect a play-state change.
     */
    private int getPlayingStatusCode() {
        return isStatus(TTSStatus.Play) ? 3 : 2;
    }

    /**
     * Asks for focus only after a permanent loss set needAudioFocus, and clears it first so the
     * request is made once.
     */
    private void requestAudioFocus() {
        if (needAudioFocus) {
            needAudioFocus = false;
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * On a switch between two different accounts while logged in, uploads and drops the current
     * record and builds a new one; nothing happens without a record.
     */
    public void onAccountChanged(String oldA, String newA) {
        if (readingRecord != null && PluginRely.isLoginSuccess()) {
            if (oldA != null && !oldA.equals(newA)) {
                updateReadingRecordInternal(true);
                readingRecord = null;
                initReadingRecord();
            }
        }
    }

    public void pausePlayer() {
        if (ttsPlayer != null) {
            ttsPlayer.pause();
        }
    }

    public void cancelPlayer(boolean reset) {
        if (ttsPlayer != null) {
            ttsPlayer.cancel(reset);
        }
    }

    public void setModeLocal() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        config.changeTTSModeTo(0);
    }

    /**
     * The old value is kept when there is no player, the method is absent or the call throws.
     */
    public void refreshOnlineMode() {
        try {
            if (ttsPlayer != null) {
                Method m = Util.getMethod(ttsPlayer.getClass(), "isOnlineMode", null);
                if (m != null) {
                    m.setAccessible(true);
                    this.isOnlineMode = (Boolean) m.invoke(ttsPlayer);
                }
            }
        } catch (Exception e) {
        }
    }

    public void previousSentence() {
        if (ttsPlayer != null) {
            ttsPlayer.preSentence();
        }
    }

    /**
     * Returns the deferred voice state to its initial values: index -1 and null names and content.
     */
    public void resetPendingState() {
        pendingVoiceIndex = -1;
        pendingVoiceName = null;
        pendingVoiceNameAlt = null;
        pendingContent = null;
    }

    /**
     * Reports progress from saved state: the sentence position with its progress when present,
     * else the plain position at progress 0; with neither, nothing is reported.
     */
    public void restoreReadingProgress() {
        if (readerHolder != null && readerHolder.session != null && playListener != null) {
            if (!TextUtils.isEmpty(readerHolder.session.getSentencePosition())) {
                playListener.updateSentenceProgress(readerHolder.session.getSentencePosition(), readerHolder.session.getSentenceProgress(), false);
            } else if (!TextUtils.isEmpty(readerHolder.session.getPosition())) {
                playListener.updateSentenceProgress(readerHolder.session.getPosition(), 0, false);
            }
        }
    }

    /**
     * Tears down in order: stops marks, clears the shared status, stops the session (which
     * broadcasts Stop and gives up focus), then removes the account callback, both timers, the
     * foreground listener, the control receiver, the notification, the UI listener, the media
     * session and the progress listeners.
     */
    public void release() {
        // Assumes readerHolder and its session exist; only the mark helper is null-checked.
        if (readerHolder.session.markHelper != null) { readerHolder.session.markHelper.onStop(); }
        currentStatus = null;
        stopPlaybackAll(BID.TtsStopPlace.menu, true, ListenFloatManager.StopType.NORMAL);
        Account.getInstance().unregisterChangeCallback(accountCallback);
        IreaderApplication.getInstance().getMainHandler().removeCallbacks(pauseTask);
        IreaderApplication.getInstance().getMainHandler().removeCallbacks(stopTask);
        ActivityTracker.getInstance().removeListener(screenStateListener);
        unregisterControlReceiver();
        clearNotification();
        setPluginListener(null);
        // progressListeners becomes null below, so later setProgressListener calls are ignored.
        if (mediaSessionManager != null) {
            mediaSessionManager.release(TtsMediaSessionController.ttsTag);
        }
        if (progressListeners != null) {
            progressListeners.clear();
            progressListeners = null;
        }
    }

    /**
     * Resumes a paused player, first applying the local voice again when needResetVoice is set and
     * asking for focus again after a permanent loss; exceptions are logged.
     */
    public void resumePlayer() {
        try {
            if (ttsPlayer != null) {
                // The flag is cleared before setVoice, so the voice is applied again only once.
                if (needResetVoice) {
                    needResetVoice = false;
                    Config_Read rc = ConfigMgr.getInstance().getReadConfig();
                    setVoice(rc.mTTSVoiceL);
                }
                requestAudioFocus();
                ttsPlayer.resume();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * -1 without a reader core.
     */
    public int getChapterVersionId(int version) {
        int id = -1;
        if (readerCore != null) {
            id = readerCore.getChapterVersionId(version);
        }
        return id;
    }

    public void setReaderCore(EngineBaseCore core) {
        this.readerCore = core;
    }

    /**
     * 1-based id of the current catalog item: 0 without a reader core, -1 when the current item is
     * not a ChapterItem; item id 4 gives 5.
     */
    public int getCurrentChapterId() {
        if (readerCore == null) {
            return 0;
        }
        Object ci = readerCore.getCatalogItemCur();
        return ci instanceof ChapterItem ? ((ChapterItem) ci).getId() + 1 : -1;
    }

    /**
     * A null listener removes the key's entry; a null key or a released map is ignored.
     */
    public void setProgressListener(Object key, ProgressCallback listener) {
        if (key == null) {
            return;
        }
        if (progressListeners == null) {
            return;
        }
        if (listener != null) {
            progressListeners.put(key, listener);
        } else {
            progressListeners.remove(key);
        }
    }

    public TTSContent getCurrentContentValue() {
        return currentContent;
    }

    public void setPluginListener(TtsPlayerListener listener) {
        this.pluginListener = listener;
    }

    public String getFemaleVoiceIds() {
        return femaleVoiceIds;
    }

    // ===== Configuration =====

    public void setTtsMode(int ttsMode) {
        // Needs capability bit 8; clears pending voice state, passes true for any non-zero mode
        // and informs the UI listener. Without the bit or a player nothing happens, the UI
        // listener included.
        if (ttsPlayer != null && (supportFlags & 8) == 8) {
            this.resetPendingState();
            ttsPlayer.setTTSMode(ttsMode != 0);
            if (pluginListener != null) {
                pluginListener.onModeChange(ttsMode);
            }
        }
    }

    public String[] getLocalVoiceIdArray() {
        return voiceIdsLocal;
    }

    /**
     * Needs capability bit 4; the level is passed to the player unchanged.
     */
    public void setSpeed(int speedLevel) {
        if (ttsPlayer != null && (supportFlags & 4) == 4) {
            ttsPlayer.setSpeed(speedLevel);
        }
    }

    public String[] getLocalVoiceNameArray() {
        return voiceNamesLocal;
    }

    /**
     * Needs capability bit 2. Pending state is cleared before resolveVoice, so pending values
     * written by a fallback survive; any Throwable is logged.
     */
    public void setVoice(String voice) {
        if (ttsPlayer != null && (supportFlags & 2) == 2) {
            try {
                this.resetPendingState();
                voice = resolveVoice(voice);
                ttsPlayer.setVoice(voice);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    public String getMaleVoiceIds() {
        return maleVoiceIds;
    }

    /**
     * Needs capability bit 1; the controller always passes 100.
     */
    public void setVolume(int volumeLevel) {
        if (ttsPlayer != null && (supportFlags & 1) == 1) {
            ttsPlayer.setVolume(volumeLevel);
        }
    }

    /**
     * Start of the first TTS sentence of the chapter offset chapters from the current one, or an
     * empty string without a core or a sentence.
     */
    public String getNextPositionStart(int offset) {
        if (readerCore != null) {
            String next = readerCore.getNextChapterPosition(offset, false);
            JNIPositionContent[] pss = readerCore.getTTSContent(next, LoadDirction.next_here.ordinal(), 1, 2, false, null);
            if (pss != null && pss.length > 0) {
                return pss[0].posStart;
            }
        }
        return "";
    }

    public String[] getOnlineVoiceIdArray() {
        return voiceIdsOnline;
    }

    public String[] getVoiceNamesLocalArray() {
        return voiceNamesOnline;
    }

    /**
     * Starts a new session. Returns false when the shared PlayerManager is locked, after stopping
     * or exiting another player's task, or when the TTS switch is off (showing a dialog).
     * Otherwise it resets TtsUtil and pending state and, with no player, pauses other players and
     * installs and loads the plugin, whose callbacks either initialize the player or call
     * onPluginInstallRequired. Returns true also when a player exists, without touching it.
     */
    public boolean startPlayback(final PluginInstallHandler onPluginReady) {
        if (PlayerManager.getInstance().isLocked()) {
            return false;
        }
        // Another player busy with a task is stopped and this call returns false without starting
        // TTS.
        if (PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().hasTask()) {
            PlayerManager.getInstance().stop(false);
            return false;
        }
        // A paused player with a task is exited instead, again returning false.
        if (!PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().isPaused() && PlayerManager.getInstance().hasTask()) {
            PlayerManager.getInstance().exit();
            return false;
        }
        // The switch defaults to on when it was never stored.
        if (!PluginRely.getSPBoolean("sdk_manager_tts_status", true)) {
            DialogUtil.showDialog(APP.getCurrActivity(), "\u9700\u8981\u5f00\u542fTTS\u542c\u4e66\u529f\u80fd", "", "", null);
            return false;
        }
        // Reset before any install, so this session starts from TtsUtil's initial state.
        TtsUtil.reset();
        this.resetPendingState();
        // With an existing player nothing is installed and the call still returns true.
        if (ttsPlayer == null) {
            PlayerManager.getInstance().pauseAll();
            final PluginInstaller installer = new PluginInstaller("plugin_tts");
            if (pluginPlatform == null) {
                pluginPlatform = new PlatformAdapter("plugin_tts");
            }
            // The installer reports its outcome through the callback below; playback begins only
            // after onClassLoaded and the plugin's own init.
            installer.startInstall(pluginPlatform, new PluginCallback() {

                @Override
                public void onClassLoadFailed() {
                    LOG.E("tts_plug", "onPluginFailed");
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("pos", String.valueOf(1));
                    params.put("bid", String.valueOf(bookItem.mBookID));
                    BEvent.event("bkmu1301", params);
                    onPluginInstallRequired(onPluginReady);
                }

                @Override
                public void onClassLoaded(Class<?> clz) {
                    // A version that cannot be parsed stays 0, so a reinstall with such a version
                    // also takes the restart branch; version 32 does too, 33 does not.
                    String tts_version = getPluginVersion();
                    double version = 0;
                    try {
                        version = Double.parseDouble(tts_version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a reinstall an older plugin cannot be loaded in this process, so the
                    // user is asked to restart instead.
                    if (APP.isTTSReInstall && version < 33) {
                        APP.isNeedKillProcess = true;
                        APP.showToast(R.string.tts_tip_init_tts_fail);
                        APP.showToast("\u8bf7\u91cd\u65b0\u542f\u52a8\u5e94\u7528\u540e\u518d\u6b21\u5c1d\u8bd5");
                        APP.hideProgressDialog();
                    } else {
                        LOG.E("tts_plug", "startTTSPlayer");
                        // initPlayer returns false when instantiation fails or the plugin has no
                        // app context.
                        if (!initPlayer(TtsPlaybackController.this, getPluginPlatform(), clz)) {
                            APP.showToast(R.string.tts_tip_init_tts_fail);
                        }
                    }
                }

                @Override
                public void onInstallFinish() {
                    APP.hideProgressDialog();
                }

                // Both branches end in onPluginInstallRequired; only when a download record exists
                // for the plugin path is the bkmu1301 event sent first.
                @Override
                public void onInstallFailed() {
                    LOG.E("tts_plug", "onPlugingNotInstalled");
                    String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                    FileDownloadManager fds = FileDownloadManager.getInstance();
                    if (fds.getProperty(path) != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("pos", String.valueOf(1));
                        params.put("bid", String.valueOf(bookItem.mBookID));
                        BEvent.event("bkmu1301", params);
                        onPluginInstallRequired(onPluginReady);
                    } else {
                        onPluginInstallRequired(onPluginReady);
                    }
                }

                public void onLoadCancel() {
                }

                @Override
                public void onInstallStart() {
                    // The dialog is hidden by onInstallFinish, onInitComplete or
                    // onPluginInstallRequired.
                    APP.showProgressDialog(getStringById(R.string.tts_plg_init_progress), null);
                }

                @Override
                public void onVersionIncompatible() {
                    LOG.E("tts_plug", "onPluginNotSupport");
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("pos", String.valueOf(1));
                    params.put("bid", String.valueOf(bookItem.mBookID));
                    BEvent.event("bkmu1301", params);
                    onPluginInstallRequired(onPluginReady);
                }
            });
        }
        return true;
    }

    /**
     * Hides the progress dialog and reports the install prompt; without a handler it opens the
     * plugin screen with the download path, otherwise it delegates to the handler.
     */
    private void onPluginInstallRequired(PluginInstallHandler handler) {
        APP.hideProgressDialog();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("pos", String.valueOf(1));
        params.put("bid", String.valueOf(bookItem.mBookID));
        params.put("tts_type", getTtsConfig());
        params.put("pluginVersion", getPluginVersion());
        params.put("button", "install");
        BEvent.event("bkmu1301", params);
        // A caller-supplied handler replaces the default plugin screen.
        if (handler == null) {
            String[] args = {FileDownloadConfig.getDownloadFullPath("plugin_tts")};
            Plugin.startPlugin(APP.getCurrActivity(), args);
            return;
        }
        handler.install();
    }

    // ===== Plugin Capabilities =====

    public int getSupplier() {
        // Needs capability bit 0x10; returns 0 otherwise or without a player.
        int supplier = 0;
        if (ttsPlayer != null && (supportFlags & 0x10) == 0x10) {
            supplier = ttsPlayer.getSupplier();
        }
        return supplier;
    }

    // ===== Playback Actions =====

    public void stopPlaybackAll(BID.TtsStopPlace place, boolean fromUser, ListenFloatManager.StopType from) {
        // Stops the session when a player exists; a playing player is paused first when
        // TtsUtil.shouldPauseOnStop says so.
        if (ttsPlayer != null) {
            if (isStatus(TTSStatus.Play)) {
                if (TtsUtil.shouldPauseOnStop()) {
                    pausePlayer();
                }
            }
            stopPlayback(place, from);
        }
    }

    /**
     * Stops the plugin player and drops the reference, which ends the session: later status checks
     * see no player and startPlayback installs a new one. Then it tells the UI listener, clears
     * the notification, broadcasts Stop and releases media buttons and focus.
     */
    private void stopPlayback(BID.TtsStopPlace place, ListenFloatManager.StopType from) {
        this.resetPendingState();
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            // The reference is cleared under the controller's lock; the reads in getPlayer() and
            // isStatus are not synchronized.
            synchronized (this) {
                ttsPlayer = null;
            }
            if (pluginListener != null) {
                pluginListener.onStop(from);
            }
            // Focus loss keeps the notification, and so does an existing PlayTrendsHelper.current.
            if (place != BID.TtsStopPlace.audioFoucs) {
                if (PlayTrendsHelper.current == null) {
                    clearNotification();
                }
            }

            // The close-float flag is true only for a stop from the status bar while the reader is
            // not showing.
            sendPlayStatusBroadcast(TTSStatus.Stop,
                    place == BID.TtsStopPlace.statusbar && !BookFileUtils.isReaderShowing());
            // Errors from the system calls are logged so the rest of the stop has already
            // completed.
            if (audioManager != null) {
                try {
                    audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                    audioManager.abandonAudioFocus(this);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        }
    }

    public ListenDurationTracker getNotificationData() {
        return notificationInfo;
    }

    /**
     * Null entries and entries with empty text are skipped; null or empty input returns
     * Collections.emptyList(), which is immutable, so callers must not add to it.
     */
    public List<TTSContent> toTtsContents(JNIPositionContent[] lst) {
        // convert
        if (lst != null && lst.length > 0) {
            List<TTSContent> ttsContents = new ArrayList<>();
            for (JNIPositionContent json : lst) {
                if (json == null) {
                    continue;
                }
                if (TextUtils.isEmpty(json.content)) {
                    continue;
                }
                TTSPosition pos = new TTSPosition(json.posStart, json.posEnd);
                ttsContents.add(new TTSContent(pos, json.content));
            }
            return ttsContents;
        }
        return Collections.emptyList();
    }

    /**
     * Null for a null key or after release() set the map to null.
     */
    public ProgressCallback getProgressListener(Object key) {
        if (key == null) {
            return null;
        }
        if (progressListeners == null) {
            return null;
        }
        return progressListeners.get(key);
    }

    /**
     * Null without a player, unlike the static getCurrentStatus, which keeps the last reported
     * status.
     */
    public TTSStatus getPlayerStatus() {
        if (ttsPlayer == null) {
            return null;
        }
        return ttsPlayer.getStatus();
    }

    TtsPlayerListener getPluginListener() {
        return pluginListener;
    }

    AudioManager getAudioManager() {
        return audioManager;
    }

    TTSContent getCurrentContent() {
        return currentContent;
    }

    EngineBaseCore getReaderCore() {
        return readerCore;
    }

    private PlatformAdapter getPluginPlatform() {
        return pluginPlatform;
    }

    ComponentName getMediaButtonReceiver() {
        return mediaButtonReceiver;
    }

    /**
     * Creates the reading record once, for the chapter id of the current core chapter in the
     * holder's book; also creates the duration tracker tagged as foreground or background from
     * APP.sIsFontground. Both are kept when they already exist.
     */
    private void initReadingRecord() {
        if (readingRecord == null && getReaderCore() != null
                && BookFileUtils.getCurrent() != null
                && BookFileUtils.getCurrent().session != null) {
            if (BookFileUtils.getCurrent().session.book != null) {
                int chapId = BookFileUtils.getCurrent().session.book.getChapterId(getReaderCore()
                        .getChapIndexCur());
                readingRecord = new ReadTimeTracker(9999,
                        BookFileUtils.getCurrent().session.book.getBookItem().mBookID, chapId);
            }
        }
        // The duration tracker needs only bookItem, so it is created even when the record cannot
        // be.
        if (notificationInfo == null) {
            notificationInfo = ListenDurationTracker.create().setBookId(String.valueOf(bookItem.mBookID))
                    .setBookName(bookItem.mName).setPage("none")
                    .setPageType(APP.sIsFontground ? "none" : "back_process");
        }
    }

    BookFileUtils getReaderHolder() {
        return readerHolder;
    }

    private String getStringById(int resId) {
        return APP.getString(resId);
    }

    public static TTSStatus getCurrentStatus() {
        return currentStatus;
    }

    public Context getContext() {
        return context;
    }

    TTSContent setCurrentContent(
            TTSContent currentContent) {
        this.currentContent = currentContent;
        return currentContent;
    }

    /**
     * Falls back to a fixed string when the core reports no chapter name.
     */
    private String getChapterTitle() {
        String caption2 = readerCore.getChapterNameCur();
        if (TextUtils.isEmpty(caption2)) {
            caption2 = "\u7248\u6743\u4fe1\u606f";
        }
        return caption2;
    }

    ListenDurationTracker getNotificationInfo() {
        return notificationInfo;
    }

    /**
     * Notification status codes: 3 while playing, 4 otherwise; the media session uses 3 and 2.
     */
    private int getNotificationStatus() {
        return isStatus(TTSStatus.Play) ? 3 : 4;
    }

    boolean isOnline() {
        return isOnlineMode;
    }

    ComponentName setMediaButtonReceiver(
            ComponentName mediaButtonReceiver) {
        this.mediaButtonReceiver = mediaButtonReceiver;
        return mediaButtonReceiver;
    }

    Map<Object, ProgressCallback> getProgressListeners() {
        return progressListeners;
    }

    /**
     * These setters return their argument so callers can chain them; they store the array as
     * given.
     */
    int setSupportFlags(int supportFlags) {
        this.supportFlags = supportFlags;
        return supportFlags;
    }

    String[] setVoiceIdsLocal(String[] voiceIdsLocal) {
        this.voiceIdsLocal = voiceIdsLocal;
        return voiceIdsLocal;
    }

    String[] setVoiceIdsOnline(String[] voiceIdsOnline) {
        this.voiceIdsOnline = voiceIdsOnline;
        return voiceIdsOnline;
    }

    String[] setVoiceNamesLocal(String[] voiceNamesLocal) {
        this.voiceNamesLocal = voiceNamesLocal;
        return voiceNamesLocal;
    }

    String[] setVoiceNamesOnline(String[] voiceNamesOnline) {
        this.voiceNamesOnline = voiceNamesOnline;
        return voiceNamesOnline;
    }

    /**
     * An exception, such as unregistering a receiver that was never registered, is logged and
     * leaves the field unchanged.
     */
    private void unregisterControlReceiver() {
        try {
            context.unregisterReceiver(controlReceiver);
            controlReceiver = null;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Registers one receiver for the package-prefixed notification actions (tts.play, exit, pre,
     * next), the media button actions and screen-on. A play action starts a session when no player
     * exists and otherwise toggles pause and resume; media next and prev move by sentence,
     * notification pre and next by chapter. Events carry tg 1 for media buttons and 0 for
     * notification actions, and set 0 pause, 1 resume, 2 next, 3 previous, 4 exit.
     */
    private void registerControlReceiver(final Context ctx) {
        unregisterControlReceiver();
        controlReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (ActionBlocker.isBlocked()) {
                    return;
                }

                String action = intent.getAction();
                // Only handled actions are reported; tg/set describe how the action was handled
                boolean process = true;
                int tag = 2;
                int set = 0;
                // No player yet: restore the saved TTS position into the current session and start
                // a new session; this path sends no event.
                if (getPlayer() == null
                        && (((APP.getPackageName() + "com.torbedor.iReader.tts.play")
                                .equals(action)) || "com.torbedor.iReader.mediabutton.playmedia"
                                .equals(action))) {
                    if (BookFileUtils.getCurrent() != null) {
                        TTSSaveBean readTts = TtsUtil.getSaveBean();
                        if (readTts != null) {
                            BookFileUtils.getCurrent().session.setPosition(readTts.getCurPositon());
                        }
                        startPlayback(null);
                    }
                    process = false;
                } else if (getPlayer() != null
                        && (((APP.getPackageName() + "com.torbedor.iReader.tts.play")
                                .equals(action)) || "com.torbedor.iReader.mediabutton.playmedia"
                                .equals(action))) {
                    // Toggle by the player's status; any other status, such as Inited, is ignored
                    // without an event.
                    TTSStatus state = getPlayer().getStatus();
                    if (state == TTSStatus.Play) {
                        getPlayer().pause();
                        if ("com.torbedor.iReader.mediabutton.playmedia".equals(action)) {
                            tag = 1;
                        } else {
                            tag = 0;
                        }
                        // The pause is reported to TtsPlaytimeTracker with one of its two fixed
                        // flags.
                        TtsPlaytimeTracker.Companion.onTtsPause("\u662f", false);
                        set = 0;
                    } else if (state == TTSStatus.Pause) {
                        resumePlayer();
                        if ("com.torbedor.iReader.mediabutton.playmedia".equals(action)) {
                            tag = 1;
                        } else {
                            tag = 0;
                        }
                        if (BookFileUtils.getCurrent() != null) {
                            if (BookFileUtils.getCurrent()
                                    .session != null) {
                                if (BookFileUtils.getCurrent()
                                        .session.book != null) {
                                    if (BookFileUtils.getCurrent()
                                            .session.book.getBookItem() != null) {
                                        TtsPlaytimeTracker.Companion.onBookChanged(BookFileUtils.getCurrent()
                                                .session.book.getBookItem().mBookID);
                                    }
                                }
                            }
                        }
                        // On resume the current book is also reported to TtsPlaytimeTracker when
                        // every link to its item exists.
                        set = 1;
                    } else {
                        process = false;
                    }
                } else if (getPlayer() != null
                        && ((APP.getPackageName() + "com.torbedor.iReader.tts.exit")
                                .equals(action))) {
                    // Exit reports a pause first, then stops from the status bar, which may close
                    // the floating control.
                    TtsPlaytimeTracker.Companion.onTtsPause("\u662f", false);
                    stopPlaybackAll(BID.TtsStopPlace.statusbar, true, ListenFloatManager.StopType.NORMAL);
                    tag = 0;
                    set = 4;
                } else if (getPlayer() != null
                        && ((APP.getPackageName() + "com.torbedor.iReader.tts.pre")
                                .equals(action))) {
                    // Chapter skips send no event here; skipToPrevious and skipToNext report their
                    // own action.
                    onPreviousClicked();
                    process = false;
                } else if (getPlayer() != null
                        && ((APP.getPackageName() + "com.torbedor.iReader.tts.next")
                                .equals(action))) {
                    onNextClicked();
                    process = false;
                } else if (getPlayer() != null
                        && "com.torbedor.iReader.mediabutton.unpluged"
                                .equals(action)) {
                    // Headset unplug only pauses and never resumes; it keeps the default tg 2 and
                    // set 0.
                    TTSStatus state = getPlayer().getStatus();
                    if (state == TTSStatus.Play) {
                        getPlayer().pause();
                    } else {
                        process = false;
                    }
                } else if (getPlayer() != null
                        && "com.torbedor.iReader.mediabutton.nextmedia"
                                .equals(action)) {
                    // Media button next and previous move by one sentence, not by chapter.
                    getPlayer().nextSentence();
                    tag = 1;
                    set = 2;
                } else if (getPlayer() != null
                        && "com.torbedor.iReader.mediabutton.prevmedia"
                                .equals(action)) {
                    getPlayer().preSentence();
                    tag = 1;
                    set = 3;
                } else {
                    // Screen-on shows the notification again whether or not a player exists; it
                    // sends no event.
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        showNotification();
                    }
                    process = false;
                }
                if (process) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("tg", String.valueOf(tag));
                    params.put("set", String.valueOf(set));
                    String type = getTtsType();
                    params.put("tts_type", type);
                    String pluginVersion = getPluginVersion();
                    params.put("pluginVersion", pluginVersion);
                    BEvent.event("bkmu130401", params);
                }
            }
        };
        // Notification actions are prefixed with the package name, media button actions are not.
        IntentFilter filter = new IntentFilter();
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.play");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.exit");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.pre");
        filter.addAction(APP.getPackageName() + "com.torbedor.iReader.tts.next");
        filter.addAction("com.torbedor.iReader.mediabutton.unpluged");
        filter.addAction("com.torbedor.iReader.mediabutton.nextmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.prevmedia");
        filter.addAction("com.torbedor.iReader.mediabutton.playmedia");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registration errors are logged, leaving the controller without remote control.
        try {
            ctx.registerReceiver(controlReceiver, filter);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    void setFocusLost(boolean flag) {
        this.needAudioFocus = flag;
    }

    void onNextClicked() {
        this.skipToNext();
    }

    /**
     * May return null at any time after stopPlayback; callers read it once per step.
     */
    ITtsPlay getPlayer() {
        return ttsPlayer;
    }

    /**
     * Asks the service to remove the TTS notification.
     */
    private void clearNotification() {
        Intent intent = new Intent(context, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.clearnotification");
        context.startService(intent);
    }

    /**
     * Local broadcast for in-app observers carrying the status code from TtsUtil.toStatusCode and
     * whether the floating control should close.
     */
    private void sendPlayStatusBroadcast(TTSStatus status,
                                         boolean show) {
        Intent intent = new Intent();
        intent.setAction("broadcast_play_status");
        intent.putExtra("broadcast_cur_play_status",
                TtsUtil.toStatusCode(status));
        intent.putExtra("broadcast_tts_close_float", show);
        LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(APP.getAppContext());
        manager.sendBroadcast(intent);
    }

    /**
     * Refreshes the notification with book name, chapter title, play state (3 or 4) and whether
     * previous and next chapters exist, then the media session; it sends no cover. Errors starting
     * the service are logged.
     */
    private void updateNotification() {
        String chapterTitle = readerCore.getChapterNameCur();
        String bookName = bookItem.mName;
        Intent intent = new Intent(context, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.updatenotification");
        intent.putExtra("title", bookName);
        intent.putExtra("message", chapterTitle);
        intent.putExtra("status", getNotificationStatus());
        // hasPre and hasNext are left out when the session or book is missing.
        if (readerHolder != null && readerHolder.session != null) {
            if (readerHolder.session.book != null) {
                intent.putExtra("hasPre",
                        readerHolder.session.getCatalogIndex() > 0);
                intent.putExtra("hasNext", readerHolder.session.getCatalogIndex() < readerHolder.session.book.getChapterCount() - 1);
            }
        }
        try {
            context.startService(intent);
            updateMediaSession(false);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    void onPreviousClicked() {
        this.skipToPrevious();
    }

    /**
     * Pushes book name, chapter, author, cover, progress durations and play state to the media
     * session. It needs a player, a shared status, the reader core, a progress window and the
     * book's item and info. Book name, author and cover are set only while empty; the chapter name
     * also changes on chapterChanged.
     */
    private void updateMediaSession(boolean chapterChanged) {
        try {
            // Nothing is pushed before the first status report or after release() cleared the
            // shared status.
            if (ttsPlayer != null && currentStatus != null) {
                if (readerCore != null && readerHolder != null
                        && readerHolder.session != null
                        && readerHolder.session.progressInfo != null
                        && readerHolder.session.book != null) {
                    if (readerHolder.session.book.getBookItem() != null
                            && readerHolder.session.book.getBookInfo() != null) {
                        // Throttle updates to once a second unless something visible changed
                        if (lastSessionUpdate != 0
                                && System.currentTimeMillis()
                                        - lastSessionUpdate < 1000
                                && !chapterChanged && mediaSessionInfo != null
                                && mediaSessionInfo.getPlayStatus() == getPlayingStatusCode()) {
                            return;
                        }
                        lastSessionUpdate = System.currentTimeMillis();
                        // The bean is kept between calls so values set once are not looked up
                        // again.
                        if (mediaSessionInfo == null) {
                            mediaSessionInfo = new MediaSessionInfoBean();
                        }
                        // Example for the throttle above: two calls 400 ms apart with the same
                        // play code and no chapter change push only the first.
                        if (TextUtils.isEmpty(mediaSessionInfo.getBookName())) {
                            mediaSessionInfo.setBookName(readerHolder.session.book.getBookInfo()
                                    .mName);
                        }
                        if (TextUtils.isEmpty(mediaSessionInfo
                                .getChapterName()) || chapterChanged) {
                            mediaSessionInfo.setChapterName(getChapterTitle());
                        }
                        if (TextUtils.isEmpty(mediaSessionInfo.getAuthor())) {
                            mediaSessionInfo.setAuthor(readerHolder.session.book.getBookInfo()
                                    .mAuthor);
                        }
                        // Both durations come from the progress window, in TtsUtil.toDuration
                        // units.
                        mediaSessionInfo.setCurPosition(readerHolder.session.progressInfo.curDuration);
                        mediaSessionInfo.setDuration(readerHolder.session.progressInfo.totalDuration);
                        if (TextUtils
                                .isEmpty(mediaSessionInfo.getCoverUrl())) {
                            mediaSessionInfo.setCoverUrl(readerHolder.session.book
                                    .getBookItem().mCoverPath);
                        }
                        mediaSessionInfo.setPlayStatus(getPlayingStatusCode());

                        // Built once and reused for every later update.
                        if (mediaSessionCallback == null) {
                            mediaSessionCallback = new TtsMediaSessionController.TtsControlListener() {

                                @Override
                                public void onSkipToPrevious() {
                                    TtsPlaybackController.this.onPreviousClicked();
                                }

                                @Override
                                public void onSkipToNext() {
                                    TtsPlaybackController.this.onNextClicked();
                                }

                                @Override
                                public void onPause() {
                                    Intent intent = new Intent(
                                            APP.getPackageName() + "com.torbedor.iReader.tts.play");
                                    IreaderApplication.getInstance().sendBroadcast(intent);
                                }

                                @Override
                                public void onPlay() {
                                    Intent intent = new Intent(
                                            APP.getPackageName() + "com.torbedor.iReader.tts.play");
                                    IreaderApplication.getInstance().sendBroadcast(intent);
                                }
                            };
                        }
                        mediaSessionManager.updateSession(mediaSessionInfo,
                                mediaSessionCallback,
                                TtsMediaSessionController.ttsTag);
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Starts the notification service with book name, chapter title, local cover path, a cover
     * download URL, chapter navigation flags and status, then updates the media session.
     */
    private void showNotification() {
        String chapterTitle = readerCore.getChapterNameCur();
        BookItem book = this.bookItem;
        String bookName = book.mName;
        String coverPath = book.mCoverPath;
        // A temporary book (id 0) gets an empty cover URL.
        String coverUrl = book.mBookID != 0 ? URL.appendURLParam(URL.URL_COVER_DOWNLOAD + this.bookItem.mBookID) : "";
        Intent intent = new Intent(context, NewTTSService.class);
        intent.setAction("com.torbedor.ireader.tts.shownotification");
        intent.putExtra("title", bookName);
        intent.putExtra("message", chapterTitle);
        intent.putExtra("coverpath", coverPath);
        intent.putExtra("coverurl", coverUrl);
        if (readerHolder != null && readerHolder.session != null) {
            if (readerHolder.session.book != null) {
                intent.putExtra("hasPre",
                        readerHolder.session.getCatalogIndex() > 0);
                intent.putExtra("hasNext", readerHolder.session.getCatalogIndex() < readerHolder
                        .session.book.getChapterCount() - 1);
            }
        }
        intent.putExtra("status", getNotificationStatus());
        context.startService(intent);
        updateMediaSession(false);
    }

    /**
     * Used after progress changes; chapterChanged bypasses the one-second throttle.
     */
    void updateMediaSessionForced(
            boolean chapterChanged) {
        updateMediaSession(chapterChanged);
    }

    /**
     * Only during an active play run with the player playing: calls onReadStopped on the record
     * and uploads once the stored total reaches maxReadingTime (5 from foreground and background
     * switches, 9 from pauseTask).
     */
    void updateReadingProgressInternal(int maxReadingTime) {
        if (readingRecord == null) {
            return;
        }
        if (playStarted) {
            if (isStatus(TTSStatus.Play)) {
                readingRecord.onReadStopped();
                if (readingRecord.getStoredTotal(0, 0) >= maxReadingTime) {
                    readingRecord.uploadIfNeeded(false, true);
                }
            }
        }
    }

    /**
     * Calls onReadResumed and then uploads; clearAfterSend is true on account change and false
     * from stopTask.
     */
    void updateReadingRecordInternal(boolean clearAfterSend) {
        if (readingRecord != null) {
            readingRecord.onReadResumed();
            readingRecord.uploadIfNeeded(clearAfterSend, false);
        }
    }

    ReadTimeTracker getReadingRecord() {
        return readingRecord;
    }

    /**
     * Static because currentStatus is shared by all controllers.
     */
    public static TTSStatus setCurrentStatus(TTSStatus status) {
        currentStatus = status;
        return status;
    }

    /**
     * Maps the plugin config's engine code: 1 and 3 give engine names, anything else gives an
     * empty string, including the 0 that optInt returns when the key is absent.
     */
    public static String engineTypeName(int type) {
        switch (type) {
            case 1:
                return TTS_ENGINE_BAIDU;
            case 3:
                return "bytedance";
            default:
                return "";
        }
    }

    /**
     * Stores the value as given; getTtsConfig returns an empty string when nothing is stored.
     */
    public static void saveTtsConfig(String config) {
        SPHelper.getInstance().setString(KEY_TTS_CONFIG, config);
    }

    public static void saveTtsVersion(String version) {
        SPHelper.getInstance().setString(KEY_TTS_VERSION, version);
    }

    public static void saveTtsType(String type) {
        SPHelper.getInstance().setString(KEY_TTS_TYPE, type);
    }

    public static String getTtsConfig() {
        return SPHelper.getInstance().getString(KEY_TTS_CONFIG, "");
    }

    /**
     * Returns the stored version, or an empty string when the uninstall mark is stored; only a
     * blank value probes the installer, which then stores the installed version or the mark.
     */
    public static String getPluginVersion() {
        SPHelper sp = SPHelper.getInstance();
        String cachedVersion = sp.getString(KEY_TTS_VERSION, "");
        if (!StringUtil.isBlank(cachedVersion)) {
            if (!UNINSTALL_MARK.equals(cachedVersion)) {
                return cachedVersion;
            } else {
                return "";
            }
        }
        String version = "";
        AbsPlugin pluginInstaller = PluginFactory.createPlugin("plugin_tts");
        // A factory result that is not a PluginInstaller counts as not installed.
        if (pluginInstaller instanceof PluginInstaller && pluginInstaller.isInstall(0.0, false)) {
            version = String.valueOf(((PluginInstaller) pluginInstaller).getPluginInfo().getVersion());
            saveTtsVersion(version);
        } else {
            saveTtsVersion(UNINSTALL_MARK);
        }
        return version;
    }

    /**
     * Stored the same way as getPluginVersion. An installed plugin's configJson KEY_TTS_ENGINE
     * chooses the name, and an unparsable config falls back to engine code 1.
     */
    public static String getTtsType() {
        SPHelper sp = SPHelper.getInstance();
        String cachedType = sp.getString(KEY_TTS_TYPE, "");
        if (!StringUtil.isBlank(cachedType)) {
            if (!UNINSTALL_MARK.equals(cachedType)) {
                return cachedType;
            } else {
                return "";
            }
        }
        String type = "";
        AbsPlugin pluginInstaller = PluginFactory.createPlugin("plugin_tts");
        if (pluginInstaller instanceof PluginInstaller && pluginInstaller.isInstall(0.0, false)) {
            try {
                String config = ((PluginInstaller) pluginInstaller).getPluginInfo().configJson;
                JSONObject json = new JSONObject(config);
                // A code that maps to an empty string stores a blank value, so the next call
                // probes the plugin again.
                int engineType = json.optInt("KEY_TTS_ENGINE");
                type = engineTypeName(engineType);
                saveTtsType(type);
            } catch (Exception e) {
                int engineType = 1;
                type = engineTypeName(engineType);
                saveTtsType(type);
            }
        } else {
            saveTtsType(UNINSTALL_MARK);
        }
        return type;
    }

    /**
     * Encodes the selected voice name of the current mode as a number string: its online index +
     * 2, or its local index + the online count + 2; an unmatched name is returned as it is.
     * Example: with 3 online names, a name at local index 1 gives "6", and online index 0 gives
     * "2".
     */
    public String getVoiceNameSelected() {
        String oldVoice = null;
        int ttsModte = ConfigMgr.getInstance().getReadConfig().mTTSMode;
        if (ttsModte == 0) {
            oldVoice = ConfigMgr.getInstance().getReadConfig().mTTSNameL;
        } else {
            oldVoice = ConfigMgr.getInstance().getReadConfig().mTTSNameO;
        }

        int index = -1;
        // The online table is searched first whatever the mode; a blank name matches nothing
        // there.
        for (int i = 0; i < voiceNamesOnline.length; i++) {
            if (!StringUtil.isBlank(oldVoice)) {
                if (oldVoice.equals(voiceNamesOnline[i])) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            index += 2;
            return String.valueOf(index);
        } else {
            for (int i = 0; i < voiceNamesLocal.length; i++) {
                if (voiceNamesLocal[i].equals(oldVoice)) {
                    index = i;
                    break;
                }
            }
        }
        // index is still -1 when neither table holds the name.
        return index < 0 ? oldVoice : String.valueOf(index + voiceNamesOnline.length + 2);
    }

    /**
     * Static bridge used by the install callback in startPlayback.
     */
    public static boolean initPlayer(TtsPlaybackController controller, PlatformAdapter platform, Class clz) {
        return controller.initTTSPlugin(platform, clz);
    }

    /**
     * Static bridge used by PlaybackListener.onStatusChange.
     */
    public static void broadcastPlayStatus(TtsPlaybackController controller, TTSStatus status, boolean show) {
        controller.sendPlayStatusBroadcast(status, show);
    }
}
