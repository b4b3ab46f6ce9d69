/*
 * Routes Handler messages that several activities and fragments share. Each message goes first to
 * the wrapped callback; only if that callback declines does the helper's own switch act on it,
 * showing dialogs, toasts and progress, opening books, tracking TTS plugin downloads and driving
 * fragment float views and tips. Afterwards, unless isWebPage is set or mNeedHandle is cleared,
 * handleFeeOrUpdate acts on payment codes: it records purpose and order flags, starts payments,
 * registers a receiver for payment broadcasts and turns outcomes into result toasts. The activity,
 * callback and controller are held weakly, so messages are swallowed once the activity or callback
 * is collected. onDestroy drops pending dialog messages and unregisters the receiver.
 */
package com.torbedor.iReader.app;

import app.ui.widget.ToastUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import analytics.StatsReporter;

import cloudsync2.BookShelfCloudManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSDownloadBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.UI.ActivityPluginMain;
import com.torbedor.iReader.globalDialog.GlobalDialogMgr;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.playback.TtsDownloadHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import account.login.LoginEntrySource;

import promote.RecommendManager;

import app.bookshelf.ShelfTipManager;
import app.bookshelf.NotificationSwitchHelper;

import org.json.JSONException;
import org.json.JSONObject;

import record.ReadTimeRecorder;

import app.core.SmsSender;
import app.core.StateRecover;

import app.util.PackageUtils;
import app.util.PresetBookManager;
import app.util.StorageUtils;
import util.StringUtil;

import app.tts.playback.BookFileUtils;

import reader.BookOpener;

import fee.FeeHuaFuBaoInfo;

import app.payment.AlipayHelper;
import app.payment.PayManager;

import app.playback.TtsPluginManager;

import tracker.ActionTracker;

import download.DownloadInfo2;

import config.ConfigCenter;

import account.login.LoginHelper;

/**
 * 处理多个Activity/Fragment共用的Handler消息。
 *
 * @param <T> 控制者类型
 */
public class HandlerMessageHelper<T> implements Handler.Callback {

