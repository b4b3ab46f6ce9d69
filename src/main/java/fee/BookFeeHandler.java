/*
 * Connects a book-reading fragment to a fee presenter and adds the fee prompts shown while
 * reading. Lifecycle and link callbacks are forwarded to the presenter it wraps, and layout, book
 * and path queries are answered from the fragment. A fee tip runs through updateFeeState,
 * requestFeeIfNeeded, an 800 ms delayed post, checkFeeAndNotify, fetchFeeInfo and loadFeeInfo, and
 * the feeRequested, feeSucceeded and initialized flags stop it from repeating. Coupon and recharge
 * dialogs send a request through postReceiveRequest; its response handler posts back to the main
 * handler to close the dialog, run a command, download a chapter or show an error. selectPayType
 * stores payUrl and rechargeName, and onRechargeOkClick reads them later.
 */
package fee;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.FeeButton;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.tools.Util;

import book.Book;

import bookinfo.BookInfoHolder;

import task.ChargeResult;

import platform.AppIdUtil;

import app.download.fee.ChapterDownloadDispatcher;

import app.bookshelf.BookOpenHelper;

import app.http.HttpEvent;
import app.http.HttpRequest;

import account.login.LoginHelper;

import app.reader.ReaderCallback;
import app.reader.LoadCallback;
import app.reader.ReaderHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BookFeeHandler implements BookFeeController, FeePresenter, ReaderHost {
    /**
     * Highest chapter count seen on the final-chapter branch of updateFeeState. It starts at 0, so
     * the first call on that branch always raises it.
     */
    public int maxIndex;
    /**
     * Wrapped presenter that receives every forwarded lifecycle, paging and link call.
     */
    public final FeePresenter presenter;
    /**
     * Set once by loadFeeInfo before the fee tip is shown, so each handler shows the tip at most
     * once. It is volatile because it is read from posted runnables.
     */
    public volatile boolean initialized;

    @NotNull
    public final BookBrowserFragment fragment;
    /**
     * Set by both the failure and the success callback of requestFeeIfNeeded, so one finished
     * attempt, whatever its outcome, blocks any further fee request.
     */
    public boolean feeRequested;
    @Nullable
    public BookInfoHolder.FeeInfo feeInfo;
    /**
     * Counts how often maxIndex has grown. On the final chapter a fee request is only made once
     * this exceeds 1.
     */
    public int repeatCount;
    /**
     * True only after loadFeeInfo has shown the tip and reported success.
     */
    public volatile boolean feeSucceeded;
    /**
     * Built by selectPayType from the dialog's base URL plus the chosen recharge key. It keeps the
     * empty value from the constructor until a pay type is selected.
     */
    @NotNull
    public String payUrl;
    /**
     * show_name of the pay type most recently passed to selectPayType, reported as recharge_type
     * in the recharge click event.
     */
    @NotNull
    public String rechargeName;

    public BookFeeHandler(@NotNull BookBrowserFragment bookBrowserFragment, @NotNull FeePresenter feePresenter) {
        this.fragment = bookBrowserFragment;
        this.presenter = feePresenter;
        // Registers this handler as the presenter's listener before the string fields are given
        // their empty values.
        feePresenter.attachListener(this);
        this.payUrl = "";
        this.rechargeName = "";
    }

    public final boolean isFeeRequested() {
        return this.feeRequested;
    }

    @NotNull
    public final BookBrowserFragment getFragment() {
        return this.fragment;
    }

    @Override
    public void setFeeInfo(@Nullable BookInfoHolder.FeeInfo feeInfo) {
        this.feeInfo = feeInfo;
    }

    public final void setFeeRequested(boolean z) {
        this.feeRequested = z;
    }

    @Override
    public void showCouponGifts(@Nullable JSONArray discountArray, @Nullable Integer num, @Nullable String str, final int i, @Nullable final Integer num2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert2);
        final View contentView = View.inflate(this.fragment.getActivity(), R.layout.fee_get_discount_layout, null);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();
        contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookFeeHandler.cancelOnClick(dialog, view);
            }
        });
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookFeeHandler.onDiscountOkClick(BookFeeHandler.this, str, dialog, i, num, num2, discountArray, view);
            }
        });
        // Only the first discount entry is shown; its giftDesc fills both name_right and the left
        // text. With a null or empty array the layout keeps its default texts.
        if (discountArray != null && discountArray.length() >= 1) {
            TextView textView = (TextView) contentView.findViewById(R.id.discount_left_text);
            TextView textView2 = (TextView) contentView.findViewById(R.id.discount_right_text);
            TextView textView3 = (TextView) contentView.findViewById(R.id.name_right);
            String giftDesc = discountArray.optJSONObject(0).optString("giftDesc");
            String limitDesc = discountArray.optJSONObject(0).optString("limitDesc");
            textView3.setText(giftDesc);
            textView.setText(giftDesc);
            textView2.setText(limitDesc);
        }
        builder.setView(R.layout.fee_get_discount_layout);
        dialog.show();
    }

    @Override
    public void showRechargeActivity(@NotNull JSONObject jsonObject, @Nullable JSONArray discountArray, @Nullable JSONObject titleInfo, @Nullable Integer num, @Nullable String str, final int i, @Nullable final Integer num2, @Nullable JSONObject rechargeInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert2);
        final View contentView = View.inflate(this.fragment.getActivity(), R.layout.fee_get_discount_layout2, null);
        builder.setView(contentView);
        final AlertDialog dialog = builder.create();
        contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookFeeHandler.cancelOnClose(dialog, view);
            }
        });
        // The title and content views keep their layout text when titleInfo is null or the field
        // is empty.
        String subName = titleInfo == null ? null : titleInfo.optString("subName");
        if (!TextUtils.isEmpty(subName)) {
            ((TextView) contentView.findViewById(R.id.discount_title)).setText(subName);
        }
        String name = titleInfo == null ? null : titleInfo.optString("name");
        if (!TextUtils.isEmpty(name)) {
            ((TextView) contentView.findViewById(R.id.discount_content)).setText(name);
        }
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new FeeOkClickListener(this, dialog, i, num, num2));
        // The first row is always part of the layout; the second and third rows are made visible
        // (0 is View.VISIBLE) only when the array has that many entries.
        if (discountArray != null) {
            if (discountArray.length() >= 1) {
                JSONObject discount1 = discountArray.optJSONObject(0);
                TextView textView = (TextView) contentView.findViewById(R.id.discount_left_text1);
                TextView textView2 = (TextView) contentView.findViewById(R.id.discount_right_text1);
                textView.setText(discount1.optString("giftDesc"));
                textView2.setText(discount1.optString("limitDesc"));
            }
            if (discountArray.length() >= 2) {
                contentView.findViewById(R.id.discount_layout2).setVisibility(0);
                JSONObject discount2 = discountArray.optJSONObject(1);
                TextView textView3 = (TextView) contentView.findViewById(R.id.discount_left_text2);
                TextView textView4 = (TextView) contentView.findViewById(R.id.discount_right_text2);
                textView3.setText(discount2.optString("giftDesc"));
                textView4.setText(discount2.optString("limitDesc"));
            }
            if (discountArray.length() >= 3) {
                contentView.findViewById(R.id.discount_layout3).setVisibility(0);
                JSONObject discount3 = discountArray.optJSONObject(2);
                TextView textView5 = (TextView) contentView.findViewById(R.id.discount_left_text3);
                TextView textView6 = (TextView) contentView.findViewById(R.id.discount_right_text3);
                textView5.setText(discount3.optString("giftDesc"));
                textView6.setText(discount3.optString("limitDesc"));
            }
        }
        // Without a rechargeList the pay-type views are left untouched and payUrl stays as it was.
        JSONArray rechargeList = rechargeInfo == null ? null : rechargeInfo.optJSONArray("rechargeList");
        if (rechargeList != null) {
            final TextView textView7 = (TextView) contentView.findViewById(R.id.pay_type_text1);
            final TextView textView8 = (TextView) contentView.findViewById(R.id.pay_type_text2);
            final TextView textView9 = (TextView) contentView.findViewById(R.id.pay_type_text3);
            // discount_check1 is the unchecked icon and discount_check2 the checked one. Bounds
            // are set by hand because setCompoundDrawables draws a drawable with the bounds it
            // already has.
            final Drawable drawable = this.fragment.getResources().getDrawable(R.drawable.discount_check1);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            final Drawable drawable2 = this.fragment.getResources().getDrawable(R.drawable.discount_check2);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            if (rechargeList.length() >= 1) {
                JSONObject payItem1 = rechargeList.optJSONObject(0);
                // The first item is preselected when it is flagged or is the only item. Later
                // flagged items also call selectPayType, so if items 1 and 3 are both flagged,
                // payUrl and rechargeName come from item 3 while both rows show the checked icon.
                if (payItem1.optBoolean("selected") || rechargeList.length() == 1) {
                    selectPayType(textView7, drawable2, payItem1, str);
                }
                View payLayout1 = contentView.findViewById(R.id.pay_type_layout1);
                payLayout1.setVisibility(0);
                payLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        BookFeeHandler.onPayTypeOneClick(BookFeeHandler.this, textView7, drawable2, payItem1, str, textView8, drawable, textView9, view);
                    }
                });
                textView7.setText(payItem1.optString("show_name"));
            } else {
                // An empty list hides the whole pay-type area (8 is View.GONE).
                contentView.findViewById(R.id.pay_type_all_layout).setVisibility(8);
            }
            // With exactly one item, the else branch below also hides the whole pay-type area,
            // although the single item was still preselected above and payUrl is set.
            if (rechargeList.length() >= 2) {
                JSONObject payItem2 = rechargeList.optJSONObject(1);
                if (payItem2.optBoolean("selected")) {
                    selectPayType(textView8, drawable2, payItem2, str);
                }
                View payLayout2 = contentView.findViewById(R.id.pay_type_layout2);
                payLayout2.setVisibility(0);
                payLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        BookFeeHandler.onPayTypeTwoClick(BookFeeHandler.this, textView8, drawable2, payItem2, str, textView7, drawable, textView9, view);
                    }
                });
                textView8.setText(payItem2.optString("show_name"));
            } else {
                contentView.findViewById(R.id.pay_type_all_layout).setVisibility(8);
            }
            // A third item adds its row but has no else branch, so a two-item list keeps the area
            // visible.
            if (rechargeList.length() >= 3) {
                JSONObject payItem3 = rechargeList.optJSONObject(2);
                if (payItem3.optBoolean("selected")) {
                    selectPayType(textView9, drawable2, payItem3, str);
                }
                View payLayout3 = contentView.findViewById(R.id.pay_type_layout3);
                payLayout3.setVisibility(0);
                payLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        BookFeeHandler.onPayTypeThreeClick(BookFeeHandler.this, textView9, drawable2, payItem3, str, textView7, drawable, textView8, view);
                    }
                });
                textView9.setText(payItem3.optString("show_name"));
            }
        }
        builder.setView(R.layout.fee_get_discount_layout2);
        dialog.show();
    }

    /**
     * This and the following overrides up to onViewCreated forward unchanged to the wrapped
     * presenter, except getLayoutCore, getPresenter, isReadyToRead, getBookPath and getBookInfo,
     * which read from the fragment.
     */
    @Override
    public void attachListener(@NotNull ReaderCallback view) {
        this.presenter.attachListener(view);
    }

    @Override
    public void setPreviewMode(boolean z) {
        this.presenter.setPreviewMode(z);
    }

    @Override
    public void onShow2() {
        this.presenter.onShow2();
    }

    @Override
    public void onPageIndexChanged(int i) {
        this.presenter.onPageIndexChanged(i);
    }

    @Override
    public void onHide2() {
        this.presenter.onHide2();
    }

    @Override
    public int getCurrentPageIndex() {
        return this.presenter.getCurrentPageIndex();
    }

    @Override
    public void updateFeeState(boolean z, @Nullable ReadOrder readOrder, int i, final int i2) {
        if (z || i - 1 == i2) {
            if (readOrder == null || readOrder.mFeePreInfo == null) {
                return;
            }
            FeeButton[] feeButtons = readOrder.mFeePreInfo.mFeeButtons;
            if (feeButtons == null || feeButtons.length == 0) {
                return;
            }
            if (i - 1 == i2) {
                // On the last chapter the request waits until the chapter count has grown more than once
                if (i > this.maxIndex) {
                    this.maxIndex = i;
                    this.repeatCount++;
                }
                if (this.repeatCount > 1) {
                    final String bookId = this.fragment.getBookId();
                    // Even once the count allows it, requestFeeIfNeeded still refuses when a
                    // request already finished or succeeded.
                    requestFeeIfNeeded(bookId);
                    return;
                }
                return;
            }
            // When z is true and this is not the final-chapter case, the request is made without
            // waiting for the count.
            final String bookId = this.fragment.getBookId();
            requestFeeIfNeeded(bookId);
        }
    }

    /**
     * Runs the fee check 800 ms later on the main handler. If that handler is null, the callback
     * is never called, so feeRequested stays false and a later updateFeeState can try again.
     */
    public final void runAfterDelay(@NotNull LoadCallback loadCallback) {
        if (IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BookFeeHandler.checkFeeAndNotify(BookFeeHandler.this, loadCallback);
                }
            }, 800L);
        }
    }

    @Override
    @NotNull
    public LayoutCore getLayoutCore() {
        return this.fragment.getLayoutCore();
    }

    @Override
    @NotNull
    public BookBrowserPresenter getPresenter() {
        return this.fragment.getBookBrowserPresenter();
    }

    @Override
    @Nullable
    public String getCachedGoUrl() {
        return this.presenter.getCachedGoUrl();
    }

    @Override
    public boolean handleLinkClick(@NotNull String str, int i) {
        return this.presenter.handleLinkClick(str, i);
    }

    @Override
    public boolean isReadyToRead() {
        return this.fragment.isBookOpened();
    }

    @Override
    @Nullable
    public String getBookPath() {
        return this.fragment.getBookPath();
    }

    @Override
    public void reportVideoMonitor(@Nullable String str, @Nullable String str2) {
        this.presenter.reportVideoMonitor(str, str2);
    }

    @Override
    @Nullable
    public JNIHtmlItem getPageHtml(@NotNull String str, int i, int i2) {
        return this.presenter.getPageHtml(str, i, i2);
    }

    @Override
    @Nullable
    public Book getBookInfo() {
        return this.fragment.getBook();
    }

    @Override
    public void onActivityResult(int i, int i2, @Nullable Intent intent) {
        this.presenter.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        this.presenter.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        this.presenter.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.presenter.onDestroyView();
    }

    @Override
    public void onPause() {
        this.presenter.onPause();
    }

    @Override
    public void onResume() {
        this.presenter.onResume();
    }

    @Override
    public void onStart() {
        this.presenter.onStart();
    }

    @Override
    public void onStop() {
        this.presenter.onStop();
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle bundle) {
        this.presenter.onViewCreated(view, bundle);
    }

    private final void requestFeeIfNeeded(String bookId) {
        // Both flags are set only inside the delayed callbacks. Calls made during the 800 ms
        // window therefore each schedule a check, and loadFeeInfo's initialized flag keeps the tip
        // to one showing.
        if (TextUtils.isEmpty(bookId) || this.feeRequested || this.feeSucceeded) {
            return;
        }
        runAfterDelay(new LoadCallback() {
            @Override
            public void onFailed() {
                // A failure still marks the fee as requested, so a failed attempt is not retried.
                BookFeeHandler.this.setFeeRequested(true);
            }

            @Override
            public void onSuccess() {
                BookFeeHandler.this.feeSucceeded = true;
                BookFeeHandler.this.setFeeRequested(true);
            }
        });
    }

    /**
     * Reads feeInfo when the delayed runnable runs, not when it was posted, so a setFeeInfo call
     * made during the delay is used. Without feeInfo the callback fails at once.
     */
    public static final void checkFeeAndNotify(BookFeeHandler bookFeeHandler, LoadCallback loadCallback) {
        BookInfoHolder.FeeInfo feeInfo = bookFeeHandler.feeInfo;
        if (feeInfo != null) {
            bookFeeHandler.fetchFeeInfo(feeInfo, loadCallback);
        } else {
            loadCallback.onFailed();
        }
    }

    public final void fetchFeeInfo(final BookInfoHolder.FeeInfo feeInfo, @NotNull final LoadCallback loadCallback) {
        // A fragment without a view returns without calling either callback, which leaves
        // feeRequested unset so a later call can retry.
        if (this.fragment.getView() == null) {
            return;
        }
        if (feeInfo == null || IreaderApplication.getInstance().getMainHandler() == null) {
            loadCallback.onFailed();
        } else {
            // Loading is posted to the main thread because loadFeeInfo shows UI.
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    BookFeeHandler.loadFeeInfo(BookFeeHandler.this, feeInfo, loadCallback);
                }
            });
        }
    }

    public static final void loadFeeInfo(BookFeeHandler bookFeeHandler, BookInfoHolder.FeeInfo feeInfo, LoadCallback loadCallback) {
        // The check and the set are not atomic; they rely on this running on the main thread. A
        // second caller returns without calling its callback.
        if (bookFeeHandler.initialized) {
            return;
        }
        bookFeeHandler.initialized = true;
        // The fragment's current book id is written into the shared FeeInfo before the tip is
        // built from it.
        feeInfo.bookId = bookFeeHandler.fragment.getBookId();
        BookOpenHelper.showFeeTip(bookFeeHandler.fragment.getContext(), feeInfo, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookFeeHandler.openFeeActivity(feeInfo, bookFeeHandler, view);
            }
        });
        // onSuccess marks the handler succeeded and requested, ending all further fee tips.
        loadCallback.onSuccess();
    }

    public static final void openFeeActivity(BookInfoHolder.FeeInfo feeInfo, BookFeeHandler bookFeeHandler, View view) {
        // The fee page opens only when the tip carries a non-empty feeUrl and the fragment is
        // still attached to an activity.
        if (TextUtils.isEmpty(feeInfo.feeUrl) || bookFeeHandler.fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(bookFeeHandler.fragment.getActivity(), (Class<?>) ActivityFee.class);
        intent.putExtra("feeUrl", feeInfo.feeUrl);
        intent.putExtra("start_from", 1);
        // Started from the fragment with request code 4096 and start_from 1, followed by a
        // slide-in-from-bottom transition.
        bookFeeHandler.fragment.startActivityForResult(intent, 4096);
        Util.overridePendingTransition(bookFeeHandler.fragment.getActivity(), R.anim.slide_in_bottom_500, 0);
    }

    /**
     * Marks the given view with the checked icon and rebuilds payUrl from scratch, so the last
     * selection wins. For a recharge_key of "card", payUrl becomes URL.appendURLParam(str) +
     * "&rechargeKey=card". One specific key also gets an app-id parameter. Other rows are reset by
     * the click handlers, not here.
     */
    private final void selectPayType(TextView textView, Drawable drawable, JSONObject jsonObject, String str) {
        textView.setCompoundDrawables(drawable, null, null, null);
        String rechargeKey = jsonObject.optString("recharge_key");
        this.payUrl = URL.appendURLParam(str) + "&rechargeKey=" + rechargeKey;
        String showName = jsonObject.optString("show_name");
        this.rechargeName = showName;
        if ("weixin".equals(rechargeKey)) {
            this.payUrl = this.payUrl + "&weixinId=" + AppIdUtil.getAppId(APP.getAppContext(), "weixin");
        }
    }

    /**
     * Each pay-type click selects its own row and resets the other two rows to the unchecked icon.
     * The three handlers share one body and differ only in which views the dialog passes in.
     */
    public static final void onPayTypeOneClick(BookFeeHandler bookFeeHandler, TextView textView, Drawable drawable, JSONObject jsonObject, String str, TextView textView2, Drawable drawable2, TextView textView3, View view) {
        bookFeeHandler.selectPayType(textView, drawable, jsonObject, str);
        textView2.setCompoundDrawables(drawable2, null, null, null);
        textView3.setCompoundDrawables(drawable2, null, null, null);
    }

    public static final void onPayTypeTwoClick(BookFeeHandler bookFeeHandler, TextView textView, Drawable drawable, JSONObject jsonObject, String str, TextView textView2, Drawable drawable2, TextView textView3, View view) {
        bookFeeHandler.selectPayType(textView, drawable, jsonObject, str);
        textView2.setCompoundDrawables(drawable2, null, null, null);
        textView3.setCompoundDrawables(drawable2, null, null, null);
    }

    public static final void onPayTypeThreeClick(BookFeeHandler bookFeeHandler, TextView textView, Drawable drawable, JSONObject jsonObject, String str, TextView textView2, Drawable drawable2, TextView textView3, View view) {
        bookFeeHandler.selectPayType(textView, drawable, jsonObject, str);
        textView2.setCompoundDrawables(drawable2, null, null, null);
        textView3.setCompoundDrawables(drawable2, null, null, null);
    }

    /**
     * Sends nothing when the presenter's view is detached. Otherwise it shows a progress dialog
     * whose cancellation cancels the request, then fetches url and routes every event to
     * handleReceiveResponse with typeId and index.
     */
    private final void postReceiveRequest(final String url, final AlertDialog alertDialog, final int index, final Integer typeId) {
        if (this.fragment.getPresenter().isViewAttached()) {
            final HttpRequest httpChannel = new HttpRequest();
            APP.showProgressDialog(APP.getString(R.string.read_fee_receiving), dialogParam -> BookFeeHandler.cancelHttpChannel(httpChannel, dialogParam));
            httpChannel.setListener((connection, eventType, data) -> BookFeeHandler.handleReceiveResponse(typeId, alertDialog, this, index, connection, eventType, data));
            httpChannel.getUrlString(url);
        }
    }

    public static final void cancelHttpChannel(HttpRequest httpRequest, Object obj) {
        httpRequest.cancel();
    }

    /**
     * Event type 0 goes straight to the error toast at the end, 5 is treated as carrying the
     * response body, and any other value is ignored. UI work is posted to the main handler because
     * this listener is not assumed to run there.
     */
    public static final void handleReceiveResponse(Integer num, AlertDialog alertDialog, BookFeeHandler bookFeeHandler, int i, HttpEvent connection, int i2, Object obj) {
        if (i2 != 0) {
            if (i2 != 5) {
                return;
            }
            // A missing or non-String body only hides the progress dialog and leaves the activity
            // dialog open.
            if (obj == null || !(obj instanceof String)) {
                APP.hideProgressDialog();
                return;
            }
            try {
                String str = (String) obj;
                final JSONObject jsonObject = new JSONObject(str);
                int commandType = BookBrowserPresenter.Companion.getRechargeActivityType();
                // A recharge-type response is passed to handleBodyCommand whatever its code field
                // says.
                if (num != null && num.intValue() == commandType) {
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            BookFeeHandler.handleBodyCommand(bookFeeHandler, jsonObject, alertDialog);
                        }
                    });
                    return;
                }
                int receiveType = BookBrowserPresenter.Companion.getCouponActivityType();
                if (num == null || num.intValue() != receiveType) {
                    return;
                }
                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");
                // Code 0 waits the presenter's refresh delay before reporting success. Any other
                // code is shown at once through showReceiveError.
                if (code == 0) {
                    IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            BookFeeHandler.onReceiveSuccess(bookFeeHandler, msg, alertDialog, i);
                        }
                    }, BookBrowserPresenter.Companion.getRefreshDelay());
                    return;
                } else {
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            BookFeeHandler.showReceiveError(bookFeeHandler, code, msg, alertDialog);
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                APP.hideProgressDialog();
                return;
            }
        }
        // Reached only for event type 0, which closes the activity dialog after the error toast.
        APP.showToast(R.string.read_fee_receive_error);
        APP.hideProgressDialog();
        alertDialog.cancel();
    }

    /**
     * Does nothing once the view is detached. With a body, its command string goes to the
     * JavaScript bridge, the dialog closes, and the fee-reload flag is raised after the refresh
     * delay. Without a body, only the progress dialog is hidden and the activity dialog stays
     * open.
     */
    public static final void handleBodyCommand(BookFeeHandler bookFeeHandler, JSONObject jsonObject, AlertDialog alertDialog) {
        if (bookFeeHandler.fragment.getPresenter().isViewAttached()) {
            JSONObject body = jsonObject.optJSONObject("body");
            if (body != null) {
                PluginRely.invokeJavascriptActionDoCommend(body.optString("command"));
                alertDialog.cancel();
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        BookFeeHandler.enableFeeRefresh();
                    }
                }, BookBrowserPresenter.Companion.getRefreshDelay());
            }
            APP.hideProgressDialog();
        }
    }

    public static final void enableFeeRefresh() {
        BookBrowserPresenter.Companion.setNeedFeeReload(true);
    }

    /**
     * Shows the server message if one is present, closes the dialog, then downloads chapter i of
     * the current book key with the final flag true. Its result goes to notifyReceiveResult.
     */
    public static final void onReceiveSuccess(BookFeeHandler bookFeeHandler, String str, AlertDialog alertDialog, int i) {
        if (bookFeeHandler.fragment.getPresenter().isViewAttached()) {
            APP.hideProgressDialog();
            if (!TextUtils.isEmpty(str)) {
                APP.showToast(str);
            }
            alertDialog.cancel();
            ChapterDownloadDispatcher.getInstance().downloadChapter(bookFeeHandler.fragment.getBookKey(), i,
                    (chargeResult, z, obj) -> BookFeeHandler.notifyReceiveResult(i, bookFeeHandler, chargeResult, z, obj), true);
        }
    }

    /**
     * A true result sends message 91073 with the chapter index; otherwise 90072 is sent with the
     * book number and the index.
     */
    public static final void notifyReceiveResult(int i, BookFeeHandler bookFeeHandler, ChargeResult chargeResult, boolean z, Object obj) {
        APP.hideProgressDialog();
        if (z) {
            APP.sendMessage(91073, Integer.valueOf(i));
        } else {
            APP.sendMessage(90072, bookFeeHandler.fragment.getBookNumber(), i);
        }
    }

    public static final void showReceiveError(BookFeeHandler bookFeeHandler, int i, String str, AlertDialog alertDialog) {
        if (bookFeeHandler.fragment.getPresenter().isViewAttached()) {
            APP.hideProgressDialog();
            // A code of 50000 starts login instead of showing the message; any other code shows
            // msg when it is non-empty.
            if (i == 50000) {
                LoginHelper.startLogin(bookFeeHandler.fragment.getActivity());
            } else if (!TextUtils.isEmpty(str)) {
                APP.showToast(str);
            }
            alertDialog.cancel();
        }
    }

    public static final void cancelOnClick(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * Sends the receive request to the base URL with the app's URL parameters appended, then
     * records a click event. String.valueOf gives "null" for a null num2. The resource name is set
     * only when the first discount has a non-empty giftDesc.
     */
    public static final void onDiscountOkClick(BookFeeHandler bookFeeHandler, String str, final AlertDialog alertDialog, int i, Integer num, Integer num2, JSONArray discountArray, View view) {
        String apiUrl = URL.appendURLParam(str);
        bookFeeHandler.postReceiveRequest(apiUrl, alertDialog, i, num);
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_key = bookFeeHandler.fragment.getBookId();
        eventMapData.page_name = bookFeeHandler.fragment.getBookName();
        eventMapData.cli_res_type = "receive";
        eventMapData.cli_res_id = String.valueOf(num2);
        if (discountArray != null && discountArray.length() >= 1) {
            String giftDesc = discountArray.optJSONObject(0).optString("giftDesc");
            if (!TextUtils.isEmpty(giftDesc)) {
                eventMapData.cli_res_name = giftDesc;
            }
        }
        eventMapData.block_type = "window";
        eventMapData.block_name = "\u4f18\u60e0\u52b5\u5f39\u7a97";
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("type", "inset_page");
        eventMapData.ext = arrayMap;
        Util.clickEvent(eventMapData);
    }

    public static final void cancelOnClose(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * Both checks on the account must pass; otherwise login starts and nothing is sent. The
     * request goes to payUrl as left by the last selectPayType and is still the empty string if no
     * pay type was ever selected. The click event also carries rechargeName.
     */
    public static final void onRechargeOkClick(BookFeeHandler bookFeeHandler, AlertDialog alertDialog, int i, Integer num, Integer num2, View view) {
        if (Account.getInstance().hasZysid() && Account.getInstance().isLoggedIn()) {
            String str = bookFeeHandler.payUrl;
            bookFeeHandler.postReceiveRequest(str, alertDialog, i, num);
            EventMapData eventMapData = new EventMapData();
            eventMapData.page_type = "reading";
            eventMapData.page_key = bookFeeHandler.fragment.getBookId();
            eventMapData.page_name = bookFeeHandler.fragment.getBookName();
            eventMapData.cli_res_type = "receive";
            eventMapData.cli_res_id = String.valueOf(num2);
            eventMapData.block_type = "window";
            eventMapData.block_name = "\u5145\u503c\u6d3b\u52a8\u5f39\u7a97";
            ArrayMap arrayMap = new ArrayMap();
            arrayMap.put("type", "inset_page");
            arrayMap.put("recharge_type", bookFeeHandler.rechargeName);
            eventMapData.ext = arrayMap;
            Util.clickEvent(eventMapData);
            return;
        }
        LoginHelper.startLogin(bookFeeHandler.fragment.getActivity());
    }
}
