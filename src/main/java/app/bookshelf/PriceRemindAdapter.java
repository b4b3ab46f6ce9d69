/*
 * Binds a list of price-reminder books into PriceRemindItem rows for a RecyclerView. setBooks
 * copies the caller's list into the adapter's own list, and getItemCount reports its size.
 * onBindViewHolder fills one row's cover, name, price, reminder count and action button. Clicks go
 * through the presenter: the action button hands the read or buy string to PurchaseManager and
 * logs the click, while tapping the row opens the book's url. Both act only while the presenter
 * reports its view attached.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.ui.view.PriceRemindItem;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;

import app.bookshelf.sync.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import app.priceremind.PriceRemindPresenter;

public class PriceRemindAdapter extends RecyclerView.Adapter<PriceRemindAdapter.PriceRemindViewHolder> {

    public Context context;

    /**
     * Stays null until setBooks receives a non-null list; getItemCount treats null as empty.
     */
    public List<PriceRemindBook> books;

    public PriceRemindPresenter presenter;

    public PriceRemindAdapter(Context context, PriceRemindPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public PriceRemindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, because every row is the same PriceRemindItem.
        return new PriceRemindViewHolder(createItemView());
    }

    private PriceRemindItem createItemView() {
        PriceRemindItem item = new PriceRemindItem(context);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    public List<PriceRemindBook> getBooks() {
        return books;
    }

    @Override
    public void onBindViewHolder(final PriceRemindViewHolder holder, int position) {
        final PriceRemindBook book = books.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if(book == null){
            return;
        }
        //封面
        if(TextUtils.isEmpty(book.pic)){
            holder.item.coverView.setTag(null);
            holder.item.coverView.setCoverBitmap(null,false);
        }else {
            // The tag records which url this row expects; the async callback compares against it,
            // so a recycled holder never shows a cover loaded for an earlier book.
            holder.item.coverView.setTag(book.pic);
            ZyImageLoader.getInstance().get(book.pic, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {
                    holder.item.coverView.setCoverBitmap(null, false);
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, final boolean isPlaceHolderBitmap) {
                    // Drops null or recycled bitmaps, and any response whose url no longer matches
                    // the row's tag.
                    if (null == bitmap || bitmap.isRecycled() ||
                            holder.item.coverView.getTag() == null ||
                            !(holder.item.coverView.getTag() instanceof String) ||
                            !TextUtils.equals((String)holder.item.coverView.getTag(),url)) {
                        return;
                    }
                    holder.item.coverView.setCoverBitmap(bitmap,!isPlaceHolderBitmap);
                }
            },0,0);
        }
        //书名
        //当前价格
        int price = Float.isNaN(book.price)? 0 :(int)book.price;

        holder.item.nameView.setText(book.bookName);
        holder.item.priceView.setText(price > 0 ?context.getResources().getString(R.string.price_remind_cur_price,price+""):context.getResources().getString(R.string.chapter_free));

        //降价人数
        //无参与降价人数
        int remindprice = Float.isNaN(book.remindPrice)? 0:(int)book.remindPrice;
        // Zero, negative or NaN reminder counts get the grey text; positive counts get the gold
        // colour and the count.
        if(remindprice<=0){
            holder.item.remindView.setTextColor(0x59222222);
            holder.item.remindView.setText(context.getResources().getString(R.string.price_remind_has_reverse));
        }else {
            holder.item.remindView.setTextColor(0xFFEEBB45);
            holder.item.remindView.setText(context.getResources().getString(R.string.price_remind_reduce_price,remindprice+""));
        }

        //立即购买 立即阅读
        final boolean readNow = price <= 0 || book.isAsset;
        holder.item.actionView.setText(readNow ? R.string.price_remind_readnow : R.string.price_remind_pay_now);
        holder.item.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps are ignored, and an empty action string makes the tap a
                // no-op.
                if(PluginRely.inQuickClick()){
                    return;
                }
                if(book == null || TextUtils.isEmpty(readNow ? book.readStr : book.buyStr)){
                    return;
                }
                // The activity comes from the presenter's view, so nothing happens once that view
                // detaches.
                if(presenter!= null && presenter.isViewAttached()){
                    PurchaseManager.getInstance().handleAction(presenter.getView().getActivity(), book.bookId + "",
                            readNow ? book.readStr : book.buyStr);
                    ActionTracker.trackClick(readNow ? "read" : "buy", book.bookId + "", book.bookName);
                }
            }
        });

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PluginRely.inQuickClick()){
                    return;
                }
                if(book == null || TextUtils.isEmpty(book.url)){
                    return;
                }
                if(presenter!= null && presenter.isViewAttached()){
                    PluginRely.startActivityOrFragment(presenter.getView().getActivity(),book.url,null);
                }
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // All positions share one constant view type.
        return -1;
    }

    public void setBooks(List<PriceRemindBook> books) {
        // Null input keeps the current list. Otherwise the contents are copied into the adapter's
        // own list, so later changes to the caller's list are not seen.
        if(books != null) {
            if (this.books == null) {
                this.books = new ArrayList<>();
            } else {
                this.books.clear();
            }
            this.books.addAll(books);
        }
    }

    @Override
    public int getItemCount() {
        return books == null? 0: books.size();
    }


    public class PriceRemindViewHolder extends RecyclerView.ViewHolder {
        public PriceRemindItem item;
        public PriceRemindViewHolder(View itemView) {
            super(itemView);
            item = (PriceRemindItem) itemView;
        }
    }
}
