/*
 * Decides whether to show a promotion when a pay page is closed, and shows it. handleCloseOrder
 * takes the server bean: marketing type 4 broadcasts a request for a picture dialog, and other
 * types open a fee page through showCloseOrderDialog when the balance is short. Both paths first
 * check canShowDialog against the bean's frequency rule. They record the showing with
 * saveFrequencyFlag only after the broadcast is sent or the page is opened. The two frequency
 * methods share SPHelperTemp keys built from a prefix and the account user name, and for per-book
 * rules also the page suffix from getFromSuffix. showPayCloseDialog builds the picture dialog, and
 * reportCloseClick sends a close-click event.
 */
package app.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import analytics.StatsReporter;

import comic.ComicNavigator;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.CloseOrderFetcher;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONArray;
import org.json.JSONObject;

import web.WebOpener;
import app.util.RoundedImageUtils;

/**
 * 关闭页面定向弹出逻辑
 */
public class CloseOrderHelper {
    public static final String TAG = "CloseOrder";

    /**
     * 判断是否命中出现频率
     * <p/>
     * <pre>
     * 1 每人一次；
     * 2 每天一次；
     * 3 每本书一次；
     * 4 不限次数；
     * </pre>
     *
     * @param frequency 频率
     * @param bookId 书籍Id
     * @param bookType 书籍类型 bookType
     * @return 是否能展示
     */
    public static boolean canShowDialog(int frequency, String bookId, String bookType) {
        LOG.D(TAG, "checkShowDialog：bookId" + bookId + ", bookType" + bookType);
        switch (frequency) {
            case 1:
                LOG.D(TAG, "出现频率:每人一次");
                String key = "FREQUENCY_FLAG_PER_USER" + Account.getInstance().getUserName();
                String value = SPHelperTemp.getInstance().getString(key, "");
                // Any stored value blocks showing; saveFrequencyFlag stores "1".
                return TextUtils.isEmpty(value);

            case 2:
                LOG.D(TAG, "出现频率:每天一次");
                key = "FREQUENCY_FLAG_PER_DAY" + Account.getInstance().getUserName();
                value = SPHelperTemp.getInstance().getString(key, "");
                if (TextUtils.isEmpty(value)) {
                    return true;
                } else {
                    try {
                        // The stored value is the millisecond time of the last showing, and a new
                        // showing is allowed only on a different calendar day.
                        long lastTime = Long.parseLong(value);
                        return !DATE.isSameDayOfMillis(lastTime, System.currentTimeMillis());
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                // If the stored time cannot be parsed, control falls through to return false, so
                // the dialog stays blocked.
                break;
            case 3:
                LOG.D(TAG, "出现频率:每本书一次");
                boolean hasPop = false;
                // Callers pass getFromSuffix(from) as bookType, so each page kind keeps its own
                // book list, for example "FREQUENCY_FLAG_PER_BOOK_FROM_READER" plus the user name.
                key = "FREQUENCY_FLAG_PER_BOOK" + bookType + Account.getInstance().getUserName();
                value = SPHelperTemp.getInstance().getString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    // The list is stored as "id1,id2," and the trailing comma gives an empty last
                    // item that is skipped. With "b1,b2," and bookId "b2" the result is false.
                    String[] strings = value.split(",");
                    for (String book : strings) {
                        if (!TextUtils.isEmpty(book) && book.equals(bookId)) {
                            hasPop = true;
                            break;
                        }
                    }
                    return !hasPop;
                }
                return true;

            case 4:
                LOG.D(TAG, "出现频率:不限次数");
                return true;
        }

        // Any frequency other than 1 to 4 never shows.
        return false;
    }

    /**
     * Maps the caller page code to the key suffix used by the per-book rule. Codes 1, 3 and 4 have
     * their own suffix, and any other code gives "", so all those pages share one list.
     */
    public static String getFromSuffix(int from) {
        switch (from) {
            case 1:
                return "_FROM_READER";

            case 3:
                return "_FROM_VOICE";

            case 4:
                return "_FROM_COMIC";

            default:
                return "";
        }
    }

    /**
     * 展现后保存记录
     * <p/>
     * <pre>
     * 1 每人一次；
     * 2 每天一次；
     * 3 每本书一次；
     * 4 不限次数；
     * </pre>
     *
     * @param frequency 频率
     * @param bookId 书籍Id
     * @param bookType 书籍类型
     */
    public static void saveFrequencyFlag(int frequency, String bookId, String bookType) {
        LOG.D(TAG, "save出现频率：" + frequency + ", bookId" + bookId + ", bookType" + bookType);
        switch (frequency) {
            case 1:
                String key = "FREQUENCY_FLAG_PER_USER" + Account.getInstance().getUserName();
                SPHelperTemp.getInstance().setString(key, "1");
                break;

            case 2:
                key = "FREQUENCY_FLAG_PER_DAY" + Account.getInstance().getUserName();
                SPHelperTemp.getInstance().setString(key, String.valueOf(System.currentTimeMillis()));
                break;

            case 3:
                boolean hasPop = false;
                key = "FREQUENCY_FLAG_PER_BOOK" + bookType + Account.getInstance().getUserName();
                String value = SPHelperTemp.getInstance().getString(key, "");
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(value)) {
                    // Rebuilds the list without its empty items and appends bookId only if it is
                    // absent. For example, "b1," with bookId "b2" becomes "b1,b2,", and saving
                    // "b2" again leaves it unchanged.
                    String[] strings = value.split(",");
                    for (String book : strings) {
                        if (!TextUtils.isEmpty(book)) {
                            if (book.equals(bookId)) {
                                hasPop = true;
                            }
                            builder.append(book).append(",");
                        }
                    }
                    if (!hasPop) {
                        builder.append(bookId).append(",");
                    }
                } else {
                    builder.append(bookId).append(",");
                }

                SPHelperTemp.getInstance().setString(key, builder.toString());
        }
    }

