/*
 * Settings screen that shows the reader's configuration as rows of switches, choice lists and
 * action buttons, and writes each change back through a ConfigChanger. onResume binds every row,
 * then fills it from ConfigMgr in setDefault, so widget state always mirrors the stored config on
 * return to the screen. Switch and choice callbacks from all rows arrive at this activity and are
 * dispatched by view id or view identity. Slow work (cache cleaning, backup and restore) runs on
 * worker threads. Confirm dialogs carry a string tag that onResult uses to pick the action.
 * Results come back as handler messages to onHandleMessage.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.core.EBK3DownloadManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.thread.Thread_BackAndRestore;
import com.torbedor.iReader.setting.thread.Thread_CleanCache;
import com.torbedor.iReader.share.ShareWbProviderBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.CompoundButton;
import com.torbedor.iReader.ui.extension.view.GroupButtonCompound;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.GroupDTextRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupLinearLayout;
import com.torbedor.iReader.ui.extension.view.GroupSingleRelativeLayout;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;
import com.torbedor.iReader.ui.extension.view.ThemeButton;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;
import com.torbedor.iReader.ui.extension.view.dialog.DialogSimpleConfirm;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

import java.io.File;

/**
 * Acts as the single listener for clicks, switches, choice changes and confirm results, so every
 * callback must first work out which row fired it.
 */
