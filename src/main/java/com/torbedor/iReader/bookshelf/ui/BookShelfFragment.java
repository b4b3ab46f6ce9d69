package com.torbedor.iReader.bookshelf.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.RetainInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bookshelf.BookFolderAdapter;
import app.bookshelf.BookShelfManager;
import app.bookshelf.BookshelfAdapter;
import app.bookshelf.FilterPanel;
import app.bookshelf.ItemEventListener;
import app.filter.FilterListener;
import app.widget.CloudSyncGuide;
import cloudsync.BookshelfCloudSync;
import com.torbedor.iReader.DB.SPHelper;
import listener.BottomBarListener;
import app.bookshelf.sync.BookDeleteTask;
import app.bookshelf.sync.BookshelfSyncManager;
import app.bookshelf.sign.ShelfSignController;
import ui.bookshelf.BookshelfToolView;
import shelfui.ChangeListener;
import shelfui.DropListener;
import reader.BookOpener;

/**
 * 书架页
 */
public class BookShelfFragment extends BaseFragment {

    /** 书架的显示模式：普通、编辑、编辑中拖动 */
    public enum ShelfMode {
        Normal, Edit_Normal, Eidt_Drag
    }

    /** 退出时的挽留信息，由书架数据带下来，没有时为 null */
    public RetainInfo retainInfo;
    public ViewGridBookShelf shelfView;
    /** 拖动结束后补发被压下的松手 */
    public DropListener dragDropListener;
    /** 盖在书架上的层（引导等）显示着时，书架不接受触摸 */
    public View shelfCover;
    /** 编辑模式下底部的操作栏（删除、移动、分享……） */
    public BottomRelativeLayout bottomBar;
    /** 批量移动进行中；清掉后移动在下一本书前停下 */
    public boolean selectMode;
    /** 操作栏的进出动画进行中 */
    public boolean loadingShelf;

    /** 筛选面板：选一项后书架只显示这一类书（书架类型 0 全部 … 9 本地） */
    public FilterPanel filterPanel;
    public PopupWindow filterWindow;
    /** 新用户第一次打开书架时的云同步引导 */
    public CloudSyncGuide cloudGuide;
    /** The shelf may show its guide; cleared when the reader hands over to another page on leaving. */
    public static boolean sShowGuide = true;
    /** The reader may lay books out as a shelf (no setting turns it on here). */
    public static boolean shelfModeEnabled;
    /** The shelf lays its books out again when it shows next (a reader changed them). */
    public static boolean needRefresh;
    /** 书架顶部：头部（书架按它的高度留出顶部）和顶栏（本周阅读、签到、筛选、编辑） */
    public ViewShelfHeadParent headParent;
    public BookshelfToolView toolView;

    /** 书架底部的空白 footer，其中原先的内容和检查更新后换上的标题（UpdateTipRunnable） */
    public View emptyFooterView;
    public View footerContent;
    public TextView footerTitle;

    public static View getEmptyFooterView(BookShelfFragment f) {
        return f.emptyFooterView;
    }

    public static View getFooterContent(BookShelfFragment f) {
        return f.footerContent;
    }

    public static TextView getFooterTitle(BookShelfFragment f) {
        return f.footerTitle;
    }

    /** 退出编辑模式（操作栏收起）之后的回调 */
    public interface AnimationCallback {
        void onAnimationEnd();
    }