    /**
     * When true, handleMessage never passes messages to handleFeeOrUpdate, so payment codes fall
     * through as unhandled.
     */
    public boolean isWebPage = false;
    /**
     * Null until a 626, 631 or 632 message calls registerWxReceiver, which replaces it with a
     * fresh instance each time.
     */
    public WxBroadcastReceiver mWxBroadcastReceiver;
    /**
     * Payment purpose code, taken from FeeHuaFuBaoInfo for 609 and forced to 2 by the URL, scheme,
     * Alipay and pay_result paths; onActivityResult sends it as arg1 of the Alipay result message.
     */
    public int mFeePurpose;
    /**
     * Stays -1 until onActivityResult sees a non-empty pay_result extra, then becomes 1 for
     * "success" in any letter case and 0 for any other value.
     */
    public int mFeeResult = -1;
    /**
     * Inverse of FeeHuaFuBaoInfo.isFullOrder(): 0 for a full order, 1 otherwise; sent as arg2
     * alongside mFeePurpose.
     */
    public int mIsFullOrder;
    /**
     * Gets the first look at every message; when its handleMessage returns true, none of this
     * helper's cases run, payment codes included.
     */
    public WeakReference<Handler.Callback> mCallback = null;
    /**
     * The owning object whose type selects behaviour: the TTS, float view, dialog and tip cases
     * act only when it is a BaseFragment, TTSPlayerFragment or not ActivityPluginMain.
     */
    public WeakReference<T> mControler;
    public WeakReference<Activity> mActivity = null;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the helper; messages posted here run through the same routing as those
     * reaching the helper as a callback.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The consumed flag is dropped, since Handler.handleMessage returns nothing.
            HandlerMessageHelper.this.handleMessage(msg);
        }
    };

    /**
     * 是否处理支付消息
     */
    public boolean mNeedHandle = true;

    /**
     * Turns WeChat, QQ and PayEco payment broadcasts into message codes 624/625, 629/630 and
     * 633/634 on the current ActivityBase's handler, where handleFeeOrUpdate closes out the
     * payment; the activity must be an ActivityBase or the cast throws.
     */
    public class WxBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action.equals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK")) {
                // 微信注册成功
                ((ActivityBase) getActivity()).getHandler().sendEmptyMessage(624);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL")) {
                // The failure broadcast's JSON becomes the message obj; it is null when the extra
                // is absent, and the 625 handler then substitutes the default JSON.
                String json = intent.getStringExtra(KEY_PAY_RESULT_JSON);
                // obtainMessage only draws from the shared message pool; sending through the
                // activity's handler makes that handler the target.
                Message message = getHandler().obtainMessage();
                message.what = 625;
                message.obj = json;// 支付结果信息,json格式
                ((ActivityBase) getActivity()).getHandler().sendMessage(message);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK")) {
                // QQ注册成功
                ((ActivityBase) getActivity()).getHandler().sendEmptyMessage(629);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL")) {
                String json = intent.getStringExtra(KEY_PAY_RESULT_JSON);
                Message message = getHandler().obtainMessage();
                message.what = 630;
                message.obj = json;
                ((ActivityBase) getActivity()).getHandler().sendMessage(message);
            } else if (action.equalsIgnoreCase("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK")) {
                ((ActivityBase) getActivity()).getHandler().sendEmptyMessage(633);
            } else if (action.equalsIgnoreCase("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL")) {
                ((ActivityBase) getActivity()).getHandler().sendEmptyMessage(634);
            }
        }
    }

    /**
     * Intent extra key under which failure broadcasts carry the payment result JSON.
     */
    public static final String KEY_PAY_RESULT_JSON = "KEY_PAY_RESULT_JSON";

    /**
     * 支付失败：未处理
     */
    public static final int PAY_RESULT_CODE_UNHANDLE = -8000;

    /**
     * 用户取消支付
     */
    public static final int PAY_RESULT_CODE_USER_CANCEL = -9000;

    /**
     * 网络错误
     */
    public static final int PAY_RESULT_CODE_NET_ERROR = -9001;

    /**
     * Default result for a failure with no known cause: code -8000, which getPayResultJson maps to
     * no localized message.
     */
    public static String getPayResultDefaultJson() {
        return getPayResultJson(PAY_RESULT_CODE_UNHANDLE);
    }

    /**
     * Builds a two-field JSON object {"code": errorCode, "msg": text}. Only -9001 (network) and
     * -9000 (user cancel) get a localized text; e.g. -9000 yields code -9000 with the user-cancel
     * string, while -8000 or any other code keeps the initial msg value.
     */
    public static String getPayResultJson(int errorCode) {
        JSONObject json = new JSONObject();
        String errorMsg = "";
        switch (errorCode) {
            case PAY_RESULT_CODE_NET_ERROR:
                errorMsg = APP.getString(R.string.pay_result_fail_net_error);
                break;
            case PAY_RESULT_CODE_USER_CANCEL:
                errorMsg = APP.getString(R.string.pay_result_fail_user_cancel);
                break;
            default:
                break;
        }
        // A put failure is only logged; whatever was added so far is still serialized and
        // returned.
        try {
            json.put("code", errorCode);
            json.put("msg", errorMsg);
        } catch (JSONException e) {
            LOG.e(e);
        }
        return json.toString();
    }

    /** TTS 开始下载的开始时间 **/
    public long mTTSStartTime = 0L;

    /**
     * All three arguments are held weakly, so the helper never keeps them alive; the caller must
     * keep strong references for as long as messages should be handled.
     */
    public HandlerMessageHelper(Activity activity, Handler.Callback callback, T controler) {
        mActivity = new WeakReference<Activity>(activity);
        mCallback = new WeakReference<Handler.Callback>(callback);
        mControler = new WeakReference<T>(controler);
    }

    /**
     * Returns null once the activity has been collected, which callers such as
     * unregisterWxReceiver must tolerate.
     */
    public Activity getActivity() {
        if (mActivity != null && mActivity.get() != null)
            return mActivity.get();
        return null;
    }

    /**
     * Returns true (consumed) without acting when the callback or activity has been collected, so
     * no dialog pops over a dead screen. Cases that set handled to false still act but report the
     * message as not consumed. After the switch, if payment handling is enabled and not a web
     * page, a payment code makes the result true; otherwise handled is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mCallback == null || mCallback.get() == null)
            return true;
        if (mActivity == null || mActivity.get() == null)// 如果引用已被回收，则不处理回调也不要再弹出dialog
            return true;
        // A callback that returns true overrides every case below for that code.
        if (mCallback != null && mCallback.get() != null && mCallback.get().handleMessage(msg))
            return true;
        Activity parentActivity = mActivity.get();
        // An activity embedded in another has a parent; dialogs then attach to the parent activity
        // instead.
        if (mActivity.get().getParent() != null)
            parentActivity = mActivity.get().getParent();
        // Starts as consumed; the default branch and the pass-through cases clear it.
        boolean handled = true;
        switch (msg.what) {
            // dialog
            case 3100: {
                // Dialog cases need an ActivityBase and an obj that is a String array of at least
                // two entries; index 1 is passed before index 0.
                if (mActivity.get() instanceof ActivityBase) {
                    String[] msgs = (String[]) msg.obj;
                    AlertDialogController controller = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (controller != null)
                        controller.showDialog(parentActivity, msgs[1], msgs[0]);
                }
            }
                break;
            // Same as 3100 but supplies R.array.btn_ok as the button set.
            case 3101: {
                // 显示定制dialog
                if (mActivity.get() instanceof ActivityBase) {
                    String[] msgs = (String[]) msg.obj;
                    AlertDialogController controller = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (controller != null)
                        controller.showDialog(parentActivity, msgs[1], msgs[0], R.array.btn_ok);
                }
            }
                break;
            // Same as 3100 but supplies R.array.btn_cancel as the button set.
            case 3102: {
                if (mActivity.get() instanceof ActivityBase) {
                    String[] msgs = (String[]) msg.obj;
                    AlertDialogController controller = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (controller != null)
                        controller.showDialog(parentActivity, msgs[1], msgs[0], R.array.btn_cancel);
                }
            }
                break;
            // arg1 is forwarded and arg2 becomes a flag that is true when arg2 <= 0; e.g. arg2 0
            // gives true, arg2 1 gives false.
            case 3103: {
                if (mActivity.get() instanceof ActivityBase) {
                    String[] msgs = (String[]) msg.obj;
                    AlertDialogController controller = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (controller != null)
                        controller.showDialog(parentActivity, msgs[1], msgs[0], msg.arg1, msg.arg2 <= 0);
                }
                break;
            }
            // Uses showDialogCompat and passes the strings in the opposite order to 3100–3103:
            // index 0 first, then index 1.
            case 3104: {
                if (mActivity.get() instanceof ActivityBase) {
                    String[] msgs = (String[]) msg.obj;
                    AlertDialogController controller = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (controller != null)
                        controller.showDialogCompat(parentActivity, msgs[0], msgs[1], msg.arg1, msg.arg2 <= 0);
                }
                break;
            }
            // obj must be a String; a different type throws ClassCastException here.
            case 2:
                ToastUtil.showToast((String) msg.obj);
                break;
            // Shows progress with obj as its text and the message's Bundle as extra data.
            case 3:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).showProgressDialog((String) msg.obj, msg.getData());
                break;
            // Code 5 cancels the progress dialog while code 4 hides it; they call different
            // ActivityBase methods.
            case 5:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).cancelProgressDialog();
                break;
            case 4:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).hideProgressDialog();
                break;
            // Reports an SMS sending failure.
            case 6:
                SmsSender.notifyFailure();
                break;
            // obj must be an Integer; it is passed to the showToast overload that takes an int.
            case 9:
                ToastUtil.showToast((Integer) msg.obj);
                break;
            // obj must be a Spanned so styled text reaches the toast.
            case 20: {
                ToastUtil.showSpanned((Spanned) msg.obj);
                break;
            }
            // Open-book request. Progress is hidden first; the message is left unconsumed when
            // there is no current activity, when the text reader is already in front, or when
            // BookFileUtils.checkState() returns true.
            case 110:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).hideProgressDialog();
                if (APP.getCurrActivity() == null || APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                    handled = false;
                    break;
                }
                if (BookFileUtils.checkState()) {
                    handled = false;
                    break;
                }
                // Reports one pending read duration as now minus the start time; e.g. a start 5000
                // ms ago reports 5000. Clearing the flag keeps it from being reported twice.
                if (ActionTracker.pendingReadReport && ActionTracker.readStartTime > 0) {
                    StatsReporter.reportDuration(ActionTracker.readSource, "readBook", System.currentTimeMillis() - ActionTracker.readStartTime);
                    ActionTracker.pendingReadReport = false;
                }
                // Set before any branch below runs, including the one that only records reading
                // time.
                Activity_BookBrowser_TXT.isOpening = true;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    boolean isFromTouFang = bundle.getBoolean("isFromTouFang", false);
                    // The stored TTS book id is parsed from the preference string, defaulting to
                    // -1 when unset.
                    int openTTSBookId = Integer.parseInt(PluginRely.getSPString("isOpenTTS", "-1"));
                    // True only when not from delivery and the bundle's BookId equals the stored
                    // TTS id; e.g. stored "42", BookId 42, isFromTouFang false. Then no book is
                    // opened here: reading time is recorded and the TTS info refreshed.
                    if ((isFromTouFang || openTTSBookId != bundle.getInt("BookId")) == false) {
                        ReadTimeRecorder.openBook(bundle.getString("BookPathName"), bundle.getInt("BookId"), bundle.getInt("ChapID"), false);
                        Util.refreshIsOpenTTSInfo();
                        APP.clearBookStatus();
                        break;
                    }
                    final String userId = RecommendManager.getInstance().getDeliveryUserId();
                    String uid = Account.getInstance().getUid();
                    if (isFromTouFang) {
                        LOG.D("TouFang", "投放用户ID：" + userId + "  当前用户ID: " + uid + " 用户是否已经登陆: " + Account.getInstance().hasZysid());
                    }
                    // Login is requested only when both ids are non-empty and differ and
                    // hasZysid() is false. The delivery id is cleared first so later opens skip
                    // the prompt, and the same Runnable is passed twice, so whichever one
                    // LoginHelper runs, the book opens the same way.
                    if (isFromTouFang && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(uid) && !uid.equals(userId) && !Account.getInstance().hasZysid()) {
                        RecommendManager.getInstance().setDeliveryUserId("");
                        Runnable forward = new Runnable() {
                            @Override
                            public void run() {
                                startBookFromBundle(HandlerMessageHelper.this, bundle, isFromTouFang);
                                APP.clearBookStatus();
                            }
                        };
                        LoginHelper.requireLoginWithFallback(getActivity(), forward, forward, 0, 0, true, LoginEntrySource.TFLogin);
                    } else {
                        openBookFromBundle(bundle, isFromTouFang);
                        APP.clearBookStatus();
                    }
                }
                break;
            // Both download-failure codes need obj to be a String file name; the toast shows it
            // without its extension followed by the localized failure text.
            case 120:
            case 920023: // 下载失败
                APP.hideProgressDialog();
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj) + mActivity.get().getResources().getString(R.string.download_fail));
                break;
            // Both download-success codes build the toast the same way with the completion text.
            case 123:
            case 920026:// 下载成功
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj) + mActivity.get().getResources().getString(R.string.download_complete));
                break;
            // Starts a cloud sync of shelf files but leaves the message unconsumed so other
            // handlers still see it.
            case 910046:
                handled = false;
                BookShelfCloudManager.getInstance().syncFiles();
                break;
            // obj must be an Integer; only status 2 dismisses the TTS dialog and reports a failed
            // download.
            case 920040:
                handled = false;
                if (2 == ((Integer) msg.obj).intValue()) {
                    TtsPluginManager.Companion.getInstance().dismissDialog();
                    TtsPluginManager.Companion.getInstance().reportDownloadResult(false);
                }
                break;
            // TTS plugin download progress. The filter checks that fileName is a substring of
            // "plugin_tts", so "plugin_tts" and "tts" pass while "plugin_tts.zip" does not. Work
            // happens only while the controller is alive, is not ActivityPluginMain, and a current
            // plugin exists.
            case 99999: {
                handled = false;
                if (!(msg.obj instanceof DownloadInfo2)) {
                    break;
                }
                if (!"plugin_tts".contains(((DownloadInfo2) msg.obj).fileName)) {
                    break;
                }
                if (mControler.get() != null && !(mControler.get() instanceof ActivityPluginMain)
                        && TtsDownloadHelper.getInstance().getCurrentPlugin() != null) {
                    ((DownloadInfo2) msg.obj).showNotification = true;
                    // A null bean means no matching download, so nothing is updated. Progress is
                    // sent as status, seven semicolons, then progress; e.g. status 1 and progress
                    // 30 give "1;;;;;;;30".
                    TTSDownloadBean bean = TtsDownloadHelper.getInstance().getDownloadBean((DownloadInfo2) msg.obj);
                    if (bean == null) {
                        break;
                    }
                    // 设置状态
                    TtsPluginManager.Companion.getInstance().updateProgress(bean.getStatus() + ";;;;;;;" + bean.getProgress());
                    // 开始下载埋点
                    if (bean.getStatus() == 1) {
                        // Timing starts at the first status-1 update only; status -1 or 5 reports
                        // the elapsed time and resets to 0 so the next download starts a new
                        // measurement, and an end status with no recorded start reports nothing.
                        if (mTTSStartTime == 0) {
                            mTTSStartTime = System.currentTimeMillis();
                        }
                    }
                    // 下载失败埋点
                    else if (bean.getStatus() == -1) {
                        if (mTTSStartTime > 0) {
                            TtsPluginManager.Companion.getInstance().reportPluginDownload(System.currentTimeMillis() - mTTSStartTime, false);
                            TtsPluginManager.Companion.getInstance().reportDownloadResult(false);
                            mTTSStartTime = 0L;
                        }
                    }
                    //下载成功埋点
                    else if (bean.getStatus() == 5) {
                        if (mTTSStartTime > 0) {
                            TtsPluginManager.Companion.getInstance().reportPluginDownload(System.currentTimeMillis() - mTTSStartTime, true);
                            TtsPluginManager.Companion.getInstance().reportDownloadResult(true);
                            mTTSStartTime = 0L;
                        }
                    }
                    // TTS 播放页面 下载逻辑
                    if (mControler.get() instanceof TTSPlayerFragment) {
                        TtsPluginManager.Companion.getInstance().onDownloadStatus(bean);
                    } else {
                        if (6 == bean.getStatus()) {
                            TtsPluginManager.Companion.getInstance().checkAndStartDat();
                        }
                    }
                }
            }
            break;
            // Refreshes the notification switch from the fragment's root view, using the message
            // contents.
            case 130002:
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    BaseFragment fm = (BaseFragment) mControler.get();
                    if (fm != null) {
                        NotificationSwitchHelper.refreshSwitchView(fm.getView(), msg);
                    }
                }
                break;
            // Asks GlobalDialogMgr whether to show a float for this fragment, identified by class
            // simple name, fragment key and key name; left unconsumed.
            case 920010: {
                handled = false;
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    GlobalDialogMgr.getInstance().checkToShowFloat((BaseFragment) mControler.get(), mControler.get().getClass().getSimpleName(),
                            ((BaseFragment) mControler.get()).getFragmentKey(), true, ((BaseFragment) mControler.get()).getKeyName());
                }
            }
            break;
            // Same check for global dialogs, identified by class simple name and fragment key;
            // left unconsumed.
            case 920013: {
                handled = false;
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    GlobalDialogMgr.getInstance().checkToShowDialog(mControler.get().getClass().getSimpleName(), ((BaseFragment) mControler.get()).getFragmentKey());
                }
            }
            break;
            // Marks the fragment's float view as scrolling; skipped when the fragment has no float
            // view.
            case 920012: {
                handled = false;
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    FloatViewGroup floatViewGroup = ((BaseFragment) mControler.get()).mFloatView;
                    if (floatViewGroup != null) {
                        floatViewGroup.setScrolling(true);
                    }
                }
            }
            break;
            // Counterpart of 920012 that marks scrolling as finished.
            case 920011: {
                handled = false;
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    FloatViewGroup floatViewGroup = ((BaseFragment) mControler.get()).mFloatView;
                    if (floatViewGroup != null) {
                        floatViewGroup.setScrolling(false);
                    }
                }
            }
            break;
            // Shelf tips are shown in the activity's decor view, and only when ConfigCenter
            // reports the feature enabled and the fragment is attached to an activity with a
            // window.
            case 130001: {
                if (mControler.get() != null && mControler.get() instanceof BaseFragment && !ConfigCenter.getInstance().isFeatureDisabled()) {
                    BaseFragment fm = (BaseFragment) mControler.get();
                    if (fm != null && fm.getActivity() != null && fm.getActivity().getWindow() != null) {
                        View vContainer = fm.getActivity().getWindow().getDecorView();
                        ShelfTipManager.getInstance().handleTipMessage(vContainer, msg);
                    }
                }
            }
            break;
            // Unknown codes, payment codes included, are reported unconsumed here and may still be
            // taken by handleFeeOrUpdate.
            default:
                handled = false;
                break;
        }
        // 支付消息处理完即返回true
        if (!isWebPage && mNeedHandle && handleFeeOrUpdate(msg))
            return true;
        // Reached when the code is not a payment code or payment handling is off.
        return handled;
    }

    /************************************** lifecycle **************************************/

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Drops pending codes 3100–3103, 3 and 4 from this helper's own handler, so queued dialogs and
     * progress updates do not reach a finished screen, then detaches the payment receiver.
     */
    public void onDestroy() {
        mHandler.removeMessages(3102);
        mHandler.removeMessages(3101);
        mHandler.removeMessages(3100);
        mHandler.removeMessages(3103);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        unregisterWxReceiver();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Posts code 4 through APP.sendEmptyMessage rather than hiding the dialog directly.
     */
    public void hideProgressDialog() {
        APP.sendEmptyMessage(4);
    }

    /**
     * Any exception is ignored, such as the one Android throws for a receiver that is not
     * registered or a null receiver, so repeated calls are harmless.
     */
    private void unregisterWxReceiver() {
        Activity activity = getActivity();
        try {
            activity.unregisterReceiver(mWxBroadcastReceiver);
        } catch (Exception ex) {
        }
    }

    /****************************************
     * pay
     ****************************************/
    private void sendPayResult(boolean isSucess) {
        // Shows the payment outcome as a fixed success or failure toast by posting code 2 to the
        // current ActivityBase's handler, where case 2 displays obj.
        Message message = getHandler().obtainMessage();
        message.what = 2;
        message.obj = isSucess ? "支付成功" : "充值失败";
        ((ActivityBase) getActivity()).getHandler().sendMessage(message);
    }

    /**
     * Listens for the six payment outcome actions. Any earlier receiver is unregistered first so a
     * repeated registration does not leave two live. From Android 13, RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app.
     */
    private void registerWxReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL");
        unregisterWxReceiver();
        mWxBroadcastReceiver = new WxBroadcastReceiver();
        Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mWxBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mWxBroadcastReceiver, filter);
        }
    }

    /**
     * 处理支付消息，已处理返回true
     */
    private boolean handleFeeOrUpdate(Message msg) {
        // Returns true for every listed payment code except 612 when external storage is missing,
        // which returns false; unknown codes return false.
        switch (msg.what) {
            case 609:
                APP.hideProgressDialog();
                // obj is not used; the FeeHuaFuBaoInfo comes from the Bundle under "feeHuaFuBao".
                // Its purpose and order flag are copied before release() is called on it.
                FeeHuaFuBaoInfo mInfo = (FeeHuaFuBaoInfo) msg.getData().getSerializable("feeHuaFuBao");
                mFeePurpose = mInfo.purpose;
                mIsFullOrder = (mInfo.isFullOrder() ? 0 : 1);
                mInfo.release();
                break;
            // Offers to install the bundled huafubao.apk.
            case 610:
                hideProgressDialog();
                showInstallDialog(APP.getString(R.string.huafubao_install_tip), "huafubao.apk");
                break;
            // URL, Alipay (617) and scheme (616) payments all fix purpose 2 and full order 0
            // before starting; obj must be the String payload.
            case 611:
                APP.hideProgressDialog();
                mFeePurpose = 2;
                mIsFullOrder = 0;
                PayManager.getInstance().payByUrl((String) msg.obj);
                break;
            case 617:
                APP.hideProgressDialog();
                mFeePurpose = 2;
                mIsFullOrder = 0;
                new AlipayHelper().startPay(APP.getCurrActivity(), (String) msg.obj, mFeePurpose, mIsFullOrder);
                break;
            case 616:
                APP.hideProgressDialog();
                mFeePurpose = 2;
                mIsFullOrder = 0;
                PayManager.getInstance().payByScheme((String) msg.obj);
                break;
            // Without external storage a toast is shown and false is returned, so the message
            // counts as unhandled.
            case 612:
                hideProgressDialog();
                if (!StorageUtils.isExternalStorageAvailable()) {
                    APP.showToast(R.string.zhifubao_install_error_no_sdcard);
                    return false;
                } else {
                    showInstallDialog(APP.getString(R.string.zhifubao_install_tip), "alipay.apk");
                }
                break;
            // ----------- PAY CALLBACK START -----------
            case 626: {
                // 626, 631 and 632 register the receiver so that the payment app's later broadcast
                // can reach this helper.
                APP.hideProgressDialog();
                registerWxReceiver();// 注册广播
                break;
            }
            case 624: { // 支付成功
                // Success for WeChat: the receiver is no longer needed, progress is hidden and the
                // success toast posted.
                unregisterWxReceiver();
                hideProgressDialog();
                sendPayResult(true);
                break;
            }
            case 625: { // 支付失败
                String json = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                unregisterWxReceiver();
                hideProgressDialog();
                sendPayResult(false);
                break;
            }
            case 631: {
                APP.hideProgressDialog();
                registerWxReceiver();
                break;
            }
            case 629: {
                unregisterWxReceiver();
                hideProgressDialog();
                sendPayResult(true);
                break;
            }
            case 630: {
                // A null obj is replaced with the default JSON (code -8000) before it is logged.
                String json = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                unregisterWxReceiver();
                hideProgressDialog();
                LOG.I("GlobalPay", "qq fail : " + json);
                sendPayResult(false);
                break;
            }
            case 632: {
                APP.hideProgressDialog();
                registerWxReceiver();
                break;
            }
            // 614 and 615 are the Alipay results posted by onActivityResult.
            case 614: {
                sendPayResult(true);
                hideProgressDialog();
                break;
            }
            case 615: {
                String result = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                sendPayResult(false);
                hideProgressDialog();
                break;
            }
            // PayEco results close out the same way as WeChat and QQ.
            case 633: {
                unregisterWxReceiver();
                hideProgressDialog();
                sendPayResult(true);
                break;
            }
            case 634: {
                unregisterWxReceiver();
                hideProgressDialog();
                sendPayResult(false);
                break;
            }
            default:
                return false;
        }

        return true;
    }

    /**
     * Needs an Intent with extras. An action containing "com.alipay.android.app.pay" maps to 614
     * only for the exact success action, otherwise 615, sent with purpose and order flag as args.
     * Otherwise a pay_result extra sets mFeeResult and purpose 2.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (data == null || data.getExtras() == null) {
            return;
        }
        String action = data.getAction();
        if (!StringUtil.isBlank(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
            int msgWhat = 615;
            if (action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS"))
                msgWhat = 614;
            APP.sendMessage(msgWhat, mFeePurpose, mIsFullOrder);
        } else if (!TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
            String payResult = data.getExtras().getString("pay_result");
            mFeeResult = 0;
            mFeePurpose = 2;
            if (payResult.equalsIgnoreCase("success")) {
                mFeeResult = 1;
            }
        }
    }

    // PAY_CALLBACK_END

    public static void startBookFromBundle(final HandlerMessageHelper helper, final Bundle bundle, final boolean isFromTouFang) {
        // Static bridge so the login Runnable can open the book through this helper.
        helper.openBookFromBundle(bundle, isFromTouFang);
    }

    /**
     * Static bridge the install dialog listener uses to reach the private installer.
     */
    public static void installFromAssets(HandlerMessageHelper helper, String fileName) {
        helper.installHuaFuBao(fileName);
    }

    /**
     * Installs whichever asset name it receives, alipay.apk included. A missing asset is logged
     * and skipped; otherwise the asset is copied to the cache dir path built by plain
     * concatenation and handed to the package installer.
     */
    private void installHuaFuBao(String fileName) {
        InputStream assetis = null;
        try {
            assetis = APP.getAppContext().getAssets().open(fileName);
        } catch (Exception e) {
            LOG.E("ireader2", "huaFuBaoInstall error");
            return;
        }
        String huaFuBao = PATH.getCacheDir() + fileName;
        FILE.copy(assetis, huaFuBao);
        PackageUtils.installApk(getActivity().getApplicationContext(), huaFuBao);
    }

    /**
     * 打开安装提示框
     */
    private void showInstallDialog(String msg, final String fileName) {
        // The file name travels as the dialog payload and comes back as obj. The right button
        // installs it; any other button posts 615 for alipay.apk (an Alipay failure) and 603
        // otherwise. A null payload is ignored.
        APP.showDialog(msg,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int what, Object obj) {
                        if (obj == null) {
                            return;
                        }
                        final String filename = (String) obj;
                        if (what == APP.EVENT_BUTTON_RIGHT) { // install
                            installFromAssets(HandlerMessageHelper.this, filename);
                        } else {
                            if (filename.equals("alipay.apk"))
                                APP.sendEmptyMessage(615);
                            else
                                APP.sendEmptyMessage(603);
                        }
                    }
                },
                fileName);
    }

    /**
     * For delivery opens, StateRecover.applied is set and a start position is built; other opens
     * pass a null position. The preset-book save runs whenever applied is true, including when an
     * earlier open set it.
     */
    private void openBookFromBundle(Bundle bundle, boolean isFromTouFang) {
        if (bundle != null) {
            //从bundle中读取数据
            String position = null;
            if (isFromTouFang) {
                StateRecover.applied = true;
                position = core.createPosition(0, 1, false);
            }
            BookOpener.openBook(bundle.getString("BookPathName"), bundle.getInt("BookId"),
                    bundle.getInt("ChapID"), bundle.getBoolean("OnlineRead"), false,
                    bundle.getBoolean("FromWeb"), bundle.getBoolean("startShelef"),
                    bundle.getBoolean(Activity_BookBrowser_TXT.KEY_FORCE_CURSOR), bundle
                            .getInt(Activity_BookBrowser_TXT.KEY_CURSOR_POSITION),
                    bundle.getInt(Activity_BookBrowser_TXT.KEY_CURSOR_OFFSET),
                    bundle.getString(Activity_BookBrowser_TXT.KEY_CURSOR_CONDITION),
                    bundle.getInt(Activity_BookBrowser_TXT.KEY_READ_TYPE),
                    bundle.getString(Activity_BookBrowser_TXT.KEY_LINK),
                    position);
            if (StateRecover.applied) {
                PresetBookManager.savePresetBooks(bundle.getString("tfBookId"));
            }
        }
    }

    /**
     * Enables or disables handleFeeOrUpdate for later messages.
     */
    @VersionCode(7290000)
    public void setNeedHandle(boolean isHandle) {
        this.mNeedHandle = isHandle;
    }

}
