/*
 * Builds in code a card that recommends one book at the end of a chapter. It holds a title, cover,
 * name, description, author, category label, shelf button and reason line, plus a divider and
 * horizontal tag list when the book has tags. Colors and the shadow background come from the
 * night-mode flag, read each time a getter runs, so children created in initViews keep the mode
 * they were built in. Callers call setChapterInfo and then bindBook. bindBook fills the text,
 * checks the shelf state in the database, starts the cover load and attaches listeners that log
 * the click and open a URL or add the book to the shelf.
 */
package com.torbedor.iReader.ui.view.chaprec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import router.PluginRouter;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

import com.torbedor.iReader.ui.view.chaprec.BookRecommendData;

/**
 * The card is a RelativeLayout whose children are placed by id-based rules, so any child used as
 * an anchor must get its id before a later child refers to it.
 */
public class ChapterEndRecommendView extends RelativeLayout {
    public BookCoverView coverView;
    public TextView shelfView;
    public TextView nameView;
    public TextView descView;
    public TextView authorView;
    public TextView classView;
    public TextView reasonView;
    public TextView titleView;
    public TextView moreView;
    /**
     * The book last passed to bindBook. refreshShelfState reads it, and the cover callback
     * compares against it to discard images meant for an earlier book.
     */
    public ChapterRec.LocalBookRecommendBean.BooksBean book;
    /**
     * Zero-based index that is reported to tracking as position + 1, so the first card is logged
     * as "1".
     */
    public int position;

    /**
     * Both fields are read when a click happens, not when the listeners are attached, so a later
     * setChapterInfo changes what existing listeners report.
     */
    public String policy;
    public String chapterId;

    /**
     * A true argument means the book is already on the shelf and picks a muted color that differs
     * by night mode. False picks one fixed color used in both modes.
     */
    private int getShelfColor(boolean add) {
        if (add) {
            return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#59979797" : "#59222222");
        }
        return Color.parseColor("#BF60A6F8");
    }

    private int getSecondaryColor() {
        return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#A6979797" : "#59222222");
    }

