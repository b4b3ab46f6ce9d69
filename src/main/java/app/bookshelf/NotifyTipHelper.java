/*
 * Decides whether to prompt the user to turn on notifications, and delivers that prompt as a
 * bottom banner on the bookshelf activity. showNotificationTip runs its gates: no other bookshelf
 * dialog, canShowPushTip, and a supported top fragment. It then packs layout params and a bundle
 * into a message with what 130001 and posts it to the top fragment's handler. showNotificationView
 * reads the same bundle keys back and adds or reuses the switch view inside a root view.
 * canShowPushTip combines stored timestamps and close counts with four per-type triggers, and the
 * static tab flags set by markTabVisible decide whether showNotificationView may show the banner.
 */
package app.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfNotificationSwitchView;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import util.StringUtil;

import java.util.concurrent.TimeUnit;

/**
 * All members are static and no instance is needed; the timestamps and flags it reads live in
 * SPHelperTemp under the keys below.
 */
public class NotifyTipHelper {
    /**
     * 关闭开启通知引导弹窗的时间
     */
    public static final String TIP_CLOSE_TIME_KEY = "NotificationSwitch_notification_tip_close_time_in_msg_page";
    /**
     * 弹窗显示时间
     */
    public static final String DIALOG_SHOW_TIME_KEY = "SP_KEY_NOTIFY_DIALOG_SHOW_TIME";
    /**
     * 是否签到成功
     */
    public static final String SIGN_IN_SUCCESS_KEY = "SP_KEY_NOTIFY_DIALOG_SIGN_IN_SUCCESS";
    /**
     * 分钟
     */
    public static final int MINUTE_MS = (int)TimeUnit.MINUTES.toMillis(1);
    /**
     * 1天
     */
    public static final long ONE_DAY_MS = TimeUnit.DAYS.toMillis(1);
    /**
     * 5天
     */
    public static final long FIVE_DAYS_MS = TimeUnit.DAYS.toMillis(5);

    /**
     * 首页
     */
    public static final int TYPE_HOME_TAB = 0x1;
    /**
     * 优惠券
     */
    public static final int TYPE_COUPON = 0x2;
    /**
     * 签到
     */
    public static final int TYPE_SIGN_IN = 0x3;
    /**
     * 我的
     */
    public static final int TYPE_MINE_TAB = 0x4;
    public static final int TYPE_READ_TIME = 0x5;
    /**
     * Process-wide flags, at most one of which markTabVisible sets at a time; showNotificationView
     * skips showing the banner while the current tab's flag is set.
     */
    public static boolean homeTabFlag = false;
    public static boolean shelfTabFlag = false;
    public static boolean mineTabFlag = false;

    /**
     * 标记当前显示的Tab
     *
     * @param whichType 路由 whichType
     * @param tabName   tab 名称
     */
    public static void markTabVisible(int whichType, String tabName) {
        // Clearing first keeps the flags mutually exclusive; a call that matches no branch, such
        // as whichType -1 with a null name, leaves every flag false.
        resetTabFlags();
        // The numeric codes 1, 0 and 4 and the tab labels are alternative ways to name the same
        // tab; isTabFlaggedFor uses the identical mapping, so the two must change together.
        if (whichType == 1 || (!TextUtils.isEmpty(tabName) && tabName.equals("首页"))) {
            homeTabFlag = true;
        } else if (whichType == 0 || (!TextUtils.isEmpty(tabName) && tabName.equals("书架"))) {
            shelfTabFlag = true;

        } else if (whichType == 4 || (!TextUtils.isEmpty(tabName) && tabName.equals("我的"))) {
            mineTabFlag = true;
        }
    }

    public static void markTabVisibleByName(String tabName) {
        // -1 matches none of the numeric codes, so only the name decides.
        markTabVisible(-1, tabName);
    }

    public static void markTabVisibleByType(int whichType) {
        // A null name disables the label checks, so only whichType decides.
        markTabVisible(whichType, null);
    }

    /**
     * 展示弹窗公共入口
     */
    public static void showNotificationTip(int type) {
        // The cheap checks run before canShowPushTip's storage reads; each failed check returns
        // silently without sending any message.
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) return;
        if (!canShowPushTip(type)) return;
        // The banner is hosted only by the bookshelf activity, and the cast below depends on this
        // check.
        if (!(APP.getCurrActivity() instanceof ActivityBookShelf)) return;
        // 获取顶部的Fragment
        ActivityBookShelf activityBookShelf = (ActivityBookShelf)APP.getCurrActivity();
        BaseFragment topFragment = activityBookShelf.getCoverFragmentManager().getTopFragment();
        Handler handler = null;
        // Only MainTabFragment or a fragment accepted by isDetailFragment receives the message;
        // this also guarantees topFragment is non-null before getHandler is called.
        if (isSupportedTopFragment(topFragment)) {
            // 发送消息给Fragment
            handler = topFragment.getHandler();
        } else {
            // 不支持的场景, 直接返回
            return;
        }

