/*
 * Drives the bookshelf header: it loads the day's sign-in state from the database and the server,
 * rotates through a server-supplied list of digest cards, and sends exposure and click tracking
 * events. One instance, created by getInstance and dropped by stopSign, holds the sign data, the
 * digest list and two digest indices, with a ReentrantLock guarding the current digest and the
 * list lookups. startSign registers a receiver for minute ticks and network changes, restores
 * cached sign data, then issues sign and digest HTTP requests. Their listeners update fields and
 * push popup states to the attached BookShelfView through a main-thread Handler. Display code
 * pulls cards with getNextDigest and commits progress with saveDigestIndex, whose stored index
 * carries over into the next session.
 */
package app.bookshelf.sign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.sign.Task20OtherData;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import account.login.AccountRequest;
import account.login.LoginEntrySource;
import app.bookshelf.sync.PurchaseManager;
import app.http.CacheChecker;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import util.StringUtil;
import config.ConfigCenter;
import download.DownloadDispatcher;
import router.PluginRouter;
import task.TaskRunner;
import tracker.ActionTracker;
import ui.bookshelf.BookshelfToolView;
import web.WebOpener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 书架签到控制类，包括请求签到信息、解析签到信息和书摘
 */
public class ShelfSignController {
    public static final String KEY_SHELF_TOTAL_TIME = "shelfTotalTime";
    public static final String KEY_SHELF_READ_DATE = "shelfReadDate";
    public static final String KEY_SHELF_TOTAL_TODAY_TIME = "shelfTotalTodayTime";
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); isDigestRequestDue compares the time
     * since the last stored digest request against it.
     */
    public static final int digestRequestInterval = 5 * 60 * 1000;
    public static final String TAG = "SignController";
    /**
     * Lazily created by getInstance; stopSign sets it back to null, so the next getInstance builds
     * a fresh instance that rereads the stored digest index.
     */
    public static ShelfSignController sInstance;
    /**
     * Temp-preference key under which showBookRecPopup records the current date key each time it
     * runs.
     */
    public static final String showSignDateKey = "showSignDate";
    public static final String DEFAULT_BOOK_DIGEST = "default_bookdigest";
    /**
     * Appended after URL.appendURLParam to each sign-task or default sign URL that onSignClick
     * opens.
     */
    public static final String punchUrlParam = "&pk=client_ShfDe_Punch";
    public static final String KEY_SHELF_READ_TIME = "shelfReadTime";
    public static final String KEY_SHELF_LISTEN_TIME = "shelfListenTime";

    /**
     * Attached view that receives popup states; every post checks it for null because setPopup and
     * stopSign can clear it at any time.
     */
    public BookShelfView bookRecPopup;
    /**
     * Today's sign state; null makes requestSignIfNeeded fetch it and makes getSignData substitute
     * a default record.
     */
    public SignData signData;
    /**
     * Card currently shown; written by getNextDigest and setCurrentDigest, and it may be the
     * shared default digest.
     */
    public DigestData currentDigest;
    /**
     * Server-ordered cards; replaced whole by a successful digest parse, emptied by
     * clearManorDigest and edited in place by the streamer methods.
     */
    public List<DigestData> digestList;
    /**
     * Result of the readtime request made by requestDigestList, set both from the network response
     * and from the cache key.
     */
    public ListenInfo digestResult;
    public BroadcastReceiver timeReceiver;
    /**
     * Set while a recommended-book request is in flight so requestRecBook drops repeat calls; the
     * listener clears it.
     */
    public boolean recRequesting;
    /**
     * When true, saveDigestIndex does not advance and shouldUseSavedIndex returns true.
     */
    public boolean paused;
    public boolean digestClosed;
    /**
     * Set by onSignClick and cleared after each sign response, so requestSignIfPunched refetches
     * only after a sign page was opened.
     */
    public boolean punched;
    public DigestData defaultDigest;
    /**
     * Raised whenever the digest list or the default digest changes so display code can reload;
     * getNextDigest clears it.
     */
    public boolean needRefresh;
    /**
     * One-shot flag from markIndexReset that makes the next shouldUseSavedIndex call return true.
     */
    public boolean indexReset;
    /**
     * Receives the SignBean built by requestSign, always on the application main handler.
     */
    public BookshelfToolView signListener;
    public SignBean signBean;
    public int retryCount;
    public boolean reservedFlag;
    public int reservedCount;
    /**
     * Uptime in milliseconds of the last video exposure event; reportVideoExpose drops events that
     * come within ten seconds of it.
     */
    public long lastPopupTime = 0;
    /**
     * Taken by setCurrentDigest, getCurrentDigest, getNextDigest and the list lookup methods.
     */
    public ReentrantLock lock = new ReentrantLock();
    /**
     * Index of the digest being shown; getNextDigest moves it to savedDigestIndex when
     * shouldUseSavedIndex allows.
     */
    public volatile int digestIndex = 0;
    /**
     * Index of the next digest to show, stored under KEY_DIGEST_SHOW_NUMBER by saveDigestIndex;
     * while it equals digestIndex the shown card has not been committed yet.
     */
    public volatile int savedDigestIndex = 0;
    /**
     * Read once from preferences with default false; while false no sign request is sent and sign
     * and digest responses are discarded.
     */
    public boolean recommendEnabled = SPHelper.getInstance().getBoolean("bksh_head_recommend_switch", false);
    /**
     * Runs UI updates and delayed work on the main thread; stopSign clears everything queued on
     * it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked creation: the unlocked test skips synchronization once an instance exists,
     * and the second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static ShelfSignController getInstance() {
        if (sInstance == null) {
            synchronized (ShelfSignController.class) {
                if (sInstance == null) {
                    sInstance = new ShelfSignController();
                }
            }
        }
        return sInstance;
    }

    /**
     * True when any list entry has data type 6, the type that carries a streamer record; a null or
     * empty list gives false.
     */
    private boolean hasStreamDigest() {
        List<DigestData> list = digestList;
        if (list != null && list.size() > 0) {
            for (DigestData digest : digestList) {
                if (digest != null && digest.mDataType == 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears DigestCache first, then issues a forced digest request.
     */
    private void reloadDigests() {
        DigestCache.clear();
        requestDigestList(true);
    }

    /**
     * Restores the stored next index into both indices, so the first getNextDigest resumes where
     * the last session stopped. On a new calendar day the calendar-shown flag is cleared and both
     * indices go back to 0 in memory only; the stored value changes when saveDigestIndex next
     * writes.
     */
    public ShelfSignController() {
        //从本地读取上次展示的书摘序号
        savedDigestIndex = SPHelper.getInstance().getInt("KEY_DIGEST_SHOW_NUMBER", 0);
        digestIndex = savedDigestIndex;
        //判断是否是新的一天需要重置每日书摘序号
        if (isNewDay()) {
            SPHelper.getInstance().setBoolean("calendar_show", false);
            resetDigestIndex();
        }
    }

    /**
     * Removing every callback and message on mainHandler cancels pending popup updates and a
     * queued midnight reset. Nulling sInstance abandons this object, so the next getInstance call
     * builds a new one.
     */
    public void stopSign(Context context) {
        //cancel all queued runnables
        mainHandler.removeCallbacksAndMessages(null);

        unregisterTimeReceiver(context);

        bookRecPopup = null;
        sInstance = null;
    }

    //重置书摘序号
    private void resetDigestIndex() {
        digestIndex = 0;
        savedDigestIndex = 0;
    }

    /**
     * Compares today's date formatted as yyyyMMdd with the day stored by saveRequestDay, which is
     * written only after a successful digest parse.
     */
    private boolean isNewDay() {
        return !new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()))
                .equals(SPHelper.getInstance().getString("KEY_LAST_REQUEST_DAY", ""));
    }

    private void saveRequestDay() {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        SPHelper.getInstance().setString("KEY_LAST_REQUEST_DAY", day);
    }

    private void saveDigestRequestTime() {
        SPHelper.getInstance().setLong("KEY_LAST_REQUEST_DIGEST_TIME", System.currentTimeMillis());
    }

    /**
     * True once more than digestRequestInterval has passed since the last successful digest parse;
     * with no stored time the default 0 makes it true.
     */
    private boolean isDigestRequestDue() {
        long lastTime = SPHelper.getInstance().getLong("KEY_LAST_REQUEST_DIGEST_TIME", 0L);
        return System.currentTimeMillis() - lastTime > digestRequestInterval;
    }

    private void saveRewardShowTime() {
        SPHelper.getInstance().setLong("key_last_show_reward_time", System.currentTimeMillis());
    }

    private long getLastRewardShowTime() {
        return SPHelper.getInstance().getLong("key_last_show_reward_time", 0L);
    }

    /**
     * The interval comes from preferences and defaults to 1200000 ms, twenty minutes; the last
     * show time is written after each parsed sign response. Example: last shown 1500000 ms ago
     * with the default interval gives true.
     */
    public boolean isRewardIntervalPassed() {
        long interval = SPHelper.getInstance().getLong("bookstoreRedPointInterval", 1200000L);
        return System.currentTimeMillis() - getLastRewardShowTime() > interval;
    }

    /**
     * Caches the server-supplied button and tip fields so restoreSignButtonPrefs can rebuild them
     * on a later start; a null argument writes nothing.
     */
    private void saveSignButtonPrefs(SignData data) {
        if (data == null) {
            return;
        }
        SPHelper.getInstance().setString("KEY_SIGN_BUTTON_ICON_URL", data.buttonIconUrl);
        SPHelper.getInstance().setString("KEY_SIGN_BUTTON_TXT", data.buttonText);
        SPHelper.getInstance().setString("KEY_SIGN_BUTTON_URL", data.buttonUrl);
        SPHelper.getInstance().setString("KEY_SIGN_TIP", data.tipJson);
        SPHelper.getInstance().setString("KEY_SIGN_BUTTON", data.buttonJson);
    }

    /**
     * Fills the given record, normally just read from the database, with the cached button fields
     * and rebuilds its tip and button data from the cached JSON strings; fromLocal marks it as
     * restored rather than fetched.
     */
    private void restoreSignButtonPrefs(SignData data) {
        if (data == null) {
            return;
        }
        data.buttonIconUrl = SPHelper.getInstance().getString("KEY_SIGN_BUTTON_ICON_URL", "");
        data.buttonText = SPHelper.getInstance().getString("KEY_SIGN_BUTTON_TXT", "");
        data.buttonUrl = SPHelper.getInstance().getString("KEY_SIGN_BUTTON_URL", "");
        String tip = SPHelper.getInstance().getString("KEY_SIGN_TIP", "");
        String button = SPHelper.getInstance().getString("KEY_SIGN_BUTTON", "");
        data.fromLocal = true;
        SignHelper.fillSignData(data, tip, button);
    }

    /**
     * Writes under the lock so readers going through getCurrentDigest see either the old or the
     * new card, including when the midnight reset calls this.
     */
    private void setCurrentDigest(DigestData digest) {
        try {
            lock.lock();
            currentDigest = digest;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Wraps to 0 after the last entry or when there is no list. Example: with three digests, 1
     * gives 2 and 2 gives 0.
     */
    private int nextIndex(int index) {
        List<DigestData> list = digestList;
        return list != null && index < list.size() - 1 ? index + 1 : 0;
    }

    /**
     * Counts a popup event only when the popup was not already showing, then asks it to show. The
     * date key is recorded even when no popup is attached.
     */
    private void showBookRecPopup() {
        BookShelfView popup = bookRecPopup;
        if (popup != null) {
            if (!popup.isPopupShown()) {
                BEvent.event("bookRecAU_popup");
            }
            bookRecPopup.showPopup();
        }
        SPHelperTemp.getInstance().setString(showSignDateKey, SignHelper.getDateKey());
    }

    /**
     * An exception from unregisterReceiver, such as for a receiver never registered on this
     * context, is logged rather than thrown; the field keeps its reference.
     */
    private void unregisterTimeReceiver(Context context) {
        BroadcastReceiver receiver = timeReceiver;
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Any non-empty account user name counts as logged in.
     */
    private boolean isLogin() {
        return !TextUtils.isEmpty(Account.getInstance().getUserName());
    }

    /**
     * Only -1 from the last network type counts as offline.
     */
    private boolean isNetworkAvailable() {
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    /**
     * The view is read when the runnable runs on the main thread, so a popup detached between post
     * and run is skipped.
     */
    private void notifyPopupState(int state) {
        Handler handler = mainHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bookRecPopup != null) {
                    bookRecPopup.setState(state);
                }
            }
        });
    }

    /**
     * Delivers onFailure on the main thread; a null callback or handler posts nothing.
     */
    private void notifyRecBookCallback(SignRecBookCallback callback) {
        if (callback != null) {
            Handler handler = mainHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        }
    }

    //无签到数据或签到数据需刷新时重新请求
    private void refreshSignIfNeeded() {
        // A default record from getSignData with isDefault set is also refetched, not only a
        // missing one.
        SignData data = signData;
        if (data == null || data.isDefault) {
            requestSignIfNeeded();
        }
    }

    //零点十分后在随机延迟内清空当天的签到和书摘
    private void checkMidnightSign() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DATE.getFixedTimeStamp());
        // ACTION_TIME_TICK calls this once a minute, so the test on the DATE.getFixedTimeStamp
        // clock passes on the single tick in the 00:10 minute.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 10) {
            // The reset runs after Math.random() × 10 × 60 × 1000 ms, so anywhere from 0 up to
            // 600000 ms later; stopSign cancels it if still queued.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SignHelper.logSignEvent("到第二天了");
                    // Nulling signData makes the next requestSignIfNeeded or refreshSignIfNeeded
                    // fetch the new day's sign data.
                    signData = null;
                    setCurrentDigest(null);
                    if (bookRecPopup != null) {
                        bookRecPopup.setState(6);
                    }
                }
            }, (long) (Math.random() * 10.0 * 60.0 * 1000.0));
        }
    }

    //书摘数据变化时的回调，当前无处理
    private void onDigestChanged() {
    }

    /**
     * 获取下一条书摘数据
     */
    public DigestData getNextDigest() {
        // Under the lock, first adopts savedDigestIndex when shouldUseSavedIndex allows, wraps an
        // out-of-range index to 0, then takes that entry. Example: three digests, digestIndex 1
        // and savedDigestIndex 2 after saveDigestIndex; the indices differ, so 2 is adopted and
        // entry 2 is returned.
        try {
            lock.lock();
            if (shouldUseSavedIndex()) {
                digestIndex = savedDigestIndex;
            }
            if (digestList != null && digestList.size() > 0) {
                // 序号越界时从头开始
                if (digestIndex >= digestList.size()) {
                    resetDigestIndex();
                }

                currentDigest = digestList.get(digestIndex);
                if (currentDigest != null) {
                    // 日历已展示过则跳过日历书摘
                    if (currentDigest.mDataType == 1
                            && SPHelper.getInstance().getBoolean("calendar_show", false)
                    ) {
                        // savedDigestIndex follows the skip so the calendar card counts as
                        // committed, and resetDigestIndex zeroes both when the step runs past the
                        // end.
                        digestIndex++;
                        savedDigestIndex = digestIndex;
                        // 序号越界时从头开始
                        if (digestIndex >= digestList.size()) {
                            resetDigestIndex();
                        }
                        currentDigest = digestList.get(digestIndex);
                    }
                    // Queues a download of the following card's picture while this one is
                    // displayed.
                    preloadDigestIcon();
                }

                //首条为类型4时固定展示首条
                if (digestList.get(0).mDataType == 4) {
                    digestIndex = 0;
                    savedDigestIndex = 0;
                    currentDigest = digestList.get(0);
                }
            }

            //如果初始化过后仍然为null，则把默认数据赋值给当前的书摘信息
            if (currentDigest == null) {
                currentDigest = ShelfSignController.getInstance().getDefaultDigest();
            }
        } finally {
            lock.unlock();
            // needRefresh is cleared in the finally block, so it drops even when the body throws.
            needRefresh = false;
        }
        return currentDigest;
    }

    /**
     * Returns null for a negative or out-of-range index or a missing list instead of throwing.
     */
    public DigestData getDigestAt(int index) {
        try {
            lock.lock();
            if (digestList != null && digestList.size() > 0 && index >= 0 && index <= digestList.size() - 1) {
                return digestList.get(index);
            } else {
                return null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Looks one step past the current index using nextIndex, so with three digests and index 2 it
     * preloads entry 0. Only type 0 entries with a picture URL are fetched, saved under a path
     * derived from the URL's hash.
     */
    private void preloadDigestIcon() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int readDigestIndex = nextIndex(ShelfSignController.this.digestIndex);
                    if (digestList == null || readDigestIndex < 0 || readDigestIndex > digestList.size() - 1) {
                        return;
                    }
                    DigestData digestData = digestList.get(readDigestIndex);
                    if (digestData != null && digestData.mDataType == 0
                            && !StringUtil.isEmpty(digestData.mPic)) {
                        String picPath = FileDownloadConfig.getDownloadFullIconPathHashCode(digestData.mPic);
                        VolleyLoader.getInstance().get(digestData.mPic, picPath, null);
                    }
                }
            });
        }
    }

    /**
     * 上报书摘数据的布点.
     *
     * @param mDigestData 被展示的书摘数据.
     */
    public void reportBookDigestShown(DigestData mDigestData) {
        // Default digests only log. Types 2 and 3 need header recommendation data and report as
        // magic recommendation or recommended book; type 4 reports nothing; every other type
        // reports a shelf digest exposure.
        LOG.i("书摘上报了布点mCardTitle为" + (mDigestData.isDefault ? "默认数据" : mDigestData.getTitle()));
        if (!mDigestData.isDefault) {
            if (mDigestData.mDataType == 2) {
                if (mDigestData.mBookShelfHeaderRecData == null) {
                    return;
                }
                ShelfSignController.getInstance().reportMagicRecExpose(mDigestData);
            } else if (mDigestData.mDataType == 3) {
                if (mDigestData.mBookShelfHeaderRecData == null) {
                    return;
                }
                ShelfSignController.getInstance().reportRecBookExpose(mDigestData);
            } else if (mDigestData.mDataType != 4) {
                ShelfSignController.getInstance().reportShelfDigestExpose(mDigestData);
            }
        }

    }

    //查找日历书摘
    public DigestData getCalendarDigest() {
        // Returns the first type 1 entry under the lock, or null.
        try {
            lock.lock();
            if (digestList == null || digestList.isEmpty()) {
                return null;
            }
            final int size = digestList.size();
            for (int i = 0; i < size; i++) {
                if (digestList.get(i) != null && digestList.get(i).mDataType == 1) {
                    return digestList.get(i);
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取当前的书摘
     */
    public DigestData getCurrentDigest() {
        try {
            lock.lock();
            return currentDigest;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取默认的书摘
     */
    public DigestData getDefaultDigest() {
        // Created once and reused; the HTTP listener and clearManorDigest change its defaultType
        // on this same object.
        if (defaultDigest == null) {
            defaultDigest = SignHelper.createDefaultDigest();
        }
        return defaultDigest;
    }

    /**
     * First type 0 entry in list order under the lock, or null when none exists.
     */
    public DigestData getFirstBookDigest() {
        try {
            lock.lock();
            if (digestList != null && digestList.size() > 0) {
                final int size = digestList.size();
                for (int i = 0; i < size; i++) {
                    if (digestList.get(i) != null && digestList.get(i).mDataType == 0) {
                        return digestList.get(i);
                    }
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Turning recommendations off hides an attached popup at once; turning them on shows nothing
     * until a later state change.
     */
    public void setRecommendEnabled(boolean enabled) {
        recommendEnabled = enabled;
        if (!enabled) {
            BookShelfView popup = bookRecPopup;
            if (popup != null) {
                popup.hidePopup();
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public ListenInfo getDigestResult() {
        return digestResult;
    }

    public SignBean getSignBean() {
        return signBean;
    }

    /**
     * Changes only the manor record of the current digest; a card without one is left alone.
     */
    public void setManorState(int state) {
        DigestData digest = currentDigest;
        if (digest != null) {
            BookShelfManorInfo manorInfo = digest.mBookShelfManorInfo;
            if (manorInfo != null) {
                manorInfo.state = state;
            }
        }
    }

    /**
     * Acts only when the current digest carries a manor record: empties the whole list, drops the
     * current card and marks the default with type 2, so the next getNextDigest falls back to the
     * default digest.
     */
    public void clearManorDigest() {
        DigestData digest = currentDigest;
        if (digest != null && digest.mBookShelfManorInfo != null) {
            digestList.clear();
            currentDigest = null;
            getDefaultDigest().defaultType = 2;
            needRefresh = true;
            onDigestChanged();
        }
    }

    /**
     * Clears the tip text in memory; for the common type it also stores today's date under a key
     * ending with the user name, so the date is kept per account.
     */
    public void clearManorTip() {
        DigestData digest = currentDigest;
        if (digest != null) {
            BookShelfManorInfo manorInfo = digest.mBookShelfManorInfo;
            if (manorInfo != null) {
                manorInfo.tip = "";
                if ("common".equals(manorInfo.type)) {
                    SPHelperTemp.getInstance()
                            .setString("sp_manor_tip_last_show_date" + Account.getInstance().getUserName(),
                                    DATE.getDateYMD());
                }
                onDigestChanged();
            }
        }
    }

    /**
     * Scans from the end and removes only the last matching type 6 entry, then calls
     * onDigestChanged when the current card belongs to that streamer. An empty id returns at once.
     */
    public void removeStreamerDigest(String streamerId, String tag) {
        if (StringUtil.isEmpty(streamerId)) {
            return;
        }
        List<DigestData> list = digestList;
        if (list != null && !list.isEmpty()) {
            for (int i = digestList.size() - 1; i >= 0; i--) {
                DigestData digest = digestList.get(i);
                if (digest != null && digest.mDataType == 6) {
                    BookShelfRecStreamer streamer = digest.mBookShelfRecStreamer;
                    if (streamer != null && streamerId.equals(streamer.id)) {
                        digestList.remove(i);
                        break;
                    }
                }
            }
        }
        DigestData current = getCurrentDigest();
        if (current != null && current.mDataType == 6) {
            BookShelfRecStreamer streamer = current.mBookShelfRecStreamer;
            if (streamer != null && streamer.id.equals(streamerId)) {
                onDigestChanged();
            }
        }
    }

    /** Sets the live status of the streamer digests of this room; a shown one is redrawn. */
    public void updateLiveStatus(String roomId, String status) {
        if (StringUtil.isEmpty(roomId) || digestList == null) {
            return;
        }
        // Unlike removeStreamerDigest, every matching entry is updated, and the current card is
        // matched by identity.
        for (DigestData digest : digestList) {
            if (digest != null && digest.mDataType == 6 && digest.mBookShelfRecStreamer != null
                    && roomId.equals(digest.mBookShelfRecStreamer.id)) {
                digest.mBookShelfRecStreamer.liveStatus = status;
                if (digest == getCurrentDigest()) {
                    onDigestChanged();
                }
            }
        }
    }

    //保存下一次要展示的书摘序号
    public void saveDigestIndex() {
        // Advances and stores the saved index only while it still equals digestIndex, meaning the
        // shown card is not yet committed; a second call before getNextDigest finds them apart and
        // returns. Paused or free mode writes nothing. Example: three digests, both at 2: saved
        // becomes 0 and is stored.
        if (!paused && !FreeControl.getInstance().isCurrentFreeMode()) {
            if (digestList == null) {
                return;
            }
            if (savedDigestIndex != digestIndex) {
                return;
            }
            savedDigestIndex = nextIndex(savedDigestIndex);
            SPHelper.getInstance().setInt("KEY_DIGEST_SHOW_NUMBER", savedDigestIndex);
        }
    }

    /**
     * Returns false only when the indices agree, the controller is not paused, and the list is
     * missing or has more than one entry; getNextDigest then keeps digestIndex. A pending
     * indexReset is checked first and consumed. Example: a one-entry list always gives true.
     */
    public boolean shouldUseSavedIndex() {
        if (indexReset) {
            indexReset = false;
            return true;
        }
        if (savedDigestIndex == digestIndex && !paused) {
            List<DigestData> list = digestList;
            if (list == null || list.size() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes the next getNextDigest adopt savedDigestIndex even when the indices agree.
     */
    public void markIndexReset() {
        indexReset = true;
    }

    public boolean canShowDigest() {
        return !digestClosed;
    }

    /**
     * Returns true within 86400000 ms (24 hours) of the stored rec-book time. After that, if a
     * time was ever stored, DownloadDispatcher is reset before returning false; with no stored
     * time nothing is reset.
     */
    public boolean isRecBookInCooldown() {
        long lastTime = SPHelperTemp.getInstance().getLong("sp_rec_book_time", 0L);
        if (System.currentTimeMillis() - lastTime < 86400000L) {
            return true;
        }
        if (lastTime != 0L) {
            DownloadDispatcher.reset();
        }
        return false;
    }

    /**
     * Returns the same flag as isRecommendEnabled after calling SignHelper.getDateKey.
     */
    public boolean checkRecommendEnabled() {
        SignHelper.getDateKey();
        return recommendEnabled;
    }

    public boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    /**
     * Runs on the main thread. Each call takes one from the counter; at 0 or below the counter is
     * cleared and the popup gets state 4. The tips are saved as JSON to KEY_SIGN_TIP after every
     * decrement, so restoreSignButtonPrefs rebuilds the lowered count. Example: count 2 becomes 1
     * and is stored; the next call reaches 0 and clears it.
     */
    public void decreaseSignCounter() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (signData == null) {
                    return;
                }
                SignData.Counter counter = signData.getCounter();
                if (counter != null) {
                    if (--counter.count <= 0) {
                        signData.clearCounter();
                        notifyPopupState(4);
                    }
                    SPHelper.getInstance().setString("KEY_SIGN_TIP", JSON.toJSONString(signData.tips));
                }
            }
        });
    }

    /**
     * Forgets sign data and both indices, clears cached digests with a forced reload, refetches
     * the sign state, then shows the popup on the current handler.
     */
    public void resetSign() {
        signData = null;
        resetDigestIndex();
        reloadDigests();
        requestSignIfNeeded();
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                showBookRecPopup();
            }
        });
    }

    /**
     * The receiver is registered first; signData is assigned from the database inside the restore
     * call, and the network is asked only when there is no record or it is unsigned. A normal and
     * then a forced digest request follow.
     */
    public void startSign(Context context) {
        registerTimeReceiver(context);
        String dateKey = SignHelper.getDateKey();
        String userKey = SignHelper.getSignUserKey();
        restoreSignButtonPrefs(signData = DBAdapter.getInstance().querySignData(userKey, dateKey));
        reportVideoExpose(signData);
        SignData data = signData;
        if (data == null || !data.signed) {
            requestSignIfNeeded();
        }
        requestDigestList(false);
        requestDigestList(true);
    }

    /**
     * Like startSign without the receiver, the exposure report or the digest requests;
     * requestSignIfNeeded still skips the network when the stored record is signed.
     */
    public void reloadSignFromDb() {
        String dateKey = SignHelper.getDateKey();
        String userKey = SignHelper.getSignUserKey();
        restoreSignButtonPrefs(signData = DBAdapter.getInstance().querySignData(userKey, dateKey));
        requestSignIfNeeded();
    }

    /**
     * Listener for the sign request; requestType picks which branch handles the String body
     * delivered with event code 5, and event code 10 hands its parameter to
     * Util.setServerTimeFromHeader.
     */
    public class SignHttpCallback implements HttpEventListener {
        //签到的类型值
        public static final int TYPE_SIGN = 0;
        //书摘的类型值
        public static final int TYPE_DIGEST = 1;
        //其他的类型值
        public static final int TYPE_OTHER = 2;
        public int requestType;
        public int extra;

        /**
         * extra defaults to -1.
         */
        public SignHttpCallback(int type) {
            this(type, -1);
        }

        public SignHttpCallback(int type, int extra) {
            requestType = type;
            this.extra = extra;
        }

        @Override
        public void onHttpEvent(HttpEvent event, int EventCode, Object Param) {
            switch (EventCode) {
                // For digest requests this path logs a network error, marks the default digest
                // with type 1 and signals a refresh; sign requests ignore it.
                case 0:
                    if (TYPE_DIGEST == requestType) {
                        SignHelper.logSignEvent("从服务端获取书摘发生网络错误 ");
                        getDefaultDigest().defaultType = 1;
                        needRefresh = true;
                        onDigestChanged();
                    }
                    break;
                case 5:
                    if (!(Param instanceof String)) {
                        return;
                    }
                    // With recommendations off the body is discarded, so neither signData nor
                    // punched changes.
                    if (!recommendEnabled) {
                        return;
                    }
                    if (requestType == TYPE_SIGN) {
                        // The parsed record goes into the database and the preference cache before
                        // PurchaseManager adjusts it, so only the in-memory copy carries the
                        // adjustment.
                        SignData sign = SignHelper.parseSignData((String) Param);
                        if (sign != null) {
                            signData = sign;
                            DBAdapter.getInstance().insertSignData(signData);
                            saveSignButtonPrefs(signData);
                            signData = PurchaseManager.getInstance().adjustSignData(sign);
                            notifyPopupState(4);
                            saveRewardShowTime();
                            reportVideoExpose(sign);
                        }
                        // Cleared even when parsing fails, so requestSignIfPunched does not retry
                        // until the next sign click.
                        punched = false;
                    } else if (TYPE_DIGEST == requestType) {
                        ShelfNewUserRepository.getInstance().clearSourceModified();
                        List<DigestData> list = DigestData.parseBookDigestList((String) Param);
                        if (list != null && list.size() > 0) {
                            // A non-empty list replaces the old one whole; the indices are kept,
                            // and getNextDigest wraps any index past the new size.
                            digestList = list;

                            //触发书摘重新加载
                            needRefresh = true;
                            onDigestChanged();

                            //更新最后一次请求的时间
                            saveDigestRequestTime();
                            saveRequestDay();
                        } else {
                            // On an empty or unparsable body the old list stays; the default
                            // digest is marked type 2, and a refresh is signalled only when no
                            // list is left or it holds a streamer card.
                            getDefaultDigest().defaultType = 2;
                            if (digestList == null || digestList.size() == 0 || hasStreamDigest()) {
                                needRefresh = true;
                                onDigestChanged();
                            }
                        }
                    }
                    break;
                case 10:
                    Util.setServerTimeFromHeader(Param);
                    break;
            }
        }
    }

    /**
     * 加载签到
     */
    private void requestSignData() {
        HttpRequest request = new HttpRequest();
        request.setListener(new SignHttpCallback(SignHttpCallback.TYPE_SIGN));
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        //签名处理
        AccountRequest.signParams(params);
        request.get(URL.appendURLParam(URL.URL_SIGN_DATA), params);
    }

    /**
     * Skips the network when today's record is already signed.
     */
    public void requestSignIfNeeded() {
        if (recommendEnabled) {
            SignData data = signData;
            if (data == null || !data.signed) {
                requestSignData();
            }
        }
    }

    public void requestSignIfPunched() {
        if (recommendEnabled && punched) {
            requestSignData();
        }
    }

    /**
     * Refetches whatever the current sign state, but still only with recommendations on.
     */
    public void forceRequestSign() {
        if (recommendEnabled) {
            requestSignData();
        }
    }

    /**
     * 加载书摘数据
     */
    public void requestDigestList(boolean isForce) {
        // The request targets the bookshelf readtime URL and parses a ListenInfo into
        // digestResult; a parsed result posts popup state 2.
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int EventCode, Object Param) {
                switch (EventCode) {
                    case 5:
                        if (!(Param instanceof String)) {
                            return;
                        }
                        digestResult = ListenInfo.parse((String) Param);
                        if (digestResult != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bookRecPopup != null) {
                                        bookRecPopup.setState(2);
                                    }
                                }
                            });
                        }
                        break;
                }
            }

        });

        // Forced requests pass 10 and others 13 as the request's second argument.
        int readDigestTimeout = isForce ? 10 : 13;

        // The cache hook parses the key into digestResult and always reports the cache usable.
        request.setCacheChecker(new CacheChecker() {
            @Override
            public boolean isCacheAvailable(String key) {
                digestResult = ListenInfo.parse(key);
                return true;
            }
        });

        // Sent from a TaskRunner worker; the third argument is the hash of today's date key, so it
        // differs from day to day.
        TaskRunner.getExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        request.request(URL.appendURLParam(URL.URL_BOOKSHELF_DIGEST_READTIME),
                                readDigestTimeout,
                                SignHelper.getDateKey().hashCode());
                    }
                });
    }

    /**
     * @param recId               推书接口参数
     * @param type                推书接口参数
     * @param signRecBookCallback 回调
     */
    public void requestRecBook(int recId, final int type, final SignRecBookCallback signRecBookCallback) {
        // recRequesting keeps one request in flight; the listener clears it at the end of every
        // call.
        if (recRequesting) {//防止多次请求
            return;
        }
        int curType = type;
        // A negative type is sent as 0, and that 0 is stored in temp preferences under
        // sp_rec_book_type.
        if (curType < 0) {
            curType = 0;
            SPHelperTemp.getInstance().setInt("sp_rec_book_type", curType);
        }

        recRequesting = true;
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int EventCode, Object Param) {
                switch (EventCode) {
                    case 5:
                        // A nonzero code or missing body reports failure; otherwise des, encStr
                        // and the whole body parsed as Task20OtherData go to onSuccess on the main
                        // thread. A body that is not JSON ends in the catch and reports failure.
                        try {
                            JSONObject json = new JSONObject((String) Param);
                            int code = json.optInt("code");
                            if (code != 0) {
                                notifyRecBookCallback(signRecBookCallback);
                                recRequesting = false;
                                return;
                            }
                            JSONObject jsonObject = json.optJSONObject("body");
                            if (jsonObject == null) {
                                notifyRecBookCallback(signRecBookCallback);
                                recRequesting = false;
                                return;
                            }
                            String desc = jsonObject.optString("des");
                            final String encStr = jsonObject.optString("encStr");
                            final Task20OtherData task20OtherData = com.alibaba.fastjson.JSON.parseObject(jsonObject.toString(), Task20OtherData.class);
                            if (signRecBookCallback != null && mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (signRecBookCallback != null) {
                                            signRecBookCallback.onSuccess(desc, encStr, task20OtherData);
                                        }
                                    }
                                });
                            }

                            recRequesting = false;
                        } catch (Exception e) {
                            notifyRecBookCallback(signRecBookCallback);
                        }
                        break;
                    case 0:
                        notifyRecBookCallback(signRecBookCallback);
                        recRequesting = false;
                        break;
                }
                recRequesting = false;

            }
        });

        // The user name, book id, type and the fixed txt value 2 are signed, then appended to the
        // base URL as a query string by getUrledParamStr.
        StringBuilder sb = new StringBuilder(URL.URL_REC_BOOK_DESC);
        HashMap<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("bookId", String.valueOf(recId));
        params.put("type", String.valueOf(curType));
        params.put("txt", 2 + "");
        PluginRely.addSignParam(params);
        sb.append(Util.getUrledParamStr(params, "usr"));

        // Sent from the calling thread, unlike the digest and sign requests, which go through
        // TaskRunner.
        request.request(URL.appendURLParam(sb.toString()),
                2,
                1);
    }

    /**
     * For a logged-in user the sign and reward task URLs, each with punchUrlParam, form the urls
     * list, and the last one added is opened. init_index picks the first task with a positive
     * reward, else 0. Example: sign task reward 0 and reward task reward 3 give both URLs,
     * init_index 1, and the reward URL opened.
     */
    public void onSignClick(String clickPos) {
        if (isLogin()) {
            ArrayList<String> urls = new ArrayList<>();
            // getSignData creates a default when signData is null, so data and bundle are set
            // here.
            SignData data = getSignData();
            int initIndex = -1;
            int defaultIndex = 0;
            Bundle bundle = null;
            String url = null;
            if (data != null) {
                bundle = new Bundle();
                SignData.Task signTask = data.signTask;
                if (signTask != null) {
                    String taskUrl = signTask.url;
                    if (!TextUtils.isEmpty(taskUrl)) {
                        url = URL.appendURLParam(taskUrl) + punchUrlParam;
                        urls.add(url);
                    }
                    if (data.signTask.rewardNum > 0) {
                        initIndex = 0;
                    }
                }
                SignData.Task rewardTask = data.rewardTask;
                if (rewardTask != null) {
                    String taskUrl = rewardTask.url;
                    if (!TextUtils.isEmpty(taskUrl)) {
                        url = URL.appendURLParam(taskUrl) + punchUrlParam;
                        urls.add(url);
                    }
                    if (initIndex < 0 && data.rewardTask.rewardNum > 0) {
                        initIndex = 1;
                    }
                    bundle.putInt("task_reward_num", data.rewardTask.rewardNum);
                }
            }
            bundle.putInt("init_index", initIndex >= 0 ? initIndex : defaultIndex);
            if (urls.size() > 0) {
                bundle.putStringArrayList("urls", urls);
                PluginRouter.openUrl(APP.getCurrActivity(), url, bundle);
            } else {
                // Without task URLs the button URL is tried; an empty one opens the free-mode or
                // default sign page, and a URL outside the two known page paths is replaced by the
                // default sign page.
                SignData current = signData;
                if (current != null && !TextUtils.isEmpty(current.buttonUrl)) {
                    url = signData.buttonUrl;
                }
                if (TextUtils.isEmpty(url)) {
                    if (FreeControl.getInstance().isCurrentFreeMode()) {
                        String defaultUrl = URL.URL_FREE_MODE_SIGN_JUMP_DEFAULT;
                        PluginRouter.openUrl(APP.getCurrActivity(), defaultUrl, bundle);
                    } else {
                        WebOpener.openUrl(URL.appendURLParam(URL.URL_SIGN_JUMP_DEFAULT) + punchUrlParam, "");
                    }
                } else if (!url.contains("zycl/newsign/index") && !url.contains("zycl/newtask/index")) {
                    WebOpener.openUrl(URL.appendURLParam(URL.URL_SIGN_JUMP_DEFAULT) + punchUrlParam, "");
                } else {
                    PluginRouter.openUrl(APP.getCurrActivity(), url, bundle);
                }
            }
            // Marks that a sign page was opened so requestSignIfPunched refetches when the user
            // returns.
            punched = true;
        } else {
            // Without a user name the login screen is started for a result instead; the click is
            // still reported below.
            Activity currActivity = APP.getCurrActivity();
            Intent intent = new Intent(currActivity, LoginActivity.class);
            intent.putExtra("LauncherBy", LoginEntrySource.Person);
            currActivity.startActivityForResult(intent, 28672);
            Util.overridePendingTransition(currActivity, R.anim.push_bottom_in, R.anim.options_panel_out);
        }
        reportSignClick(true, clickPos);
    }

    /**
     * Mode 5 reports one click event whose names depend on whether today is signed; other modes
     * send a bookRecDe event with tg 1 when signed and 0 otherwise, plus a click event named after
     * the button text or the unsigned string. click_pos is added only for default clicks.
     */
    public void reportSignClick(boolean isDefaultClick, String click) {
        if (FreeControl.getInstance().getCurrentMode() == 5) {
            EventMapData event = new EventMapData();
            event.page_type = "bookshelf";
            event.page_name = "书架页";
            event.page_key = "";
            event.cli_res_type = signData != null && signData.signed ? "draw" : "sign_in";
            event.cli_res_id = "";
            event.cli_res_name = signData != null && signData.signed ? "领福利" : "签到";
            event.cli_res_pos = "";
            event.block_type = "sign_in";
            event.block_id = "";
            event.block_name = "签到模块";
            event.block_pos = "";
            if (isDefaultClick) {
                Map<String, String> ext = new HashMap<>();
                ext.put("click_pos", click);
                event.ext = ext;
            }
            Util.clickEvent(event);
        } else {
            String isOff = signData != null && signData.signed ? "1" : "0";
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", isOff);
            BEvent.event("bookRecDe", map);
            EventMapData signClickData = new EventMapData();
            signClickData.page_type = "bookshelf";
            signClickData.cli_res_type = "sign_in";
            signClickData.cli_res_name = signData != null ? signData.buttonText : APP.getString(R.string.sign_unsigned);
            if (isDefaultClick) {
                Map<String, String> ext = new HashMap<>();
                ext.put("click_pos", click);
                signClickData.ext = ext;
            }
            Util.clickEvent(signClickData);
        }
    }

    /**
     * Needs header recommendation data with a book; sends one exposure block holding that book's
     * id and name under a fixed station id.
     */
    public void reportRecBookExpose(DigestData curData) {
        if (curData != null && curData.mBookShelfHeaderRecData != null && curData.mBookShelfHeaderRecData.book != null) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "bookshelf";
            eventData.page_name = "书架";
            eventData.cli_res_type = "expose";

            List<ExposeBlock> blockList = new ArrayList<>();
            ExposeBlock block = new ExposeBlock();
            blockList.add(block);
            block.id = "";
            block.name = "书架推书卡片单本书";
            block.type = "rec_book";
            block.pos = "";

            block.res = new ArrayList<>();

            BlockRes sub = new BlockRes();
            block.res.add(sub);
            sub.id = curData.mBookShelfHeaderRecData.book.id + "";// 内容 ID
            sub.name = curData.mBookShelfHeaderRecData.book.bookName + "";//内容名称
            sub.type = "bk";//内容类型
            sub.pos = "";
            //json 参数
            eventData.blocks = blockList;
            eventData.ext = new com.alibaba.fastjson.JSONObject();
            eventData.station_uid = "S157191060986499";
            Util.showEvent(eventData, false);
        }
    }

    /**
     * Same guards as the exposure; records a click on the book itself.
     */
    public void reportRecBookClick(DigestData curData) {
        if (curData != null && curData.mBookShelfHeaderRecData != null && curData.mBookShelfHeaderRecData.book != null) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "bookshelf";
            eventData.page_name = "书架";
            eventData.cli_res_type = "bk";
            eventData.cli_res_id = curData.mBookShelfHeaderRecData.book.id + "";
            eventData.cli_res_name = curData.mBookShelfHeaderRecData.book.bookName + "";
            eventData.cli_res_pos = "";
            eventData.block_type = "rec_book";
            eventData.block_name = "书架推书卡片单本书";
            eventData.block_id = "";
            eventData.block_pos = "";
            eventData.station_uid = "S157191220663345";
            Util.clickEvent(eventData, false);
        }
    }

    /**
     * Same as reportRecBookClick but with cli_res_type read, for the read action.
     */
    public void reportRecBookReadClick(DigestData curData) {
        if (curData != null && curData.mBookShelfHeaderRecData != null && curData.mBookShelfHeaderRecData.book != null) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "bookshelf";
            eventData.page_name = "书架";
            eventData.cli_res_type = "read";
            eventData.cli_res_id = curData.mBookShelfHeaderRecData.book.id + "";
            eventData.cli_res_name = curData.mBookShelfHeaderRecData.book.bookName + "";
            eventData.cli_res_pos = "";
            eventData.block_type = "rec_book";
            eventData.block_name = "书架推书卡片单本书";
            eventData.block_id = "";
            eventData.block_pos = "";
            eventData.station_uid = "S157191281868089";
            Util.clickEvent(eventData, false);
        }
    }

    /**
     * Reports any non-null digest by its id and card title.
     */
    public void reportShelfDigestExpose(DigestData curData) {
        if (curData == null) {
            return;
        }
        EventMapData eventData = new EventMapData();
        eventData.page_type = "bookshelf";
        eventData.page_name = "书架";
        eventData.cli_res_type = "expose";

        List<ExposeBlock> blockList = new ArrayList<>();
        ExposeBlock block = new ExposeBlock();
        blockList.add(block);
        block.id = "";
        block.name = "书架推书卡片文摘";//曝光布点-入口名
        block.type = "rec_book";//曝光块-类型
        block.pos = "";

        block.res = new ArrayList<>();

        BlockRes sub = new BlockRes();
        block.res.add(sub);
        sub.id = curData.mID;// 内容 ID
        sub.name = curData.mCardTitle;//内容名称
        sub.type = "bk";//内容类型
        sub.pos = "";
        //json 参数
        eventData.blocks = blockList;
        eventData.ext = new com.alibaba.fastjson.JSONObject();
        eventData.station_uid = "S157191323055040";
        Util.showEvent(eventData, false);
    }

    /**
     * Click counterpart of reportShelfDigestExpose, with cli_res_type sec.
     */
    public void reportDigestCardClick(DigestData curData) {
        if (curData == null) {
            return;
        }
        EventMapData eventData = new EventMapData();
        eventData.page_type = "bookshelf";
        eventData.page_name = "书架";
        eventData.cli_res_type = "sec";
        eventData.cli_res_id = curData.mID;
        eventData.cli_res_name = curData.mCardTitle;
        eventData.cli_res_pos = "";
        eventData.block_type = "rec_book";
        eventData.block_name = "书架推书卡片文摘";
        eventData.block_id = "";
        eventData.block_pos = "";
        eventData.station_uid = "S15719136364834";
        Util.clickEvent(eventData, false);
    }

    /**
     * Puts the header data's type and name in the click fields and its id in ext.
     */
    public void reportMagicRecClick(DigestData curData) {
        if (curData != null && curData.mBookShelfHeaderRecData != null) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "bookshelf";
            eventData.page_name = "书架";
            eventData.cli_res_type = "magic_rec";
            eventData.cli_res_id = curData.mBookShelfHeaderRecData.type;
            eventData.cli_res_name = curData.mBookShelfHeaderRecData.name;
            eventData.cli_res_pos = "";
            eventData.block_type = "booth";
            eventData.block_name = "每日推荐位";
            eventData.block_id = "";
            eventData.block_pos = "";
            eventData.station_uid = "S155860557709251";
            eventData.ext = new com.alibaba.fastjson.JSONObject();
            ((com.alibaba.fastjson.JSONObject) eventData.ext).put("id", curData.mBookShelfHeaderRecData.id);
            Util.clickEvent(eventData);
        }
    }


    /**
     * Sends two resources in one block: the first carries the type and name, the second the id.
     */
    public void reportMagicRecExpose(DigestData curData) {
        if (curData != null && curData.mBookShelfHeaderRecData != null) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "bookshelf";
            eventData.page_name = "书架";
            eventData.cli_res_type = "expose";

            List<ExposeBlock> blockList = new ArrayList<>();
            ExposeBlock block = new ExposeBlock();
            blockList.add(block);
            block.id = "";
            block.name = "每日推荐位";//曝光布点-入口名
            block.type = "booth";//曝光块-类型
            block.pos = "";

            block.res = new ArrayList<>();

            BlockRes sub = new BlockRes();
            block.res.add(sub);
            sub.id = curData.mBookShelfHeaderRecData.type;// 曝光内容 类型
            sub.name = curData.mBookShelfHeaderRecData.name;//曝光内容 入口名
            sub.type = "magic_rec";//曝光内容 类型
            sub.pos = "";

            block.res.add(new BlockRes());

            BlockRes subImp = block.res.get(1);
            subImp.id = curData.mBookShelfHeaderRecData.id;// 曝光内容 id
            subImp.name = "";//曝光内容 名称
            subImp.type = "";//曝光内容 类型
            subImp.pos = "";

            //json 参数
            eventData.blocks = blockList;
            eventData.ext = new com.alibaba.fastjson.JSONObject();
            eventData.station_uid = "S155860567199860";
            Util.showEvent(eventData);
        }
    }

    /**
     * Takes no digest and sends the same calendar exposure on the digest page each time.
     */
    public void reportCalendarExpose() {
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = "日历";//曝光布点-入口名
        block.type = "calendar";//曝光块-类型
        block.pos = "";

        List<ExposeBlock> exposeBlockList = new ArrayList<>();
        exposeBlockList.add(block);
        EventMapData eventData = new EventMapData();
        eventData.page_type = "digest";
        eventData.page_name = "日历";
        eventData.page_key = "";
        eventData.cli_res_type = "expose";
        eventData.blocks = exposeBlockList;
        Util.showEvent(eventData);
    }

    /**
     * requestRecBook calls both methods through mainHandler, so they run on the main thread.
     */
    public interface SignRecBookCallback {

        void onSuccess(String des, String encString, Task20OtherData task20OtherData);

        void onFailure();
    }

    /**
     * 保存签到数据
     */
    public void saveSignDataAsync(final SignData signData) {
        // Through TaskRunner.runAsync: replaces signData with the argument, stores it and its
        // button cache, then posts state 4 to the popup. A null argument changes nothing.
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                if (signData == null) {
                    return;
                }
                ShelfSignController.this.signData = signData;
                DBAdapter.getInstance().insertSignData(ShelfSignController.this.signData);
                saveSignButtonPrefs(ShelfSignController.this.signData);

                notifyPopupState(4);
            }
        });
    }

    /**
     * Passing null detaches the view; state posts then do nothing.
     */
    public void setPopup(BookShelfView signPopup) {
        bookRecPopup = signPopup;
    }

    /**
     * 获取签到数据
     *
     * @return 若不存在返回默认签到数据
     */
    public SignData getSignData() {
        // Stores the default record into signData, so later callers get that same object;
        // refreshSignIfNeeded still refetches a record whose isDefault flag is set.
        if (signData == null) {
            signData = SignHelper.createDefaultSign();
        }
        return this.signData;
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and drives checkMidnightSign; the app's
     * network-change action refreshes sign data only when isNetworkAvailable holds. Registered on
     * the given context, which unregisterReceiver needs again in stopSign.
     */
    private void registerTimeReceiver(Context context) {
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionString = intent.getAction();
                //每分钟触发一次
                if (Intent.ACTION_TIME_TICK.equals(actionString)) {
                    checkMidnightSign();
                    //网络变化且有网络时刷新签到
                } else if ("com.torbedor.iReader.net.change".equals(actionString) && isNetworkAvailable()) {
                    refreshSignIfNeeded();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.torbedor.iReader.net.change");
        context.registerReceiver(timeReceiver, filter);
    }

    /**
     * Result of requestSign: the sign page URL and the status flag from the body's sign object.
     */
    public static class SignBean implements Serializable {
        public String url;
        public boolean status;

        public SignBean(String url, boolean status) {
            this.url = url;
            this.status = status;
        }

        @Override
        public String toString() {
            return "SignBean{" +
                    "url='" + url + '\'' +
                    ", status=" + status +
                    '}';
        }

    }

    /**
     * Throttled by uptime: a call within 10000 ms of the last sent event is dropped, and nothing
     * is sent unless the record has a counter. Example: sent at uptime 50000, a call at 58000 is
     * skipped and one at 61000 is sent.
     */
    private void reportVideoExpose(SignData signData) {
        if (signData == null) {
            return;
        }
        long curTime = SystemClock.uptimeMillis();
        if (curTime - lastPopupTime < 10 * 1000) {
            return;
        }
        SignData.Counter counter = signData.getCounter();
        if (counter != null) {
            EventMapData videoExposeEvent = new EventMapData();
            videoExposeEvent.page_type = "bookshelf";
            videoExposeEvent.page_name = "书架页";
            videoExposeEvent.cli_res_type = "expose";
            HashMap<String, String> ext = new HashMap<>();
            ActionTracker.appendVideoParams(ext, "video_bookshelf");
            videoExposeEvent.ext = ext;
            ArrayList<ExposeBlock> blocks = new ArrayList<>();
            ExposeBlock videoBlock = new ExposeBlock();
            videoBlock.name = "观看视频";
            videoBlock.type = "ad";
            videoBlock.id = "";
            blocks.add(videoBlock);
            videoExposeEvent.blocks = blocks;
            Util.showEvent(videoExposeEvent);
            lastPopupTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stores the listener before a forced request so the response can reach it.
     */
    public void startSignWithListener(BookshelfToolView listener) {
        signListener = listener;
        requestSign(true);
    }

    /**
     * 加载书架签到入口
     */
    public void requestSign(boolean isForce) {
        // Without the experiment hit, or in teenager mode, no request is made and the listener
        // receives a null SignBean.
        if (!isSignExperimentHit()) {
            LOG.D("sign_debug", "请求签到接口：实验未命中，不允许请求");
            IreaderApplication.getInstance().getMainHandler().post(() -> {
                if (signListener != null) {
                    signListener.setSignBean(null);
                }
            });
            return;
        }
        if (ConfigCenter.getInstance().isTeenagerMode()) {
            LOG.D("sign_debug", "请求签到接口：青少年模式，不允许请求");
            IreaderApplication.getInstance().getMainHandler().post(() -> {
                if (signListener != null) {
                    signListener.setSignBean(null);
                }
            });
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int EventCode, Object Param) {
                switch (EventCode) {
                    case 5:
                        if (!(Param instanceof String)) {
                            return;
                        }
                        LOG.D("sign_debug", "签到接口响应：" + Param);
                        try {
                            // getInt throws when code is missing, landing in the catch; a missing
                            // body or sign object returns without notifying the listener.
                            JSONObject object = new JSONObject(Param.toString());
                            int code = object.getInt("code");
                            JSONObject jsonObject = object.optJSONObject("body");
                            if (code != 0 || jsonObject == null) {
                                return;
                            }
                            JSONObject signJsonObject = jsonObject.optJSONObject("sign");
                            if (signJsonObject == null) {
                                return;
                            }
                            String url = signJsonObject.optString("url");
                            boolean status = signJsonObject.optBoolean("status");
                            // Kept on the controller for getSignBean and also posted to the
                            // listener.
                            signBean = new SignBean(url, status);
                            IreaderApplication.getInstance().getMainHandler().post(() -> {
                                if (signListener != null) {
                                    signListener.setSignBean(signBean);
                                }
                            });
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                        break;
                }
            }
        });
        int timeout = isForce ? 10 : 13;
        // The cache hook always declines.
        request.setCacheChecker(new CacheChecker() {
            @Override
            public boolean isCacheAvailable(String key) {
                return false;
            }
        });
        TaskRunner.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Parameters are signed on the worker thread and appended to the bookshelf sign
                // URL.
                Map<String, String> params = new HashMap<>();
                params.put("usr", PluginRely.getUserName());
                //签名处理
                AccountRequest.signParams(params);
                String urlStr = URL.appendURLParam(URL.URL_BOOKSHELF_SIGN + Util.getUrledParamStr(params, "usr"));
                LOG.D("sign_debug", "请求签到接口：" + urlStr);
                request.request(urlStr,
                        timeout,
                        SignHelper.getDateKey().hashCode());
            }
        });
    }

    /**
     * Only a stored value of exactly 1 counts; the default -1 and any other value do not.
     */
    private boolean isSignExperimentHit() {
        int hit = SPHelperTemp.getInstance().getInt("f_A742EC39C91748BD9FDCCE65B11CB634", -1);
        return hit == 1;
    }
}
