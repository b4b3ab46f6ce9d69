/*
 * Shows one page in a bottom-anchored window with its own title bar, placed a quarter of the
 * screen's long side down or 100dp down in multi-window mode. The page comes from the launch
 * intent: a book-list id gives a book-list detail page, otherwise the URL goes to the router and
 * falls back to a web page. Web pages get title, pull and immersive flags defaulted off, and their
 * title bar follows title-change events from the web view. New intents push another page on the
 * cover manager, and finishing hands the book-list's collect and like state back as the activity
 * result.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import router.PluginRouter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import util.StringUtil;

public class ActivityNotFullScreen extends ActivityBase {

    public ViewGroup viewContainer;
    public View titleBar;
    public TextView titleNameView;
    public String titleText;
    public BaseFragment contentFragment;

    /**
     * Builds the page from the launch intent before onCreate lays out the views, so onCreate can
     * start it straight away; with no page the activity is asked to finish.
     */
    @Override
    public void beforeOnCreate() {
        contentFragment = createFragmentFromIntent(getIntent());
        applyWebFragmentArguments();
        if (contentFragment == null) {
            finish();
        }
    }

    /**
     * Works on the contentFragment field, so callers must set that field first; it only changes a
     * WebFragment that already has arguments.
     */
    private void applyWebFragmentArguments() {
        if (contentFragment == null) return;
        if (contentFragment instanceof WebFragment) {
            Bundle bundle = contentFragment.getArguments();
            if (bundle != null) {
                // Caller-supplied values win; title and pull default to off only when the key is
                // absent.
                if (!bundle.containsKey("isShowTitle")) {
                    bundle.putBoolean("isShowTitle", false);
                }
                if (!bundle.containsKey("isEnablePull")) {
                    bundle.putBoolean("isEnablePull", false);
                }
                // Unlike the two keys above, this one is always forced off, whatever the caller
                // passed.
                bundle.putBoolean("needHandleImmersive", false);
            }
        }
    }

    /**
     * Also fills titleText as a side effect, so every call overwrites the title text even when it
     * returns a book-list page.
     */
    private BaseFragment createFragmentFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        titleText = intent.getStringExtra("BUNDLE_KEY_NOT_FULLSCREEN_TITLE");
        String bookListId = intent.getStringExtra("bookListId");
        // A non-empty bookListId takes priority and skips the URL path entirely.
        if (!StringUtil.isEmpty(bookListId)) {
            return BookListDetailFragment.newInstance(bookListId);
        }
        String url = intent.getStringExtra("url");
        bundle.putString("url", url);
        bundle.putString("rightStr", intent.getStringExtra("rightStr"));
        bundle.putBoolean("hideRightIcon", true);
        // The router may return a dedicated page for the URL; otherwise a WebFragment is built
        // from the same bundle.
        BaseFragment fragment = PluginRouter.createNotFullScreenFragment(url, bundle);
        return fragment == null ? WebFragment.newInstance(bundle) : fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_fullscreen);
        findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(
                R.color.transparent));
        titleBar = findViewById(R.id.rl_title);
        titleNameView = (TextView) findViewById(R.id.rl_title_name);
        titleNameView.setText(titleText);
        viewContainer = (ViewGroup) findViewById(R.id.view_container);
        // A failure starting the page is passed to the crash handler rather than left to propagate
        // from onCreate.
        try {
            getCoverFragmentManager().startFragment(contentFragment, viewContainer);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
        findViewById(R.id.rl_title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Passing false writes the margin into the title bar's own params before its first layout,
        // so no relayout is requested.
        updateTopMargin(false);
        initWebViewListener();
        // Bottom gravity with full width and height makes the window fill the screen, and touches
        // outside do not close it.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wl);
        setFinishOnTouchOutside(false);
    }

    /**
     * mControl gets the key event first; the normal dispatch runs only if it does not consume it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mControl != null && mControl.dispathKey(event)) || super.dispatchKeyEvent(event);
    }

    /**
     * 修改顶部间距
     *
     * @param isResume 是否立即把间距应用到标题栏
     */
    private void updateTopMargin(boolean isResume) {
        // The params object is the title bar's own, so the topMargin set below changes it
        // directly.
        LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        if (APP.isInMultiWindowMode) {
            // 分屏模式下，距离顶部高度100dp
            rlParams.topMargin = Util.dipToPixel2(this, 100);
        } else {
            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 非分屏模式下，距离顶部高度为屏幕长边*1/4
            if (metrics.widthPixels >= metrics.heightPixels) {
                width = metrics.heightPixels;
            } else {
                width = metrics.widthPixels;
            }

            // Picks the long side as height: on a 1080x2340 screen width is 1080 and height 2340,
            // giving a 585px margin; rotated to 2340x1080 the short side is still 1080 and the
            // margin is again 585.
            if (metrics.widthPixels == width) {
                height = metrics.heightPixels;
            } else {
                height = metrics.widthPixels;
            }
            rlParams.topMargin = height / 4;
        }
        // Re-setting the params makes the already laid-out title bar measure again, which a
        // multi-window change needs.
        if (isResume) {
            titleBar.setLayoutParams(rlParams);
        }
    }

    /**
     * 监听H5文件title改变
     */
    private void initWebViewListener() {
        // Only web pages report title changes, so other pages keep the title from the intent.
        if (contentFragment == null || !(contentFragment instanceof WebFragment)) {
            return;
        }
        WebFragment fragment = (WebFragment) contentFragment;
        fragment.getWebView().init(new OnWebViewEventListener() {
            @Override
            public void onWebViewEvent(CustomWebView view, int What, Object objMsg) {
                switch (What) {
                    // Event code 4 is treated as a title change and its payload is cast to String;
                    // all other events are ignored.
                    case 4:
                        String title = (String) objMsg;
                        // Empty titles and titles containing the fixed marker text are skipped, so
                        // the bar keeps its previous text.
                        if (!TextUtils.isEmpty(title) && !title.contains("reader.example")
                                && titleNameView != null) {
                            titleNameView.setText(title);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // applyWebFragmentArguments reads the field, so the new page is placed there briefly and
        // the previous one restored; contentFragment keeps pointing at the page from onCreate.
        BaseFragment fragment = createFragmentFromIntent(intent);
        BaseFragment previousFragment = contentFragment;
        contentFragment = fragment;
        applyWebFragmentArguments();
        contentFragment = previousFragment;
        // A non-null page is pushed on top of the current one rather than replacing it.
        if (fragment != null) {
            try {
                getCoverFragmentManager().startFragment(fragment);
            } catch (Exception e) {
                CrashHandler.throwCustomCrash(e);
            }
        }
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        updateTopMargin(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandle = false;
        switch (msg.what) {
            // This message code closes the screen and counts as handled; every other code goes to
            // the base handler.
            case 920009:
                finish();
                isHandle = true;
                break;
        }
        return isHandle || super.handleMessage(msg);
    }

    @Override
    public void finish() {
        BookListDetailFragment detailFragment = null;
        // Only the bottom page (index 0) is checked; if it is a book-list detail with loaded data,
        // its collect and like state becomes an OK result for the caller.
        if (getCoverFragmentManager().getFragmentByIndex(0) instanceof BookListDetailFragment) {
            detailFragment = ((BookListDetailFragment) getCoverFragmentManager().getFragmentByIndex(0));
            if (detailFragment != null && detailFragment.getBookListDetail() != null) {
                Intent i = new Intent();
                i.putExtra("collect", detailFragment.getBookListDetail().collect);
                i.putExtra("doLike", detailFragment.getBookListDetail().doLike);
                setResult(RESULT_OK, i);
            }
        }
        // Any Throwable from finishing or from the slide-down exit animation is logged instead of
        // thrown.
        try {
            super.finish();
            Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Gesture back, translucent bar and night mode are fixed here and do not follow intent extras.
     */
    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return true;
    }

    @Override
    public boolean isSupportNight() {
        return false;
    }
}
