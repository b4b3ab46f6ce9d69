/*
 * Shows the user's photo albums in a grid and turns a chosen photo into an avatar by editing,
 * uploading or returning it. Work arrives as handler messages: loading posts MSG_SHOW_ALBUMS, an
 * album's photos arrive as MSG_ALBUM_DATA_LOADED, a chosen Album arrives as 8102, and 8100 or 8101
 * end an upload with a result or an error toast. BookRecommendData.currentLevel is static state
 * set to 0 whenever the album list is shown. Back and navigation close the activity at 0 and
 * otherwise return to the list. Edit and pick flows come back through onActivityResult, which
 * forwards the final result and finishes.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.util.ArrayList;

import imagepicker.BookRecommendData;
import imagepicker.IconAdapter;
import imagepicker.ListenInfo;
import imagepicker.ReadStatistics;
import permission.PermissionChecker;

public class ActivityUploadIcon extends ActivityBase {
    /**
     * Grid column counts for the album list and for an album's photos, respectively.
     */
    public static final int ALBUM_COLUMN_COUNT = 2;
    public static final int PHOTO_COLUMN_COUNT = 4;
    public static final int MSG_SHOW_ALBUMS = 10086;
    public static final int MSG_ALBUM_DATA_LOADED = 10010;
    public ReadStatistics albumAdapter;
    public GridView gridView;
    public ArrayList<Album> iconAlbums;
    /**
     * Static, so the last loaded photo list outlives this activity instance.
     */
    public static ArrayList<Album> albumList;
    public IconAdapter iconAdapter;
    public RelativeLayout noPhotoLayout;
    public TextView noPhotoClick;

    @Override
    public boolean handleMessage(Message msg) {

        boolean result = false;
        switch (msg.what) {
            case 8100:
                result = true;
                // The string in msg.obj is returned under upload_state only when it is non-empty;
                // the activity still finishes with RESULT_OK either way.
                String setUrl = (String) msg.obj;
                Intent setUrlIntent = new Intent();
                if (!TextUtils.isEmpty(setUrl)) {
                    setUrlIntent.putExtra("upload_state", setUrl);
                }
                setResult(Activity.RESULT_OK, setUrlIntent);
                finish();
                break;
            case 8101:
                result = true;
                // On failure the progress dialog is closed and the activity stays open.
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                break;
            case 8102:
                result = true;
                // There are three exclusive paths for the chosen Album: edit it first, upload it
                // when an upload URL is set, or return its path when returnFilePath is set. If
                // none applies, nothing happens.
                if (ListenInfo.needEdit) {
                    Intent editIntent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    editIntent.putExtra("Album", (Album) msg.obj);
                    // Started from the current activity, so the 188 result goes to whichever
                    // activity that is.
                    APP.getCurrActivity().startActivityForResult(editIntent, 188);
                    break;
                }
                String coverUrl = ((Album) msg.obj).mCoverUrl;
                if (!TextUtils.isEmpty(ListenInfo.uploadUrl)) {
                    ListenInfo.upload(this, ListenInfo.getUploadFilePath(coverUrl), false);
                    break;
                }
                if (ListenInfo.returnFilePath) {
                    Intent pathIntent = new Intent();
                    pathIntent.putExtra("filePath", coverUrl);
                    setResult(Activity.RESULT_OK, pathIntent);
                    finish();
                }
                break;
            case MSG_SHOW_ALBUMS:
                result = true;
                // Showing the album list resets the level to 0, so back and navigation then close
                // the activity.
                BookRecommendData.currentLevel = 0;
                gridView.setVisibility(View.VISIBLE);
                noPhotoLayout.setVisibility(View.GONE);
                mToolbar.setTitle(APP.getString(R.string.upload_icon_album_title));
                gridView.setVerticalSpacing(0);
                gridView.setNumColumns(ALBUM_COLUMN_COUNT);
                if (iconAlbums != null && iconAlbums.size() > 0) {
                    // The adapter is built once and reused when coming back from a photo grid, and
                    // the saved albumPosition restores the scroll position.
                    if (iconAdapter == null) {
                        iconAdapter = new IconAdapter(APP.getCurrActivity(), iconAlbums);
                    }
                    gridView.setAdapter(iconAdapter);
                    iconAdapter.notifyDataSetChanged();
                    gridView.setSelection(ListenInfo.albumPosition);
                } else {
                    gridView.setVisibility(View.GONE);
                    noPhotoLayout.setVisibility(View.VISIBLE);
                    // With no albums, tapping the empty-state text opens the system picker under a
                    // permission check, and its result comes back as request 186.
                    noPhotoClick.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PermissionChecker.runWithPermission(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(ListenInfo.getPickPhotoIntent(), 186); // 选择图片
                                }
                            });
                        }
                    });
                }
                break;
            case MSG_ALBUM_DATA_LOADED:
                result = true;
                albumList = (ArrayList<Album>) msg.obj;
                // Switches the grid to 4 photo columns with 6dp spacing and 16dp top padding. An
                // empty or null list leaves the grid as it was and the progress dialog open.
                if (albumList != null && albumList.size() > 0) {
                    mToolbar.setTitle(albumList.get(0).mAlbumName);
                    gridView.setNumColumns(PHOTO_COLUMN_COUNT);
                    gridView.setVerticalSpacing(ListenInfo.dipToPixel(6));
                    albumAdapter = new ReadStatistics(APP.getCurrActivity(), albumList, gridView);
                    gridView.setAdapter(albumAdapter);
                    gridView.setPadding(0, Util.dipToPixel(APP.getAppContext(), 16), 0, gridView.getPaddingBottom());
                    albumAdapter.notifyDataSetChanged();
                    ProgressDialogHelper dialogFactory = BookRecommendData.progressDialog;
                    if (dialogFactory != null) {
                        dialogFactory.hide();
                    }
                }
                break;

            default:
                result = false;
                break;
        }
        // Messages not handled here fall through to ActivityBase.
        if (result || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving this activity on screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 186:
                    // A photo picked from the empty state goes through the editor, and the
                    // editor's 187 result, like 188, is forwarded unchanged.
                    Intent editIntent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    editIntent.putExtra("Album", ListenInfo.getPickedAlbum());
                    startActivityForResult(editIntent, 187);
                    break;
                case 187:
                case 188:
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_icon_album);
        hideSoftInput(this);
        // Views must be bound before loadAlbums, whose queued message uses gridView and
        // noPhotoLayout.
        initViews();
        loadAlbums();
        setupScrollListener();
    }

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_uploadicon_cancle);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Any toolbar menu item closes the activity.
        finish();
        return super.onToolMenuItemClick(item);
    }

    /**
     * Navigation and back in onKeyDown share this rule: close at level 0, otherwise go back to the
     * album list.
     */
    @Override
    public void onNavigationClick(View v) {
        if (BookRecommendData.currentLevel == 0) {// home按钮为返回时
            finish();
        } else {// home按钮为取消时
            getHandler().sendEmptyMessage(MSG_SHOW_ALBUMS);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        gridView = (GridView) findViewById(R.id.upload_icon_gridview);
        noPhotoLayout = (RelativeLayout) findViewById(R.id.upload_icon_no_photo_ll);
        noPhotoClick = (TextView) findViewById(R.id.upload_icon_no_photo_click);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 获得封面列表
     */
    private void loadAlbums() {
        // Posted rather than run inline, so the album query and MSG_SHOW_ALBUMS happen after
        // onCreate returns. The old list is cleared before it is replaced.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_ALBUMS;
                if (iconAlbums != null) {
                    iconAlbums.clear();
                }
                iconAlbums = ListenInfo.getAlbums(APP.getCurrActivity());
                getHandler().sendMessage(msg);
            }
        });
    }

    /**
     * ListenInfo.isScrolling is true while the grid is being dragged or flung, and false once it
     * settles.
     */
    private void setupScrollListener() {
        APP.setPauseOnScrollListener(gridView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ListenInfo.isScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ListenInfo.isScrolling = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onDestroy() {
        if (iconAlbums != null) {
            iconAlbums.clear();
            iconAlbums = null;
        }
        // currentLevel is static, so resetting it here makes the next instance start at the album
        // list.
        BookRecommendData.currentLevel = 0;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys go to ActivityBase.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BookRecommendData.currentLevel == 0) {// home按钮为返回时
                finish();
            } else {// home按钮为取消时
                getHandler().sendEmptyMessage(MSG_SHOW_ALBUMS);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
