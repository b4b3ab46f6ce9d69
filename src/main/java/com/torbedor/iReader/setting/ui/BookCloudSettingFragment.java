/*
 * Shows cloud storage capacity for bookshelf backup, with switches for shelf auto-sync, local-book
 * auto-sync and sync over mobile data. The constructor attaches a BookCloudPresenter. onCreateView
 * builds the title bar, the capacity views and the switch rows in that order, and bindCloudInfo
 * later fills them from a BookCloudInfo. Switch changes are written to SPHelper preferences at
 * once. The shelf switch also shows or hides the local-book row and schedules or cancels
 * BookShelfCloudManager sync. The presenter's cloud info is saved with the instance state and
 * rebound when the view state is restored.
 */
package com.torbedor.iReader.setting.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.view.CircleBarView;
import com.torbedor.iReader.setting.ui.view.CloudVolumeSettingView;
import com.torbedor.iReader.setting.ui.view.CloudVolumeView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import cloudsync.BookshelfCloudSync;
import cloudsync2.BookShelfCloudManager;

import cloudinfo.BookCloudInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cloudpresenter.BookCloudPresenter;

import web.WebOpener;

public class BookCloudSettingFragment extends BaseFragment<BookCloudPresenter> {

    /**
     * Null until onCreateView inflates it; each init method does nothing while it is null.
     */
    public View rootView;
    public TitleBar titleBar;

    //volume
    public CircleBarView progressBar;
    public TextView progressTitle;
    public TextView progressSubTitle;
    public LinearLayout cloudVolumeLayout;
    public CloudVolumeView localVolumeView;
    public CloudVolumeView cloudSpaceVolumeView;
    public LinearLayout volumeSettingLayout;
    public CloudVolumeSettingView autoSyncShelfView;
    public CloudVolumeSettingView autoSyncLocalBookView;
    public CloudVolumeSettingView mobileTrafficSyncView;
    public TextView feedBackView;
    /**
     * Total capacity text set by bindCloudInfo and passed to the explain dialog; it stays a single
     * space until info is bound.
     */
    public String sizeText = " ";

    /**
     * The presenter is attached at construction, so mPresenter exists before any lifecycle
     * callback that saves or restores cloud info.
     */
    public BookCloudSettingFragment() {
        setPresenter(new BookCloudPresenter(this));
    }

    /**
     * Non-positive times give an empty string, so an info without a sync time shows no date.
     */
    private String formatTime(long time, String format) {
        return time > 0L ? Util.getTimeFormatStr(time, format) : "";
    }

