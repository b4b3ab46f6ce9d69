/*
 * Main online store screen, built from a BaseLayout that provides the top bar, the center WebView
 * and the bottom bar. Request, login, download and fee broadcasts go to RequestReceiver, payment
 * broadcasts go to PayReceiver, and the inherited progress receiver handles progress; all three
 * are registered in onCreate and unregistered in onDestroy. Back navigates WebView history until
 * the layout reports the first page, then closeOnlinePage ends the screen. The menu is a custom
 * OptionsMenuDialog whose only item reloads the page.
 */
package com.torbedor.iReader.online.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.menu.FileBrowserCallback;
import com.vellelor.iReader.ui.menu.OptionsMenuDialog;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.net.ProxyUtil;
import com.torbedor.iReader.online.view.BaseLayout;

public class OnlineAcivity extends AbsOnlineActivity implements FileBrowserCallback {
    /**
     * Package-private so the helper listeners and runnables built from this activity can reach the
     * layout.
     */
    BaseLayout layout;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout = null;
    private LinearLayout centerLayout = null;
    /**
     * Starts at -1; the helpers built from this activity can read it since it is package-private.
     */
    byte state = -1;
    private OptionsMenuDialog menuDialog = null;
    private Handler handler = new OnlineHandler(this);
    private BroadcastReceiver requestReceiver = new RequestReceiver(this);
    private BroadcastReceiver payReceiver = new PayReceiver(this);
    /**
     * Each listener holds this activity, so they can act on it when the dialog buttons are
     * pressed.
     */
    DialogInterface.OnClickListener confirmListener = new OnlineConfirmListener(this);
    DialogInterface.OnClickListener cancelListener = new OnlineCancelListener(this);
    DialogInterface.OnKeyListener keyListener = new OnlineKeyListener(this);
    DialogInterface.OnClickListener retryListener = new OnlineRetryListener(this);
    DialogInterface.OnClickListener exitListener = new OnlineExitListener(this);

    // Button order of the dialog depends on the app state.
    static void showConfirmDialog(OnlineAcivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2131296824);
        builder.setMessage(2131296887);
        // The same two labels are used in both branches; only which one is the positive button and
        // which is the negative button swaps.
        if (AppState.isReverseButtonOrder()) {
            builder.setNegativeButton(2131296834, activity.cancelListener);
            builder.setPositiveButton(2131296833, activity.confirmListener);
        } else {
            builder.setPositiveButton(2131296834, activity.cancelListener);
            builder.setNegativeButton(2131296833, activity.confirmListener);
        }
        builder.create();
        builder.show();
    }

    final void closeOnlinePage() {
        try {
            // The wait dialog is dismissed before finish so it does not outlive the activity's
            // window.
            dismissWaitDialog();
            this.webView.stopLoading();
            // clearBack belongs to CustomWebView and runs before finish.
            this.webView.clearBack();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isBusy() {
        // Always false for this screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.context = getApplicationContext();
        this.layout = new BaseLayout(this, this.handler);
        this.centerLayout = this.layout.initCenterLayout();
        // The WebView must be taken from the layout after initCenterLayout, and it becomes the
        // webView field inherited from AbsOnlineActivity.
        this.webView = this.layout.getCustomWebView();
        this.topLayout = this.layout.initTopLayout();
        this.bottomLayout = this.layout.initBottomLayout();
        // Adding order sets the on-screen order: top, center, then bottom.
        this.layout.addView(this.topLayout);
        this.layout.addView(this.centerLayout);
        this.layout.addView(this.bottomLayout);
        setContentView(this.layout);
        // postAtTime with time 0 is already in the past, so OnlineRunnable runs on the next pass
        // of the main loop, after onCreate returns.
        this.handler.postAtTime(new OnlineRunnable(this), 0L);
        this.layout.myShelfButton.setOnClickListener(new ShelfClickListener(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vellelor.iReader.online.req.fail");
        filter.addAction("com.vellelor.iReader.online.req.data.e");
        filter.addAction("com.vellelor.iReader.online.req.ok");
        filter.addAction("com.vellelor.iReader.online.login.success");
        filter.addAction("com.vellelor.iReader.online.login.fail");
        filter.addAction("com.vellelor.iReader.online.collect.ok");
        filter.addAction("com.vellelor.iReader.online.collect.error");
        filter.addAction("com.vellelor.iReader.online.collect.login");
        filter.addAction("com.vellelor.iReader.online.down.ebk3.head.ok");
        filter.addAction("com.torbedor.ireader.down.book.delete");
        filter.addAction("com.vellelor.iReader.online.down.ebk3.head.error");
        filter.addAction("com.vellelor.iReader.online.page_need_show_error");
        filter.addAction("com.vellelor.iReader.online.page_need_hide_error");
        filter.addAction("com.vellelor.iReader.online.update.refresh");
        filter.addAction("com.vellelor.iReader.online.liofce.findPassword");
        filter.addAction("com.vellelor.iReader.downloadadd");
        filter.addAction("com.vellelor.iReader.online.down.fee.free");
        IntentFilter intf = new IntentFilter();
        intf.addAction("com.torbedor.ireader.pay.seconed");
        intf.addAction("com.torbedor.ireader.pay.frist");
        intf.addAction("com.torbedor.ireader.pay.ok");
        intf.addAction("com.torbedor.ireader.pay.fail");
        intf.addAction("com.torbedor.ireader.pay.card.tip");
        intf.addAction("com.torbedor.ireader.pay.alipay");
        // Payment actions use a separate filter and receiver from the request and login actions.
        registerReceiver(this.payReceiver, intf);
        registerReceiver(this.requestReceiver, filter);
        registerProgressReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.payReceiver);
        unregisterReceiver(this.requestReceiver);
        unregisterProgressReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the previous page only when there is history and the layout is not on
            // its first page; otherwise the screen closes.
            if (this.webView.canGoBack() && !this.layout.getFristPage()) {
                this.webView.goBack();
            } else {
                closeOnlinePage();
            }
        } else {
            // Only keys other than back reach the default handling; back is always consumed.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onOptionMenuSelected(int menuId) {
        switch (menuId) {
            // Menu id 93 matches the refresh item added in onPrepareOptionsMenu.
            case 93:
                this.layout.reLoadWebView();
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A new dialog is built each time the menu key is pressed.
        this.menuDialog = null;
        this.menuDialog = new OptionsMenuDialog(this, 1, this);
        this.menuDialog.addItem(93, R.drawable.menu_refresh, R.string.mmtRefresh);
        this.menuDialog.show();
        // Returning false stops the system options menu from showing, so only the custom dialog
        // appears.
        return false;
    }

    @Override
    protected void onResume() {
        // Platform notifications are turned on for the WebView only when the proxy check passes.
        if (ProxyUtil.isProxyEnabled(this)) {
            Log.e("LOG", "use proxy == True");
            WebView.enablePlatformNotifications();
        } else {
            Log.e("LOG", "use proxy == False");
        }
        // Reloads the shelf theme on each resume, using the default theme string when nothing is
        // stored.
        UserData.getInstance().systemSettings.bookShelfTheme = UserData.getInstance().getStringSetting("BookShelfTheme", getResources().getString(R.string.default_theme));
        AppState.refresh(this);
        super.onResume();
    }
}