    /** The shelf page's root: the shelf grid, filled from the shelf data. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        shelfView = new ViewGridBookShelf(getActivity());
        shelfView.setNumColumns(3);
        shelfView.shelfFragment = this;
        shelfView.setAdapter(new BookshelfAdapter(getActivity()));
        shelfView.setChangeListener(new ChangeListener() {
            @Override
            public void onChanged() {
                refreshShelf();
            }
        });
        root.addView(shelfView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 编辑模式下点条目是选中或取消选中
        shelfView.setOnItemClickCallback(new ItemEventListener() {
            @Override
            public void onItemEvent(View view, int type, int position) {
                if (type == TYPE_CLICK && isEditMode() && shelfView.getAdapter() instanceof BookshelfAdapter) {
                    BookshelfAdapter adapter = (BookshelfAdapter) shelfView.getAdapter();
                    adapter.setItemSelected(position, !adapter.isItemSelected(position));
                } else if (type == TYPE_CLICK && view instanceof BookImageView && !((BookImageView) view).isActive) {
                    // 点书打开阅读，从上次位置继续
                    BookHolder holder = ((BookImageView) view).getHolder(0);
                    BookItem item = holder == null ? null : DBAdapter.getInstance().queryBook(holder.mID);
                    if (item != null && item.mType == 26) {
                        // 漫画（类型 26）在漫画页打开，从记下的章节和页继续
                        int[] at = comic.ComicNavigator.parseReadPosition(item.mReadPosition);
                        comic.ComicNavigator.openComic(String.valueOf(item.mBookID), Math.max(1, at[0]), Math.max(1, at[1]));
                    } else if (item != null) {
                        BookOpener.open(item, false);
                    }
                }
            }
        });
        bottomBar = new BottomRelativeLayout(getActivity());
        bottomBar.setVisibility(View.GONE);
        bottomBar.setListener(new BottomBarListener() {
            @Override
            public void onClick(View v) {
                onBottomBarClick((Integer) v.getTag());
            }
        });
        root.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addHeader(root);
        BookShelfManager.getInstance().addCountListener(countListener);
        refreshShelf();
        showCloudGuide();
        APP.mBookShelfHandler = getHandler();
        return root;
    }

    /** 1111115: the reader closed a book (BookShelfMessage); the shelf reloads to show its new record. */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1111115) {
            refreshShelf();
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        BookshelfCloudSync.isOnBookshelf = true;
        if (needRefresh) {
            needRefresh = false;
            refreshShelf();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BookshelfCloudSync.isOnBookshelf = false;
    }

    /** 标题栏下面是头部和顶栏；顶栏取签到入口 */
    public void addHeader(FrameLayout root) {
        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.VERTICAL);
        headParent = new ViewShelfHeadParent(getActivity());
        header.addView(headParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolView = new BookshelfToolView(getActivity());
        header.addView(toolView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bookshelf_toolbar_height)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height);
        root.addView(header, params);
        shelfView.setHeadParent(headParent);
        toolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolClick(v);
            }
        });
        ShelfSignController.getInstance().startSignWithListener(toolView);
    }

    public void onToolClick(View v) {
        if (v.getId() == R.id.tv_bookshelf_filter) {
            showFilterPanel(v);
        } else if (v.getId() == R.id.tv_bookshelf_edit) {
            changeMode(ShelfMode.Edit_Normal, null, null);
        } else if (v.getId() == R.id.ll_sign_tip) {
            ShelfSignController.getInstance().onSignClick("bs_top_sign");
        }
    }

    /** 书架的条目重新取数据 */
    public void notifyShelfChanged() {
        if (shelfView != null && shelfView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) shelfView.getAdapter()).notifyDataSetChanged();
        }
    }

    public RetainInfo getRetainInfo() {
        return retainInfo;
    }

    /**
     * 书架数据变化后重新加载
     */
    public void refreshShelf() {
        BookshelfSyncManager.getInstance().markNeedReload();
        BookshelfSyncManager.getInstance().reloadIfNeeded();
        notifyShelfChanged();
    }

    /** 切换显示模式；view 是引起切换的条目（可为 null），它重新显示出来 */
    public void changeMode(ShelfMode mode, BookImageView view, Runnable done) {
        boolean wasEdit = isEditMode();
        BookShelfManager.getInstance().setDisplayMode(mode);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (mode != ShelfMode.Normal && !wasEdit && bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
            updateBottomBar(BookShelfManager.getInstance().getBookMapSize());
            TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(200);
            bottomBar.startAnimation(in);
        } else if (mode == ShelfMode.Normal) {
            BookShelfManager.getInstance().clearBooks();
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
        notifyShelfChanged();
        if (done != null) {
            done.run();
        }
    }

    public void setDragDropListener(DropListener listener) {
        dragDropListener = listener;
    }

    public boolean isShelfCoverShown() {
        return shelfCover != null && shelfCover.isShown();
    }

    /** 拖到底部时能否自动向下滚：书架还能往下滚才行 */
    public boolean canAutoScroll() {
        return shelfView != null && shelfView.canScrollVertically(1);
    }

    public boolean isEditMode() {
        return BookShelfManager.getInstance().getDisplayMode() != ShelfMode.Normal;
    }

    /** 返回键先退出编辑模式 */
    @Override
    public boolean onBackPress() {
        if (isEditMode()) {
            hideBottomBar(false, null);
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onDestroyView() {
        BookShelfManager.getInstance().removeCountListener(countListener);
        if (APP.mBookShelfHandler == getHandler()) {
            APP.mBookShelfHandler = null;
        }
        ShelfSignController.getInstance().stopSign(getActivity());
        super.onDestroyView();
    }

    public final BookShelfManager.BookCountListener countListener = new BookShelfManager.BookCountListener() {
        @Override
        public void onBookCountChanged(int count) {
            updateBottomBar(count);
        }
    };

    /** 操作栏随选中的书数变化：没选书时删除、移动不可用 */
    public void updateBottomBar(int count) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.countView.setText(String.valueOf(count));
        bottomBar.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        bottomBar.deleteLayout.setEnabled(count > 0);
        bottomBar.setEnabledAlpha(bottomBar.deleteLayout, count > 0);
        bottomBar.updateMoveState();
        if (count == 0) {
            bottomBar.moveLayout.setEnabled(false);
            bottomBar.setEnabledAlpha(bottomBar.moveLayout, false);
        }
        bottomBar.updateShareState();
        bottomBar.updateAddBookListState();
    }

    /** 收起操作栏：hideOnly 时只把栏藏起来仍留在编辑模式，否则随后退出编辑模式 */
    public void hideBottomBar(boolean hideOnly, AnimationCallback callback) {
        TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        out.setDuration(200);
        ShelfAnimationListener listener = new ShelfAnimationListener(this, hideOnly, callback);
        if (!bottomBar.isShown() || bottomBar.getWidth() == 0) {
            // 看不见的栏不跑动画：直接收尾
            listener.onAnimationStart(out);
            listener.onAnimationEnd(out);
            return;
        }
        out.setAnimationListener(listener);
        bottomBar.startAnimation(out);
    }

    public void onBottomBarClick(int action) {
        final List<BookHolder> books = BookShelfManager.getInstance().getBookHolders();
        if (books.isEmpty()) {
            return;
        }
        switch (action) {
            case 1:
                confirmDelete();
                break;
            case 2:
                chooseFolder();
                break;
            case 4:
                // 分享只对选中的一本书（栏上的分享此时才可点）
                BookHolder book = books.get(0);
                Share.getInstance().shareBook(getActivity(), String.valueOf(book.mBookId), book.mBookName, "bookshelf", null);
                break;
            default:
                break;
        }
    }

    /** 删除选中的书，勾上时连同书的文件一起删除 */
    public void confirmDelete() {
        final boolean[] withFiles = { false };
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bksh_delete)
                .setMultiChoiceItems(new CharSequence[] { APP.getString(R.string.bksh_delete_files) }, withFiles,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                withFiles[0] = isChecked;
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedBooks(withFiles[0]);
                    }
                }).show();
    }

    /** 选中的书由 BookDeleteTask 删除（withFiles 时连同文件、缓存和封面）；结束（202）后去掉空下来的文件夹 */
    public void deleteSelectedBooks(boolean withFiles) {
        final DBAdapter db = DBAdapter.getInstance();
        final List<String> folders = new ArrayList<String>();
        for (BookHolder holder : BookShelfManager.getInstance().getBookHolders()) {
            String folder = db.queryShelfItemClassById(holder.mID);
            if (folder != null && !folders.contains(folder)) {
                folders.add(folder);
            }
        }
        new BookDeleteTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 202) {
                    db.clearInvalidClass(folders);
                    changeMode(ShelfMode.Normal, null, null);
                    refreshShelf();
                }
            }
        }, withFiles).startTask();
    }

    /** 把选中的书移进一个文件夹，或移出文件夹放回书架 */
    public void chooseFolder() {
        // 格子里先是“移出文件夹”，再是各个文件夹（按书架顺序）
        final Cursor folders = DBAdapter.getInstance().rawQuery("SELECT * FROM " + DBAdapter.tablenameShelfitem()
                + " WHERE shelfItemType = ? ORDER BY shelfItemOrder", new String[] { "2" });
        ViewGridMoveToFolder grid = new ViewGridMoveToFolder(getActivity(), null);
        final BookFolderAdapter adapter = new BookFolderAdapter(getActivity(), grid, folders, true);
        grid.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.bksh_move).setView(grid).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                folders.close();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = position == 0 ? APP.getString(R.string.bookshelf__general__without_category)
                        : adapter.groups.getShelfItem(position - 1).shelfItemClass;
                new Thread(new MoveBooksRunnable(BookShelfFragment.this, name, new BookImageView(getActivity()), null)).start();
                dialog.dismiss();
            }
        });
    }

    public static void setSelectMode(BookShelfFragment fragment, boolean selectMode) {
        fragment.selectMode = selectMode;
    }

    public static boolean isSelectMode(BookShelfFragment fragment) {
        return fragment.selectMode;
    }

    /** 移动结束（在工作线程上）：回到主线程退出编辑模式并重新加载书架 */
    public static void refreshShelfLayout(final BookShelfFragment fragment) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.selectMode = false;
                fragment.changeMode(ShelfMode.Normal, null, null);
                fragment.refreshShelf();
            }
        });
    }

    public static void setLoadingShelfFlag(BookShelfFragment fragment, boolean loading) {
        fragment.loadingShelf = loading;
    }

    public static View getBottomEditBar(BookShelfFragment fragment) {
        return fragment.bottomBar;
    }

    public static void exitEditMode(BookShelfFragment fragment, AnimationCallback callback) {
        fragment.changeMode(ShelfMode.Normal, null, null);
        if (callback != null) {
            callback.onAnimationEnd();
        }
    }

    /**
     * 新用户（没有登录成功过）第一次打开书架时先出云同步引导，引导关掉之前自动同步的结果先存着；
     * 不出引导时同步结果直接显示
     */
    public void showCloudGuide() {
        cloudGuide = new CloudSyncGuide(this);
        if (SPHelper.getInstance().getBoolean(CloudSyncGuide.cloudNewUserTag, false)) {
            cloudGuide.requestGuide();
        }
        if (cloudGuide.canShow()) {
            BookshelfSyncManager.getInstance().stopResume();
            cloudGuide.showGuide();
        } else {
            BookshelfSyncManager.getInstance().resumeSync();
        }
    }

    /** 在 anchor（顶栏的“筛选”）下面打开筛选面板，标出当前的筛选 */
    public void showFilterPanel(View anchor) {
        if (filterPanel == null) {
            filterPanel = new FilterPanel(getActivity());
            View content = filterPanel.createView();
            filterPanel.setListener(new FilterListener() {
                @Override
                public void onClick(View v) {
                    onFilterSelected((Integer) v.getTag());
                }
            });
            filterWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        filterPanel.selectTag(BookshelfSyncManager.getInstance().getShelfType());
        filterPanel.applyNightMode();
        filterWindow.showAsDropDown(anchor);
    }

    /** 选了一种筛选：面板收起，书架按它重新排出来 */
    public void onFilterSelected(int type) {
        if (filterWindow != null) {
            filterWindow.dismiss();
        }
        BookshelfSyncManager.getInstance().setShelfType(type);
        if (type == 0) {
            toolView.resetFilter();
        } else if (filterPanel != null) {
            toolView.setFilterLabel(filterPanel.tagViews.get(type).getText().toString());
        }
        refreshShelf();
    }
}
