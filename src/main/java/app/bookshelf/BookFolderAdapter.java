/*
 * Builds the bookshelf grid tiles for book folders, one tile per shelf category plus an optional
 * "uncategorized" tile at position 0. getCount adds that extra slot when showUncategorized is set,
 * and getView shifts the position back by one before reading the category from the
 * ShelfItemCursor. For each tile, getView queries the folder's books from DBAdapter and sets the
 * title, book count and folder drawable. It then binds the covers of at most the first four books
 * into slots 0 to 3 and closes the child cursor before returning the view. Selection and focus are
 * fixed answers, so the tiles never show a selected state.
 */
package app.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookImageFolderView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.ViewGridMoveToFolder;
import com.torbedor.iReader.tools.Util;

import app.util.BitmapUtil;

public class BookFolderAdapter extends BookshelfBaseAdapter implements ItemSelectionCallback {
    public Context context;

    /**
     * Wraps the cursor passed to the constructor; getView reads one category per tile from it
     * through getShelfItem.
     */
    public ShelfItemCursor groups;

    /**
     * When true, tile 0 is the uncategorized folder and every category tile sits one position
     * later than its index in groups.
     */
    public boolean showUncategorized;

    public BookFolderAdapter(Context context, ViewGridMoveToFolder listView, Cursor cursor, boolean showUncategorized) {
        super();

        this.context = context;

        groups = new ShelfItemCursor(context, cursor);
        this.showUncategorized = showUncategorized;
    }

    @Override
    public int getSelectedCount() {
        // Selection is not tracked here: isItemSelected is always false and setItemSelected
        // ignores its input. The selected count is therefore always zero.
        return 0;
    }

    /**
     * 书架页可能【存在未分类文件夹】，所以在此处进行处理
     **/
    @Override
    public int getCount() {
        // Example: 3 categories with showUncategorized set gives 4 tiles; with it cleared, 3
        // tiles.
        return showUncategorized ? groups.getItemCount() + 1 : groups.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the tile's place in the grid rather than a
        // particular category.
        return position;
    }

    @Override
    public boolean isItemSelected(int position) {
        return false;
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
    }

    @Override
    public boolean isItemFocused(int position) {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /* 构建文件夹View ----开始----*/
        BookImageFolderView itemFolder;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemFolder = (BookImageFolderView) li.inflate(R.layout.bookshelf_grid_folder_item, null);
        } else {
            itemFolder = (BookImageFolderView) convertView;
        }
        // A recycled convertView still holds the previous folder's content, so it is reset before
        // any new data is bound to it.
        itemFolder.reset();

        /* 文件夹信息--------开始--------*/
        Cursor childCursor = null;
        ShelfItem currentGroup = null;
        /* 无分类-组信息 */
        if (showUncategorized && position == 0) {
            // 查询未分类书籍
            childCursor = DBAdapter.getInstance().queryAllBookWithoutCategory();
            itemFolder.setTitle(APP.getString(R.string.bookshelf__general__without_category));
            if (childCursor != null) {
                // The count is the full row count of the query, even though at most four covers
                // are drawn below.
                itemFolder.setBookCount(childCursor.getCount());
            } else {
                itemFolder.setBookCount(0);
            }

            // init folder icon image
            FolderDrawable fd = new FolderDrawable();
            fd.setTitle(context.getResources().getString(R.string.bookshelf__general__without_category));
            itemFolder.setShelfEdge(fd);
        } else {
            /* 分类-组信息 */
            int realGroupPosition = showUncategorized ? position - 1 : position;
            currentGroup = groups.getShelfItem(realGroupPosition);
            itemFolder.setTitle(currentGroup.shelfItemClass);

            // 查询分类下所有书籍
            childCursor = DBAdapter.getInstance().queryShelfItemBooks(currentGroup.shelfItemClass, null, null);

            // init folder icon image
            FolderDrawable fd = new FolderDrawable();
            fd.setTitle(currentGroup.shelfItemClass);
            itemFolder.setShelfEdge(fd);

            if (childCursor != null) {
                itemFolder.setBookCount(childCursor.getCount());
            }
        }