        // The layout params travel in msg.obj, and showNotificationView acts only when obj is a
        // FrameLayout.LayoutParams.
        Message msg = handler.obtainMessage(130001);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // Lifts the banner above the navigation bar. For example, where 65dp converts to 195px and
        // the bar is 48px, the bottom margin is 243px.
        lp.bottomMargin = Util.dipToPixel2(65) + Util.getNavigationBarHeight(activityBookShelf);
        lp.rightMargin = lp.leftMargin = Util.dipToPixel2(10);
        msg.obj = lp;
        Bundle bundle = new Bundle();
        bundle.putInt("notification_view_id", R.id.notification_switch_view);
        bundle.putString("page", "mainTab");
        bundle.putInt("whichType", type);
        String tipText = getTipText(type);
        // getTipText returns an empty string for TYPE_READ_TIME and unknown types; no content key
        // is stored then, so showNotificationView reads null and skips setContent.
        if (!TextUtils.isEmpty(tipText)) {
            bundle.putString("content", tipText);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 在根布局中添加并展示通知开关提示
     */
    public static void showNotificationView(@Nullable View rootView, Message msg) {
        // A null root is ignored, and so is a message whose obj is not FrameLayout.LayoutParams.
        if (rootView == null) return;
        if (msg.obj instanceof FrameLayout.LayoutParams) {
            Bundle bundle = msg.getData();
            int id = bundle.getInt("notification_view_id");
            String title = bundle.getString("title");
            String content = bundle.getString("content");
            String page = bundle.getString("page");
            int type = bundle.getInt("whichType");
            // TYPE_READ_TIME prompts are never shown through this path, even when they passed
            // canShowPushTip.
            if (type == TYPE_READ_TIME) {
                return;
            }
            String tabName;
            // Book detail pages override the text and force type 1 (TYPE_HOME_TAB), which makes
            // isNewUserCreatedToday eligible in the recheck below.
            if (!TextUtils.isEmpty(page) && "bookdetail".equals(page)) {
                tabName = "书籍详情页";
                content = "书籍优惠、免费福利活动会第一时间通知你";
                type = 1;
            } else {
                tabName = PluginRely.getCurrentTabText();
            }
            // The rules are checked again with type 1, because the message's original type no
            // longer applies after the override.
            if (!TextUtils.isEmpty(page) && "bookdetail".equals(page) && !canShowPushTip(1)) {
                return;
            }

            if (rootView instanceof ViewGroup) {
                View notificationView = rootView.findViewById(id);
                // The view is created and configured only when no view with this id exists yet; an
                // existing view is reused without applying the new bundle, title or content.
                if (notificationView == null) {
                    ShelfNotificationSwitchView view = new ShelfNotificationSwitchView(rootView.getContext());
                    notificationView = view;
                    view.setId(id);
                    view.setData(bundle);
                    if (!StringUtil.isEmpty(title)) {
                        view.setTitle(title);
                    }
                    if (!StringUtil.isEmpty(content)) {
                        view.setContent(content);
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)msg.obj;
                    ((ViewGroup)rootView).addView(notificationView, layoutParams);
                }
                if (notificationView instanceof ShelfNotificationSwitchView) {
                    // Showing is suppressed while the current tab's flag is set. A tab name
                    // matching none of the three labels is never flagged, so the banner always
                    // shows there.
                    if (!isTabFlaggedByName(tabName)) {
                        ShelfNotificationSwitchView view = (ShelfNotificationSwitchView)notificationView;
                        view.show(type, tabName, true);
                    }
                }
            }
        }

    }

    /**
     * 保存关闭时间
     */
    public static void saveTipCloseTime() {
        SPHelperTemp.getInstance().setLong(TIP_CLOSE_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * 获取关闭时间
     */
    public static long getTipCloseTime() {
        // Returns 0 when the tip has never been closed, which makes isTipCloseTimeOld true.
        return SPHelperTemp.getInstance().getLong(TIP_CLOSE_TIME_KEY, 0);
    }

    /**
     * 保存弹窗显示时间
     */
    public static void saveDialogShowTime() {
        SPHelperTemp.getInstance().setLong(DIALOG_SHOW_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * 获取弹窗显示时间
     */
    public static long getDialogShowTime() {
        // Returns 0 when the dialog has never been shown, so hasShownDialogToday is false on first
        // use.
        return SPHelperTemp.getInstance().getLong(DIALOG_SHOW_TIME_KEY, 0);
    }

    /**
     * 唤起规则
     * 1: 当用户通知已开启    ---> false: 不展示
     * 2: 每天可唤起一次
     * 3: 关闭次数大于3次时, 需距上次关闭超过5天
     * <p>
     * 唤醒条件
     * 1: 当日阅读时长超过15min
     * 2: 新用户注册且当日将书添加至书架
     * 3: 签到任务已完成
     * 4: 有代金券、福利卡、优惠券等
     *
     * @param type 唯一标识
     */
    public static boolean canShowPushTip(int type) {
        // The checks run in order and stop at the first failure: notifications already enabled, a
        // show within 24 hours, then the close-history gate; only after these do the triggers
        // decide.
        if (NotificationSwitchHelper.areNotificationsEnabled()) {
            LOG.E("PushTip", "areNotificationsEnabled");
            return false;
        }
        if (hasShownDialogToday()) {
            LOG.E("PushTip", "hasShownNotificationDialogTodayInThisDevice");
            return false;
        }

        // With more than three closes, the last close must be at least 5 days ago; otherwise
        // NotificationSwitchHelper.isCloseIntervalPassed decides. For example, 4 closes with the
        // last one 3 days ago gives false.
        if (isActiveMoreThanThreeDays()) {
            if (!isUserInactiveFiveDays()) return false;
        } else {
            if (!NotificationSwitchHelper.isCloseIntervalPassed()) return false;
        }

        LOG.E("PushTip", "isTodayReadTimeMoreThan15Minutes= " + isReadTimeOverThreshold(type));
        LOG.E("PushTip", "isCreateUserTodayAndAddBookToShelf= " + isNewUserCreatedToday(type));
        LOG.E("PushTip", "isSignInTaskFinish= " + isSignInSuccessToday());
        LOG.E("PushTip", "isUserHasCouponsAndSetPositionToMineTab= " + hasCouponsToday(type));


        // Every trigger except sign-in is bound to a type: read time needs TYPE_MINE_TAB, new user
        // needs TYPE_HOME_TAB and coupons need TYPE_COUPON. A sign-in today qualifies any type,
        // including TYPE_SIGN_IN and TYPE_READ_TIME.
        return isReadTimeOverThreshold(type) || isNewUserCreatedToday(type) || isSignInSuccessToday() || hasCouponsToday(type);
    }

    /**
     * 针对使用场景的过滤逻辑
     */
    public static boolean shouldShowTipByUsage() {
        // Unlike canShowPushTip, this ignores close counts and triggers; with no stored close time
        // it passes as soon as notifications are off.
        return !NotificationSwitchHelper.areNotificationsEnabled() && isTipCloseTimeOld();
    }

    /**
     * 重置 tab 标志位
     */
    public static void resetTabFlags() {
        homeTabFlag = false;
        shelfTabFlag = false;
        mineTabFlag = false;
    }

    /**
     * 今日阅读时长(分钟)
     */
    public static long getTodayReadTime() {
        // Returns 0 when no read-time data is available.
        long readTime = 0;
        ReadTimeBean readTimeData = PluginRely.getReadTimeData();
        if (readTimeData != null) {
            readTime = readTimeData.getTodayReadTime();
        }
        return readTime;
    }

    /**
     * 标记Tip为已关闭
     */
    public static void markTipClosed() {
        saveTipCloseTime();
    }

    /**
     * 是否今日弹窗已经弹出
     */
    public static boolean hasShownDialogToday() {
        // Uses a rolling 24-hour window, not the calendar day: after a show at 20:00, a check at
        // 10:00 the next day is 14h later and still counts as shown today.
        return !isAtLeastOneDayApart(getDialogShowTime(), System.currentTimeMillis());
    }

    /**
     * 发送书架内容区的通知开关消息
     */
    public static void sendShelfContentMessage() {
        // Unlike showNotificationTip, this posts to the application's main handler with what
        // 130002, and names the shelf content container instead of supplying layout params.
        Handler mHandler = IreaderApplication.getInstance().getMainHandler();
        Message msg = mHandler.obtainMessage(130002);
        Bundle bundle = new Bundle();
        bundle.putInt("id", R.id.book_shelf_content_container);
        bundle.putInt("notification_view_id", R.id.notification_switch_view);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 当日新注册用户
     */
    public static boolean isNewUserCreatedToday(int type) {
        // The flag is stored per account name, so switching accounts reads a different key; a
        // missing key reads as false.
        String key = "SP_KEY_USER_CREATE_TODAY" + Account.getInstance().getUserName();
        return TYPE_HOME_TAB == type && SPHelperTemp.getInstance().getBoolean(key, false);
    }

    /**
     * 判断指定 Tab 是否已被标记
     */
    public static boolean isTabFlagged(int whichType) {
        return isTabFlaggedFor(whichType, null);
    }

    public static boolean isTabFlaggedFor(int whichType, String tabName) {
        if (whichType == 1 || (!TextUtils.isEmpty(tabName) && tabName.equals("首页"))) {
            return homeTabFlag;
        } else if (whichType == 0 || (!TextUtils.isEmpty(tabName) && tabName.equals("书架"))) {
            return shelfTabFlag;
        } else if (whichType == 4 || (!TextUtils.isEmpty(tabName) && tabName.equals("我的"))) {
            return mineTabFlag;
        }
        // Neither the code nor the name matched one of the three tabs.
        return false;
    }

    public static boolean isTabFlaggedByName(String tabName) {
        return isTabFlaggedFor(-1, tabName);
    }

    public static boolean isAtLeastFiveDaysApart(long closeTime, long currentTime) {
        // Uses the absolute difference, so a stored time in the future also counts once it is 5
        // days away; exactly 5 days passes.
        return Math.abs(closeTime - currentTime) >= FIVE_DAYS_MS;
    }

    public static boolean isUserInactiveFiveDays() {
        long lastCloseTime = NotificationSwitchHelper.getLastCloseTime();
        long now = System.currentTimeMillis();
        return isAtLeastFiveDaysApart(lastCloseTime, now);
    }

    public static boolean isAtLeastOneDayApart(long closeTime, long currentTime) {
        return Math.abs(closeTime - currentTime) >= ONE_DAY_MS;
    }

    /**
     * 签到
     */
    public static boolean isSignInSuccessToday() {
        // -1 means no sign-in has been stored; otherwise the stored time must fall on the same day
        // as now, as judged by DATE.isSameDayOfMillis.
        long millis = SPHelperTemp.getInstance().getLong(SIGN_IN_SUCCESS_KEY, -1);
        if (millis == -1) return false;
        return DATE.isSameDayOfMillis(millis, System.currentTimeMillis());
    }

    /**
     * 当日阅读时长超过15min
     */
    public static boolean isReadTimeOverThreshold(int type) {
        // The read-time trigger applies only to TYPE_MINE_TAB.
        return TYPE_MINE_TAB == type && isReadTimeOverFifteenMinutes();
    }

    public static boolean isReadTimeOverFifteenMinutes() {
        if (FreeControl.getInstance().isCurrentFreeMode()) {
            // The comparison is strictly greater than 15, so exactly 15 does not qualify. Free
            // mode reads the ReadTimeBean value; otherwise a stored counter is compared against
            // the same limit.
            return getTodayReadTime() > 15;
        } else {
            return SPHelperTemp.getInstance().getInt("shelfTotalTodayTime", 0) > 15;
        }
    }

    /**
     * 上次关闭时间是否超过一天
     */
    public static boolean isTipCloseTimeOld() {
        long closeTime = getTipCloseTime();
        long currentTime = System.currentTimeMillis();
        return isAtLeastOneDayApart(closeTime, currentTime);
    }

    /**
     * 关闭次数是否超过3次
     */
    public static boolean isActiveMoreThanThreeDays() {
        // Counts closes, not days: this is true from the fourth close onward.
        return NotificationSwitchHelper.getCloseTimes() > 3;
    }

    /**
     * 用户是否有优惠券
     */
    public static boolean hasCouponsToday(int type) {
        String key = "SP_KEY_USER_ACCOUNT_HAS_COUPONS" + Account.getInstance().getUserName();
        return TYPE_COUPON == type && SPHelperTemp.getInstance().getBoolean(key, false);
    }

    /**
     * 判定当前支持的Fragment类型
     *
     * @param fragment 当前的Fragment
     */
    public static boolean isSupportedTopFragment(BaseFragment fragment) {
        if (fragment instanceof MainTabFragment) {
            return true;
        }
        return isDetailFragment(fragment);
    }

    /**
     * 详情页Fragment判定
     */
    public static boolean isDetailFragment(BaseFragment fragment) {
        if (fragment == null) return false;
        // Compares the exact runtime class name, so subclasses of these fragments do not match.
        return "com.torbedor.bookstore.ui.fragment.BookClubDetailFragment".equals(fragment.getClass().getName()) ||
                "com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment".equals(fragment.getClass().getName());
    }
    /**
     * 获取弹窗文案
     * @param type 唯一标识
     */
    public static String getTipText(int type) {
        switch (type) {
            case TYPE_HOME_TAB:
            // TYPE_HOME_TAB and TYPE_MINE_TAB share one text.
            case TYPE_MINE_TAB:
                return "书籍优惠、免费福利活动会第一时间通知你";
            case TYPE_COUPON:
                return "及时获取代金券/优惠券/福利卡过期提醒";
            case TYPE_SIGN_IN:
                return "按时提醒你签到，不错过满勤奖励哦";
        }
        return "";
    }
}