public class ActivitySettingDefault extends ActivityBase implements View.OnClickListener, CompoundButton.OnSwitchListener, Listener_CompoundChange, DialogSimpleConfirm.OnConfirmEventListener {
    private GroupLinearLayout mFontPBGroupLinearLayout; //字号，排版的父视图
    private GroupLinearLayout mShowGroupLinearLayout; //显示的父视图
    private GroupLinearLayout mOtherGroupLinearLayout; //其他的父视图
    private GroupDTextRelativeLayout mGroupSkinRelativeLayout; //皮肤 G
    private GroupDTextRelativeLayout mGroupFontRelativeLayout; //字体样式G
    private GroupSlipRelativeLayout mShowTopInfoGroupSingleRelativeLayout; //显示顶部信息栏
    private GroupSlipRelativeLayout mShowBottomInfoGroupSingleRelativeLayout; //显示底部信息栏
    private GroupSlipRelativeLayout mShowSateGroupSlipRelativeLayout; //显示状态栏
    private GroupSlipRelativeLayout mSoundKeyGroupSlipRelativeLayout; //音量键翻页
    private GroupSlipRelativeLayout mSHSJGroupSingleShRelativeLayout; //开启首行缩进
    private GroupSlipRelativeLayout mHBCGroupSingleRelativeLayout; //开启横版双页
    private GroupSlipRelativeLayout mSBGroupSingleRelativeLayout; //使用仿真书
    private GroupSlipRelativeLayout mFlipSaveLineGroupSingleRelativeLayout; //翻页保留一行
    private GroupSlipRelativeLayout mDrawRenderArea;
    private GroupSlipRelativeLayout mDrawMarginArea;
    private GroupSlipRelativeLayout mDrawSectArea;
    private GroupSlipRelativeLayout mDrawLineArea;
    private GroupSlipRelativeLayout mOpenBookAnimation;
    private GroupSlipRelativeLayout mOpenBookShelf;
    private GroupSingleRelativeLayout mYBGroupSingleRelativeLayout; //页面边距
    private GroupSingleRelativeLayout mGestureGroupSingleRelativeLayout; //手势设置
    private TitleTextView mShowTitleTextView; //标题文字
    private GroupButtonCompound mEffectCompoundButton; //翻页效果
    private GroupButtonCompound mSettingTypeGroupCompoundButton; //设置类型
    private GroupButtonCompound mSleepGroupCompoundButton; //休息提醒
    private GroupButtonCompound mInforCompoundButton;
    private GroupButtonCompound mLightGroupCompoundButton; //自定义屏幕关闭
    private GroupButtonCompound mReadCacheCompound; //预下载章节数
    private GroupButtonUnSelected mCleanCacheCompound; //清除缓存
    private GroupButtonUnSelected mBackUpCompoundButton; //备份与还原
    private GroupButtonUnSelected mResetCompound; //重置
    private LinearLayout mSoftLinearLayout; //风格（软件）
    private LinearLayout mReadLinearLayout; //阅读
    private ThemeButton mBackButton; //返回按钮
    private ThemeRelativeLayout mRelativeLayout;
    /**
     * Non-null only while a cleaning thread is running; it is created when the clean-cache row is
     * chosen and cleared again when message 900 is handled.
     */
    private Thread_CleanCache mThreadCleanCache; //清除缓存类
    /**
     * One instance per activity, made in onCreate; every setting change goes through it.
     */
    private ConfigChanger mConfigChanger;
    /**
     * Comes from the "SetType" intent extra and defaults to 0. A value of 0 shows the software
     * section and 1 shows the reading section.
     */
    private int mSettingType;

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 900: {
                // Drops the finished thread so that a later clean starts from a fresh instance,
                // then closes the progress dialog and reports success.
                mThreadCleanCache = null;
                hideProgressDialog();
                String info = getResources().getString(R.string.clean_cache_succ);
                APP.showToast(info);
            }
            break;
            case 2004: {
                // Reloads the stored config and skin colours before setDefault, so the rows show
                // the values as reloaded rather than what they showed before. Then all current
                // downloads are removed and the download manager is initialised again.
                initThemeConfig();
                setDefault();
                //清理当前下载
                EBK3DownloadManager.getInstance().removeAllTask();
                EBK3DownloadManager.getInstance().init();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only fixed header views and the three group titles are set up here. The setting rows are
        // bound on every resume instead.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_system_default);
        mRelativeLayout = (ThemeRelativeLayout) findViewById(R.id.setting_default_top_id);
        mConfigChanger = new ConfigChanger();
        mSoftLinearLayout = (LinearLayout) findViewById(R.id.setting_soft);
        mReadLinearLayout = (LinearLayout) findViewById(R.id.setting_read);
        mBackButton = (ThemeButton) findViewById(R.id.public_top_btn_l);
        mBackButton.setOnClickListener(this);
        mShowTitleTextView = (TitleTextView) findViewById(R.id.public_top_text_Id);
        mFontPBGroupLinearLayout = (GroupLinearLayout) findViewById(R.id.setting_default_style);
        mShowGroupLinearLayout = (GroupLinearLayout) findViewById(R.id.setting_default_show);
        mOtherGroupLinearLayout = (GroupLinearLayout) findViewById(R.id.setting_default_o);
        mFontPBGroupLinearLayout.setGroupTitle(R.string.setting_font_pb);
        mShowGroupLinearLayout.setGroupTitle(R.string.setting_title_group_show);
        mOtherGroupLinearLayout.setGroupTitle(R.string.setting_title_group_other);
        mShowTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mShowTitleTextView.setText(R.string.setting);
        Intent intent = getIntent();
        // With no intent the field keeps its default of 0, which is the software section.
        if (intent != null) {
            mSettingType = intent.getIntExtra("SetType", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTheme();
        onSettingType(mSettingType);
        initSettingType(mSettingType);
        setDefaultShowItem();
        setDefault();
    }

    /**
     * Each selection starts a new cleaning thread on the cache directory. Completion comes back as
     * message 900 in onHandleMessage.
     */
    private Listener_CompoundChange mCachListener_CompoundChange = new Listener_CompoundChange() {
        @Override
        public void onCompoundChangeListener(View currView, CharSequence currShowValue,
                                             int index, Object currObject) {
            mThreadCleanCache = new Thread_CleanCache(mHandler, PATH.getCacheDir());
            mThreadCleanCache.startRun();
        }
    };

    private Listener_CompoundChange mResetListener_CompoundChange = new Listener_CompoundChange() {
        @Override
        public void onCompoundChangeListener(View currView, CharSequence currShowValue,
                                             int index, Object currObject) {

            // Nothing is reset until the user confirms. A negative result or the back key leaves
            // the config as it is.
            APP.showConfirmDialog(APP.getAppContext().getResources().getString(R.string.tip_reset), new DialogSimpleConfirm.OnConfirmEventListener() {

                @Override
                public void onResult(boolean result, Object param) {
                    if (result) {
                        APP.showToast(R.string.hint_resetting);
                        // reset restores both general and read config, then reloads the theme and
                        // refreshes every row, so the screen shows the reset values at once.
                        reset();
                        APP.showToast(R.string.tip_reset_state);
                    }

                }

                @Override
                public void onKeyBack() {
                }
            }, "reset");

        }
    };

    private Listener_CompoundChange mShareDataClear_CompoundChange = new Listener_CompoundChange() {
        @Override
        public void onCompoundChangeListener(View currView, CharSequence currShowValue,
                                             int index, Object currObject) {
            // Clears stored user data for the two share providers created with ids 1 and 2, then
            // reports success whatever those calls did.
            ShareWbProviderBase.createProvider(1).clearUserData();
            ShareWbProviderBase.createProvider(2).clearUserData();
            APP.showToast(R.string.share_data_clear_success);
        }
    };

    private void onSettingDebug() {
        // The debug group is hidden, but its four switches are still filled from the general
        // config and wired to onSwitchedListener.
        findViewById(R.id.settring_group_debug).setVisibility(View.GONE);
        mDrawRenderArea = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawRenderArea);// 是否打开 渲染区域的缓存块 绘制
        mDrawMarginArea = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawMarginArea);
        mDrawSectArea = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawSectArea);
        mDrawLineArea = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_debug_drawLineArea);
        mDrawRenderArea.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mEnableDebugDrawRenderArea);
        mDrawMarginArea.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mEnableDebugDrawMarginArea);
        mDrawSectArea.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mEnableDebugDrawSectArea);
        mDrawLineArea.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mEnableDebugDrawLineArea);
        mDrawMarginArea.setOnSwitchListener(this);
        mDrawSectArea.setOnSwitchListener(this);
        mDrawRenderArea.setOnSwitchListener(this);
        mDrawLineArea.setOnSwitchListener(this);
    }

    /**
     * Binds the gesture row, which opens the edges screen, and the status-bar and volume-key
     * switches.
     */
    private void onSettingOther() {
        mGestureGroupSingleRelativeLayout = (GroupSingleRelativeLayout) findViewById(R.id.setting_read_gesture);
        mShowSateGroupSlipRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_state_id);
        mSoundKeyGroupSlipRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_sound_key_id);
        mGestureGroupSingleRelativeLayout.setOnClickListener(this);
        mShowSateGroupSlipRelativeLayout.setOnSwitchListener(this);
        mSoundKeyGroupSlipRelativeLayout.setOnSwitchListener(this);
    }

    private void onSettingFontPB() {
        mSHSJGroupSingleShRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_sh);
        mHBCGroupSingleRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_h_book_cover);
        mSBGroupSingleRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_sb);
        mFlipSaveLineGroupSingleRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_groupItem_read_flip_save_line);
        // The margin row is a click target, not a switch. onClick sends it to the edges screen
        // with type 1.
        mYBGroupSingleRelativeLayout = (GroupSingleRelativeLayout) findViewById(R.id.setting_page_yb_id);
        mSHSJGroupSingleShRelativeLayout.setOnSwitchListener(this);
        mHBCGroupSingleRelativeLayout.setOnSwitchListener(this);
        mSBGroupSingleRelativeLayout.setOnSwitchListener(this);
        mFlipSaveLineGroupSingleRelativeLayout.setOnSwitchListener(this);
        mYBGroupSingleRelativeLayout.setOnClickListener(this);
    }

    private void onSettingEffect() {
        // Labels come from R.array.effect here. The matching value array is attached later in
        // setDefault, just before the current mode is selected by value.
        mEffectCompoundButton = (GroupButtonCompound) findViewById(R.id.setting_read_effect_id);
        mEffectCompoundButton.setTitleId(R.string.dialog_menu_read_auto);
        mEffectCompoundButton.setShowItem(R.array.effect);
        mEffectCompoundButton.setCompoundChangeListener(this);
    }

    private void onSettingSkin() {
        mGroupSkinRelativeLayout = (GroupDTextRelativeLayout) findViewById(R.id.setting_soft_skin_curr);
        mGroupSkinRelativeLayout.setOnClickListener(this);
        mGroupFontRelativeLayout = (GroupDTextRelativeLayout) findViewById(R.id.setting_soft_font_curr);
        mGroupFontRelativeLayout.setOnClickListener(this);
    }

    private void onSettingSleep() {
        mSleepGroupCompoundButton = (GroupButtonCompound) findViewById(R.id.setting_sleep_id);
        mSleepGroupCompoundButton.setShowItem(R.array.sleep);
        mSleepGroupCompoundButton.setTitleId(R.string.setting_title_group_sleep);
        // Item values are the strings that reach onCompoundChangeListener as currObject and are
        // parsed as integers, so every entry must be numeric.
        mSleepGroupCompoundButton.setItemValue(APP.getAppContext().getResources().
                getStringArray(R.array.sleep_value));
        mSleepGroupCompoundButton.setCompoundChangeListener(this);
    }

    private void onSettingLight() {
        mLightGroupCompoundButton = (GroupButtonCompound) findViewById(R.id.setting_light_id);
        mLightGroupCompoundButton.setTitleId(R.string.setting_title_group_screenClose);
        mLightGroupCompoundButton.setShowItem(R.array.light);
        mLightGroupCompoundButton.setCompoundChangeListener(this);
    }

    private void onSettingInfor() {
        mShowTopInfoGroupSingleRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_topinfobar_id);
        mShowBottomInfoGroupSingleRelativeLayout = (GroupSlipRelativeLayout) findViewById(R.id.setting_read_show_bottominfobar_id);
        mShowTopInfoGroupSingleRelativeLayout.setOnSwitchListener(this);
        mShowBottomInfoGroupSingleRelativeLayout.setOnSwitchListener(this);
    }

    /**
     * For type 1 the type selector is hidden, so a screen opened on the reading section cannot
     * switch to the software section. The selector is still filled and set to the index equal to
     * the type.
     */
    private void onSettingType(int intExtra) {
        mSettingTypeGroupCompoundButton = (GroupButtonCompound) findViewById(R.id.setting_type);
        if (intExtra == 1) {
            mSettingTypeGroupCompoundButton.setVisibility(View.GONE);
        }
        mSettingTypeGroupCompoundButton.setShowItem(R.array.setting_type);
        mSettingTypeGroupCompoundButton.setItemValue(APP.getAppContext().getResources().
                getStringArray(R.array.setting_type_value));
        // Assumes the type is a valid index into R.array.setting_type, that is 0 or 1 as used
        // elsewhere here.
        mSettingTypeGroupCompoundButton.setDefaultByIndex(intExtra);
        mSettingTypeGroupCompoundButton.setCompoundChangeListener(this);
    }

    private void onSettingDownCache() {
        mReadCacheCompound = (GroupButtonCompound) findViewById(R.id.setting_read_down_cache_id);
        mReadCacheCompound.setShowItem(R.array.setting_down_chap_nums);
        mReadCacheCompound.setTitleId(R.string.setting_title_group_read_auto_cache_chap);
        // Values are chapter counts. On change they are parsed and passed to ebk3CacheChapLenTo.
        mReadCacheCompound.setItemValue(APP.getAppContext().getResources().
                getStringArray(R.array.setting_down_chap_nums_value));
        mReadCacheCompound.setCompoundChangeListener(this);
    }

    private void onSettingOpenBookAnimation() {
        mOpenBookAnimation = (GroupSlipRelativeLayout) findViewById(R.id.setting_soft_open_book_effect);
        // Both switches here control "disable" flags, so switching on turns the effect off.
        // setDefault fills them from the disable flags to match.
        mOpenBookAnimation.setOnSwitchListener(this);

        mOpenBookShelf = (GroupSlipRelativeLayout) findViewById(R.id.setting_bookShelf_effect_H);
        mOpenBookShelf.setOnSwitchListener(this);
    }

    private void onSettingCacheClean() {
        mCleanCacheCompound = (GroupButtonUnSelected) findViewById(R.id.setting_clean_cache_id);
        mCleanCacheCompound.setCompoundChangeListener(mCachListener_CompoundChange);
        mCleanCacheCompound.setShowItem(R.array.setting_cache_clean);
    }

    private void onShareWeiboClean() {
        // Reuses the mCleanCacheCompound field, which after this call points at the share-data
        // row. The listeners stay attached to the right views.
        mCleanCacheCompound = (GroupButtonUnSelected) findViewById(R.id.setting_clean_share_data);
        mCleanCacheCompound.setCompoundChangeListener(mShareDataClear_CompoundChange);
        mCleanCacheCompound.setShowItem(R.array.share_data_clean);
    }

    private void onSettingBackUpAndRestore() {
        mBackUpCompoundButton = (GroupButtonUnSelected) findViewById(R.id.setting_soft_backup_recovery);
        mBackUpCompoundButton.setShowItem(R.array.data_backup_recovery);
        mBackUpCompoundButton.setTitleId(R.string.setting_title_group_soft_backup_reco);
        // Backup and restore choices come to this activity's onCompoundChangeListener, while the
        // reset row has its own confirming listener.
        mBackUpCompoundButton.setCompoundChangeListener(this);

        mResetCompound = (GroupButtonUnSelected) findViewById(R.id.setting_resetting);
        mResetCompound.setShowItem(R.array.data_reset);
        mResetCompound.setCompoundChangeListener(mResetListener_CompoundChange);
    }

    private void reset() {
        // Both config sections are reset before initThemeConfig, which calls ConfigMgr.load and
        // then loads colours for the current skin.
        ConfigMgr.getInstance().getGeneralConfig().reset();
        ConfigMgr.getInstance().getReadConfig().reset();
        initThemeConfig();
        setDefault();
    }

    private void initSettingType(int intExtra) {
        // Any value other than 0 or 1 leaves both sections visible as the layout declares them.
        switch (intExtra) {
            case 0: {
                mSoftLinearLayout.setVisibility(View.VISIBLE);
                mReadLinearLayout.setVisibility(View.GONE);
            }
            break;
            case 1: {
                mSoftLinearLayout.setVisibility(View.GONE);
                mReadLinearLayout.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The same edges activity serves two screens: the type is 1 for page margins and 2 for
     * gestures. The request code 1 is not acted on in onActivityResult.
     */
    private void onComeToPageEdges(int onItemType) {
        Intent intent = new Intent(this, ActivitySettingReadEdges.class);
        intent.putExtra("EdgesType", onItemType);
        startActivityForResult(intent, 1);
        Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }

    private void onComeToMoreSkin() {
        Intent intent = new Intent(this, ActivitySkin.class);
        intent.putExtra("SkinName", "");
        // Opened for a result with request code 3. The new values are picked up by setDefault on
        // the next onResume, not in onActivityResult.
        startActivityForResult(intent, 3);
        Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }

    private void onComeToMoreFont() {
        Intent intent = new Intent(this, ActivityFont.class);
        startActivity(intent);
        Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }


    @Override
    public void finish() {
        // The slide-out transition is applied here, so every way of closing the screen, including
        // the back button, gets the same animation.
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View currView) {
        // Only the back button and four navigation rows are clicked here. Any other id is ignored.
        int id = currView.getId();
        if (R.id.public_top_btn_l == id) {
            finish();
        } else if (R.id.setting_soft_skin_curr == id) {
            onComeToMoreSkin();
        } else if (R.id.setting_soft_font_curr == id) {
            onComeToMoreFont();
        } else if (R.id.setting_page_yb_id == id) {
            // 1: 页面边距
            onComeToPageEdges(1);
        } else if (R.id.setting_read_gesture == id) {
            // 2: 手势设置
            onComeToPageEdges(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is handled. Changes made in child screens are shown through the onResume
        // refresh.
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public void onSwitchedListener(boolean isSwitchOn, View currView) {
        // Each switch passes its new state straight to the matching ConfigChanger call. An id not
        // listed here, such as one of a switch left unwired, is ignored.
        int id = currView.getId();
        if (R.id.setting_soft_open_book_effect == id) {
            mConfigChanger.disableAnimation(isSwitchOn);
        } else if (R.id.setting_bookShelf_effect_H == id) {
            mConfigChanger.disableBookShelfCoverFlow(isSwitchOn);
        } else if (R.id.setting_groupItem_read_sh == id) {
            mConfigChanger.enableGlobalIndent(isSwitchOn);
        } else if (R.id.setting_groupItem_read_h_book_cover == id) {
            mConfigChanger.enableTwoPage(isSwitchOn);
        } else if (R.id.setting_groupItem_read_flip_save_line == id) {
            mConfigChanger.enableShowLastLine(isSwitchOn);
        } else if (R.id.setting_read_show_state_id == id) {
            mConfigChanger.enableShowSysBar(isSwitchOn);
        } else if (R.id.setting_read_sound_key_id == id) {
            mConfigChanger.enableVolumeKey(isSwitchOn);
        } else if (R.id.setting_groupItem_read_sb == id) {
            mConfigChanger.enableGlobalRealBook(isSwitchOn);
        } else if (R.id.setting_read_show_topinfobar_id == id) {
            mConfigChanger.enableShowTopInfoBar(isSwitchOn);
        } else if (R.id.setting_read_show_bottominfobar_id == id) {
            mConfigChanger.enableShowBottomInfoBar(isSwitchOn);
        } else if (R.id.setting_groupItem_debug_drawRenderArea == id) {
            mConfigChanger.enableDebugDrawRenderArea(isSwitchOn);
        } else if (R.id.setting_groupItem_debug_drawMarginArea == id) {
            mConfigChanger.enableDebugDrawMarginArea(isSwitchOn);
        } else if (R.id.setting_groupItem_debug_drawSectArea == id) {
            mConfigChanger.enableDebugDrawSectArea(isSwitchOn);
        } else if (R.id.setting_groupItem_debug_drawLineArea == id) {
            mConfigChanger.enableDebugDrawLineArea(isSwitchOn);
        }
    }

    @Override
    public void onCompoundChangeListener(View currView, CharSequence currShowValue, int index, Object currObject) {
        // Choice rows are matched by object identity, so these fields must point at the same views
        // that carry this listener.
        if (currView == mEffectCompoundButton) {
            // currObject is the value string for the chosen item. parseInt throws
            // NumberFormatException if the value array holds anything that is not an integer.
            int bookEffectInt = Integer.parseInt((String) currObject);
            // Besides the effect, the read mode is switched too. For example, choosing the item
            // with value "3" calls turnBookEffectTo(3) and readModeTo(Scroll), and any other value
            // such as "1" selects Read mode.
            mConfigChanger.turnBookEffectTo(bookEffectInt);
            // 3: 上下滚动翻页
            if (bookEffectInt == 3)
                mConfigChanger.readModeTo(Config_Read.ReadMode.Scroll);
            else
                mConfigChanger.readModeTo(Config_Read.ReadMode.Read);
        } else if (currView == mSettingTypeGroupCompoundButton) {
            // This only changes which section is visible for the current session. Nothing is
            // stored, and the next onResume shows the section from mSettingType again.
            if (index == 0) {
                mSoftLinearLayout.setVisibility(View.VISIBLE);
                mReadLinearLayout.setVisibility(View.GONE);
            } else if (index == 1) {
                mSoftLinearLayout.setVisibility(View.GONE);
                mReadLinearLayout.setVisibility(View.VISIBLE);
            }
        } else if (currView == mLightGroupCompoundButton) {
            int light = Integer.parseInt((String) currObject);
            mConfigChanger.customLightUpTimeTo(light);
        } else if (currView == mSleepGroupCompoundButton) {
            int time = Integer.parseInt((String) currObject);
            mConfigChanger.restMindTimeTo(time);
        } else if (currView == mReadCacheCompound) {
            int time = Integer.parseInt((String) currObject);
            mConfigChanger.ebk3CacheChapLenTo(time);
        } else if (currView == mBackUpCompoundButton) {
            // The path is built by appending "iReader.db" directly to the string returned by
            // getBackupDir.
            File dbFile = new File(PATH.getBackupDir() + "iReader.db");
            // Index 0 is backup. If an older backup exists, the user must confirm overwriting it,
            // and is shown its modified time; otherwise the backup thread starts at once.
            if (index == 0) {
                if (dbFile.exists()) {
                    // Util.mDate is shared, so it is set just before being formatted into the
                    // message.
                    Util.mDate.setTime(dbFile.lastModified());
                    String showMessage = APP.getAppContext().getResources().
                            getString(R.string.confirm_cover_curr_backup) + "\n" + Util.mDateFormatter.format(Util.mDate) + "\n" + getResources().getString(R.string.confirm_curr_backup);
                    APP.showConfirmDialog(showMessage, this, "bak");
                } else {
                    Thread_BackAndRestore thread_BackAndRestore;
                    // The first argument is true on the backup path and false on the restore path
                    // in onResult.
                    thread_BackAndRestore = new Thread_BackAndRestore(true, PATH.getBackupDir(), "bak");
                    thread_BackAndRestore.start();
                }
            } else if (index == 1) {
                // Index 1 is restore. With no backup file only a toast is shown. Otherwise the
                // user confirms after seeing the backup time, under the "restore" tag.
                if (!dbFile.exists()) {
                    Util.mDate.setTime(System.currentTimeMillis());
                    APP.showToast(R.string.confirm_curr_backUp_exsit);
                } else {
                    Util.mDate.setTime(dbFile.lastModified());
                    String showMessage = getResources().getString(R.string.curr_backup_now) +
                            " \n" + Util.mDateFormatter.format(Util.mDate);
                    APP.showConfirmDialog(showMessage, this, "restore");
                }
            }
        }
    }

    private void setDefault() {
        // Copies every stored value into its row. Rows bound but not listed here, such as the
        // debug switches, get their values in their own bind methods.
        mOpenBookShelf.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mDisableBookShelfCoverFlow);
        mOpenBookAnimation.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation);
        String fontName = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        // A null or empty font family is shown as the "system default" label rather than as a
        // blank value.
        mGroupFontRelativeLayout.setDefaultValue((fontName == null || fontName.equals("")) ? APP.getAppContext().getResources().getString(R.string.system_default) : fontName);
        mGroupSkinRelativeLayout.setDefaultValue(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        mShowSateGroupSlipRelativeLayout.setDefaultValue(ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        mSoundKeyGroupSlipRelativeLayout.setDefaultValue(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        mReadCacheCompound.setDefaultByValue(String.valueOf(ConfigMgr.getInstance().getReadConfig().mEbk3CacheChapLen));
        // The value array must be set before setDefaultByValue, since the stored mode is matched
        // against these values. For example, a stored mode of 3 selects the item whose value is
        // "3".
        mEffectCompoundButton.setItemValue(APP.getAppContext().getResources().getStringArray(R.array.effect_value));
        mEffectCompoundButton.setDefaultByValue(String.valueOf(ConfigMgr.getInstance().getReadConfig().mBookEffectMode));
        mShowTopInfoGroupSingleRelativeLayout.setDefaultValue(ConfigMgr.getInstance().
                getReadConfig().mEnableShowTopInfobar);
        mShowBottomInfoGroupSingleRelativeLayout.setDefaultValue(ConfigMgr.getInstance().
                getReadConfig().mEnableShowBottomInfobar);
        mSHSJGroupSingleShRelativeLayout.setDefaultValue(ConfigMgr.getInstance().
                getReadConfig().mEnableIndent);
        mHBCGroupSingleRelativeLayout.setDefaultValue(ConfigMgr.getInstance().
                getReadConfig().mEnableTwoPage);
        mSBGroupSingleRelativeLayout.setDefaultValue(ConfigMgr.getInstance().
                getReadConfig().mEnableRealBook);
        mFlipSaveLineGroupSingleRelativeLayout.setDefaultValue(ConfigMgr.getInstance().
                getReadConfig().mEnableShowLastLine);
        mSleepGroupCompoundButton.setDefaultByValue(String.valueOf(ConfigMgr.getInstance().
                getReadConfig().mRestMindTime));
        mLightGroupCompoundButton.setItemValue(APP.getAppContext().getResources().getStringArray(R.array.light_value));
        mLightGroupCompoundButton.setDefaultByValue(String.valueOf(ConfigMgr.getInstance().
                getReadConfig().mCustomLightUpTime));
        initTheme();
    }

    private void setDefaultShowItem() {
        // Binds every row and attaches listeners. It must finish before setDefault, which uses all
        // of these fields.
        onSettingDebug();
        /*********************************   备份与还原   **************************************/
        onSettingBackUpAndRestore();
        /*********************************   其它设置   ****************************************/
        onSettingOther();
        /*********************************   字号，排版设置   ********************************/
        onSettingFontPB();
        /*********************************   翻页效果设置  ***********************************/
        onSettingEffect();
        /*********************************   风格皮肤设置  ***********************************/
        onSettingSkin();
        /*********************************   休息提醒设置  ***********************************/
        onSettingSleep();
        /*********************************   自定义屏幕关闭设置  ***********************************/
        onSettingLight();
        /*********************************   显示设置  ***********************************/
        onSettingInfor();
        /*********************************   清除缓存  ***********************************/
        onSettingCacheClean();

        onShareWeiboClean();

        /*********************************   预下载章节数  ***********************************/
        onSettingDownCache();

        onSettingOpenBookAnimation();
    }

    @Override
    public void onResult(boolean result, Object param) {
        // The tags are compared by reference. This works because the same string literals
        // "restore" and "bak" were passed to showConfirmDialog, and Java interns equal literals to
        // one instance. A tag built at runtime would not match.
        if (param == "restore") {
            if (result) {
                Thread_BackAndRestore thread_BackAndRestore;
                // Passes false, the restore direction, with the backup directory. Nothing happens
                // if the user declined.
                thread_BackAndRestore = new Thread_BackAndRestore(false, PATH.getBackupDir(), (String) param);
                thread_BackAndRestore.start();
            }
        } else if (param == "bak") {
            if (result) {
                Thread_BackAndRestore thread_BackAndRestore;
                thread_BackAndRestore = new Thread_BackAndRestore(true, PATH.getBackupDir(), (String) param);
                thread_BackAndRestore.start();
            }
        }
    }

    @Override
    public void onKeyBack() {

    }

    /**
     * 在属性设置完后，再加载主题
     */
    private void initTheme() {
        // Applies the theme only to the header views: the top layout, the title and the back
        // button.
        mRelativeLayout.setTheme();
        mShowTitleTextView.setTheme();
        mBackButton.setTheme();
    }

    private void initThemeConfig() {
        // Reloads the config first, so the skin name used for the colours is the stored one.
        ConfigMgr.getInstance().load();
        APP.mITheme.loadColor(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
    }

}
