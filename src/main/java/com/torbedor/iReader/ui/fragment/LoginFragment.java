/*
 * Runs the account screen in one of three layouts: initLoginView, initChangePwdView or
 * initBindPhoneView each inflate a layout into the account_stub ViewStub and attach page views to
 * this fragment's callback fields. User actions travel from those views through the callbacks into
 * LoginPresenter2, created in onAttach. Public methods such as updatePcodeState, resetCountdown
 * and showProgressDialog update the views. In the login layout a LoginViewPager holds the code
 * page at TAB_PCODE and the password page at TAB_PASSWORD, and pageIndex follows the chosen tab. A
 * ViewStub inflates only once, so only one init method can run per created view.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.LoginViewPassword;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.LoginViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.login.ui.LoginPresenter2;

import java.util.ArrayList;
import java.util.List;

import account.login.LoginType;

import login.LoginManager;

import loginui.PhoneVerifyCallback;
import loginui.ForgetPwdCallback;
import loginui.PcodeRequestCallback;
import thirdparty.ThirdPartyLogin;
import loginui.LoginCallback;
import loginui.ChangePwdCallback;
import app.bookshelf.Refreshable;

import app.util.NetworkState;
import app.util.DeviceUtils2;

import tracker.ActionTracker;

public class LoginFragment extends BaseFragment<LoginPresenter2> {

    /**
     * These indices match the order the pages are added to the pager in initLoginView.
     */
    public static final int TAB_PCODE = 0;
    public static final int TAB_PASSWORD = 1;
    // 是否隐藏第三方登录
    public static boolean sHideThirdParty;
    /**
     * Hides the code page input and reports the click before any check, so rejected attempts are
     * still reported. Submits only when privacy consent is given or not required.
     */
    public LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLogin(final LoginType loginType, final String username, final String password) {
            // 点击登录
            LoginManager.reportClick("登录", isHideThirdParty());

            if (pcodeView != null) {
                pcodeView.hideInput();
            }
            // 没有同意隐私政策
            if (!mPresenter.isPrivacyAgreed() && mPresenter.isPrivacyRequired()) {
                PluginRely.showToast(R.string.need_agree_privacy_agreement);
                return;
            }
            mPresenter.submitLogin(loginType, username, password, "");
        }
    };
    public View rootView;
    public boolean gestureEnabled = false;
    public int pageIndex;
    public TextView newDeviceTip, phoneLostTip;
    public TextView titleView;
    public boolean hasResumed;
    public LinearLayout threePlatformLayout;
    /**
     * Opens the forgot-password flow and then reports the click. Unlike the login and code
     * callbacks, there is no consent check.
     */
    public ForgetPwdCallback forgetPwdCallback = new ForgetPwdCallback() {

        @Override
        public void onForgetPwd() {
            // 点击忘记密码
            mPresenter.openForgotPassword();

            LoginManager.reportClick("忘记密码", isHideThirdParty());
        }
    };

    /**
     * The checks run in a fixed order: click report, then network, then consent. Offline users see
     * the network toast even if they have not agreed to the policy.
     */
    public PcodeRequestCallback pcodeCallback = new PcodeRequestCallback() {
        @Override
        public void onRequestPcode(String curPhone, int channelId) {
            LoginManager.reportClick("获取验证码", isHideThirdParty());
            // 如果未联网 不请求验证码
            if (NetworkState.isNetworkUnavailable()) {
                APP.showToast("请检查网络连接");
                return;
            }
            // 没有同意隐私政策协议
            if (!mPresenter.isPrivacyAgreed() && mPresenter.isPrivacyRequired()) {
                PluginRely.showToast(R.string.need_agree_privacy_agreement_get_code);
                return;
            }
            // Reached only when online and consent is satisfied.
            mPresenter.requestLogin(curPhone, channelId, false);
        }
    };

    public LoginViewPcode pcodeView;
    public ImageView weixinIcon;
    public ImageView qqIcon;
    public ImageView weiboIcon;
    public ImageView douyinIcon;
    public LoginViewPassword passwordView;
    public LoginViewPager viewPager;
    public TextView switchTypeView;
    public LoginViewChangePwdByPwd changePwdView;
    /**
     * 第三方点击事件
     */
    public View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the adapter's page list, treating a missing adapter or a null list as size 0,
            // which skips the refresh. With the two login pages, pageIndex 0 or 1 picks the code
            // or password page, and it is refreshed only if it implements Refreshable. viewPager
            // must already be set; this listener is attached only in initLoginView.
            List<View> viewList = viewPager.getAdapter() == null || ((LoginPagerAdapter) viewPager.getAdapter()).getViews() == null ?
                    null : ((LoginPagerAdapter) viewPager.getAdapter()).getViews();
            int size = viewList == null ? 0 : viewList.size();
            if (size > pageIndex) {
                View currentView = viewList.get(pageIndex);
                if (currentView instanceof Refreshable) {
                    ((Refreshable) currentView).refresh();
                }
            }

                // The clicked view is matched by reference against the four icon fields. Any other
                // view does nothing beyond the refresh above. These reports always pass false as
                // the hide flag.
                if (v == weixinIcon) {
                    mPresenter.loginThirdParty(ThirdPartyLogin.PlatformType.weixin);
                    LoginManager.reportClick("微信", false);
                } else if (v == qqIcon) {
                    mPresenter.loginThirdParty(ThirdPartyLogin.PlatformType.qq);

                    LoginManager.reportClick("QQ", false);
                } else if (v == weiboIcon) {
                    mPresenter.loginThirdParty(ThirdPartyLogin.PlatformType.sina);
                    LoginManager.reportClick("微博", false);
                } else if (v == douyinIcon) {
                    mPresenter.loginThirdParty(ThirdPartyLogin.PlatformType.douyin);
                    LoginManager.reportClick("抖音", false);
                }
            }

    };

    /**
     * Set only on changePwdView in initChangePwdView. It hands the phone and code straight to
     * submitAccount.
     */
    public ChangePwdCallback changePwdCallback = new ChangePwdCallback() {
        @Override
        public void onChangePwd(String curPhone, String validCode) {
            mPresenter.submitAccount(curPhone, validCode);
        }
    };

    /**
     * The next tab comes from the pager's current item, not from pageIndex. Example: current item
     * 0 gives pageIndex 1; the pager is resized for page 1 and then scrolled there. The phone
     * typed on the code page is copied to the password page on every switch. The tab is then
     * recorded with LoginManager, and the page type is set (0 for code, 1 for password) before the
     * page-show report.
     */
    public final View.OnClickListener switchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            pageIndex = viewPager.getCurrentItem() == TAB_PCODE ? TAB_PASSWORD : TAB_PCODE;
            viewPager.resetHeight(pageIndex);
            viewPager.setCurrentItem(pageIndex, true);
            if (pcodeView != null) {//之前在验证码 获取了手机号
                String curPhone = pcodeView.getPhone();
                setPasswordPhone(curPhone);
            }
            LoginManager.setCurrentTab(pageIndex);
            if (pageIndex == TAB_PCODE) {
                LoginManager.reportClick("短信验证码登录",isHideThirdParty());
                PluginRely.setPageInfo(LoginManager.pageInfo);
                LoginManager.setPageType(0);
                LoginManager.reportPcodePageShow(isHideThirdParty());
            } else if (pageIndex == TAB_PASSWORD) {
                LoginManager.reportClick("账号密码登录", false);
                PluginRely.setPageInfo(LoginManager.pageInfo);
                LoginManager.setPageType(1);
                LoginManager.reportPasswordPageShow();
            }
        }
    };

    /**
     * The agreement and policy actions report with the current pageIndex before opening their
     * pages. onOtherAction toggles the consent flag that loginCallback and pcodeCallback check.
     * Each action does nothing while mPresenter is null.
     */
    public final PhoneVerifyCallback phoneVerifyCallback = new PhoneVerifyCallback() {
        @Override
        public void onMainAction() {
            if (mPresenter != null) {
                LoginManager.reportMainAction(pageIndex);
                mPresenter.openUserAgreement();
            }
        }

        @Override
        public void onSubAction() {
            if (mPresenter != null) {
                LoginManager.reportSubAction(pageIndex);
                mPresenter.openPrivacyPolicy();
            }
        }

        @Override
        public void onOtherAction() {
                if (mPresenter!= null) {
                    mPresenter.togglePrivacyAgreed();
                }
        }
    };

    /**
     * Passes false, which also resets the shared static flag to false.
     */
    public static LoginFragment newInstance(Bundle args) {
        return newInstance(args, false);
    }

    /**
     * The flag is set before the fragment exists, so it affects every instance. The arguments are
     * copied into a fresh Bundle, so later puts into the caller's bundle do not reach the
     * fragment. Null args leave the fragment without arguments.
     */
    public static LoginFragment newInstance(Bundle args, boolean hideThirdParty) {
        sHideThirdParty = hideThirdParty;
        LoginFragment fragment = new LoginFragment();
        if (args != null) {
            Bundle bundle = new Bundle();
            bundle.putAll(args);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * False by default. Only showPhoneVerifyPage and showSecurityVerifyPage set it to true.
     */
    @Override
    public boolean enableGesture() {
        return gestureEnabled;
    }

    /**
     * Requires pcodeView, which every init method sets. Resets the account to phone, sets the
     * state to not-fast, successful and with an empty message, then resets the view.
     */
    public void resetPcodeAccount(String phone) {
        pcodeView.resetAccount(phone);
        pcodeView.updateState(false, true, "");
        pcodeView.resetView();
    }

    /**
     * 同步密码登录手机号
     */
    public void setPasswordPhone(String phone) {
        if (passwordView != null) {
            passwordView.setPhone(phone);
        }
    }

    /**
     * Needs both pages, which only initLoginView creates. The other layouts leave passwordView
     * null.
     */
    public void setLoginInputEnabled(boolean b) {
        pcodeView.setInputEnabled(b);
        passwordView.setInputEnabled(b);
    }

    /**
     * Skips an empty number or the text "Unknown" in any case. It fills the code page only when
     * that page's phone field is empty, so typed input is never overwritten.
     */
    public void fillDevicePhone() {
        String phoneNum = DeviceUtils2.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equalsIgnoreCase("Unknown")) {
            if (pcodeView != null && (TextUtils.isEmpty(pcodeView.getPhone()))) {
                pcodeView.setPhone(phoneNum);
            }
        }
    }

    /**
     * The presenter is created here, before onCreateView. loginCallback and the other callbacks
     * that use mPresenter without a null check depend on this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new LoginPresenter2(this));
    }

    /** The hosting screen's loading dialog with msg. */
    public void showProgressDialog(String msg) {
        // Shows nothing when the fragment is detached (getActivity() is null, so instanceof fails)
        // or the host is not an ActivityBase.
        if (getActivity() instanceof com.torbedor.iReader.app.ui.ActivityBase) {
            ((com.torbedor.iReader.app.ui.ActivityBase) getActivity()).showProgressDialog(msg);
        }
    }

    /**
     * Same guard as showProgressDialog.
     */
    public void hideProgressDialog() {
        if (getActivity() instanceof com.torbedor.iReader.app.ui.ActivityBase) {
            ((com.torbedor.iReader.app.ui.ActivityBase) getActivity()).hideProgressDialog();
        }
    }

    @Override
    public boolean onBackPress() {
        // The result of the presenter's confirmExitOnBack becomes this method's return value.
        return mPresenter.confirmExitOnBack();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, which the SuppressLint covers. Only the shell is built here;
        // the init methods later fill account_stub.
        rootView = inflater.inflate(R.layout.account_main, null);
        // After a fast login has succeeded, the screen slides in from the left. The posted
        // runnable starts 100 ms later, and the animation duration is overridden to 400 ms.
        if (SPHelper.getInstance().getBoolean("is_fast_login_success", false)) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
                    anim.setDuration(400);
                    rootView.startAnimation(anim);
                }
            }, 100);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Any returned "phone" extra goes to the password page, whatever the request or result
        // code. A missing extra gives null.
        if (data != null && passwordView != null) {
            String phone = data.getStringExtra("phone");
            passwordView.setPhone(phone);
        }
    }

    @Override
    public void onNavigationClick(View v) {
        // Hides the code page input before the presenter handles back navigation.
        if (pcodeView != null) {
            pcodeView.hideInput();
        }
        mPresenter.goBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so the next onResume reports a page show again.
        hasResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports once per pause/resume cycle. The password-page report is chosen when
        // LoginManager.pageInfo's "page" parameter equals passwordPage; otherwise the code-page
        // report is sent with the shared hide flag.
        if (!hasResumed){
            if (!ActionTracker.getParam(LoginManager.pageInfo, "page").equals(LoginManager.passwordPage)){
                LoginManager.setPageType(0);
                PluginRely.setPageInfo(LoginManager.pageInfo);
                LoginManager.reportPcodePageShow(sHideThirdParty);
            }else{
                LoginManager.setPageType(1);
                PluginRely.setPageInfo(LoginManager.pageInfo);
                LoginManager.reportPasswordPageShow();
            }
        }
        hasResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a layout with a pager is built, which means the bind-phone
        // layout saves nothing. The values are read back in onViewStateRestored.
        if (viewPager != null) {
            outState.putInt("index", viewPager.getCurrentItem());
            if (passwordView != null) {
                outState.putString("name", passwordView.getAccountName());
                outState.putString("password", passwordView.getPassword());
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the tab without animation and resizes the pager to match. getInt returns 0 for
        // a missing key, which selects the code tab. The saved "name" goes back through setPhone.
        // Nothing is restored unless a pager already exists.
        if (savedInstanceState != null && viewPager != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt("index"), false);
            viewPager.resetHeight(savedInstanceState.getInt("index"));
            if (passwordView != null) {
                passwordView.setPhone(savedInstanceState.getString("name"));
                passwordView.setPassword(savedInstanceState.getString("password"));
            }
        }
    }

    public void initBindPhoneView(boolean isSecurityVerify) {
        // Inflates the bind-phone layout. Here pcodeView is taken from that layout rather than
        // constructed, and no pager is built, so viewPager stays null.
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.account_stub);
        viewStub.setLayoutResource(R.layout.account_main_bindphone);
        viewStub.inflate();

        pcodeView = (LoginViewPcode) rootView.findViewById(R.id.login_pcode);
        pcodeView.setLoginCallback(loginCallback);
        pcodeView.setPcodeRequestCallback(pcodeCallback);
        pcodeView.setButtonText(getResources().getString(R.string.btn_ok));
        // Only security verification keeps the switch enabled.
        if (!isSecurityVerify) {
            pcodeView.setSwitchEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_nav_back);

        // These views are used afterwards by showPhoneVerifyPage and showSecurityVerifyPage.
        newDeviceTip = (TextView) rootView.findViewById(R.id.login_new_divice_tip);
        phoneLostTip = (TextView) rootView.findViewById(R.id.login_phone_lost);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
    }

    public void initChangePwdView(String phone) {
        mToolbar.setNavigationIcon(R.drawable.ic_nac_close);
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.account_stub);
        viewStub.setLayoutResource(R.layout.account_main_changepwd);
        viewStub.inflate();
        viewStub.requestFocus();

        // Page 0 is the code page and page 1 is change-by-old-password. Scrolling is disabled, so
        // only switchTypeView moves between them. passwordView stays null in this layout.
        pcodeView = new LoginViewPcode(getActivity(), true);
        changePwdView = new LoginViewChangePwdByPwd(getActivity());
        viewPager = (LoginViewPager) rootView.findViewById(R.id.login_content);
        viewPager.setCanScroll(false);
        ArrayList<View> views = new ArrayList<View>();
        views.add(pcodeView);
        views.add(changePwdView);
        viewPager.setAdapter(new LoginPagerAdapter(views));

        switchTypeView = (TextView) rootView.findViewById(R.id.account_main_switchlogintype);
        switchTypeView.setVisibility(View.VISIBLE);

        pcodeView.setPhone(phone);
        pcodeView.initForChangePwd();
        pcodeView.setLoginCallback(loginCallback);
        pcodeView.setPcodeRequestCallback(pcodeCallback);
        pcodeView.requestFocus();
        pcodeView.setSwitchEnabled(false);
        changePwdView.setChangePwdCallback(changePwdCallback);

        switchTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1. Unlike switchClickListener, it makes no LoginManager
                // reports and copies no phone.
                pageIndex = viewPager.getCurrentItem() == 0 ? 1 : 0;
                viewPager.setCurrentItem(pageIndex, true);
                viewPager.resetHeight(pageIndex);
            }
        });
        // With false, the listener swaps the change-password labels and reports a page show when
        // page 1 is selected.
        viewPager.setOnPageChangeListener(new TabChangeListener(false));
        switchTypeView.setText("通过验证原密码修改");
    }

    public void resetCountdown() {
        // Sets the countdown on the code page to 0.
        pcodeView.setCountdown(0);
    }

    public void updatePcodeState(boolean isFast, boolean isSuccess, String msg) {
        // Passes the state straight to the code page, which must already exist.
        pcodeView.updateState(isFast, isSuccess, msg);
    }

    public void initLoginView() {
        mToolbar.setNavigationIcon(R.drawable.ic_nac_close);
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.account_stub);
        viewStub.setLayoutResource(R.layout.account_main_login);
        viewStub.inflate();
        viewStub.requestFocus();

        // The code page's second argument is the same fast-login preference that onCreateView uses
        // for its animation. The presenter is set before initView.
        pcodeView = new LoginViewPcode(getActivity(), SPHelper.getInstance().getBoolean("is_fast_login_success", false));
        pcodeView.setPresenter(mPresenter);
        pcodeView.initView();

        passwordView = new LoginViewPassword(getActivity());
        viewPager = (LoginViewPager) rootView.findViewById(R.id.login_content);
        viewPager.setCanScroll(false);
        ArrayList<View> views = new ArrayList<View>();
        views.add(pcodeView);
        views.add(passwordView);
        // The pages are added in TAB_PCODE, TAB_PASSWORD order, so pager positions equal the tab
        // constants.
        viewPager.setAdapter(new LoginPagerAdapter(views));

        weixinIcon = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_weixin);
        weiboIcon = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_sina_weibo);
        qqIcon = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_tencent_qq);
        douyinIcon = (ImageView) rootView.findViewById(R.id.account_block_threeplatform_douyin);
        weixinIcon.setOnClickListener(thirdPartyClickListener);
        weiboIcon.setOnClickListener(thirdPartyClickListener);
        qqIcon.setOnClickListener(thirdPartyClickListener);
        douyinIcon.setOnClickListener(thirdPartyClickListener);

        // Icon visibility depends on the host package name. The first case hides qqIcon and
        // v_qq_seat. The second hides three icons and two seat views, leaving only weixinIcon. Any
        // other package shows all four icons.
        switch (PluginRely.getPackageName()) {
            case "com.vellelor.iReaderFree15":
                qqIcon.setVisibility(View.GONE);
                rootView.findViewById(R.id.v_qq_seat).setVisibility(View.GONE);
                break;
            case "com.vellelor.xincao.likan":
                weiboIcon.setVisibility(View.GONE);
                douyinIcon.setVisibility(View.GONE);
                qqIcon.setVisibility(View.GONE);
                rootView.findViewById(R.id.v_weibo_seat).setVisibility(View.GONE);
                rootView.findViewById(R.id.v_dy_seat).setVisibility(View.GONE);
                break;
            default:
                qqIcon.setVisibility(View.VISIBLE);
                weiboIcon.setVisibility(View.VISIBLE);
                douyinIcon.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.v_weibo_seat).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.v_dy_seat).setVisibility(View.VISIBLE);
                break;
        }


        switchTypeView = (TextView) rootView.findViewById(R.id.account_main_switchlogintype);

        pcodeView.setLoginCallback(loginCallback);
        pcodeView.setPcodeRequestCallback(pcodeCallback);
        pcodeView.setSwitchEnabled(false);
        pcodeView.setPhoneVerifyCallback(phoneVerifyCallback);
        // The same flag hides threePlatformLayout below. Both stay visible unless the fragment was
        // created with hideThirdParty true.
        if (!sHideThirdParty) {
            pcodeView.showOtherEntry();
        }
        // Each page's own switch link toggles to the other tab through the shared
        // switchClickListener.
        pcodeView.findViewById(R.id.change_to_pwd).setOnClickListener(switchClickListener);

        passwordView.setLoginCallback(loginCallback);
        passwordView.setForgetPwdCallback(forgetPwdCallback);
        passwordView.setPhoneVerifyCallback(phoneVerifyCallback);
        passwordView.findViewById(R.id.change_to_pcode).setOnClickListener(switchClickListener);
        passwordView.initView();

        // With true, the listener updates the login labels and notifies the pages. switchTypeView
        // is hidden just below, but its text still changes.
        viewPager.setOnPageChangeListener(new TabChangeListener(true));
        switchTypeView.setText("账号密码登录");
        LoginManager.setCurrentTab(TAB_PCODE);
        switchTypeView.setVisibility(View.GONE);

        threePlatformLayout = (LinearLayout) rootView.findViewById(R.id.threeplatform_layout);
        threePlatformLayout.setVisibility(sHideThirdParty ? View.GONE : View.VISIBLE);
    }

    public void showPhoneVerifyPage() {
        // Passing false already disables the code page switch, so the next line repeats that
        // state.
        initBindPhoneView(false);
        pcodeView.setSwitchEnabled(false);
        newDeviceTip.setVisibility(View.VISIBLE);
        // Enables gestures for this page and logs a show event for it.
        gestureEnabled = true;
        EventMapData map = new EventMapData();
        map.page_type = "account_phone";
        map.page_name = "手机号校验账号";
        map.cli_res_type = "show";
        Util.showEvent(map);
    }

    public void showSecurityVerifyPage(String phone) {
        initBindPhoneView(true);
        // A null or empty phone becomes an empty string, and the field is locked against editing.
        pcodeView.setPhone(!TextUtils.isEmpty(phone) ? phone : "");
        pcodeView.setPhoneEditable(false);
        pcodeView.setSwitchEnabled(true);
        gestureEnabled = true;
        newDeviceTip.setVisibility(View.VISIBLE);
        newDeviceTip.setText("您的账号存在风险，为了账号安全请进行安全认证");
        titleView.setText("登录安全验证");
        phoneLostTip.setVisibility(View.VISIBLE);
        // Taps on the lost-phone tip are sent to the presenter's unbind-page report.
        phoneLostTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reportUnbindPageClick();
            }
        });

        EventMapData map = new EventMapData();
        map.page_type = "account_code";
        map.page_name = "验证码校验账号";
        map.cli_res_type = "show";
        Util.showEvent(map);
    }

    public static boolean isHideThirdParty() {
        // Reads the shared static flag.
        return sHideThirdParty;
    }

    /**
     * Keeps the switch label in step with the selected page. isLoginTab chooses between the login
     * labels and the change-password labels.
     */
    public class TabChangeListener implements ViewPager.OnPageChangeListener {

        public boolean isLoginTab;

        public TabChangeListener(boolean isLoginTab) {
            this.isLoginTab = isLoginTab;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            if (isLoginTab) {
                switchTypeView.setText(index == 0 ? "账号密码登录"
                        : getResources().getString(R.string.login_with_pcode));
                // Selecting page 0 tells the code page it is shown and the password page it is
                // hidden. Selecting page 1 only changes the label.
                if (index == 0) {
                    pcodeView.onShow();
                    passwordView.onHide();
                }
            } else {
                switchTypeView.setText(index == 0 ? "通过验证原密码修改" : "手机号找回密码");
                // In the change-password layout, only page 1 triggers page-show report 2.
                if (index == 1) {
                    LoginManager.reportPageShow(2);
                }
            }
        }
    }

    /**
     * Serves a fixed list of pre-built views. Each page's object is the view itself, hence the
     * reference check in isViewFromObject.
     */
    public class LoginPagerAdapter extends PagerAdapter {
        public ArrayList<View> views;

        public LoginPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view to the container and returns it as the page's object.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        public List<View> getViews() {
            // Returns the stored list itself, which thirdPartyClickListener reads to find the
            // current page.
            return views;
        }
    }

}
