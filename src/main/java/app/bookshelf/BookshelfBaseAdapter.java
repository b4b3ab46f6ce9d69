/*
 * Base list adapter that registers itself with the PurchaseManager singleton when constructed and
 * refreshes when price-remind data arrives. That callback runs on the main thread. It calls
 * refreshData for the grid adapter and notifyDataSetChanged for any other subclass. exposeBook
 * builds and sends one bookshelf exposure tracking event for a single book and position.
 */
package app.bookshelf;

import android.widget.BaseAdapter;

import app.bookshelf.sync.PurchaseManager;
import tracker.ActionTracker;

import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Common adapter class
 */
public abstract class BookshelfBaseAdapter extends BaseAdapter implements PurchaseManager.Listener {
    /**
     * Every instance registers during construction, and this class never removes the listener.
     */
    public BookshelfBaseAdapter() {
        PurchaseManager.getInstance().addListener(this);
    }

    @Override
    public void onPriceRemindUpdate(List<PriceRemindBook> cacheBooks, String err) {
        // The refresh is posted to the main thread, where adapter notifications and view updates
        // belong.
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (BookshelfBaseAdapter.this instanceof BookshelfGridAdapter) {
                    refreshData();
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onError() {

    }

    /**
     * Does nothing by default. BookshelfGridAdapter overrides it to reload its folder's books.
     */
    public void refreshData() {

    }

    public void exposeBook(BookHolder book, int position) {
        // A null book sends no event.
        if (book == null) {
            return;
        }
        EventMapData event = new EventMapData();
        event.page_type = "bookshelf";
        event.page_name = "书架页";
        event.cli_res_type = "expose";
        event.blocks = new ArrayList<>();
        ExposeBlock block = new ExposeBlock();
        block.type = "bk";
        block.id = String.valueOf(book.mBookId);
        block.name = book.mBookName;
        block.pos = String.valueOf(position);
        ArrayList<BlockRes> blockResList = new ArrayList<>();
        BlockRes blockRes = new BlockRes();
        // The resource type is derived from the book's source, not from its type.
        blockRes.type = ActionTracker.getResType(book.mBookSrc);
        blockResList.add(blockRes);
        block.res = blockResList;
        event.blocks.add(block);
        Util.showEvent(event, false);
    }
}
