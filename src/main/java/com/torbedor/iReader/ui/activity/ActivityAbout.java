/*
 * Builds the about screen: a version line plus a column of tappable rows (legal terms, service
 * hotline, network diagnosis, privacy policy and two developer rows) that all share one click
 * listener. onCreate finds the rows, wires the listener, sets titles and icons, then applies
 * visibility rules: the agreement rows follow the login manager and the plugin-info row follows a
 * one-shot environment flag checked on each resume. The listener tells rows apart by reference and
 * either opens a web page chosen by the running package name, dials the hotline, or starts another
 * screen or cover fragment.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.DiagnosisManager;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

import login.LoginManager;

import app.core.EnvConfig;

import util.StringUtil;

import web.WebOpener;

public class ActivityAbout extends ActivityBase {

    /**
     * Rows looked up in onCreate; the shared listener compares the clicked view against these
     * references, so each must hold the exact view it registered.
     */
    public Line_SlideText legalProvisionLine;
    public Line_SlideText serviceHotlineLine;
    public Line_SlideText spareLine;
    public Line_SlideText spareLineZ;
    public Line_SlideText networkDiagnoseLine;
    public Line_SlideText privacyPolicyLine;
    public Line_SlideText dgConfigLine;
    public Line_SlideText dgViewLine;

    /**
     * Every row gets the same slideListener before its title is set. The two developer rows and
     * their divider start hidden, and updateItemVisibility runs last so it can override the
     * default visibility of the agreement rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        showAboutVersion();

        legalProvisionLine = (Line_SlideText) findViewById(R.id.about_legal_provision);
        serviceHotlineLine = (Line_SlideText) findViewById(R.id.about_service_hotline);
        networkDiagnoseLine = (Line_SlideText) findViewById(R.id.about_network_diagnose);
        privacyPolicyLine = (Line_SlideText) findViewById(R.id.about_privacy_policy);
        dgConfigLine = (Line_SlideText) findViewById(R.id.about_dg_config);
        dgViewLine = (Line_SlideText) findViewById(R.id.about_dg_view);
        legalProvisionLine.setListener(slideListener);
        serviceHotlineLine.setListener(slideListener);
        networkDiagnoseLine.setListener(slideListener);
        privacyPolicyLine.setListener(slideListener);
        dgConfigLine.setListener(slideListener);
        dgViewLine.setListener(slideListener);
        legalProvisionLine.setTitleText(APP.getString(R.string.about_legal_provision), "");
        serviceHotlineLine.setTitleText(APP.getString(R.string.about_service_hotline), APP.getString(R.string.about_telphone));
        networkDiagnoseLine.setTitleText(APP.getString(R.string.diagnose_network_button), "");
        privacyPolicyLine.setTitleText(APP.getString(R.string.privacy_policy), "");
        dgConfigLine.setTitleText("DG环境配置", "");
        dgViewLine.setTitleText("插件信息", "");
        legalProvisionLine.setRightIcon(R.drawable.arrow_next);
        serviceHotlineLine.setRightIcon(R.drawable.icon_phone);
        networkDiagnoseLine.setRightIcon(R.drawable.arrow_next);
        privacyPolicyLine.setRightIcon(R.drawable.arrow_next);
        dgConfigLine.setRightIcon(R.drawable.arrow_next);
        dgConfigLine.setVisibility(View.GONE);
        dgViewLine.setVisibility(View.GONE);
        findViewById(R.id.about_item_divider_dg).setVisibility(View.GONE);
        updateItemVisibility();
    }

    /**
     * Text comes out as "label：version (TAG,romId)", or "label：version (TAG)" when no ROM id is
     * known; with version v, tag T and ROM id R the line reads "…：v (T,R)".
     */
    private void showAboutVersion() {
        TextView aboutVersion = (TextView) findViewById(R.id.aboutVersion);
        PackageManager manager = getPackageManager();
        // Fallback used if the package lookup throws, so the line still shows a version string.
        String version = Device.APP_UPDATE_VERSION;
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.about_version)).append("：")
                .append(version)
                .append(" (");
        if (!StringUtil.isEmpty(DeviceInfor.getRomId())) {
            builder.append(Device.VERSION_TAG + "," + DeviceInfor.getRomId());
        } else {
            builder.append(Device.VERSION_TAG);
        }
        builder.append(")");
        aboutVersion.setText(builder.toString());
    }

    /**
     * The exit animation is set right after super.finish so this screen slides out to the right
     * instead of using the default transition.
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);

    }

    /**
     * Field initializer, so it exists before onCreate assigns it to the rows; it reads the row
     * fields only at click time, once they are set.
     */
    public ListenerSlideText slideListener = new ListenerSlideText() {

        @Override
        public void onSlideClick(View view) {
            if (legalProvisionLine == view) {
                // Three-way choice by the running package name: two named variants each get their
                // own agreement URL, and any other package gets the default one.
                switch (PluginRely.getPackageName()) {
                    case "com.vellelor.iReaderFree15":
                        WebOpener.openUrl(URL.URL_AGREEMENT15);
                        break;
                    case "com.vellelor.xincao.likan":
                        WebOpener.openUrl(URL.URL_AGREEMENT_LIKAN);
                        break;
                    default:
                        WebOpener.openUrl(URL.URL_AGREEMENT);
                        break;
                }
            } else if (serviceHotlineLine == view) {
                // Records a tap under event "mu0801" with set=3; the network diagnosis branch uses
                // the same event with set=4.
                ArrayMap<String, String> data = new ArrayMap<>();
                data.put("set", "3");
                BEvent.event("mu0801", data);
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; on a device with no dialer, startActivity throws and the
                // catch below handles it.
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + APP.getString(R.string.about_telphone)));
                    startActivity(i);
                    Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
                    DiagnosisManager.configOnce();
                    Diagnosis.eventLog("用户拨打客服电话", 4);
                } catch (Exception e) {
                    // With no dialer the failure is logged to diagnosis and the user gets a toast
                    // instead of a crash.
                    DiagnosisManager.configOnce();
                    Diagnosis.eventLog("该设备没有拨号功能", 4);
                    APP.showToast(R.string.telphone_null);
                }
            } else if (view == networkDiagnoseLine) {
                ArrayMap<String, String> data = new ArrayMap<>();
                data.put("set", "4");
                BEvent.event("mu0801", data);
                Intent i = new Intent(ActivityAbout.this, NetworkDiagnoseActivity.class);
                startActivity(i);
                Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
            } else if (view == privacyPolicyLine) {
                // Same package-name dispatch as the legal row, but for privacy policy URLs.
                switch (PluginRely.getPackageName()) {
                    case "com.vellelor.iReaderFree15":
                        WebOpener.openUrl(URL.URL_PRIVACY_FREE15);
                        break;
                    case "com.vellelor.xincao.likan":
                        WebOpener.openUrl(URL.URL_PRIVACY_LIKAN);
                        break;
                    default:
                        WebOpener.openUrl(URL.URL_PRIVACY);
                        break;
                }
            } else if (view == dgConfigLine) {
                // Both developer rows open their page on the cover fragment manager, on top of
                // this activity, rather than starting a new activity.
                DgConfigFragment fragment = new DgConfigFragment();
                getCoverFragmentManager().startFragment(fragment);
            } else if (view == dgViewLine) {
                DgViewFragment fragment = new DgViewFragment();
                getCoverFragmentManager().startFragment(fragment);
            }
        }
    };

    /**
     * Public so it can be rerun when the login state changes; it sets both directions, so repeated
     * calls always match the current rule.
     */
    public void updateItemVisibility() {
        if (LoginManager.shouldHideAgreements()) {
            legalProvisionLine.setVisibility(View.GONE);
            privacyPolicyLine.setVisibility(View.GONE);
        } else {
            legalProvisionLine.setVisibility(View.VISIBLE);
            privacyPolicyLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The plugin-info row shows only if configFlag was set since the last resume; clearing the
        // flag here means it appears on this resume and is hidden again on the next one unless the
        // flag is set again.
        if (EnvConfig.configFlag) {
            dgViewLine.setVisibility(View.VISIBLE);
            EnvConfig.configFlag = false;
        } else {
            dgViewLine.setVisibility(View.GONE);
        }

    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.about_back_title);
    }

}
