/*
 * Shows on/off switches for seven third-party SDKs and keeps each choice in shared preferences
 * through PluginRely. Each SDK uses two keys: a flag recording that the user has changed its
 * switch, and its on/off status. When the view is created, initSwitchStates works out every
 * status, writes it back, sets the switches, and only then attaches the checked-change listener.
 * onCheckedChanged sets the flag, stores the new status, and for three of the SDKs also tells the
 * presenter.
 */
package com.torbedor.iReader.setting.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import privacy.PrivacyDialogs;

import presenter.SdkStartUpManagePresenter;

public class SdkStartUpManageFragment extends BaseFragment<SdkStartUpManagePresenter> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public SdkStartUpManageFragment() {
        super();
        // Setting the presenter in the constructor means mPresenter exists before any switch can
        // fire onCheckedChanged.
        setPresenter(new SdkStartUpManagePresenter(this));
    }

    public View rootView;
    public SwitchCompat weiboSwitch;
    public SwitchCompat douyinSwitch;
    public SwitchCompat qqSwitch;
    public SwitchCompat wpsSwitch;
    public SwitchCompat ttsSwitch;
    public SwitchCompat dictionarySwitch;
    public SwitchCompat umengLoginSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the caller.
        rootView = inflater.inflate(R.layout.fragment_sdk_startup_management, null);
        initViews();
        // The switch fields must be looked up before their states can be set, hence this order.
        initSwitchStates();
        return rootView;
    }

    private void initViews() {
        weiboSwitch = rootView.findViewById(R.id.sdk_manager_weibo_switch_button);
        douyinSwitch = rootView.findViewById(R.id.sdk_manager_douyin_switch_button);
        qqSwitch = rootView.findViewById(R.id.sdk_manager_qq_switch_button);
        wpsSwitch = rootView.findViewById(R.id.sdk_manager_wps_switch_button);
        ttsSwitch = rootView.findViewById(R.id.sdk_manager_tts_switch_button);
        dictionarySwitch = rootView.findViewById(R.id.sdk_manager_dictionary_switch_button);
        umengLoginSwitch = rootView.findViewById(R.id.sdk_manager_umeng_login_switch_button);
        // Clicks are routed to onClick, which does nothing. Checked-state changes are handled in
        // onCheckedChanged.
        weiboSwitch.setOnClickListener(this);
        douyinSwitch.setOnClickListener(this);
        qqSwitch.setOnClickListener(this);
        wpsSwitch.setOnClickListener(this);
        ttsSwitch.setOnClickListener(this);
        dictionarySwitch.setOnClickListener(this);
        umengLoginSwitch.setOnClickListener(this);
    }

    private void initSwitchStates() {
        // switches the user never touched follow the global default
        boolean clickable = PrivacyDialogs.isNetWarnAccepted();
        // An SDK whose flag is set keeps its stored status, which defaults to true. Otherwise it
        // takes clickable. For example, with the net warning accepted and the qq flag unset,
        // qqStatus is true whatever was stored before.
        boolean weiboStatus = PluginRely.getSPBoolean("weibo_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_weibo_status", true) : clickable;
        boolean douyinStatus = PluginRely.getSPBoolean("douyin_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_douyin_login_status", true) : clickable;
        boolean qqStatus = PluginRely.getSPBoolean("qq_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_qq_status", true) : clickable;
        boolean wpsStatus = PluginRely.getSPBoolean("wps_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_wps_status", true) : clickable;
        boolean ttsStatus = PluginRely.getSPBoolean("tts_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_tts_status", true) : clickable;
        boolean dictionaryStatus = PluginRely.getSPBoolean("dictionary_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_dictionary_status", true) : clickable;
        boolean umengLoginStatus = PluginRely.getSPBoolean("umeng_login_sdk_setted", false) ?
                PluginRely.getSPBoolean("sdk_manager_umeng_login_status", true) : clickable;
        // Writes every resolved status back, so each status key holds the value shown even for
        // SDKs the user never changed.
        PluginRely.setSPBoolean("sdk_manager_weibo_status", weiboStatus);
        PluginRely.setSPBoolean("sdk_manager_douyin_login_status", douyinStatus);
        PluginRely.setSPBoolean("sdk_manager_qq_status", qqStatus);
        PluginRely.setSPBoolean("sdk_manager_wps_status", wpsStatus);
        PluginRely.setSPBoolean("sdk_manager_tts_status", ttsStatus);
        PluginRely.setSPBoolean("sdk_manager_dictionary_status", dictionaryStatus);
        PluginRely.setSPBoolean("sdk_manager_umeng_login_status", umengLoginStatus);
        weiboSwitch.setChecked(weiboStatus);
        douyinSwitch.setChecked(douyinStatus);
        qqSwitch.setChecked(qqStatus);
        wpsSwitch.setChecked(wpsStatus);
        ttsSwitch.setChecked(ttsStatus);
        dictionarySwitch.setChecked(dictionaryStatus);
        umengLoginSwitch.setChecked(umengLoginStatus);
        // The listeners are attached only after setChecked, so setting the initial state does not
        // trigger onCheckedChanged. If it did, every flag would be marked as user-set and every
        // status rewritten.
        weiboSwitch.setOnCheckedChangeListener(this);
        douyinSwitch.setOnCheckedChangeListener(this);
        qqSwitch.setOnCheckedChangeListener(this);
        wpsSwitch.setOnCheckedChangeListener(this);
        ttsSwitch.setOnCheckedChangeListener(this);
        dictionarySwitch.setOnCheckedChangeListener(this);
        umengLoginSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores callbacks with no view, since the switch is chosen by its id.
        if (buttonView == null) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.sdk_manager_weibo_switch_button:
                // The flag only goes from false to true and is never cleared here. Once set, later
                // views show the stored status instead of the global default.
                if (!PluginRely.getSPBoolean("weibo_sdk_setted", false)) {
                    PluginRely.setSPBoolean("weibo_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_weibo_status", isChecked);
                // Only the weibo, wps and tts switches notify the presenter, passing the status
                // key, the switch and the new state. The other four switches only persist the new
                // value.
                mPresenter.onSdkSwitchChanged("sdk_manager_weibo_status", weiboSwitch, isChecked);
                break;
            case R.id.sdk_manager_douyin_switch_button:
                if (!PluginRely.getSPBoolean("douyin_sdk_setted", false)) {
                    PluginRely.setSPBoolean("douyin_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_douyin_login_status", isChecked);
                // The douyin status key ends in _login_status, the same key read and written in
                // initSwitchStates.
                break;
            case R.id.sdk_manager_qq_switch_button:
                if (!PluginRely.getSPBoolean("qq_sdk_setted", false)) {
                    PluginRely.setSPBoolean("qq_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_qq_status", isChecked);
                break;
            case R.id.sdk_manager_wps_switch_button:
                if (!PluginRely.getSPBoolean("wps_sdk_setted", false)) {
                    PluginRely.setSPBoolean("wps_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_wps_status", isChecked);
                mPresenter.onSdkSwitchChanged("sdk_manager_wps_status", wpsSwitch, isChecked);
                break;
            case R.id.sdk_manager_tts_switch_button:
                if (!PluginRely.getSPBoolean("tts_sdk_setted", false)) {
                    PluginRely.setSPBoolean("tts_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_tts_status", isChecked);
                mPresenter.onSdkSwitchChanged("sdk_manager_tts_status", ttsSwitch, isChecked);
                break;
            case R.id.sdk_manager_dictionary_switch_button:
                if (!PluginRely.getSPBoolean("dictionary_sdk_setted", false)) {
                    PluginRely.setSPBoolean("dictionary_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_dictionary_status", isChecked);
                break;
            case R.id.sdk_manager_umeng_login_switch_button:
                if (!PluginRely.getSPBoolean("umeng_login_sdk_setted", false)) {
                    PluginRely.setSPBoolean("umeng_login_sdk_setted", true);
                }
                PluginRely.setSPBoolean("sdk_manager_umeng_login_status", isChecked);
                break;
            default:
                break;
        }
    }
}
