/*
 * Makes a plugin available and then routes to the page it serves. onActivityCreated registers a
 * receiver for download, install and info actions and reads url, pluginId and pluginVersion from
 * the arguments. checkPlugin runs once, from onActivityCreated or onResume: a pluginId.apk found
 * in assets is created on a background executor and launched if ready, otherwise PluginManager2 is
 * asked to download it. The receiver filters broadcasts by plugin id: a failure falls back to an
 * online page through handleIntent, download progress is shown for large files, and an install
 * calls launchTarget, which makes at most one launch attempt.
 */
package app.login.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.io.IOException;

import util.StringUtil;
import launcher.PluginManager2;
import router.PluginRouter;
import launcher.PluginTarget;
import task.TaskRunner;
import plugin.install.PluginObject;

/**
 * 加载插件逻辑处理
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {

    /**
     * Keys read from the fragment arguments and broadcast extras; KEY_PLUGIN_ID also filters
     * incoming broadcasts.
     */
    public static final String KEY_PLUGIN_ID = "pluginId";
    public static final String KEY_PLUGIN_VERSION = "pluginVersion";

    public static final String KEY_URL = "url";
    public static final String KEY_ACTION_SUCCESS = "actionSuccess";

    /**
     * 1,048,576; download progress is shown only when totalSize exceeds this.
     */
    public static final int LARGE_FILE_SIZE = 1024 * 1024;
    public String url;
    public String pluginId;
    public double pluginVersion;
    /**
     * Set on the first launchTarget call and never cleared here, so at most one launch attempt is
     * made; volatile because launchTarget runs from both the executor thread and the view handler.
     */
    public volatile boolean launching;
    /**
     * Set once a launch branch has run; install broadcasts after that do not relaunch.
     */
    public boolean launched;

    /**
     * 是否检测过，加载插件时只 check 一次
     */
    public boolean checked;

    public LoadPluginPresenter(LoadPluginFragment fragment) {
        super(fragment);
    }

    /**
     * Searches only the top level of assets for an exact match of the trimmed name; no activity, a
     * null list or an IOException gives false.
     */
    private boolean hasAsset(String fileName) {
        boolean hasAssets = false;
        if (mView != null && mView.getActivity() != null) {
            AssetManager am = mView.getActivity().getAssets();
            try {
                String[] assetsList = am.list("");
                if (assetsList == null) {
                    hasAssets = false;
                    return hasAssets;
                }

                for (int i = 0; i < assetsList.length; i++) {
                    if (assetsList[i].equals(fileName.trim())) {
                        hasAssets = true;
                        break;
                    }
                }
                return hasAssets;
            } catch (IOException e) {
            }
        }

        return hasAssets;
    }

    private void checkPlugin() {

        // Runs its body once per presenter, even though onActivityCreated and onResume both call
        // it.
        if (checked) {
            return;
        }

        checked = true;

        if (hasAsset(pluginId + ".apk")) {
            // 插件存在assets目录
            TaskRunner.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PluginObject pluginObject = (PluginObject) PluginFactory.createPlugin(pluginId);
                    // If the bundled plugin is still installing or not ready, nothing launches
                    // here; an install broadcast can still call launchTarget later.
                    if (pluginObject != null && !pluginObject.installing && pluginObject.isReady()) {
                        launchTarget();
                    }
                }
            });
        } else {
            // isload defaults to true, so a download is requested unless the arguments set it to
            // false.
            boolean isload = mView.getArguments().getBoolean("isload", true);
            if (isload) {
                // 下载插件
                PluginManager2.getInstance().loadPlugin(pluginId, pluginVersion, false);
            }
        }
    }

    /**
     * 在线浏览插件
     */
    private void handleIntent(Intent intent) {
        // Falls back only for an info action flagged noPlugin or for a failed install, and only
        // when url is set. In LoadPluginActivity it opens ActivityOnline with the url and closes
        // the loader without animation; in a cover fragment it swaps in a WebFragment built from
        // the same arguments when the url starts with http in any case. Every other case reports
        // onLoadFailed with the action.
        String action = intent.getAction();

        if (("action_plugin_info".equalsIgnoreCase(action)
                && intent.getBooleanExtra("noPlugin", false))
                || "action_plugin_install".equalsIgnoreCase(action)) {

            if (!StringUtil.isEmpty(url)) {

                if (mView.getActivity() instanceof LoadPluginActivity) { // 插件加载起的
                    final Intent mIntent = new Intent(mView.getActivity(), ActivityOnline.class);
                    mIntent.putExtra("url", url);
                    mView.startActivity(mIntent);
                    Util.overridePendingTransition(mView.getActivity(), 0, 0);
                    mView.getActivity().finish();
                    return;
                } else if (mView.getCoverFragmentManager() != null) {
                    if (url.toLowerCase().startsWith("http")) {
                        mView.getCoverFragmentManager().replaceFragment(mView, WebFragment.newInstance(mView.getArguments()));
                        return;
                    }
                }
            }
        }
        mView.onLoadFailed(action);
    }

    public ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }

            String actionPluginId = intent.getExtras().getString(KEY_PLUGIN_ID);
            // Broadcasts for other plugins are dropped; ids are compared ignoring case.
            if (!actionPluginId.equalsIgnoreCase(pluginId)) {
                return;
            }

            // Posted to the front of the view handler queue so it runs ahead of pending work, and
            // it is skipped if the view is gone by then.
            mView.getHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (mView == null) {
                        return;
                    }

                    // A missing extra counts as success, so only an explicit false routes to
                    // handleIntent.
                    boolean actionSuccess = intent.getBooleanExtra(KEY_ACTION_SUCCESS, true);
                    if (!actionSuccess) {
                        handleIntent(intent);
                        return;
                    }

                    String action = intent.getAction();
                    if ("action_plugin_download".equalsIgnoreCase(action)) {
                        if (intent.getExtras() != null) {
                            double progress = intent.getExtras().getDouble("downloadProgress");
                            int totalSize = intent.getExtras().getInt("totalSize");
                            // E.g. totalSize 2,000,000 and progress 35.5 shows 35.5%; a total of
                            // 1,048,576 or less never shows progress.
                            if (totalSize > LARGE_FILE_SIZE && progress > 1) {
                                mView.showProgress(progress + "%");
                            }
                        }
                    } else if ("action_plugin_install".equalsIgnoreCase(action)) {
                        if (!launched) {
                            launchTarget();
                        }
                    }
                }
            });
        }
    };

    /**
     * Synchronized together with launching so only the first caller proceeds, and launching is set
     * even when no target is found. Start type 1 opens an activity and type 2 replaces the view
     * with a fragment; a target that is the loader class itself is not started.
     */
    private synchronized void launchTarget() {
        if (launching || !isViewAttached()) {
            return;
        }

        launching = true;
        PluginTarget target = PluginRouter.getTarget(url, mView.getArguments());
        if (target != null && mView != null) {
            // Activity
            if (1 == target.startType && target.targetClass != LoadPluginActivity.class) {
                mView.startActivity(target.createIntent(mView.getActivity()));
                mView.getActivity().overridePendingTransition(0, 0);// 跳转将要打开的activity没用任何动画
                // 延时关闭加载页
                mView.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            if (mView.getActivity() instanceof LoadPluginActivity) {
                                mView.getActivity().finish();
                            } else {
                                mView.finishWithoutAnimation();
                            }
                        }
                    }
                }, 400);
                launched = true;
            }

            // Fragment（各种 Fragment）
            else if (2 == target.startType && target.targetClass != LoadPluginFragment.class) {
                BaseFragment fragment = target.createFragment();
                if (fragment != null && mView != null) {
                    // The request code is carried over to the replacing fragment; a null fragment
                    // is reported to PluginManager2 as a failed launch.
                    fragment.setRequestCode(mView.getRequestCode());
                    mView.getCoverFragmentManager().replaceFragment(mView, fragment);
                } else {
                    PluginManager2.getInstance().onLaunchFailed(pluginId);
                }
                launched = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_plugin_download");
        intentFilter.addAction("action_plugin_install");
        intentFilter.addAction("action_plugin_info");
        // Registered before checkPlugin so an install broadcast caused by the check is not missed.
        ActionManager.registerBroadcastReceiver(actionReceiver, intentFilter);

        if (mView.getArguments() != null) {
            url = mView.getArguments().getString(KEY_URL);
            pluginId = mView.getArguments().getString(KEY_PLUGIN_ID);
            // A missing version reads as 0.0.
            pluginVersion = mView.getArguments().getDouble(KEY_PLUGIN_VERSION);
        }
        // An empty plugin id closes the loader and skips checkPlugin.
        if (StringUtil.isEmpty(pluginId)) {
            if (mView.getActivity() instanceof LoadPluginActivity) {
                mView.getActivity().finish();
            } else if (mView.getCoverFragmentManager() != null) {
                mView.getCoverFragmentManager().finishFragment((BaseFragment) mView);
            }
            // Marks the check as done so the onResume call cannot start a download.
            checked = true;
            return;
        }

        checkPlugin();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPlugin();
    }

    public void requestPluginLoad(String action) {
        // Only info and download actions request a fresh download; any other action is ignored.
        if ("action_plugin_info".equalsIgnoreCase(action)
                || "action_plugin_download".equalsIgnoreCase(action)) {
            // 下载插件
            PluginManager2.getInstance().loadPlugin(pluginId, pluginVersion, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated.
        ActionManager.unregisterBroadcastReceiver(actionReceiver);
    }
}
