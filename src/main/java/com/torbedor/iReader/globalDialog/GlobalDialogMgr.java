package com.torbedor.iReader.globalDialog;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import floatview.FloatViewManager;

/**
 * The app-wide dialogs and the floating view over pages. A page in front says so (checkToShowDialog);
 * the floating view then goes only to that page and leaves a page that no longer wants it.
 */
public class GlobalDialogMgr {
    private static final GlobalDialogMgr sInstance = new GlobalDialogMgr();
    private String mFrontPage;
    private String mFrontKey;

    public static GlobalDialogMgr getInstance() {
        return sInstance;
    }

    public void checkToShowDialog(String pageName, String fragmentKey) {
        mFrontPage = pageName;
        mFrontKey = fragmentKey;
    }

    public void checkToShowFloat(BaseFragment fragment, String pageName, String fragmentKey, boolean show, String keyName) {
        FloatViewManager manager = FloatViewManager.getInstance();
        boolean front = pageName != null && pageName.equals(mFrontPage) && fragmentKey != null && fragmentKey.equals(mFrontKey);
        if (show && front) {
            manager.attach(fragment);
        } else if (manager.isAttachedTo(fragment)) {
            manager.detach();
        }
    }
}