    private int getShadowBackgroundRes() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.drawable.shadow_rec_night : R.drawable.shadow_rec_day;
    }

    private int getDescColor() {
        return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#A6979797" : "#A6222222");
    }

    private int getBookNameColor() {
        return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#A6979797" : "#FF222222");
    }

    private int getDividerColor() {
        return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#33FCFCFC" : "#33222222");
    }


    private int getMoreColor() {
        return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#A6232F3E" : "#A6232F3E");
    }

    private int getTitleColor() {
        return Color.parseColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? "#FF979797" : "#FF222222");
    }


    public ChapterEndRecommendView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Creates every child once per constructor call; bindBook only changes their content. Children
     * that others anchor to get ids: the title, cover, name, author and reason views.
     */
    private void initViews(Context context) {
        this.setBackgroundResource(getShadowBackgroundRes());
        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();

        // The side margins copy the page's left and right render padding, so the card lines up
        // with the chapter text above it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = renderConfig.getPaddingLeft();
        layoutParams.rightMargin = renderConfig.getPaddingRight();
        this.setLayoutParams(layoutParams);

        titleView = new TextView(context);
        titleView.setId(R.id.id_title_rec);
        titleView.setTextColor(getTitleColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.leftMargin = Util.dipToPixel2(10);
        titleParam.topMargin = Util.dipToPixel2(14);
        titleParam.bottomMargin = Util.dipToPixel2(8);
        // The title is the top-left anchor: the cover is placed below it, and the reason line and
        // divider share its left edge.
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.addView(titleView, titleParam);

        moreView = new TextView(context);
        moreView.setTextColor(getMoreColor());
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        moreView.setText("更多");
        moreView.setGravity(Gravity.CENTER_VERTICAL);
        moreView.setCompoundDrawablePadding(Util.dipToPixel2(3));
        moreView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more_rec, null), null);
        LayoutParams moreViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreViewParams.rightMargin = Util.dipToPixel2(4);
        moreViewParams.topMargin = Util.dipToPixel2(5);
        moreView.setPadding(Util.dipToPixel2(10), Util.dipToPixel2(10), Util.dipToPixel2(5), Util.dipToPixel2(5));
        // Starts hidden, but bindClickListeners still gives it a listener for the more URL.
        moreView.setVisibility(View.GONE);
        moreViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        moreViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(moreView, moreViewParams);

        coverView = new BookCoverView(context);
        coverView.setId(R.id.id_book_rec);
        coverView.setDisplayMode(0);
        // The cover is 80dp wide, converted through the resources, and its height follows the
        // image. The name, author and shelf views are all placed relative to it.
        LayoutParams imageParam = new LayoutParams(Util.dipToPixel(getResources(), 80), LayoutParams.WRAP_CONTENT);
        imageParam.addRule(RelativeLayout.BELOW, titleView.getId());
        imageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParam.leftMargin = Util.dipToPixel2(5);
        this.addView(coverView, imageParam);

        nameView = new TextView(context);
        nameView.setId(R.id.id_book_name_rec);
        nameView.setTextColor(getBookNameColor());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // A single line capped at 190dp and ellipsized at the end, so long titles can't push into
        // the shelf button area.
        nameView.setMaxWidth(Util.dipToPixel2(190));
        LayoutParams nameParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParam.leftMargin = Util.dipToPixel2(8);
        nameParam.topMargin = Util.dipToPixel2(2);
        nameParam.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        nameParam.addRule(RelativeLayout.ALIGN_TOP, coverView.getId());
        this.addView(nameView, nameParam);

        descView = new TextView(context);
        descView.setMaxLines(2);
        descView.setLineSpacing(0, 1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setTextColor(getDescColor());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams descParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descParam.rightMargin = Util.dipToPixel2(10);
        descParam.topMargin = Util.dipToPixel2(4);
        // Hangs under the name and shares its left edge, forming a text column to the right of the
        // cover, wrapped to two lines.
        descParam.addRule(RelativeLayout.BELOW, nameView.getId());
        descParam.addRule(RelativeLayout.ALIGN_LEFT, nameView.getId());
        this.addView(descView, descParam);

        authorView = new TextView(context);
        authorView.setId(R.id.id_book_author_rec);
        authorView.setMaxLines(1);
        authorView.setTextColor(getSecondaryColor());
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        authorView.setMaxWidth(Util.dipToPixel2(80));
        LayoutParams authorParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom edge aligns with the cover's bottom, raised by the 10dp bottom margin. The
        // class label and shelf button align to this view's bottom, so it sets the baseline for
        // that row.
        authorParam.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
        authorParam.addRule(RelativeLayout.ALIGN_LEFT, nameView.getId());
        authorParam.bottomMargin = Util.dipToPixel2(10);
        this.addView(authorView, authorParam);

        classView = new TextView(context);
        classView.setMaxLines(1);
        classView.setTextColor(getSecondaryColor());
        classView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        classView.setMaxLines(1);
        classView.setEllipsize(TextUtils.TruncateAt.END);
        classView.setMaxWidth(Util.dipToPixel2(80));
        classView.setBackground(Util.getShapeRoundBg(Util.dipToPixel2(1), getSecondaryColor(), 0, Color.TRANSPARENT));
        LayoutParams classParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits right of the author on the same bottom line. bindBook hides it when the book has no
        // category text.
        classParam.addRule(RelativeLayout.ALIGN_BOTTOM, authorView.getId());
        classParam.addRule(RelativeLayout.RIGHT_OF, authorView.getId());
        classParam.leftMargin = Util.dipToPixel2(5);
        classView.setPadding(Util.dipToPixel2(5), Util.dipToPixel2(2), Util.dipToPixel2(5), Util.dipToPixel2(2));
        this.addView(classView, classParam);

        shelfView = new TextView(context);
        shelfView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams shelfParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shelfParam.rightMargin = Util.dipToPixel2(10);
        // Shares the author's bottom line at the right edge. Its text and color are set only by
        // refreshShelfState.
        shelfParam.addRule(RelativeLayout.ALIGN_BOTTOM, authorView.getId());
        shelfParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(shelfView, shelfParam);

        reasonView = new TextView(context);
        reasonView.setId(R.id.id_bottom_rec);
        reasonView.setMaxLines(1);
        reasonView.setTextColor(getDescColor());
        reasonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        reasonView.setMaxLines(1);
        reasonView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams reasonParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed below the cover and aligned with the title. Its id is the anchor the divider in
        // addTagList attaches under.
        reasonParam.addRule(RelativeLayout.BELOW, coverView.getId());
        reasonParam.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        reasonParam.topMargin = Util.dipToPixel2(5);
        this.addView(reasonView, reasonParam);


    }

    /**
     * Does nothing when the tag list is null or empty. Otherwise it creates the divider and list
     * the first time, finding them by id on later binds so repeated binds don't stack extra views.
     */
    private void addTagList(ChapterRec.LocalBookRecommendBean.BooksBean booksBean) {
        if (booksBean.getTags() != null && booksBean.getTags().size() > 0) {
            if (findViewById(R.id.id_divider_rec) == null) {
                View dividerView = new View(getContext());
                dividerView.setId(R.id.id_divider_rec);
                dividerView.setBackgroundColor(getDividerColor());
                // A plain View with a 1dp height and the divider color as background, placed 10dp
                // below the reason line.
                LayoutParams dividerParam = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(1));
                dividerParam.addRule(RelativeLayout.BELOW, reasonView.getId());
                dividerParam.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
                dividerParam.rightMargin = Util.dipToPixel2(10);
                dividerParam.topMargin = Util.dipToPixel2(10);
                dividerParam.bottomMargin = Util.dipToPixel2(10);
                this.addView(dividerView, dividerParam);
            }

            // The list is created only once per view. Each bindBook with tags gives it a new adapter
            // with the current chapterId and policy, so setChapterInfo must run before bindBook.
            if (findViewById(R.id.id_recyclerview_rec) == null) {
                // On ACTION_DOWN it asks its ancestors not to intercept the gesture, so horizontal
                // swipes scroll the tag list instead of being taken by a parent that handles
                // touches.
                RecyclerView recyclerView = new RecyclerView(getContext()) {
                    @Override
                    public boolean onInterceptTouchEvent(MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return super.onInterceptTouchEvent(e);
                    }
                };
                //取消预滑动特效
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setId(R.id.id_recyclerview_rec);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                LayoutParams rvParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Anchored to the divider's id, which is why the divider block runs first.
                rvParam.addRule(RelativeLayout.BELOW, R.id.id_divider_rec);
                rvParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_divider_rec);
                rvParam.rightMargin = Util.dipToPixel2(10);
                this.addView(recyclerView, rvParam);
            }
            ((RecyclerView) findViewById(R.id.id_recyclerview_rec)).setAdapter(new BookRecommendData(getContext(), booksBean, chapterId, policy));

        }

    }

    /** Its height laid out across the display's width, for the place kept for it after a chapter. */
    public int getViewHeight() {
        // The width is fixed at the display width and the height is left unspecified, so the
        // result is the content's natural height. Call it after bindBook, because the bound text
        // and any tag list change the height.
        measure(MeasureSpec.makeMeasureSpec(PluginRely.getDisplayWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public ChapterRec.LocalBookRecommendBean.BooksBean getBook() {
        return book;
    }

    public int getPosition() {
        return position;
    }

    public int getCoverWidth() {
        // A fixed 260dp converted to pixels, the same for every book.
        return Util.dipToPixel(getResources(), 260);
    }


    public boolean hasTags() {
        // Applies the same null-or-empty tag test that addTagList uses to decide whether to build
        // the list.
        return book != null && book.getTags() != null && book.getTags().size() != 0;
    }

    /**
     * Needs book set by bindBook. With relation id 0 only the book's own id is checked. Otherwise
     * either id counts: with relation id 57 and id 12, finding either 57 or 12 marks it as added.
     * The text written here is what the shelf click handler compares against.
     */
    public void refreshShelfState() {
        if (shelfView != null) {
            boolean isInBookShelf;
            if (book.getRelationBookId() == 0) {
                isInBookShelf = DBAdapter.getInstance().isBookExitByBookId(book.getId());
            } else {
                isInBookShelf = DBAdapter.getInstance().isBookExitByBookId(book.getRelationBookId())
                        || DBAdapter.getInstance().isBookExitByBookId(book.getId());
            }
            shelfView.setTextColor(getShelfColor(isInBookShelf));
            if (isInBookShelf) {
                shelfView.setText("已加入");
            } else {
                shelfView.setText("加书架");
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ChapterEndRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChapterEndRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called on each bind, replacing the previous listeners. Each listener captures bean, while
     * policy, chapterId and position are read from fields when the click happens.
     */
    public void bindClickListeners(ChapterRec.LocalBookRecommendBean.BooksBean bean) {

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps are dropped before any tracking or navigation takes place.
                if (Util.inQuickClick()) {
                    return;
                }
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.getUrlDetail())) {
                        // The click does nothing at all, not even tracking, when the detail URL is
                        // empty or there is no current activity.
                        if (APP.getCurrActivity() != null) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("policy", policy);
                            ActionTracker.trackBookClick(chapterId, bean, map);
                            ActionTracker.trackClickPosition(chapterId, String.valueOf(position + 1), bean);
                            PluginRouter.openUrl(
                                    true,
                                    APP.getCurrActivity(),
                                    bean.getUrlDetail(),
                                    null,
                                    37683,
                                    true);
                        }
                    }
                }
            }

        });

        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.getUrlMore())) {
                        if (APP.getCurrActivity() != null) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("policy", policy);
                            ActionTracker.trackMoreClick(chapterId, bean, map);
                            ActionTracker.trackClickPosition(chapterId, String.valueOf(position + 1), bean);
                            // Query parameters are appended to the more URL before it is opened.
                            // The detail URL above is opened as given.
                            String url = URL.appendURLParam(bean.getUrlMore());

                            PluginRouter.openUrl(true, APP.getCurrActivity(), url, null, -1, true);
                        }
                    }
                }
            }

        });
        shelfView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label is its state. Once refreshShelfState has written "已加入", taps
                // return here before the quick-click check or the network check.
                if ("已加入".equals(shelfView.getText().toString())) {
                    return;
                }
                if (Util.inQuickClick()) {
                    return;
                }
                // -1 means no network connection
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.online_net_error_add_shelf);
                    return;
                }
                if (bean != null) {
                    // Only the book id is sent. The label isn't changed here, so it shows the new
                    // state only after refreshShelfState runs again.
                    PluginRely.addToBookShelf(bean.getId());
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("policy", policy);
                    ActionTracker.trackAddShelfClick(chapterId, bean, map);
                    ActionTracker.trackClickPosition(chapterId, String.valueOf(position + 1), bean);
                }
            }
        });
    }

    public void bindBook(ChapterRec.LocalBookRecommendBean.BooksBean bean) {
        // A null bean leaves the previous book and content in place.
        if (bean == null) return;
        // book is assigned before anything else because refreshShelfState and the cover callback
        // read it. addTagList also reads chapterId and policy, which must already be set.
        this.book = bean;
        addTagList(bean);

        // A parent book id of 0 picks the first heading. Any other value picks the second.
        if (bean.getParentBookId() == 0) {
            titleView.setText("相似免费书");
        } else {
            titleView.setText("猜你爱看的书");
        }
        nameView.setText(bean.getTitle());

        // A status is added in brackets only when there is a description: status "A" with
        // description "B" gives "[A]B".
        if (!TextUtils.isEmpty(bean.getDesc())) {
            if (!TextUtils.isEmpty(bean.getStatus())) {
                descView.setText("[" + bean.getStatus() + "]" + bean.getDesc());
            } else {
                descView.setText(bean.getDesc());
            }
        }
        authorView.setText(bean.getAuthor());

        // An empty category hides the label with GONE rather than leaving an empty outlined box.
        if (TextUtils.isEmpty(bean.getClassX())) {
            classView.setVisibility(GONE);
        } else {
            classView.setText(bean.getClassX());
            classView.setVisibility(VISIBLE);
        }

        refreshShelfState();
        reasonView.setText(bean.getRecReason());

        if (!TextUtils.isEmpty(bean.getUrlCover())) {
            PluginRely.loadImage(bean.getUrlCover(), new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap bitmap, String imageUrl, boolean imageLoadSuccess) {
                    // The identity check drops a bitmap that arrives after the view has been
                    // rebound to another book, so a slow load can't replace the newer cover. Null
                    // or recycled bitmaps are also skipped.
                    if (bitmap != null && !bitmap.isRecycled() && coverView != null && book == bean) {
                        coverView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {

                }
            }, -1, -1, null);
        }

        // Listeners are attached last, after the content and shelf label reflect bean.
        bindClickListeners(bean);
    }

    /**
     * Call before bindBook. The tag list's adapter captures these values when it is created.
     */
    public void setChapterInfo(String chapterId, String policy) {
        // Besides the adapter captured at bind time, the click listeners read these fields at each
        // click, so a later call also changes what existing listeners report.
        this.chapterId = chapterId;
        this.policy = policy;
    }
}
