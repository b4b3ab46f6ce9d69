/*
 * Hosts a single router-created page in a bare ContainerLayout, configured from intent extras:
 * orientation, finish animation, night support and, from the page URL's query, whether swipe
 * gestures are enabled. For two listed order and recharge paths it first shows a user-agreement
 * dialog if privacy has not been agreed, and declining closes the screen. If the router yields no
 * fragment for the URL, the activity finishes at once. Messages sent to this activity's handler go
 * to the top page's handler while a page is shown.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import widget.ContainerLayout;

import privacy.PrivacyDialogs;

import router.PluginRouter;

public class ActivityContainer extends ActivityBase {
    /**
     * Intent extra keys read in onCreate; each boolean defaults to true when absent.
     */
    public static final String EXTRA_FULL_SCREEN_CONTENT = "isFullScreenContent";
    public static final String EXTRA_PORTRAIT = "isPortrait";
    public static final String EXTRA_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String EXTRA_OUT_ANIM = "outAnim";


    /**
     * Tracks onStart/onStop, so it is true only between a stop and the next start.
     */
    public boolean isStopped;
    public boolean enableGesture = true;

    public boolean spareFlagX = true;

    public boolean showFinishAnim=true;
    public boolean fullScreenContent =true;
    public boolean portrait=true; //是否竖屏
    public int outAnimRes;

    @Override
    public void finish() {
        super.finish();
        if (!showFinishAnim) {
            Util.overridePendingTransition(this, 0, 0);
        }else{
            // outAnimRes comes from EXTRA_OUT_ANIM and defaults to push_right_out; a value of zero
            // or less falls back to that same animation.
            Util.overridePendingTransition(this, R.anim.push_right_in, outAnimRes>0?outAnimRes : R.anim.push_right_out);
        }
    }


    @Override
    public boolean isEnableGuesture() {
        return enableGesture;
    }


    /**
     * Night support follows the full-screen-content extra: pages launched with it false do not get
     * night mode.
     */
    @Override
    public boolean isSupportNight() {
        return fullScreenContent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Dialog dialog;
    public boolean isFromLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        showFinishAnim=getIntent().getBooleanExtra(EXTRA_SHOW_FINISH_ANIM, true);
        fullScreenContent =getIntent().getBooleanExtra(EXTRA_FULL_SCREEN_CONTENT, true);
        portrait=getIntent().getBooleanExtra(EXTRA_PORTRAIT, true);
        // All extras are read before setContentView so orientation and animation settings are
        // known up front.
        outAnimRes = getIntent().getIntExtra(EXTRA_OUT_ANIM, R.anim.push_right_out);

        if(!portrait){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ContainerLayout mContainer = new ContainerLayout(this);
        setContentView(mContainer);

        // enableGesture is read from the URL query and defaults to true when the parameter is
        // missing; with no URL it keeps its field default of true.
        final String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            enableGesture = uri.getBooleanQueryParameter("enableGesture", true);

            // Gate only for the two listed paths and only while privacy is not yet agreed; the
            // fragment below is still created and shown under the dialog.
            if ((url.contains("/zytc/public/index.php?ca=Svip.Order")
                    || url.contains("/zytc/public/index.php?ca=Recharge.Index")) &&
                    !PrivacyDialogs.isPrivacyAgreed()) {
                // Avoids stacking a second agreement dialog if one is already showing.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = PrivacyDialogs.showUserAgreementDialog(this, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int What, Object data) {
                            // The right button records agreement and keeps the page; any other
                            // event closes the dialog and finishes the activity.
                            if (What == APP.EVENT_BUTTON_RIGHT) {
                                PrivacyDialogs.setPrivacyAgreed();
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                ActivityContainer.this.finish();
                            }
                        }
                    });
                }
            }
        }
        // The URL may be null here; whatever the router returns decides the content, and a null
        // result ends the activity.
        BaseFragment fragment = PluginRouter.createFragment(url, getIntent().getExtras());
        if (fragment == null) {
            finish();
            return;
        } else {
            getCoverFragmentManager().startFragment(fragment, mContainer);
        }
    }

    /** While a page is on top, its handler: the messages sent to this screen reach the page first. */
    @Override
    public Handler getHandler() {
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().getHandler();
        }
        return super.getHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
