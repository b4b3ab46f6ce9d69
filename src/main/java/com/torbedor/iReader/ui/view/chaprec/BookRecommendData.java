package com.torbedor.iReader.ui.view.chaprec;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.tools.Util;

import router.PluginRouter;
import tracker.ActionTracker;

/**
 * The tags of a book recommended at a chapter's end, in a row; a tag opens the book like the card.
 */
public class BookRecommendData extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final ChapterRec.LocalBookRecommendBean.BooksBean mBook;
    private final String mChapterId;
    private final String mPolicy;

    public BookRecommendData(Context context, ChapterRec.LocalBookRecommendBean.BooksBean book, String chapterId, String policy) {
        mContext = context;
        mBook = book;
        mChapterId = chapterId;
        mPolicy = policy;
    }

    @Override
    public int getItemCount() {
        return mBook.getTags() == null ? 0 : mBook.getTags().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tag = new TextView(mContext);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tag.setPadding(Util.dipToPixel2(6), Util.dipToPixel2(2), Util.dipToPixel2(6), Util.dipToPixel2(2));
        return new RecyclerView.ViewHolder(tag) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mBook.getTags().get(position));
        holder.itemView.setOnClickListener(v -> {
            if (Util.inQuickClick() || mBook.getUrlDetail() == null || APP.getCurrActivity() == null) {
                return;
            }
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("policy", mPolicy);
            ActionTracker.trackBookClick(mChapterId, mBook, map);
            PluginRouter.openUrl(true, APP.getCurrActivity(), mBook.getUrlDetail(), null, -1, true);
        });
    }
}
