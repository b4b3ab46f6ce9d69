/*
 * Shows the reader-skin picker as a grid and applies, downloads or unpacks a skin when a cell is
 * tapped. Taps go through onSkinItem, which either switches the configured skin right away, starts
 * a download through FileDownloadManager, or asks for more skins by posting message 132. Download
 * results come back as handler messages carrying a file path; onHandleMessage then unpacks the
 * archive, repaints the matching cell and applies the skin. Applying a skin writes it to
 * ConfigMgr's general config, reloads APP.mITheme colours and repaints both the visible cells and
 * the header views.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.FILE_DOWNLOAD_DB_ITEM;
import com.torbedor.iReader.online.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.Theme_Zip;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.view.ThemeButton;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;

import java.io.File;

public class ActivitySkin extends AbsActivitySetting {

    private GridView                mSkinGridView;
    private ThemeRelativeLayout     mRelativeLayout;
    private ThemeButton             mBackButton;
    private TitleTextView           mShowTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_skin_browser_gridview);
        Intent intent = getIntent();
        // Stays empty only when there is no intent; if the "SkinName" extra is missing,
        // getStringExtra returns null and that is what the adapter receives.
        String currSkinName = "";
        if (intent != null) {
            currSkinName = intent.getStringExtra("SkinName");
        }
        mRelativeLayout = (ThemeRelativeLayout) findViewById(R.id.file_list_layout_head);
        mShowTitleTextView = (TitleTextView) findViewById(R.id.public_top_text_Id);
        mShowTitleTextView.setText(R.string.setting_soft_skin);
        mShowTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mSkinGridView = (GridView) findViewById(R.id.skin_grid_id);
        mSkinGridView.setTextFilterEnabled(true);
        mSkinGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // mBaseAdapter is an inherited field that the click listener and onResume also use, so it
        // must be set before initItemClickListener runs.
        mBaseAdapter = new AdapterSkin(getApplicationContext(), currSkinName);
        mSkinGridView.setAdapter(mBaseAdapter);
        mBackButton = (ThemeButton) findViewById(R.id.public_top_btn_l);
        mBackButton.setOnClickListener(this);
        initItemClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBaseAdapter != null)
            mBaseAdapter.notifyDataSetInvalidated();
        // Replaces the global theme with a Theme_Zip on every resume; tryUnzip casts APP.mITheme
        // to Theme_Zip and depends on this having run first.
        APP.mITheme = new Theme_Zip("系统默认", getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initItemClickListener() {
        mSkinGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter list, so position 0 is the default-skin entry and
                // the last position is the more-skins entry.
                FILE_DOWNLOAD_DB_ITEM item = (FILE_DOWNLOAD_DB_ITEM) mBaseAdapter.getItem(position);
                onSkinItem(item);
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 132:
                onMore();
                break;
            case 126:
                updateState((String) msg.obj);
                break;
            case 127:
                // Unpacking comes before updateState so that the repainted cell already reflects
                // the applied skin; only then is the progress dialog closed.
                tryUnzip((String) msg.obj);
                updateState((String) msg.obj);
                hideProgressDialog();
                APP.showToast(R.string.download_complete);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the visible cell whose holder path, set in AdapterSkin.getView, equals the file path
     * ignoring case, and repaints only its cover; cells scrolled out of view are not touched, and
     * a null or empty path returns at once.
     */
    private synchronized void updateState(String filePathName) {
        if (filePathName == null || filePathName.equals("")) {
            return;
        }
        int length = mSkinGridView.getChildCount();
        for (int i = 0; i < length; i++) {
            View indexView = mSkinGridView.getChildAt(i);
            AdapterSkin.SkinHolderView holder = (AdapterSkin.SkinHolderView) indexView.getTag();
            if (filePathName.equalsIgnoreCase(holder.path)) {
                holder.mCoverShowSkin.invalidate();
                return;
            }
        }
    }

    /**
     * Repaints every visible cover so the in-use badge moves to the newly applied skin.
     */
    private synchronized void updateState() {
        int length = mSkinGridView.getChildCount();
        for (int i = 0; i < length; i++) {
            View indexView = mSkinGridView.getChildAt(i);
            AdapterSkin.SkinHolderView holder = (AdapterSkin.SkinHolderView) indexView.getTag();
            holder.mCoverShowSkin.invalidate();
        }
    }

    public void onSkinItem(FILE_DOWNLOAD_DB_ITEM item) {
        String skin_name_CN = item.showName;
        final int stringID = toastSpace();
        // Tapping the skin already in use does nothing, and that check comes before the toastSpace
        // result is looked at.
        if (ConfigMgr.getInstance().getGeneralConfig().mReaderSkin.equals(skin_name_CN)) {
            return;
        }
        // A non-zero string id from toastSpace is shown as a toast and stops the tap.
        if (stringID != 0) {
            APP.showToast(stringID);
            return;
        }
        if (AdapterSkin.SKIN_MORE_DOWN_PATH.equals(item.filePathName)) {
            // The more-skins and download branches both show the internet-error toast when
            // Device.getNetType() returns 0xFFFFFFFF.
            if (Device.getNetType() == 0xFFFFFFFF) {
                APP.showToast(R.string.internet_error);
            } else {
                // Removing any pending 132 first means repeated taps queue only one onMore call.
                mHandler.removeMessages(132);
                mHandler.sendEmptyMessage(132);
            }
            return;
        }
        if (AdapterSkin.SKIN_DEFAULT_PATH.equals(item.filePathName)) {
            changeReaderSkinTo("系统默认");
            return;
        }
        String path;
        switch (item.status) {
            case 4:
                // tryDo never returns null, only "" or a folder path, so building the File before
                // the empty check cannot fail on null.
                path = tryDo(item);
                File file = new File(path);
                if (path == null || path.equals("")) {
                    break;
                }
                if (file.exists()) {
                    changeReaderSkinTo(item.showName);
                }
                break;
            default:
                if (Device.getNetType() == 0xFFFFFFFF) {
                    APP.showToast(R.string.internet_error);
                    return;
                }
                // Any status other than 4 starts a download: the progress dialog is posted, then
                // the item's task status is changed in FileDownloadManager.
                loadSkin(getResources().getString(R.string.down_load_skin));
                FileDownloadManager.getInstance().changeTaskStatus(item.filePathName);
                break;
        }
    }

    private void onMore() {
        if (Device.getNetType() == 0xFFFFFFFF) {
            APP.showToast(R.string.internet_error);
        } else {
            loadSkin(getResources().getString(R.string.dealing_tip));
            FileDownloadManager.getInstance().startUpdateList(2);
        }
    }

    private String tryDo(FILE_DOWNLOAD_DB_ITEM item) {
        String doThemeFullPath = "";
        String zipFullPath = FILE.zip2FileFullPath(item.filePathName);
        // The skin folder sits beside the archive and is named after showName, e.g.
        // "/sd/skins/a.zip" with showName "Blue" gives "/sd/skins/Blue"; with no "/" in the path
        // the folder path is just showName.
        String bookFolderFullPath = zipFullPath.substring(0, zipFullPath.lastIndexOf("/") + 1) + item.showName;
        File bookFile = new File(zipFullPath);
        File newfile = new File(bookFolderFullPath);
        if (newfile.isDirectory() && newfile.list().length > 50) {
            doThemeFullPath = bookFolderFullPath;
        } else {
            // An unpacked folder under the archive path that lists more than 50 entries is renamed
            // to the showName folder; the result is returned only if that folder then lists more
            // than 50 entries.
            if (bookFile.exists() && bookFile.list().length > 50) {
                bookFile.renameTo(newfile);
                bookFile.delete();
            }
            if (newfile.exists() && newfile.list().length > 50) {
                doThemeFullPath = bookFolderFullPath;
            }
        }
        return doThemeFullPath;
    }

    private void loadSkin(String msg) {
        // The "downSkinFile" tag is what onCancel matches to cancel all download tasks when the
        // dialog is dismissed.
        setDialogListener(this, "downSkinFile");
        Message hMsg = new Message();
        hMsg.obj = msg;
        hMsg.what = 3;
        // Dropping an earlier message 3 keeps a single dialog request queued.
        mHandler.removeMessages(hMsg.what);
        mHandler.sendMessage(hMsg);
    }

    private void changeReaderSkinTo(String skinName) {
        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(skinName);
        // Colours are loaded from the value stored back in the config, not from the argument
        // directly.
        APP.mITheme.loadColor(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        updateState();
        initTheme();
    }

    synchronized private boolean tryUnzip(String filePathName) {
        File file = new File(filePathName);
        FILE_DOWNLOAD_DB_ITEM item = FileDownloadManager.getInstance().getDownloadItem(filePathName);
        // Unpacks into the skin directory; the download item is looked up beforehand and is used
        // only when unpacking succeeds.
        boolean ret = ((Theme_Zip) APP.mITheme).upZipFile(file, PATH.getSkinDir());// 到某一个文件夹
        if (ret) {
            String flodName = tryDo(item);
            if (flodName != null && !flodName.equals("")) {
                changeReaderSkinTo(item.showName);
            }
        } else {
            // A failed unpack is reported with the internet-error toast and leaves the current
            // skin unchanged.
            APP.showToast(R.string.internet_error);
        }
        return ret;
    }

    private void initTheme() {
        mRelativeLayout.setTheme();
        mShowTitleTextView.setTheme();
        mBackButton.setTheme();
    }

    @Override
    public void onCancel(Object tag) {
        // tag must be a String; only the tag registered in loadSkin cancels downloads.
        if (((String) tag).equals("downSkinFile")) {
            FileDownloadManager.getInstance().cancelAllTask();
            hideProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackButton) {
            finish();
        }
    }

    // 下载完成
    @Override
    protected void updateListFinish() {
        APP.showToast(R.string.skin_list_over);
    }

}