    /**
     * Builds the three switch rows as modes 1 (shelf), 2 (local book) and 3 (mobile data); the
     * addView order below sets their on-screen order.
     */
    private void initVolumeSettings() {
        if (rootView != null) {
            volumeSettingLayout = (LinearLayout) rootView.findViewById(R.id.cloud_volume_setting_layout);
            //本地书自动同步设置
            autoSyncLocalBookView = new CloudVolumeSettingView(getContext(), new CloudVolumeSettingView.SwitchListener() {
                @Override
                public void onSwitchChanged(boolean isChecked) {
                    SPHelper.getInstance().setBoolean("auto_sync_local_book", isChecked);
                }
            });

            //移动网络同步设置
            mobileTrafficSyncView = new CloudVolumeSettingView(getContext(), new CloudVolumeSettingView.SwitchListener() {
                // Stored as an int, 1 for on and -1 for off, rather than a boolean.
                @Override
                public void onSwitchChanged(boolean isChecked) {
                    //本地sp记录用户偏好
                    SPHelper.getInstance().setInt("use_mobile_traffic_sync_book", isChecked ? 1 : -1);
                }
            });

            //书架自动同步
            autoSyncShelfView = new CloudVolumeSettingView(getContext(), new CloudVolumeSettingView.SwitchListener() {
                @Override
                public void onSwitchChanged(boolean isChecked) {
                    // The explain dialog appears only the first time the switch is turned on; the
                    // persisted flag suppresses it afterwards.
                    boolean isShownExplainDialog = SPHelper.getInstance().getBoolean("key_change_auto_sync_switch_explain_dialog", false);
                    if (isChecked && !isShownExplainDialog) {
                        BookshelfCloudSync.showSyncExplainDialog(getActivity(), sizeText);
                        SPHelper.getInstance().setBoolean("key_change_auto_sync_switch_explain_dialog", true);
                    }

                    SPHelper.getInstance().setBoolean("auto_sync_book_shelf", isChecked);
                    //影响本地书子开关
                    autoSyncLocalBookView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    //影响本地书子开关
                    if (!isChecked) {
                        // Turning shelf sync off also clears the local-book preference and redraws
                        // that row with mode 2, the same call used at setup.
                        SPHelper.getInstance().setBoolean("auto_sync_local_book", false);
                        if (null != autoSyncLocalBookView) {
                            autoSyncLocalBookView.updateMode(2, "", "");
                        }
                    }
                    // Enabling schedules background shelf sync at once, and disabling cancels the
                    // pending task.
                    if (isChecked) {
                        BookShelfCloudManager.getInstance().scheduleSync();
                    } else {
                        BookShelfCloudManager.getInstance().cancelSyncTask();
                    }
                }
            });

            //初始化view
            //书架自动同步view
            autoSyncShelfView.updateMode(1, "", "");
            //本地书自动同步设置view
            autoSyncLocalBookView.updateMode(2, "", "");
            //移动网络同步view
            mobileTrafficSyncView.updateMode(3, "", "");

            // The local-book row is shown only when shelf sync was previously enabled; the default
            // false keeps it hidden.
            boolean isAutoSync = SPHelper.getInstance().getBoolean("auto_sync_book_shelf", false);
            autoSyncLocalBookView.setVisibility(isAutoSync ? View.VISIBLE : View.GONE);


            volumeSettingLayout.addView(autoSyncShelfView);
            volumeSettingLayout.addView(autoSyncLocalBookView);
            volumeSettingLayout.addView(mobileTrafficSyncView);

            //意见反馈
            feedBackView = (TextView) rootView.findViewById(R.id.cloud_volume_feed_back);
            // Opens a fixed survey page in the app's web opener.
            feedBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.wjx.cn/vm/Q03BPE0.aspx#";
                    WebOpener.openUrl(url);
                }
            });
        }
    }


    /**
     * Sets up the immersive title bar, whose back arrow finishes the screen and whose text menu
     * reopens the sync explain dialog.
     */
    private void initTitleBar() {
        if (rootView != null) {
            Resources resources = rootView.getResources();
            titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
            titleBar.setTitleCenter("书架备份与同步");
            titleBar.setTitleSize(16);
            titleBar.setTitleColor(resources.getColor(R.color.color_222222));
            titleBar.setImmersive(true);
            titleBar.setNavigationIcon(R.drawable.ic_nav_back);
            titleBar.setStatusBarColor(resources.getColor(R.color.color_222222));
            titleBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check skips finish when the fragment is no longer attached to an
                    // activity.
                    if (getActivity() != null) {
                        finish();
                    }
                }
            });
            Util.setActionBarBackground(titleBar.getNavigationView(), getActivity());

            // 右侧说明textMenu
            TextMenu textMenu = new TextMenu.Builder()
                    .setText("说明")
                    .setPadding(Util.dipToPixel(APP.getAppContext(), 7))
                    .setTextSize(14)
                    .setTextColor(getResources().getColorStateList(R.color.color_222222))
                    .setOnMenuClickListener(new Menu.OnMenuClickListener() {
                        @Override
                        public void onMenuClick(View view) {
                            // Rapid repeated taps are ignored so the dialog is not opened twice.
                            if (PluginRely.inQuickClick()) {
                                return;
                            }
                            if (getActivity() != null) {
                                BookshelfCloudSync.showSyncExplainDialog(getActivity(), sizeText);
                            }
                        }
                    })
                    .build();
            titleBar.addMenu(textMenu);

            Util.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        }
    }

    /**
     * bindCloudInfo uses views from all three steps, so it must run only after this has completed.
     */
    private void initViews() {
        initTitleBar();
        initVolumeViews();
        initVolumeSettings();
    }

    /**
     * Both capacity rows start at 0 until bindCloudInfo supplies real values.
     */
    private void initVolumeViews() {
        if (rootView != null) {
            progressBar = (CircleBarView) rootView.findViewById(R.id.progress_bar);
            progressTitle = (TextView) rootView.findViewById(R.id.progress_title);
            progressSubTitle = (TextView) rootView.findViewById(R.id.progress_sub_title);
            cloudVolumeLayout = (LinearLayout) rootView.findViewById(R.id.cloud_volume_layout);

            localVolumeView = new CloudVolumeView(getContext(), 1);
            localVolumeView.bindData("本地书", "已用容量：", 0);
            cloudSpaceVolumeView = new CloudVolumeView(getContext(), 2);
            cloudSpaceVolumeView.bindData("云空间", "剩余容量：", 0);
            cloudVolumeLayout.addView(localVolumeView);

            //分隔线
            View vLine = new View(rootView.getContext());
            // The divider is 1 pixel wide and 8dp tall, pushed down 52dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, Util.dipToPixel2(8));
            params.topMargin = Util.dipToPixel2(52);
            vLine.setLayoutParams(params);
            vLine.setBackgroundColor(getContext().getResources().getColor(R.color.color_25222222));

            cloudVolumeLayout.addView(vLine);
            cloudVolumeLayout.addView(cloudSpaceVolumeView);
        }

    }
    /**
     * Byte sizes are turned into MB. For example, totalSize 1073741824 gives 1024.0 and usedSize
     * 30000 gives about 0.0286. That rounds to 0.0 and is lifted to 0.1 because some space is
     * used, so free space is 1023.9 and the bar shows about 0.0098 percent.
     */
    public void bindCloudInfo(BookCloudInfo info) {
        if (info == null) {
            return;
        }
        float uiTotal = info.totalSize / (1024 * 1024f);
        float uiUsed = info.usedSize / (1024 * 1024f);
        //小于0.1的不显示，改成0.1
        BigDecimal uiUsed2 = new BigDecimal(uiUsed);
        uiUsed = uiUsed2.setScale(1, RoundingMode.HALF_UP).floatValue();
        if (info.usedSize != 0 && uiUsed == 0.0f) {
            uiUsed = 0.1f;
        }
        // Building from Float.toString makes the subtraction work on the shown decimals, so 1024.0
        // minus 0.1 gives exactly 1023.9 before converting back.
        BigDecimal uiTotal2 = new BigDecimal(Float.toString(uiTotal));
        BigDecimal uiUsed3 = new BigDecimal(Float.toString(uiUsed));
        float uiFree = uiTotal2.subtract(uiUsed3).floatValue();
        // Spaces are stripped so the text reads as one token in the title and in the explain
        // dialog.
        sizeText = BookshelfCloudSync.formatFileSize(uiTotal, false).replace(" ", "");
        SpannableStringBuilder spannableString = new SpannableStringBuilder(sizeText);
        // The last two characters are drawn at 16dp, which needs the formatted text to be at least
        // two characters long.
        spannableString.setSpan(new AbsoluteSizeSpan(Util.dipToPixel2(16)), spannableString.length() - 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        progressTitle.setText(spannableString);
        progressSubTitle.setText("本地书云端存储总容量");
        localVolumeView.bindData("本地书", "已用容量：", uiUsed);
        cloudSpaceVolumeView.bindData("云空间", "剩余容量：", uiFree);
        progressBar.animateTo(uiUsed * 100 / uiTotal, 0);

        // syncTime is in seconds and is scaled to milliseconds; 0 yields an empty string.
        String lastSyncTime = formatTime(info.syncTime * 1000L, "yyyy-MM-dd HH:mm:ss");
        autoSyncShelfView.updateMode(1, lastSyncTime, info.syncDetail);
        // The other two rows are refreshed with empty time and detail so they redraw in their
        // current state.
        autoSyncLocalBookView.updateMode(2, "", "");
        mobileTrafficSyncView.updateMode(3, "", "");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_setting_auto_back_up, null);
        initViews();
        return rootView;
    }


    @Override
    public boolean isTranslucentStatus() {
        // Translucent status matches the immersive title bar set up in initTitleBar.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved only when the presenter already holds info, so a screen that never loaded data
        // saves nothing.
        if (mPresenter != null && mPresenter.getCloudInfo() != null && savedInstanceState != null) {
            savedInstanceState.putSerializable("bookCloudInfoBean", mPresenter.getCloudInfo());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bookCloudInfoBean")) {
                //恢复云空间信息
                BookCloudInfo bean = (BookCloudInfo) savedInstanceState.getSerializable("bookCloudInfoBean");
                if (bean != null && mPresenter != null) {
                    // The presenter is given the restored info as well, so a later save stores the
                    // same bean again.
                    mPresenter.setCloudInfo(bean);
                    bindCloudInfo(bean);
                }
            }
        }
    }
}
