/*
 * Lays out a RecyclerView as a stack of cards: only the last five adapter items are attached, each
 * placed at the top-left at its measured size and then shifted right and down by its depth so the
 * last item is drawn on top. The nested adapter binds recommended books into that stack, loading
 * each cover asynchronously as a rounded drawable and running the shelf scheme handler's recommend
 * command when the cover is clicked. Every layout pass scraps and rebuilds all attached cards.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.sync.ShelfSchemeHandler;
import app.bookshelf.sync.ShelfRecommend;

import java.util.List;

/**
 * 卡片堆叠布局管理器：只布局最后几张卡片，并按层级错开位置
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {
    public static class CardLayoutConstants {
        public static final int visibleCount = 5; // 同时显示的卡片数
        public static final float offsetDp = 40;
        public static final float scaleStep = 0.05f;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children wrap their content, so each card takes the size its item layout measures to.
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each pass starts over: attached views go to the scrap and are fetched again below, so
        // repeated layouts do not add duplicate cards.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        // 计算可见卡片范围（最后 visibleCount 张）
        final int startPos = Math.max(itemCount - CardLayoutConstants.visibleCount, 0);
        final int endPos = itemCount;

        // With 8 items positions 3 to 7 are laid out, with 3 items positions 0 to 2, and with none
        // the loop does not run.
        for (int i = startPos; i < endPos; i++) {
            View itemView = recycler.getViewForPosition(i);
            // Views are added in position order, so later positions draw over earlier ones and the
            // last item ends up on top of the stack.
            addView(itemView);
            // Zero used space means each card is measured against the parent's full size, less its
            // padding and item decorations.
            measureChild(itemView, 0, 0);

            // 实际封面尺寸
            int realWidth = getDecoratedMeasuredWidth(itemView);
            int realHeight = getDecoratedMeasuredHeight(itemView);

            // 基础位置（左上角）
            int left = 0;
            int top = 0;
            getWidth();
            getHeight();
            int right = left + realWidth;
            int bottom = top + realHeight;

            // 布局卡片
            layoutDecorated(itemView, left, top, right, bottom);

            // 层叠效果：越靠下层的卡片向右下偏移越多，第5张与第4张位置相同
            int index = itemCount - i - 1; // 0=最上层
            // Depth 4 is pulled back to 3, so with five cards the bottom two share an offset;
            // depths 0 to 4 shift by 0, 1, 2, 3 and 3 steps.
            if (index == 4)
                index--;
            // Translation moves the drawn card without changing its laid-out bounds; each step is
            // 8dp down and 6dp right, so depth 3 sits 24dp down and 18dp right.
            itemView.setTranslationY(index * Util.dipToPixel2(8));
            itemView.setTranslationX(index * Util.dipToPixel2(6));
        }
    }

    /**
     * Binds a list of recommended books held as passed in; its size is the item count.
     */
    public static class RecommendAdapter extends RecyclerView.Adapter {
        public Context context;
        public List<ShelfRecommend.RecommendBook> items;

        public RecommendAdapter(Context context, List<ShelfRecommend.RecommendBook> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            CoverViewHolder holder = (CoverViewHolder) viewHolder;
            // On success the bitmap becomes a background with 2dp rounded corners; on error the
            // view is left unchanged.
            PluginRely.loadImage(items.get(position).getPicUrl(), new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String url, boolean isCache) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(holder.coverView.getResources(), response);
                    drawable.setCornerRadius(Util.dipToPixel2(2));
                    holder.coverView.setBackground(drawable);
                }

                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {

                }
            }, 0, 0, Bitmap.Config.ARGB_8888);
            holder.coverView.setOnClickListener((v -> {
                try {
                    // The book id string is parsed as an int; a non-numeric id, or any exception
                    // from the command, is only logged and the click does nothing else.
                    ShelfSchemeHandler.runRecommendCommand(Integer.parseInt(items.get(position).getBookId()), items.get(position).getEncStr(), false);
                } catch (Exception e) {
                    LOG.D("onlineReadParseEnc", e.getMessage());
                }
            }));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching, since the RecyclerView adds the item view itself.
            return new CoverViewHolder(LayoutInflater.from(context).inflate(R.layout.shelf_recommend_item, parent, false));
        }

        public class CoverViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverView;

            public CoverViewHolder(@NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.img_shelf_book_cover);
            }
        }
    }
}
