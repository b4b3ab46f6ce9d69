/*
 * Base for started audio services that keep one ongoing playback notification with play/pause,
 * previous, next and exit controls. Subclasses supply the intent action strings, the tap target
 * activity and a service type, and onStartCommand dispatches on the incoming action to show,
 * update, stop, or move the notification in or out of the foreground. Showing builds the
 * notification and then hands off to updateNotification, which redraws the controls and reposts
 * through startForeground only when the drawn state changed. The static playingType and lastTag
 * are shared by every subclass: they record which service type was shown last, and only that type
 * may repost or go foreground. Wake and Wi-Fi locks are taken on entering the foreground and
 * released on leaving it.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.listen.ActionBlocker;

import channel.PopupConfig;

import app.util.BitmapUtil;
import util.RomUtil;
import util.StringUtil;

@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Last status read from an intent; updateNotification treats only 3 as playing. It stays -1
     * until the first show or update.
     */
    public int status = -1;
    public static int titleColor;
    public static int messageColor;
    /**
     * Recomputed on each initRemoteViews call and read by getTintList when the tint cache is first
     * filled.
     */
    public static boolean specialModelFlag;
    /**
     * Filled lazily by the first getTintedBitmap call and then reused for every later icon.
     */
    public static ColorStateList tintColorList;
    
    public static final int NONE = -1;
    /**
     * One ID for every subclass, so each service type posts into the same notification slot.
     */
    public static final int NOTIFICATION_ID = 7001001;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_COVER_PATH = "coverpath";
    public static final String KEY_COVER_URL = "coverurl";
    public static final String KEY_STATUS = "status";
    public static final String KEY_HAS_PRE = "hasPre";
    public static final String KEY_HAS_NEXT = "hasNext";
    /**
     * Service type that was shown last; startForeground is only called by the service whose
     * getServiceType equals this.
     */
    public static int playingType = NONE;
    /**
     * Stop action of the service type that was shown last, passed on when a different type is
     * shown.
     */
    public static String lastTag;
    public NotificationManager notificationManager;

    public RemoteViews remoteViews;
    public PendingIntent contentIntent;
    public Notification notification;
    public Notification.Action playAction;
    public Notification.Action pauseAction;
    public Notification.Action closeAction;
    /**
     * Play state last drawn, compared in updateNotification to skip redundant reposts.
     */
    public boolean isPlaying;
    /** Whether the pre/next icons last drawn show that direction as available. */
    public boolean hasPre = true;
    public boolean hasNext = true;
    /**
     * Cleared by the stop action and set again by show; while false, updateNotification returns at
     * once.
     */
    public boolean alive = true;
    /**
     * Alpha on the 0..255 scale: unavailable previous/next icons are drawn at 60 and available
     * ones at 255.
     */
    public int disabledAlpha = 60;
    public int enabledAlpha = 255;

    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public AlarmManager alarmManager;

    /**
     * Each action getter is compared with equals against the incoming intent action. The
     * play/pause, previous, next and exit actions are instead appended to the package name to form
     * broadcast actions.
     */
    public abstract String getShowAction();

    public abstract String getUpdateAction();

    public abstract String getStopAction();

    public abstract String getStartForegroundAction();

    public abstract String getStopForegroundAction();

    public abstract String getExitAction();

    public abstract String getPlayPauseAction();

    public abstract String getPreAction();

    public abstract String getNextAction();

    /**
     * Activity opened by tapping the notification when ActionBlocker is not blocking.
     */
    abstract public Class getActivityClass();

    abstract public int getServiceType();

    /**
     * 检测是否是特殊机型
     *
     * @return true or false
     */
    public static final boolean isSpecialModel() {
        String[] model = new String[]{"OPPO A33", "MI NOTE 2"};
        String modelSelfId = DeviceInfor.mModelNumber;
        boolean result = false;
        if (!TextUtils.isEmpty(modelSelfId)) {
            // The model number is upper-cased and must equal one of the two listed names exactly.
            // A null or empty model number gives false.
            modelSelfId = modelSelfId.toUpperCase();
            for (int i = 0; i < model.length; i++) {
                if (TextUtils.equals(modelSelfId, model[i])) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Callers OR this with an SDK check, so returning true selects the RemoteViews path on every
     * SDK level.
     */
    public static boolean isLegacyMode() {
        // 始终使用自定义RemoteViews样式的通知
        return true;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so all control reaches the service through onStartCommand intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the platform passes when restarting a sticky service, is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (getShowAction().equals(action)) {
                alive = true;
                isPlaying = false;
                // When a different service type was shown before and left a stop tag, that type
                // and tag are posted to PluginRely.startService. The statics are copied into
                // locals because lines below overwrite them before the runnable runs. Without a
                // current handler nothing is posted, but playingType is still replaced.
                if (playingType != NONE && !StringUtil.isEmpty(lastTag) && playingType != getServiceType()) {
                    if (APP.getCurrHandler() != null) {
                        final int type = playingType;
                        final String tag = lastTag;
                        APP.getCurrHandler().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        PluginRely.startService(type, null, null, tag);
                                    }
                                }
                        );
                    }
                }

                // Marks this service as the current one, which enables startForeground for it.
                playingType = getServiceType();
                lastTag = getStopAction();
                String title = intent.getStringExtra(KEY_TITLE);
                String message = intent.getStringExtra(KEY_MESSAGE);
                String coverpath = intent.getStringExtra(KEY_COVER_PATH);
                String coverurl = intent.getStringExtra(KEY_COVER_URL);
                // Missing previous/next extras count as available; a missing status becomes 0,
                // which is not playing.
                boolean hasPre = intent.getBooleanExtra(KEY_HAS_PRE, true);
                boolean hasNext = intent.getBooleanExtra(KEY_HAS_NEXT, true);
                status = intent.getIntExtra(KEY_STATUS, 0);

                buildNotification(message, title, coverpath, coverurl, status, intent.getExtras(), hasPre, hasNext);
            } else if (getUpdateAction().equals(action)) {
                status = intent.getIntExtra(KEY_STATUS, 0);
                boolean hasPre = intent.getBooleanExtra(KEY_HAS_PRE, true);
                boolean hasNext = intent.getBooleanExtra(KEY_HAS_NEXT, true);
                updateNotification(status, false, hasPre, hasNext);
            } else if (getStopAction().equals(action)) {
                stopPlayback();
                alive = false;
            } else if (getStopForegroundAction().equals(action)) {
                stopForegroundNotification();
            } else if (getStartForegroundAction().equals(action)) {
                startForegroundNotification();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void buildNotification(String msg, String title, String coverPath, String coverUrl, int status, Bundle bundle, final boolean hasPre, final boolean hasNext) {
        // Requested cover size in pixels for 48dp, passed to the image loader below.
        int width = Util.dipToPixel2(this, 48);
        int height = Util.dipToPixel2(this, 48);
        Intent intent = new Intent();
        // While blocked, a tap opens the reader activity as a launcher entry in a fresh or reset
        // task. Otherwise it opens the subclass activity carrying the show intent's extras.
        if (ActionBlocker.isBlocked()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, Activity_BookBrowser_TXT.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            // Service type 3 adds a source marker, creating the bundle first when the show intent
            // had no extras.
            if (getServiceType() == 3){
                if (bundle == null){
                    bundle = new Bundle();
                }
                bundle.putString("notification_source","notification_source");
            }
            intent.setClass(this, getActivityClass());
            intent.putExtras(bundle);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each show replaces the extras of the same
        // PendingIntent.
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (isLegacyMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int activeResourceId = RomUtil.isEmui() ? R.layout.tts_notification_bar_emui : R.layout.tts_notification_bar;
            remoteViews = new RemoteViews(getPackageName(), activeResourceId);
            // All four broadcasts use request code 0 but differ in action, so each is a distinct
            // PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_play, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayPauseAction()), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_exit, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getExitAction()), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_pre_play, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPreAction()), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_next_play, PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getNextAction()), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setTextViewText(R.id.tex_notification_titile, title);
            remoteViews.setTextViewText(R.id.tex_notification_msg, msg);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(false)
                    .setContentIntent(contentIntent)
                    .setChannelId(PopupConfig.getChannelId(2));
            // On EMUI the custom view is wrapped in a decorated media style.
            if (RomUtil.isEmui()) {
                builder.setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
                        .setCustomContentView(remoteViews);
            }
            notification = builder.build();
            // Applies special-model text colors and the starting control icons to remoteViews
            // before its first post.
            initRemoteViews(remoteViews);

            // Shows the default cover at once; the real cover is loaded asynchronously below.
            remoteViews.setImageViewBitmap(R.id.img_notification_cover, VolleyLoader.getInstance().get(this, R.drawable.book_cover_default));
            // A load error leaves the default cover. On success, a bitmap that is not recycled
            // replaces the cover and forces a repost with cover set to true. The repost uses the
            // current status but the previous/next flags captured when this notification was
            // built.
            VolleyLoader.getInstance().get(coverUrl, coverPath, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (!BitmapUtil.isRecycled(response.mBitmap) && getRemoteViews(AudioNotificationServiceBase.this) != null) {
                        getRemoteViews(AudioNotificationServiceBase.this).setImageViewBitmap(R.id.img_notification_cover, response.mBitmap);
                        AudioNotificationServiceBase base = AudioNotificationServiceBase.this;
                        updateNotificationFrom(base, getStatus(base), true, hasPre, hasNext);
                    }
                }
            }, width, height);
        } else {
            // Platform media notification with pause and close actions, both shown in the compact
            // view.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title).setContentText(msg)
                    .setAutoCancel(false).setOngoing(true)
                    .setActions(getPauseAction(), getCloseAction())
                    .setContentIntent(contentIntent)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1))
                    .setColor(Color.parseColor("#FFFFFF"));
            // Notification channels exist only from Android O, so the channel is set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(PopupConfig.getChannelId(2));
            }
            notification = builder.build();
        }
        // Obtained only here, so updateNotification does nothing until a show has built a
        // notification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification(status, false, hasPre, hasNext);
    }

    private void startForegroundNotification() {
        // The locks are taken even when the checks below prevent going foreground.
        acquireLocks(APP.getAppContext());
        // Goes foreground only when the application context has its base context attached, this
        // service is the current type and a notification has been built. Any Throwable is logged.
        if (APP.getAppContext() instanceof IreaderApplication && ((IreaderApplication) APP.getAppContext()).getBaseContext() != null && getServiceType() == playingType && notification != null) {
            try {
                startForeground(NOTIFICATION_ID, notification);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    private void stopForegroundNotification() {
        // Locks are released before the notification is removed; exceptions from stopForeground
        // are swallowed.
        releaseLocks();
        try {
            super.stopForeground(true);
        } catch (Exception e) {

        }
    }

    private void updateNotification(int status, boolean cover, boolean hasPre, boolean hasNext) {
        // Requires a prior show to have set the manager, content intent and notification, and the
        // service to be alive.
        if (notificationManager == null || contentIntent == null || notification == null || !alive) {
            return;
        }

        boolean isPlaying = status == 3;
        // The notification is reposted only when the play state or the pre/next availability
        // changes or a new cover arrived. A show with a non-playing status and the same pre/next
        // availability therefore posts nothing, because isPlaying was reset to false.
        if (this.isPlaying == isPlaying && this.hasPre == hasPre && this.hasNext == hasNext && !cover) {
            return;
        }
        this.isPlaying = isPlaying;
        this.hasPre = hasPre;
        this.hasNext = hasNext;
        if (isLegacyMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // From Android Q the EMUI drawables are used untinted, with alpha only; below Q the
            // icons are tinted with the theme text color list.
            if (Util.isAboveAndroidQ()) {
                remoteViews.setImageViewResource(R.id.btn_notification_exit, R.drawable.img_tts_notification_exit_emui);
                if (isPlaying) {
                    remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause_emui);
                } else {
                    remoteViews.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play_emui);
                }

                // Example: hasPre false draws the previous icon at alpha 60 of 255, about 24%
                // opacity.
                remoteViews.setImageViewBitmap(R.id.btn_pre_play, getDrawableBitmap(R.drawable.img_tts_notification_pre_emui, hasPre ? enabledAlpha : disabledAlpha));
                remoteViews.setImageViewBitmap(R.id.btn_next_play, getDrawableBitmap(R.drawable.img_tts_notification_next_emui, hasNext ? enabledAlpha : disabledAlpha));
            } else {
                if (isPlaying) {
                    remoteViews.setImageViewBitmap(R.id.btn_notification_play, getOpaqueBitmap(R.drawable.img_tts_notification_pause));
                } else {
                    remoteViews.setImageViewBitmap(R.id.btn_notification_play, getOpaqueBitmap(R.drawable.img_tts_notification_play));
                }

                remoteViews.setImageViewBitmap(R.id.btn_pre_play, getTintedBitmap(R.drawable.img_tts_notification_pre, hasPre ? enabledAlpha : disabledAlpha));
                remoteViews.setImageViewBitmap(R.id.btn_next_play, getTintedBitmap(R.drawable.img_tts_notification_next, hasNext ? enabledAlpha : disabledAlpha));
            }
        } else if (this.notification.actions != null) {
            // MediaStyle path: the first action toggles between pause while playing and play
            // otherwise.
            this.notification.actions[0] = isPlaying ? getPauseAction() : getPlayAction();
        }

        // Shares this monitor with acquireLocks and releaseLocks. A service whose type is no
        // longer playingType keeps its state but does not repost.
        synchronized (this) {
            try {
                if (getServiceType() == playingType) {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    private void stopPlayback() {
        // Leaves the foreground and releases the locks before the service stops itself.
        stopForegroundNotification();
        stopSelf();
    }

    private Notification.Action getCloseAction() {
        // Actions are created once and reused; below Android N each getter returns null.
        if (closeAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            closeAction = new Notification.Action(R.drawable.notification_close, "Close", PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getExitAction()), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return closeAction;
    }

    private Notification.Action getPauseAction() {
        if (pauseAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pauseAction = new Notification.Action(R.drawable.pause, "Pause", PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayPauseAction()), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return pauseAction;
    }

    private Notification.Action getPlayAction() {
        if (playAction == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playAction = new Notification.Action(R.drawable.play, "Play", PendingIntent.getBroadcast(this, 0, new Intent(APP.getPackageName() + getPlayPauseAction()), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return playAction;
    }

    /**
     * 获取一张不透明的Bitmap图片
     */
    public static Bitmap getOpaqueBitmap(int id) {
        // Alpha 255 is full opacity.
        return getTintedBitmap(id, 255);
    }

    /**
     * 获取一张透明度为30%的Bitmap图片
     */
    public static Bitmap getDimmedBitmap(int id) {
        // Alpha 80 of 255 is about 31% opacity.
        return getTintedBitmap(id, 80);
    }

    /**
     * 获取一个着色的Bitmap图片
     */
    public static Bitmap getTintedBitmap(int id, int alpha) {
        if (tintColorList == null) {
            tintColorList = getTintList();
        }

        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), id);
        // mutate keeps the tint and alpha from changing the shared state of other drawables loaded
        // from the same resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, tintColorList);
        wrappedDrawable.setAlpha(alpha);
        return BitmapUtil.drawableToBitmap(wrappedDrawable);
    }

    /**
     * 获取一个可用于着色器产生状态切换效果的tint列表
     */
    public static ColorStateList getTintList() {
        // White on special models. On KitKat and below the info style color is used, otherwise the
        // title style color.
        return specialModelFlag
                ? ColorStateList.valueOf(Color.WHITE)
                : Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                ? getThemeTextColorList(false) : getThemeTextColorList(true);
    }

    public static Bitmap getDrawableBitmap(int id, int alpha) {
        // No tint: the alpha is set directly on the drawable returned for the resource.
        Drawable drawable = ContextCompat.getDrawable(APP.getAppContext(), id);
        drawable.setAlpha(alpha);
        return BitmapUtil.drawableToBitmap(drawable);
    }

    /**
     * 获取通知标题或正文样式的文字颜色列表
     */
    public static ColorStateList getThemeTextColorList(boolean isTitle) {
        // Reads the textColor attribute of the chosen notification style. Index 0 is the only
        // entry in the requested array, and the TypedArray is recycled after reading.
        int[] textSizeAttr = new int[]{android.R.attr.textColor};
        int indexOfAttrTextSize = 0;
        int textStyleId = isTitle ? R.style.NotificationTitle : R.style.NotificationInfo;
        TypedArray a = APP.getAppContext().getTheme().obtainStyledAttributes(textStyleId, textSizeAttr);
        ColorStateList textColors = a.getColorStateList(indexOfAttrTextSize);
        a.recycle();
        return textColors;
    }

    /**
     * 初始化RemoteViews，并分发相应资源
     */
    public static void initRemoteViews(RemoteViews remoteViews) {
        specialModelFlag = isSpecialModel();
        if (remoteViews != null) {
            if (specialModelFlag) {
                titleColor = Color.WHITE;
                messageColor = Color.WHITE;
                remoteViews.setTextColor(R.id.tex_notification_titile, titleColor);
                remoteViews.setTextColor(R.id.tex_notification_msg, messageColor);
            }
            // Starting icons: previous and next at full opacity, the play button showing pause,
            // and exit dimmed. updateNotification overwrites them once the state differs from what
            // was last drawn.
            remoteViews.setImageViewBitmap(R.id.btn_pre_play, getOpaqueBitmap(R.drawable.img_tts_notification_pre));
            remoteViews.setImageViewBitmap(R.id.btn_next_play, getOpaqueBitmap(R.drawable.img_tts_notification_next));
            remoteViews.setImageViewBitmap(R.id.btn_notification_play, getOpaqueBitmap(R.drawable.img_tts_notification_pause));
            remoteViews.setImageViewBitmap(R.id.btn_notification_exit, getDimmedBitmap(R.drawable.img_tts_notification_exit));
        }
    }

    /**
     * Static accessors used by the anonymous cover listener to reach this instance's views and
     * status.
     */
    public static RemoteViews getRemoteViews(AudioNotificationServiceBase obj) {
        return obj.remoteViews;
    }

    public static int getStatus(AudioNotificationServiceBase obj) {
        return obj.status;
    }

    /**
     * Static entry point into updateNotification, used by the cover listener to force a repost.
     */
    public static void updateNotificationFrom(AudioNotificationServiceBase obj, int status, boolean cover, boolean hasPre, boolean hasNext) {
        obj.updateNotification(status, cover, hasPre, hasNext);
    }

    synchronized public void releaseLocks() {
        // A lock is released and cleared only when held, so the next acquireLocks creates a fresh
        // one.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    synchronized public void acquireLocks(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            // A partial wake lock keeps the CPU running while the screen is off; a new one is
            // created only if none is stored.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        if (wifiLock == null) {
            // The Wi-Fi manager is taken from the application context. The high-performance lock
            // keeps Wi-Fi active for playback.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zyTrPlayWifiLock");
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

    }
}
