/*
 * Shows the privacy settings screen: a title bar with an audio-play entry menu, four privacy
 * switches whose values come from and go to the presenter, three rows that open the
 * personalization activity, and four permission rows. Each permission row shows whether its
 * permission is granted and opens the system app details page. onCreateView inflates the layout,
 * builds the title bar, then looks up the rows and routes their clicks to this fragment. Switch
 * rows ask the presenter to flip a value, and current values come back through updateSwitches. The
 * audio-play entry view is added while the title bar is built and removed in onDestroy, both
 * through updateAudioPlayEntry.
 */
package com.torbedor.iReader.setting.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import immersive.ImmersiveUtil;
import permission.PermissionChecker;
import presenter.PrivacySettingPresenter;

public class PrivacySettingFragment extends BaseFragment<PrivacySettingPresenter> implements View.OnClickListener {

    /**
     * The presenter is set here so that mPresenter already exists before any view is created or
     * any row click reaches onClick.
     */
    public PrivacySettingFragment() {
        super();
        setPresenter(new PrivacySettingPresenter(this));
    }

    public View rootView;
    public TitleBar titleBar;
    public RelativeLayout readBookLayout;
    public RelativeLayout dynamicLayout;
    public RelativeLayout profileLayout;
    public RelativeLayout personalRecommandLayout;
    public RelativeLayout lineLayout;
    public RelativeLayout adLayout;
    public RelativeLayout clipboardLayout;
    public RelativeLayout cameraLayout;
    public RelativeLayout storageLayout;
    public RelativeLayout overlayLayout;
    public RelativeLayout calendarLayout;
    public TextView cameraStatus;
    public TextView storageStatus;
    public TextView overlayStatus;
    public TextView calendarStatus;
    public SwitchCompat readBookSwitch;
    public SwitchCompat dynamicSwitch;
    public SwitchCompat profileSwitch;
    public SwitchCompat lineSwitch;
    /**
     * Stays null until initTitleBar runs; updateAudioPlayEntry checks for that before touching the
     * menu view.
     */
    public Menu<PlayTrendsView> menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes are not resolved
        // against container; the caller attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_privacy_setting, null);
        // The title bar is built before the rows, and both look up their views in rootView, so the
        // inflation above must come first.
        initTitleBar();
        initViews();
        return rootView;
    }

    private void initTitleBar() {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setNavigationIcon(R.drawable.btn_back_selector);
        titleBar.setTitle(getResources().getString(R.string.privacy_setting_title));
        titleBar.setImmersive(getIsImmersive());
        titleBar.enableDrawStatusCover(true);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps the left, top and bottom padding but sets the right padding to zero, so the added
        // menu view sits at the bar's right edge.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop(), 0, titleBar.getPaddingBottom());
        menu = new Menu<PlayTrendsView>() {
            @Override
            public PlayTrendsView getMenuView() {
                // Builds the PlayTrendsView once and caches it in mView. If the context reference
                // still resolves, the cached view is returned or created. If the context is gone,
                // the cache is dropped and null is returned.
                if (mContextRef != null) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        if (mView != null) {
                            return mView;
                        } else {
                            mView = new PlayTrendsView(context);
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            mView.setLayoutParams(layoutParams);
                            mView.setDefaultPadding();
                            return mView;
                        }
                    } else if (mView != null) {
                        // the context is gone, drop the cached view
                        mView = null;
                        return null;
                    } else {
                        return null;
                    }
                }
                // Reached only when there is no context reference at all; it returns whatever is
                // cached, which may be null.
                return mView;
            }
        };
        titleBar.addMenu(menu);
        titleBar.onThemeChanged(true);
        ImmersiveUtil.adjustNavigationView(titleBar.getNavigationView(), getActivity());
        // false means add: the menu view, created on this first call, is registered as an
        // audio-play entry.
        updateAudioPlayEntry(false);
    }

    private void initViews() {
        readBookLayout = rootView.findViewById(R.id.privacy_setting_read_book_layout);
        dynamicLayout = rootView.findViewById(R.id.privacy_setting_dynamic_layout);
        profileLayout = rootView.findViewById(R.id.privacy_setting_profile_layout);
        personalRecommandLayout = rootView.findViewById(R.id.setting_key_personal_recommand);
        adLayout = rootView.findViewById(R.id.setting_key_ad);
        clipboardLayout = rootView.findViewById(R.id.setting_key_clipboard);
        lineLayout = rootView.findViewById(R.id.privacy_setting_line_layout);
        cameraLayout = rootView.findViewById(R.id.privacy_camera_layout);
        storageLayout = rootView.findViewById(R.id.privacy_storage_layout);
        overlayLayout = rootView.findViewById(R.id.privacy_overlay_layout);
        calendarLayout = rootView.findViewById(R.id.privacy_calendar_layout);
        cameraStatus = rootView.findViewById(R.id.privacy_camera_status);
        storageStatus = rootView.findViewById(R.id.privacy_storage_status);
        overlayStatus = rootView.findViewById(R.id.privacy_overlay_status);
        calendarStatus = rootView.findViewById(R.id.privacy_calendar_status);
        readBookSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_read_book);
        dynamicSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_dynamic);
        profileSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_profile);
        lineSwitch = rootView.findViewById(R.id.switch_button_privacy_setting_line);
        readBookLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        personalRecommandLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        clipboardLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        storageLayout.setOnClickListener(this);
        overlayLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        // Each label is set only when the view is created. A permission granted on the settings
        // page shows up only after the view is built again.
        if (PermissionChecker.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            storageStatus.setText("已开通");
        } else {
            storageStatus.setText("去设置");
        }
        if (PermissionChecker.hasPermission(Manifest.permission.WRITE_CALENDAR)) {
            calendarStatus.setText("已开通");
        } else {
            calendarStatus.setText("去设置");
        }
        if (PermissionChecker.hasPermission(Manifest.permission.CAMERA)) {
            cameraStatus.setText("已开通");
        } else {
            cameraStatus.setText("去设置");
        }
        if (PermissionChecker.hasOverlayPermission()) {
            overlayStatus.setText("已开通");
        } else {
            overlayStatus.setText("去设置");
        }
    }

    /**
     * Called with the current privacy values. The first three switches are checked when their
     * value is anything other than "open", while the line switch is checked only when its value is
     * "open". For example, adCache "closed" checks readBookSwitch and line "open" checks
     * lineSwitch.
     */
    public void updateSwitches(String adCache, String shuDan, String iThink, String line) {
        // Only the first three values are tested for emptiness. If any of them is empty, a
        // network-error toast is shown and every switch keeps its current state.
        if (!TextUtils.isEmpty(adCache) && !TextUtils.isEmpty(shuDan) && !TextUtils.isEmpty(iThink)) {
            readBookSwitch.setChecked(!adCache.equals("open"));
            dynamicSwitch.setChecked(!shuDan.equals("open"));
            profileSwitch.setChecked(!iThink.equals("open"));
            lineSwitch.setChecked(line.equals("open"));
        } else {
            PluginRely.showToast(getResources().getString(R.string.net_error));
        }
    }

    /**
     * Pass true to unregister the menu view as an audio-play entry and false to register it.
     * Nothing happens before the menu has been built.
     */
    public void updateAudioPlayEntry(boolean onDestroy) {
        if (menu != null) {
            if (onDestroy) {
                PluginRely.removeViewAudioPlayEntry(menu.getMenuView());
            } else {
                PluginRely.addViewAudioPlayEntry(menu.getMenuView());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except the permission rows is guarded by PluginRely.inQuickClick, so a row
        // tapped again in quick succession is ignored.
        switch (v.getId()) {
            case R.id.privacy_setting_read_book_layout:
                if (!PluginRely.inQuickClick()) {
                    // Asks the presenter to store the value opposite to the one shown. A checked
                    // readBookSwitch means the current value is not "open" (see updateSwitches),
                    // so a click sends "open"; unchecked sends "closed". The switch itself is not
                    // changed here.
                    mPresenter.updatePrivacySwitch(1, !readBookSwitch.isChecked() ? "closed" : "open");
                }
                break;
            case R.id.privacy_setting_dynamic_layout:
                if (!PluginRely.inQuickClick()) {
                    mPresenter.updatePrivacySwitch(2, !dynamicSwitch.isChecked() ? "closed" : "open");
                }
                break;
            case R.id.privacy_setting_profile_layout:
                if (!PluginRely.inQuickClick()) {
                    mPresenter.updatePrivacySwitch(3, !profileSwitch.isChecked() ? "closed" : "open");
                }
                break;
            case R.id.privacy_setting_line_layout:
                if (!PluginRely.inQuickClick()) {
                    // The line switch uses the direct mapping, checked meaning "open", so a click
                    // while checked sends "closed" and a click while unchecked sends "open".
                    mPresenter.updatePrivacySwitch(9, lineSwitch.isChecked() ? "closed" : "open");
                }
                break;
            case R.id.setting_key_personal_recommand:
                if (!PluginRely.inQuickClick()) {
                    // The personalization rows differ only in KEY_PERSONAL_TYPE: 0 for personal
                    // recommendation, 1 for ads and 2 for clipboard. The transition slides the new
                    // screen in from the left while this one stays still.
                    Intent intent = new Intent(getActivity(), ActivityPersonalization.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_PERSONAL_TYPE", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.anim_none);
                }
                break;
            case R.id.setting_key_ad:
                if (!PluginRely.inQuickClick()) {
                    Intent intent = new Intent(getActivity(), ActivityPersonalization.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_PERSONAL_TYPE", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.anim_none);
                }
                break;
            case R.id.setting_key_clipboard:
                if (!PluginRely.inQuickClick()) {
                    Intent intent = new Intent(getActivity(), ActivityPersonalization.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_PERSONAL_TYPE", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.anim_none);
                }
                break;
            case R.id.privacy_camera_layout://相机
            case R.id.privacy_storage_layout://相册
            case R.id.privacy_overlay_layout://悬浮窗
            case R.id.privacy_calendar_layout://日历
                // All four permission rows open the same system app details page for this package,
                // where the user can change any of the permissions.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the audio-play entry registered during initTitleBar.
        updateAudioPlayEntry(true);
    }
}