    /**
     * 上报统计事件
     */
    public static void reportCloseClick(String bookId, String cid, String windowId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
            jsonObject.put("window_id", windowId);
            JSONArray contentsArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("content", "关闭");
            object.put("content_type", "button");
            contentsArray.put(object);
            jsonObject.put("contents", contentsArray);
            JSONArray jsonArray = new JSONArray();
            JSONObject eventObj = new JSONObject();
            eventObj.put("book_id", bookId);
            jsonArray.put(eventObj);
            Object bookInfo;
            bookInfo = jsonArray.length() <= 0 ? "none" : jsonArray;
            jsonObject.put("bookInfo", bookInfo);
        } catch (Exception e) {
            LOG.e(e);
        }
        StatsReporter.reportEvent("click_window", jsonObject);
    }

    /**
     * A null bean is only logged. For marketing type 4 the balance flag is passed on in the intent
     * and not checked here. For other types the dialog is opened only when the balance is not
     * enough.
     */
    public static void handleCloseOrder(CloseOrderFetcher.CloseOrderBean bean, boolean isBalanceEnough, String bookId,
            String chapterId, int from, String goBackUrl, String pageName) {
        if (bean != null) {
            if (bean.marketing_type == 4) {
                // The frequency key suffix comes from the page the user is on, not from the bean.
                if (!canShowDialog(bean.frequency, bookId, getFromSuffix(from))) {
                    LOG.D(TAG, "所在页面" + getFromSuffix(from) + "不符合展示条件");
                    return;
                }
                // 通过广播通知当前页面弹出支付关闭弹窗
                LOG.D(TAG, "sendBroadcast");
                Intent intent = new Intent("showPayCloseDialog");
                intent.putExtra("isBalanceEnough", isBalanceEnough);
                intent.putExtra("closeDialogOrderUrl", bean.pop_url);
                intent.putExtra("closeDialogPicUrl", bean.pictrue_url);
                intent.putExtra("closeDialogWindowId", bean.id);
                // With no current activity nothing is sent, and the showing is not recorded, so it
                // can be tried again later.
                if (APP.getCurrActivity() != null) {
                    APP.getCurrActivity().sendBroadcast(intent);
                    saveFrequencyFlag(bean.frequency, bookId, getFromSuffix(from));
                }
            } else if (!isBalanceEnough) {
                LOG.D(TAG, "showCloseOrderDialog");
                showCloseOrderDialog(bean, bookId, chapterId, goBackUrl, from, pageName);
            } else {
                LOG.E(TAG, "余额充足，不满足弹出条件");
            }
        } else {
            LOG.E(TAG, "接口数据为空");
        }
    }

    /**
     * Checks run from cheapest to most specific: bean, current activity, frequency rule, and then
     * the page name excluded by the check that follows. Any failing check returns before anything
     * is opened or recorded.
     */
    public static void showCloseOrderDialog(CloseOrderFetcher.CloseOrderBean bean, String bookId, String chapterId,
            String goBackUrl, int from, String pageName) {
        if (bean == null) {
            return;
        }
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (!canShowDialog(bean.frequency, bookId, getFromSuffix(from))) {
            LOG.D(TAG, "所在页面" + getFromSuffix(from) + "不符合展示条件");
            return;
        }
        if ("com.torbedor.bookstore.ui.fragment.BookClubDetailFragment".equals(pageName)) {
            LOG.D(TAG, "不符合展示条件：当前页面是听书详情页");
            return;
        }
        // Joins the parameters with "&", so pop_url must already carry a query string. For
        // example, "…?a=1" becomes "…?a=1&goBackUrl=<encoded>&cid=42" before URL.appendURLParam
        // adds the common parameters.
        String url = bean.pop_url + "&goBackUrl=" + Util.urlEncode(goBackUrl);
        String feeUrl;
        if (TextUtils.isEmpty(chapterId)) {
            feeUrl = URL.appendURLParam(url);
        } else {
            feeUrl = URL.appendURLParam(url + "&cid=" + chapterId);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("start_from", 100);
        bundle.putString("bookId", bookId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("windowId", bean.id);
        // Page code 4 opens the URL through the comic navigator under the key "url". Every other
        // code starts ActivityFee with "feeUrl" and a slide-up animation.
        if (from != 4) {
            Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
            bundle.putString("feeUrl", feeUrl);
            intent.putExtras(bundle);
            APP.getCurrActivity().startActivity(intent);
            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
        } else {
            LOG.D(TAG, "cartoon run");
            bundle.putString("url", feeUrl);
            ComicNavigator.open(APP.getCurrActivity(), bundle);
        }
        // The showing is recorded as soon as the page is launched, not when the user acts on it.
        saveFrequencyFlag(bean.frequency, bookId, getFromSuffix(from));
    }

    /**
     * Shows the picture promotion only when a picture URL is given and the balance is not enough.
     * Otherwise it only logs.
     */
    public static void showPayCloseDialog(final Activity activity, final String bookId, final String chapterId,
            boolean isBalanceEnough, final String orderUrl, String picUrl, final String windowId) {
        LOG.D(TAG, "showPayCloseDialog");
        if (activity == null) {
            return;
        }
        if (!TextUtils.isEmpty(picUrl) && !isBalanceEnough) {
            LOG.D(TAG, "符合展示条件");
            final Dialog dialog = new Dialog(activity, R.style.book_list__dialog_default);
            View view = View.inflate(activity, R.layout.dialog_pay_close_confirm, null);
            final MultiShapeView pictureView = (MultiShapeView) view.findViewById(R.id.id_pay_close_confirm_with_default);
            pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) view.findViewById(R.id.dialog_pay_close_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quick repeated tap is ignored, so the click is neither reported nor
                    // handled twice.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    ActionTracker.reportDialogClick(bookId, chapterId, windowId, "关闭", "button");
                    dialog.dismiss();
                }
            });
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        return;
                    }
                    // With no order URL, a tap on the picture does nothing, and the dialog stays
                    // open.
                    if (TextUtils.isEmpty(orderUrl)) {
                        return;
                    }
                    ActionTracker.reportDialogClick(bookId, chapterId, windowId, "none", "picture");
                    WebOpener.openUrl(activity, orderUrl, false);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            // Touches outside do not close the dialog, so it closes only through the close button,
            // the picture or other means of the Dialog class.
            dialog.setCanceledOnTouchOutside(false);
            // 图片加载完成后再展示弹窗
            RoundedImageUtils.loadImageWithListener(picUrl, new RoundedImageUtils.ImageLoadListener() {
                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                    LOG.D(TAG, "dialog.show");
                    pictureView.setImageBitmap(bitmap);
                    dialog.show();
                    ActionTracker.reportDialogShow(bookId, chapterId, windowId);
                }

                @Override
                public void onError(Exception e, String url, Drawable drawable) {
                    LOG.E(TAG, "图片加载失败");
                    dialog.dismiss();
                }
            });
        } else {
            LOG.E(TAG, "不符合展示条件");
        }
    }
}
