/*
 * Builds one setting row with a title, optional last-sync time and device lines, and a switch, and
 * reconfigures it for one of three sync options. updateMode chooses the texts and visibility and
 * sets the switch from BookshelfCloudSync for the given mode. A user click on the switch passes
 * its new state to the SwitchListener given in the constructor. Constructors without a listener
 * leave it null, so clicks then only toggle the switch.
 */
package com.torbedor.iReader.setting.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;

import cloudsync.BookshelfCloudSync;

/**
 * 同步设置项目
 */
public class CloudVolumeSettingView extends LinearLayout {

    public static final int MODE_AUTO_SYNC = 1;// 自动同步采用这种样式
    public static final int MODE_LOCAL_BOOKS = 2;// 本地同步采用这种样式
    public static final int MODE_TRAFFIC_BACKUP = 3;// 流量备份采用这种样式

    public View crossBar;
    public TextView titleView, timeView, deviceView;
    public SwitchCompat switchButton;
    public SwitchListener listener;
    /**
     * Last value passed to updateMode; it stays 0 until that is called.
     */
    public int mode;

    public CloudVolumeSettingView(Context context, SwitchListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    public CloudVolumeSettingView(Context context) {
        super(context);
        initView(context);
    }

    public CloudVolumeSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudVolumeSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Passing this as root attaches the inflated layout directly under this row, so view is
        // this layout itself.
        View view = inflate(context, R.layout.cloud_volume_setting_view, this);
        crossBar = view.findViewById(R.id.cloud_volume_cross_bar);
        titleView = (TextView) view.findViewById(R.id.cloud_volume_setting_title);
        timeView = (TextView) view.findViewById(R.id.cloud_volume_setting_time);
        deviceView = (TextView) view.findViewById(R.id.cloud_volume_setting_device);
        switchButton = (SwitchCompat) view.findViewById(R.id.switch_button);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the switch has already toggled, so this is the new
                // state; setting it again changes nothing.
                boolean checked = switchButton.isChecked();
                switchButton.setChecked(checked);
                if (listener != null) {
                    listener.onSwitchChanged(checked);
                }

            }
        });
        // Left empty, so a programmatic setChecked from updateMode reaches no listener; only user
        // clicks report changes.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    /**
     * Any mode other than the three constants only records mode and leaves the views as they were.
     */
    public void updateMode(int mode, String time, String device) {
        this.mode = mode;
        if (mode == MODE_AUTO_SYNC) {
            crossBar.setVisibility(View.GONE);
            titleView.setText("自动同步");

            // Both lines are hidden unless time and device are both non-empty; if either is
            // missing, both are hidden.
            if (TextUtils.isEmpty(time) || TextUtils.isEmpty(device)) {
                timeView.setVisibility(View.GONE);
                deviceView.setVisibility(View.GONE);
            } else {
                timeView.setText("上次同步时间：" + time);
                deviceView.setText("上次同步设备：" + device);
                timeView.setVisibility(View.VISIBLE);
                deviceView.setVisibility(View.VISIBLE);
            }
            switchButton.setChecked(BookshelfCloudSync.isAutoSyncBookShelf());
        } else if (mode == MODE_LOCAL_BOOKS) {
            crossBar.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            deviceView.setVisibility(View.GONE);
            titleView.setText("自动同步本地书");
            switchButton.setChecked(BookshelfCloudSync.isAutoSyncLocalBook());
        } else if (mode == MODE_TRAFFIC_BACKUP) {
            crossBar.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            deviceView.setVisibility(View.GONE);
            titleView.setText("使用流量备份书籍");
            switchButton.setChecked(BookshelfCloudSync.isMobileTrafficSyncAllowed());
            // Also stores the current permission in preferences, as 1 for allowed and -1 for not;
            // the stored value comes from BookshelfCloudSync rather than from the switch.
            SPHelper.getInstance().setInt("use_mobile_traffic_sync_book", BookshelfCloudSync.isMobileTrafficSyncAllowed() ? 1 : -1);
        }
    }

    public interface SwitchListener {
        void onSwitchChanged(boolean isOn);
    }
}