        // Runs after the title, count and drawable are set, and before any cover is bound.
        itemFolder.computeOffsets();

        // 注册手势
        itemFolder.setEditMode(true);

        // 最多添加前4本书的封面
        if (childCursor != null) {
            // The loop always runs four times. Example: a folder with 2 books binds slots 0 and 1,
            // then calls postInvalidate on each of the two remaining passes.
            for (int i = 0; i < 4; i++) {
                if (childCursor.moveToNext()) {
                    BookHolder bookHolder = DBAdapter.getInstance().creatHolder(childCursor);
                    if (bookHolder != null) {
                        // 加载资源类型封面路径
                        if (bookHolder.mBookType == 5) {
                            Cursor resourceCusor = null;
                            try {
                                resourceCusor = DBAdapter.getInstance().queryCatalogItemById(bookHolder.mID);
                                if (resourceCusor.moveToFirst()) {
                                    bookHolder.mResourceType = resourceCusor.getInt(resourceCusor.getColumnIndex("resource_type"));
                                    bookHolder.mResourceName = resourceCusor.getString(resourceCusor.getColumnIndex("resource_name"));
                                    bookHolder.mResourceId = resourceCusor.getInt(resourceCusor.getColumnIndex("resource_id"));
                                    bookHolder.mResourceVersion = resourceCusor.getInt(resourceCusor.getColumnIndex("resource_version"));
                                }
                            } catch (Exception e) {
                                // 资源信息缺失时保留默认值
                            } finally {
                                Util.close(resourceCusor);
                            }
                        }

                        // For type 12, a cover path equal to the default cover path derived from
                        // the book path is replaced with an empty string; any other cover path is
                        // kept as it is.
                        bookHolder.mCoverPath = (bookHolder.mBookType == 12 && PATH.getBookCoverPath(bookHolder.mBookPath).equals(bookHolder.mCoverPath)) ? "" : bookHolder.mCoverPath;

                        //处理icon 更新标识和新章节标识
                        BookSHUtil.prepareHolder(bookHolder);

                        // The holder is added to the folder view before its cover is bound to slot
                        // i.
                        itemFolder.addHolderIfRoom(bookHolder);
                        // All four branches are the same apart from the slot index i passed to
                        // bindHolder.
                        switch (i) {
                            case 0:
                                itemFolder.bindHolder(context, 0, BitmapUtil.getDefaultCover(bookHolder.mBookType), bookHolder.mCoverPath, bookHolder.mIsUpdateCover, false, bookHolder.mNewChapter, bookHolder.mIsPlayingVoice);
                                break;
                            case 1:
                                itemFolder.bindHolder(context, 1, BitmapUtil.getDefaultCover(bookHolder.mBookType), bookHolder.mCoverPath, bookHolder.mIsUpdateCover, false, bookHolder.mNewChapter, bookHolder.mIsPlayingVoice);
                                break;
                            case 2:
                                itemFolder.bindHolder(context, 2, BitmapUtil.getDefaultCover(bookHolder.mBookType), bookHolder.mCoverPath, bookHolder.mIsUpdateCover, false, bookHolder.mNewChapter, bookHolder.mIsPlayingVoice);
                                break;
                            case 3:
                                itemFolder.bindHolder(context, 3, BitmapUtil.getDefaultCover(bookHolder.mBookType), bookHolder.mCoverPath, bookHolder.mIsUpdateCover, false, bookHolder.mNewChapter, bookHolder.mIsPlayingVoice);
                                break;
                        }
                    }
                } else {
                    itemFolder.postInvalidate();
                }
            }
        }

        if (childCursor != null) {
            // The child cursor is closed only after at most four rows have been read from it.
            childCursor.close();
        }

        return itemFolder;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are dropped here instead of being passed on to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
