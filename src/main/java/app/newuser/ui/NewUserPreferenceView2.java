/*
 * Builds a book-picking page entirely in code: a title with back and close buttons, a scrollable
 * grid of recommended books, a strip of tags for the picked books, a refresh row, and a status
 * area with count and VIP text above a submit button. bindData fills the grid from a Category,
 * puts already-picked books first, and routes taps to toggleBookSelection, which caps picks at the
 * category's maximum. mBooksList feeds the grid adapter, refreshSelectedViews rebuilds the tag
 * strip from mSelectedBooksList, and each BookItem2's selected flag has to agree with both lists.
 * Exposure events for visible grid items are sent when the list scrolls to its end, after a
 * refresh load, and when the window becomes visible. initViews runs in the constructor and creates
 * every view that bindData later fills.
 */
package app.newuser.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.newuserundertake.NewUserPreferenceBookView;
import com.torbedor.iReader.ui.view.newuserundertake.widget.GridLayout;
import com.torbedor.iReader.ui.view.newuserundertake.widget.ObservableVScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import adapter.BookAdapter;
import loader.BookLoader;
import model.BookItem2;
import model.Category;

/**
 * Root LinearLayout whose only child is a vertical ScrollView wrapping one RelativeLayout. All
 * other views are positioned inside that RelativeLayout through id-based rules.
 */
public class NewUserPreferenceView2 extends LinearLayout {

    /**
     * Pixel sizes are computed once per instance from dp values using the app context. Several are
     * reused beyond their names: horizontalPadding also sizes the back button and sets the tag
     * height, and bookIconSize is also the submit button's bottom margin.
     */
    public final int tagPadding = Util.dipToPixel2(PluginRely.getAppContext(), 4);
    public final int dividerMargin = Util.dipToPixel2(PluginRely.getAppContext(), 6);
    public final int tagSpacing = Util.dipToPixel2(PluginRely.getAppContext(), 8);
    public final int bookTopMargin = Util.dipToPixel2(PluginRely.getAppContext(), 9);
    public final int bottomPadding = Util.dipToPixel2(PluginRely.getAppContext(), 10);
    public final int mediumGap = Util.dipToPixel2(PluginRely.getAppContext(), 12);
    public final int dividerTopMargin = Util.dipToPixel2(PluginRely.getAppContext(), 13);
    public final int dividerHeight = Util.dipToPixel2(PluginRely.getAppContext(), 14);
    public final int tipTopMargin = Util.dipToPixel2(PluginRely.getAppContext(), 15);
    public final int refreshIconSize = Util.dipToPixel2(PluginRely.getAppContext(), 16);
    public final int removeIconSize = Util.dipToPixel2(PluginRely.getAppContext(), 17);
    public final int closeButtonSize = Util.dipToPixel2(PluginRely.getAppContext(), 20);
    public final int bookIconSize = Util.dipToPixel2(PluginRely.getAppContext(), 22);
    public final int horizontalPadding = Util.dipToPixel2(PluginRely.getAppContext(), 24);
    public final int largeGap = Util.dipToPixel2(PluginRely.getAppContext(), 27);
    public final int titleHeight = Util.dipToPixel2(PluginRely.getAppContext(), 29);
    public final int sectionGap = Util.dipToPixel2(PluginRely.getAppContext(), 32);
    public final int selectButtonHeight = Util.dipToPixel2(PluginRely.getAppContext(), 42);
    public final int minScrollOffset = Util.dipToPixel2(PluginRely.getAppContext(), 50);
    public final int refreshRowHeight = Util.dipToPixel2(PluginRely.getAppContext(), 68);
    public final int selectedOverlap = Util.dipToPixel2(PluginRely.getAppContext(), 80);
    public final int selectedTopPadding = Util.dipToPixel2(PluginRely.getAppContext(), 91);
    public final int selectedBooksHeight = Util.dipToPixel2(PluginRely.getAppContext(), 125);
    /**
     * Height the book list shrinks to in adjustScrollLayout when the content is much taller than
     * the screen. mBookHeight, on the next line, is the list's starting height.
     */
    public final int mBookGridHeight = Util.dipToPixel2(PluginRely.getAppContext(), 275);
    public final int mBookHeight = Util.dipToPixel2(PluginRely.getAppContext(), 375);

    /**
     * Row that holds the refresh button, placed below the tag strip. mStatusView is anchored below
     * this row.
     */
    public LinearLayout mRefreshView;
    public RelativeLayout mStatusView;
    public RelativeLayout mContentView;
    public ScrollView mScrollView;
    public ObservableVScrollView mBookListScrollView;
    public GridLayout mBooksView;

    public LinearLayout mExtraLayout;
    public TextView mTvExtra;

    public LinearLayout mSelectedBooksView;
    public LinearLayout mRefreshBtnView;
    public ImageView mImgCancel;
    public TextView mBtnSelect;
    public TextView mTvTitle;
    public ImageView mBackBtnView;

    /**
     * Starts with height mBookHeight. adjustScrollLayout replaces the whole object, so any rule it
     * needs must be set again each time.
     */
    public RelativeLayout.LayoutParams mBookListLayoutParams;

    public ImageView mImgBook;
    public TextView mTvBookSelectCount;
    public ImageView mImgVip;
    public TextView mTvVipDescription;
    public View mVerticalLineVip;
    public TextView mTvDescription;

    /**
     * Backing list for the grid adapter. reportBookExposure assumes grid child i shows
     * mBooksList.get(i), so this list and the rendered grid must stay in the same order.
     */
    public List<BookItem2> mBooksList = new ArrayList<>();

    public BookAdapter mBookAdapter;

    /**
     * 已选中的书籍列表
     */
    public List<BookItem2> mSelectedBooksList = new ArrayList<>();

    /**
     * Set only by bindData. While it is null, becoming visible reports no exposure.
     */
    public Category mCurrentData;

    /**
     * Host view: close() dismisses it, submit passes it along, and the back button checks its
     * first child for a ViewPager.
     */
    public NewUserPreferenceView mCallback;

    public Context mContext;

    /**
     * The adapter is created here but is only attached to the grid in bindData or updateBookGrid,
     * so the grid stays empty until data arrives.
     */
    public NewUserPreferenceView2(Context context, NewUserPreferenceView callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        mBookAdapter = new BookAdapter(context);

        initViews(context);
    }

    /**
     * Description: 更新书Grid
     */
    private void updateBookGrid() {
        // An empty list leaves the grid as it is. Setting the adapter again makes the grid
        // re-render every cell, which is how changed selected flags reach the screen.
        if (null != mBooksView && null != mBookAdapter && null != mBooksList && mBooksList.size() > 0) {
            mBookAdapter.setBooks(mBooksList);
            mBooksView.setAdapter(mBookAdapter);
        }
    }

    /**
     * Description: 调整书本列表滚动布局
     */
    private void adjustScrollLayout() {
        // The work is posted so it runs after a layout pass, when mContentView.getHeight() is
        // known. Run earlier, the height would still be zero and nothing would change.
        if (null != mBookListScrollView) {
            // 先滚动到顶部
            mBookListScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mBookListScrollView.fullScroll(ScrollView.FOCUS_UP);

                    // Example: a screen of 1920 px with content of 2100 px gives a difference of
                    // 180 px. If that is above minScrollOffset, the list height drops to
                    // mBookGridHeight. Content no taller than the screen keeps the current height.
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    if (screenHeight > 0 && screenHeight < mContentView.getHeight()) {
                        if (mContentView.getHeight() - screenHeight > minScrollOffset) {
                            // These params replace the old ones completely, so the BELOW-title
                            // rule and the top margin are set again. Without them the list would
                            // move to the top of its parent.
                            mBookListLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBookGridHeight);
                            mBookListLayoutParams.addRule(RelativeLayout.BELOW, mTvTitle.getId());
                            mBookListLayoutParams.topMargin = sectionGap;
                            mBookListScrollView.setLayoutParams(mBookListLayoutParams);
                            mBookListScrollView.requestLayout();
                        }
                    }
                }
            });
        }
    }


    /**
     * Description: 刷新已选中的书本列表
     */
    private void refreshSelectedViews() {
        // The strip is rebuilt from scratch on each call, so the tag order always matches the
        // order of mSelectedBooksList.
        if (null != mSelectedBooksList && null != mSelectedBooksView) {
            mSelectedBooksView.removeAllViews();

            for (int i = 0; i < mSelectedBooksList.size(); i++) {
                // The book is final so each tag's click listener captures its own book and
                // deselects only that one.
                final BookItem2 book = mSelectedBooksList.get(i);

                TextView tvBook = new TextView(mContext);
                tvBook.setGravity(Gravity.CENTER);
                tvBook.setPadding(tagPadding, 0, tagPadding, 0);

                // 设置单击监听
                tvBook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that come too soon after an earlier click are ignored, so a double
                        // tap cannot deselect twice.
                        if (PluginRely.inQuickClick()) {
                            return;
                        }
                        deselectBook(book);
                    }
                });

                // setCompoundDrawables uses the drawable's current bounds, so the bounds must be
                // set first or the remove icon is not drawn at the intended size.
                Drawable drawable = getResources().getDrawable(R.drawable.new_user_preference_remove_selected_book);
                drawable.setBounds(0, 0, removeIconSize, removeIconSize);
                tvBook.setCompoundDrawables(null, null, drawable, null);
                tvBook.setBackground(getResources().getDrawable(R.drawable.new_user_preference_selected_book_tag_bg));
                tvBook.setTextColor(getResources().getColor(R.color.color_b2ffffff));
                tvBook.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tvBook.setEllipsize(TextUtils.TruncateAt.END);
                tvBook.setSingleLine(true);
                tvBook.setText(book.title);
                tvBook.setMaxEms(7);
                tvBook.setMinEms(4);

                // Each tag is horizontalPadding (24dp) high and as wide as its text, which
                // setMaxEms/setMinEms keep between 4 and 7 ems.
                LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        horizontalPadding
                );
                // Only the gaps between tags get tagSpacing. The last tag has no right margin.
                if (i < mSelectedBooksList.size() - 1) {
                    bookParams.rightMargin = tagSpacing;
                }

                mSelectedBooksView.addView(tvBook, bookParams);
            }
            mSelectedBooksView.requestLayout();
        }
    }

    /**
     * Description: 取消单本书选中的状态
     */
    private void deselectBook(BookItem2 book) {
        // The single-book list is only the payload of the tracking event.
        List<BookItem2> list = new ArrayList<>();
        list.add(book);
        String abTestContent = "取消选中书籍";
        ActionTracker.trackEvent("已选中书籍", abTestContent, 4, list);

        // All of the work depends on the grid list being non-empty. With an empty grid the book
        // stays in mSelectedBooksList and its tag stays on screen. The flag is cleared on every
        // grid entry with the same id, not only on the same object.
        if (null != mBooksList && mBooksList.size() > 0) {
            for (BookItem2 tempBook : mBooksList) {
                if (tempBook.id.equals(book.id)) {
                    // 找到相同的ID
                    tempBook.selected = false;
                }
            }

            // List.remove matches by BookItem2 equality, not by id. Because bindData puts the
            // selected objects themselves into the grid, this is normally the same instance.
            mSelectedBooksList.remove(book);

            refreshSelectedViews();

            // Re-rendering the grid is what removes the highlight from the deselected book's cell.
            updateBookGrid();
        }
    }

    /**
     * Description: 切换书本选中状态
     */
    private void toggleBookSelection(int selectMaxCount, NewUserPreferenceBookView bookItemView, final BookItem2 book) {
        // Flips the tapped book's flag and restyles that one cell in place (mask colour and icon)
        // instead of re-rendering the whole grid. The tag strip is then rebuilt from
        // mSelectedBooksList.
        if (null != mSelectedBooksList
                && null != bookItemView.getIconView() && null != bookItemView.getTextView()) {
            String abTestContent = null;
            List<BookItem2> list = new ArrayList<>();
            list.add(book);

            if (book.selected) {
                // 如果是选中的，取消选中状态
                book.selected = false;
                bookItemView.getTextView().setMaskColor(0);
                bookItemView.getIconView().setBackground(getResources().getDrawable(R.drawable.new_user_preference_unselected_btn_icon));

                mSelectedBooksList.remove(book);

                //更新已过选中TAG
                refreshSelectedViews();
                // The flag was cleared just above, so this always yields the deselect label.
                abTestContent = book.selected == false ? "取消选中书籍" : "选中书籍";
                ActionTracker.trackEvent("书籍列表", abTestContent, 3, list);
            } else {
                // 先检查是否已经选满N本书
                if (mSelectedBooksList.size() < selectMaxCount) {
                    book.selected = true;
                    bookItemView.getTextView().setMaskColor(getResources().getColor(R.color.color_FFE8554D));
                    bookItemView.getIconView().setBackground(getResources().getDrawable(R.drawable.new_user_preference_selected_btn_icon));

                    mSelectedBooksList.add(book);

                    // 更新已过选中TAG
                    refreshSelectedViews();
                    abTestContent = book.selected == false ? "取消选中书籍" : "选中书籍";
                    ActionTracker.trackEvent("书籍列表", abTestContent, 3, list);
                } else {
                    // 已经选满N本了，弹出提示
                    PluginRely.showToast("已经选满" + selectMaxCount + "本啦");
                    ActionTracker.trackEvent("书籍列表", "选中书籍失败(超过数量)", 3, list);
                }
            }
        }
        // The tapped cell is re-laid out whether or not the guard passed.
        bookItemView.requestLayout();
    }

    /**
     * Description: 加载更多书籍
     */
    private void loadMoreBooks() {
        // Fetches a new batch with empty arguments and appends it to the current grid rather than
        // replacing it.
        NewUserUndertakeUtil.loadRecommendBooks("", "", new BookLoader.BookListCallback() {
            @Override
            public void onBooksLoaded(final List<BookItem2> books) {
                if (null != books && books.size() > 0
                        && null != mBooksList) {
                    // Drops fetched books whose id matches a picked book, so picked books are not
                    // shown twice. The fetched list is edited in place.
                    List<BookItem2> books1 = removeSelectedDuplicates(books);

                    // The height is read before appending, so the offset is based on the rows that
                    // were already on screen.
                    int height = mBooksView.getHeight();
                    // Assumes four books per row. Example: 10 books in a 900 px grid gives 10/4+1
                    // = 3 rows, 900 - 300 = 600, minus mediumGap. With 12 books the offset is the
                    // full 900 minus mediumGap, so the scroll lands near the first new row.
                    final int offset = ((mBooksList.size() % 4 != 0) ? (height - height / (mBooksList.size() / 4 + 1)) : height)
                            - mediumGap;

                    // The list is extended inside the callback, while rendering and scrolling are
                    // posted to the main thread.
                    mBooksList.addAll(books1);

                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBookGrid();
                            // The 80 ms delay gives the grid time to lay out the new cells before
                            // scrolling and before measuring which ones are visible.
                            mBookListScrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBookListScrollView.smoothScrollTo(0, offset);
                                    reportBookExposure();
                                }
                            }, 80);
                        }
                    });
                }
            }

            // A failed load is ignored: the grid and lists stay as they were and no message is
            // shown.
            @Override
            public void onLoadFail() {
            }
        });
    }

    /**
     * 关闭偏好页
     */
    private void close() {
        // Without a host there is nothing to dismiss, so the close button does nothing.
        if (null != mCallback) {
            mCallback.dismiss();
        }
    }

    /**
     * 判断已选中的书籍在最新书籍列表中是否存在，存在则在最新列表中先移除
     *
     * @param books 新书籍列表
     * @return 移除了已选中的书籍，得到了合并的书籍列表
     */
    private List<BookItem2> mergeSelectedBooks(List<BookItem2> books) {
        // Example: incoming [A, B, C] with selected [B, D] first becomes [A, C], then [B, D, A,
        // C]. The returned list is the caller's own list, so category.books itself is reordered. A
        // null input returns null.
        List<BookItem2> books1 = removeSelectedDuplicates(books);
        if (null != books && null != mSelectedBooksList && mSelectedBooksList.size() > 0) {
            books1.addAll(0, mSelectedBooksList);
        }
        return books1;
    }

    /**
     * 判断已选中的书籍在最新书籍列表中是否存在，存在则在最新列表中先移除
     *
     * @param books 新书籍列表
     * @return 移除了已选中的书籍，得到了新的书籍列表
     */
    private List<BookItem2> removeSelectedDuplicates(List<BookItem2> books) {
        // For each picked book, every incoming book with the same id is removed, including
        // repeats. With no picks, or an empty or null input, the input is returned untouched.
        if (null != mSelectedBooksList && mSelectedBooksList.size() > 0
                && null != books && books.size() > 0) {
            for (BookItem2 selectedBook : mSelectedBooksList) {
                Iterator<BookItem2> iterator = books.iterator();

                while (iterator.hasNext()) {
                    BookItem2 book = iterator.next();
                    if (selectedBook.id.equals(book.id)) {
                        // 如果已选中的书籍在最新列表中则先移除
                        iterator.remove();
                    }
                }
            }
        }
        return books;
    }

    /**
     * Description: 初始化底部状态栏视图
     */
    private void initBookStatusViews(Context context, Resources resources) {
        // Must run after initBookListViews because this view is anchored below mRefreshView. Its
        // children stay hidden or invisible until bindData shows them.
        mStatusView = new RelativeLayout(context);
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        statusParams.addRule(RelativeLayout.BELOW, mRefreshView.getId());
        mContentView.addView(mStatusView, statusParams);

        // 添加书籍图标
        mImgBook = new ImageView(context);
        // INVISIBLE rather than GONE keeps this icon's space, so the VIP row and button anchored
        // below it keep their positions before data arrives.
        mImgBook.setVisibility(INVISIBLE);
        mImgBook.setId(R.id.id_new_user_preference_book_icon);
        mImgBook.setBackground(resources.getDrawable(R.drawable.new_user_select_book_icon));
        RelativeLayout.LayoutParams imgBookParams = new RelativeLayout.LayoutParams(bookIconSize, bookIconSize);
        imgBookParams.topMargin = bookTopMargin;
        imgBookParams.leftMargin = largeGap;
        mStatusView.addView(mImgBook, imgBookParams);

        mTvBookSelectCount = new TextView(context);
        mTvBookSelectCount.setVisibility(INVISIBLE);
        mTvBookSelectCount.setId(R.id.id_new_user_preference_book_text);
        mTvBookSelectCount.setTextColor(Color.WHITE);
        mTvBookSelectCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mTvBookSelectCount.setGravity(Gravity.CENTER_VERTICAL);
        mTvBookSelectCount.setSingleLine();
        mTvBookSelectCount.setEllipsize(TextUtils.TruncateAt.END);
        // Fills the width to the right of the book icon. rightMargin stops long text before the
        // edge, where it is cut with an ellipsis.
        RelativeLayout.LayoutParams tvBookSelectCountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bookIconSize);
        tvBookSelectCountParams.addRule(RelativeLayout.RIGHT_OF, mImgBook.getId());
        tvBookSelectCountParams.topMargin = bookTopMargin;
        tvBookSelectCountParams.leftMargin = mediumGap;
        tvBookSelectCountParams.rightMargin = largeGap;
        mStatusView.addView(mTvBookSelectCount, tvBookSelectCountParams);

        mImgVip = new ImageView(context);
        mImgVip.setVisibility(GONE);
        mImgVip.setId(R.id.id_new_user_preference_vip_icon);
        mImgVip.setBackground(resources.getDrawable(R.drawable.new_user_select_vip_icon));
        RelativeLayout.LayoutParams imgVipParams = new RelativeLayout.LayoutParams(bookIconSize, bookIconSize);
        imgVipParams.addRule(RelativeLayout.BELOW, mImgBook.getId());
        imgVipParams.topMargin = bookTopMargin;
        imgVipParams.leftMargin = largeGap;
        mStatusView.addView(mImgVip, imgVipParams);

        mTvVipDescription = new TextView(context);
        mTvVipDescription.setVisibility(GONE);
        mTvVipDescription.setId(R.id.id_new_user_preference_vip_text);
        mTvVipDescription.setTextColor(Color.WHITE);
        mTvVipDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mTvVipDescription.setGravity(Gravity.CENTER_VERTICAL);
        mTvVipDescription.setSingleLine();
        RelativeLayout.LayoutParams tvVipDescriptionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bookIconSize);
        tvVipDescriptionParams.addRule(RelativeLayout.BELOW, mImgBook.getId());
        tvVipDescriptionParams.addRule(RelativeLayout.RIGHT_OF, mImgVip.getId());
        tvVipDescriptionParams.topMargin = bookTopMargin;
        tvVipDescriptionParams.leftMargin = mediumGap;
        mStatusView.addView(mTvVipDescription, tvVipDescriptionParams);

        // Thin divider between the VIP text and the tip. bindData shows it only when the tip text
        // is not empty.
        mVerticalLineVip = new View(context);
        mVerticalLineVip.setVisibility(GONE);
        mVerticalLineVip.setId(R.id.id_new_user_preference_vip_divider);
        mVerticalLineVip.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams verticalLineVipParams = new RelativeLayout.LayoutParams(
                Util.dipToPixel(context, 0.5f), dividerHeight);
        verticalLineVipParams.addRule(RelativeLayout.BELOW, mImgBook.getId());
        verticalLineVipParams.addRule(RelativeLayout.RIGHT_OF, mTvVipDescription.getId());
        verticalLineVipParams.topMargin = dividerTopMargin;
        verticalLineVipParams.leftMargin = verticalLineVipParams.rightMargin = dividerMargin;
        mStatusView.addView(mVerticalLineVip, verticalLineVipParams);

        mTvDescription = new TextView(context);
        mTvDescription.setVisibility(GONE);
        mTvDescription.setId(R.id.id_new_user_preference_vip_tip);
        mTvDescription.setTextColor(resources.getColor(R.color.color_dark_text_secondary));
        mTvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mTvDescription.setSingleLine();
        mTvDescription.setEllipsize(TextUtils.TruncateAt.END);
        // The tip is only mediumGap high, with 10dp text. The larger tipTopMargin lowers it to sit
        // level with the 14dp VIP text beside it.
        RelativeLayout.LayoutParams tvDescriptionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mediumGap);
        tvDescriptionParams.addRule(RelativeLayout.BELOW, mImgBook.getId());
        tvDescriptionParams.addRule(RelativeLayout.RIGHT_OF, mVerticalLineVip.getId());
        tvDescriptionParams.topMargin = tipTopMargin;
        tvDescriptionParams.rightMargin = largeGap;
        mStatusView.addView(mTvDescription, tvDescriptionParams);

        // 添加选中按钮
        mBtnSelect = new TextView(context);
        mBtnSelect.setId(R.id.id_new_user_preference_select_button);
        mBtnSelect.setVisibility(INVISIBLE);
        mBtnSelect.setBackground(resources.getDrawable(R.drawable.new_user_preference_select_btn_bg));
        mBtnSelect.setTextColor(Color.WHITE);
        mBtnSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mBtnSelect.setGravity(Gravity.CENTER);
        mBtnSelect.setTypeface(Typeface.DEFAULT_BOLD);
        mBtnSelect.setText("领取新人好礼 开启阅读之旅");
        RelativeLayout.LayoutParams selectButtonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, selectButtonHeight);
        // The button follows the VIP row, so it sits lowest in the status area.
        selectButtonParams.addRule(RelativeLayout.BELOW, mImgVip.getId());
        selectButtonParams.topMargin = tipTopMargin;
        selectButtonParams.leftMargin = selectButtonParams.rightMargin = horizontalPadding;
        selectButtonParams.bottomMargin = bookIconSize;
        mStatusView.addView(mBtnSelect, selectButtonParams);
    }

    /**
     * Description: 初始化书籍列表视图
     */
    private void initBookListViews(Context context, Resources resources) {
        // 添加推荐书籍列表View
        mBookListScrollView = new ObservableVScrollView(context);
        // Hidden until bindData receives a non-empty book list.
        mBookListScrollView.setVisibility(INVISIBLE);
        mBookListScrollView.setPadding(0, bookTopMargin, 0, bookTopMargin);
        mBookListScrollView.setId(R.id.id_new_user_preference_books);
        mBookListScrollView.setHorizontalScrollBarEnabled(false);
        // Reaching the bottom of the list reports any grid items that have just become visible.
        mBookListScrollView.setOnScrollToEndListener(new ObservableVScrollView.OnScrollToEndListener() {
            @Override
            public void onScrollToEnd() {
                reportBookExposure();
            }
        });

        // Starting height. adjustScrollLayout may replace this with mBookGridHeight once the real
        // content height is known.
        mBookListLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBookHeight);
        mBookListLayoutParams.addRule(RelativeLayout.BELOW, mTvTitle.getId());
        mBookListLayoutParams.topMargin = sectionGap;
        mContentView.addView(mBookListScrollView, mBookListLayoutParams);

        // 添加Book的Grid布局
        mBooksView = new GridLayout(context);
        // The bottom padding leaves room for the tag strip, which overlaps the bottom of the list.
        mBooksView.setPadding(horizontalPadding, 0, horizontalPadding, sectionGap);
        RelativeLayout.LayoutParams bookParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBookListScrollView.addView(mBooksView, bookParams);

        // 已选中书籍的View
        mSelectedBooksView = new LinearLayout(context);
        mSelectedBooksView.setId(R.id.id_new_user_preference_selected_book_view);
        mSelectedBooksView.setOrientation(LinearLayout.HORIZONTAL);
        mSelectedBooksView.setPadding(horizontalPadding, selectedTopPadding, horizontalPadding, bottomPadding);
        mSelectedBooksView.setWeightSum(3);
        mSelectedBooksView.setBackground(resources.getDrawable(R.drawable.new_user_preference_selected_book_bg));
        RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, selectedBooksHeight);
        selectedParams.addRule(RelativeLayout.BELOW, mBookListScrollView.getId());
        // The negative margin pulls the strip up by selectedOverlap (80dp) over the list's bottom
        // edge. Its top padding (91dp) means the tags start 11dp below the list. The strip is
        // added after the list, so it is drawn on top of it.
        selectedParams.topMargin = -selectedOverlap;
        mContentView.addView(mSelectedBooksView, selectedParams);

        mRefreshView = new LinearLayout(context);
        mRefreshView.setId(R.id.id_new_user_preference_refersh_book_layout);
        mRefreshView.setGravity(Gravity.CENTER);
        mRefreshView.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, refreshRowHeight);
        // The refresh row follows the strip, and the status area follows the refresh row, giving
        // the vertical order list, tags, refresh, status.
        refreshParams.addRule(RelativeLayout.BELOW, mSelectedBooksView.getId());
        mContentView.addView(mRefreshView, refreshParams);

        // 刷新布局
        mRefreshBtnView = new LinearLayout(context);
        mRefreshBtnView.setGravity(Gravity.CENTER);
        mRefreshBtnView.setOrientation(LinearLayout.HORIZONTAL);
        mRefreshBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                // Debounced and tracked before the load starts. The new books are appended
                // asynchronously by loadMoreBooks.
                ActionTracker.trackEvent("底部按钮", "换一批", 5, null);
                loadMoreBooks();
            }
        });
        LinearLayout.LayoutParams refreshBtnLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRefreshView.addView(mRefreshBtnView, refreshBtnLayoutParams);

        ImageView refreshBtnIcon = new ImageView(context);
        refreshBtnIcon.setBackground(resources.getDrawable(R.drawable.new_user_preference_refresh_book_icon));
        LinearLayout.LayoutParams refreshIconParams = new LinearLayout.LayoutParams(refreshIconSize, refreshIconSize);
        refreshIconParams.rightMargin = tagPadding;
        mRefreshBtnView.addView(refreshBtnIcon, refreshIconParams);

        TextView textRefreshBtn = new TextView(context);
        textRefreshBtn.setText("换一批");
        textRefreshBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textRefreshBtn.setTextColor(resources.getColor(com.apm.applog.R.color.white));
        LinearLayout.LayoutParams refreshTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRefreshBtnView.addView(textRefreshBtn, refreshTextParams);
    }

    /**
     * Description: 初始化布局
     */
    private void initViews(Context context) {
        // The root fills its parent. Every child created below gets an id where another view's
        // RelativeLayout rule refers to it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Resources resources = getResources();

        mScrollView = new ScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        RelativeLayout.LayoutParams scrollParentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mScrollView, scrollParentParams);

        mContentView = new RelativeLayout(context);
        mContentView.setId(R.id.id_new_user_preference_view);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.addView(mContentView, contentParams);

        // 标题
        mTvTitle = new TextView(context);
        mTvTitle.setId(R.id.id_new_user_preference_title);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setText("免费领取定制好书");
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        mTvTitle.setTextColor(resources.getColor(com.apm.applog.R.color.white));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
        // -1 is RelativeLayout.TRUE, which turns centring on.
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // The status bar height is added so the title sits below the system bar. The close button
        // uses the same offset.
        titleParams.topMargin = largeGap + PluginRely.getStatusBarHeight();
        mContentView.addView(mTvTitle, titleParams);

        // 返回键
        mBackBtnView = new ImageView(context);
        mBackBtnView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackBtnView.setBackground(resources.getDrawable(R.drawable.new_user_preference_go_back_icon));

        // Back is not debounced. It only acts when the host's first child is a ViewPager: it moves
        // that pager to page 0 and refreshes the host if it is a NewUserPreferenceBaseView.
        mBackBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCallback
                        && null != mCallback.getChildAt(0)
                        && mCallback.getChildAt(0) instanceof ViewPager) {
                    ((ViewPager) mCallback.getChildAt(0)).setCurrentItem(0);
                    if (mCallback instanceof NewUserPreferenceBaseView) {
                        ((NewUserPreferenceBaseView) mCallback).refreshPreferencePage();
                    }

                    ActionTracker.trackEvent("顶部按钮", "none", 2, null);
                }
            }
        });

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(horizontalPadding, horizontalPadding);
        // Aligned to the title's bottom edge and raised 2.5dp, so the icon lines up with the title
        // text.
        backParams.addRule(RelativeLayout.ALIGN_BOTTOM, mTvTitle.getId());
        backParams.leftMargin = sectionGap;
        backParams.bottomMargin = Util.dipToPixel(context, 2.5f);
        mContentView.addView(mBackBtnView, backParams);

        // 右上角关闭按钮
        mImgCancel = new ImageView(context);
        mImgCancel.setId(R.id.id_new_user_preference_close);
        mImgCancel.setBackground(resources.getDrawable(R.drawable.new_user_preference_page_close_icon));

        mImgCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                ActionTracker.trackEvent("顶部按钮", "none", 1, null);
                close();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.topMargin = Util.dipToPixel(context, 31.5f) + PluginRely.getStatusBarHeight();
        closeParams.rightMargin = Util.dipToPixel(context, 16.33f);
        mContentView.addView(mImgCancel, closeParams);

        // 初始化书籍View
        initBookListViews(context, resources);

        // 初始化状态Views
        initBookStatusViews(context, resources);
    }

    /**
     * After a 100 ms delay, and only if still visible, every grid book is marked unreported so all
     * currently visible books are reported again. The whole selected list is then sent as its own
     * exposure event.
     */
    public void reportSelectedExposure() {
        // 延迟100毫秒
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == VISIBLE) {
                    // 重置书籍的曝光状态
                    for (BookItem2 book : mBooksList) {
                        book.setExposed(false);
                    }
                    reportBookExposure();
                    ActionTracker.trackExposure(true, "已选中书籍", mSelectedBooksList);
                }
            }
        }, 100);
    }

    /**
     * 上报书籍曝光情况
     */
    public void reportBookExposure() {
        // The Rect is scratch space: getLocalVisibleRect overwrites it for each item, so the hit
        // rect read here is not what the loop compares against.
        Rect itemVisibleRect = new Rect();
        mBookListScrollView.getHitRect(itemVisibleRect);

        if (null != mBooksView && mBooksView.getChildCount() > 0) {
            List<BookItem2> reportBoos = new ArrayList<>();

            for (int i = 0; i < mBooksView.getChildCount(); i++) {
                View item = mBooksView.getChildAt(i);
                if (item.getLocalVisibleRect(itemVisibleRect)
                        && NewUserUndertakeUtil.isViewVisibleEnough(item, 1)) {
                    // Uses child index i as the index into mBooksList. This breaks if the grid and
                    // the list fall out of step.
                    BookItem2 bookItem = mBooksList.get(i);
                    // The exposed flag makes each book report once, until reportSelectedExposure
                    // clears the flags.
                    if (!bookItem.isExposed()) {
                        bookItem.setExposed(true);
                        reportBoos.add(bookItem);
                    }
                }
            }

            if (reportBoos.size() > 0) {
                ActionTracker.trackExposure(false, "书籍列表", reportBoos);
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Visibility events before bindData are skipped, because there are no books to report yet.
        if (visibility == VISIBLE && null != mCurrentData) {
            reportSelectedExposure();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 绑定页面数据
     *
     * @param category 页面数据模型
     */
    public void bindData(final Category category) {
        // A null category is ignored and the current content is kept.
        if (null == category) return;

        mCurrentData = category;

        // 绑定书籍
        if (null != category.books && category.books.size() > 0) {
            // The adapter is recreated if it is missing, then given the claimed state before the
            // books so cells render with it.
            if (null == mBookAdapter) {
                mBookAdapter = new BookAdapter(mContext);
            }
            mBookAdapter.setClaimed(category.claimed);
            mBookListScrollView.setVisibility(VISIBLE);
            // The grid list is replaced, not appended to. Picked books from before are kept at the
            // front by mergeSelectedBooks.
            mBooksList.clear();
            List<BookItem2> books = mergeSelectedBooks(category.books);
            mBooksList.addAll(books);

            mBookAdapter.setBooks(mBooksList);
            mBookAdapter.setOnBookClickListener(new BookAdapter.OnBookClickListener() {
                @Override
                public void onBookClick(BookItem2 book, NewUserPreferenceBookView view) {
                    // Once the category is claimed, both tap and long press only show a toast.
                    // Otherwise both go through toggleBookSelection with the category's cap.
                    if (category.claimed) {
                        PluginRely.showToast("已经领过书籍啦");
                    } else {
                        toggleBookSelection(category.maxSelectCount, view, book);
                    }
                }
            });
            mBookAdapter.setOnBookLongClickListener(new BookAdapter.OnBookLongClickListener() {
                @Override
                public void onBookLongClick(BookItem2 book, NewUserPreferenceBookView view) {
                    if (category.claimed) {
                        PluginRely.showToast("已经领过书籍啦");
                    } else {
                        toggleBookSelection(category.maxSelectCount, view, book);
                    }
                }
            });
            mBooksView.setAdapter(mBookAdapter);
        }

        // 绑定关联数据
        if (null != category.items && category.items.size() > 0) {
            // A map without "text2" fills the book-count row. A map with "text2" fills the VIP
            // row. If several maps of one kind appear, the last one wins.
            for (Map<String, String> addition : category.items) {
                if (!addition.containsKey("text2")) {
                    if (null != mTvBookSelectCount) {
                        String text1 = addition.get("text1");
                        SpannableString spannableString = new SpannableString(text1);
                        // Bolds the first occurrence of the cap's digits. Example: with
                        // maxSelectCount 3, the first "3" in text1 becomes bold, even when it
                        // belongs to a longer number such as "13".
                        String number = String.valueOf(category.maxSelectCount);
                        int index = text1.indexOf(number);
                        if (!TextUtils.isEmpty(text1) && text1.contains(number) && index >= 0) {
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        mTvBookSelectCount.setText(spannableString);
                        mImgBook.setVisibility(VISIBLE);
                        mTvBookSelectCount.setVisibility(VISIBLE);
                    }
                } else {
                    mImgVip.setVisibility(VISIBLE);
                    // vipSelected only swaps the icon. The default icon is set in
                    // initBookStatusViews.
                    if (category.vipSelected) {
                        mImgVip.setBackground(getResources().getDrawable(R.drawable.new_user_selected_vip_icon));
                    }

                    mTvVipDescription.setVisibility(VISIBLE);
                    if (null != mTvVipDescription) {
                        String text1 = addition.get("text1");
                        mTvVipDescription.setText(text1);
                    }

                    if (null != mTvDescription) {
                        String text2 = addition.get("text2");
                        // The divider and tip appear only with non-empty text2. They are never
                        // hidden again here, so they stay visible after a rebind with empty text.
                        if (!TextUtils.isEmpty(text2)) {
                            mVerticalLineVip.setVisibility(VISIBLE);
                            mTvDescription.setVisibility(VISIBLE);
                        }
                        mTvDescription.setText(text2);
                    }
                }
            }
        }

        // 绑定底部
        if (null != mBtnSelect) {
            mBtnSelect.setVisibility(VISIBLE);
            // Submit is debounced and blocked with a toast when Device.getNetType() returns -1.
            // Otherwise it sends the current mSelectedBooksList, which can be empty, to the host.
            mBtnSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PluginRely.inQuickClick()) {
                        return;
                    }

                    if (Device.getNetType() == -1) {
                        PluginRely.showToast(getResources().getString(R.string.new_user_prefer_no_network));
                        return;
                    }

                    ActionTracker.trackEvent("底部按钮", "none", 6, null);
                    NewUserUndertakeUtil.submitSelectedBooks(mSelectedBooksList, mCallback);
                }
            });
        }

        // 调整滚动布局位置
        adjustScrollLayout();
        if (null != mScrollView) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(FOCUS_DOWN);
                }
            });
        }
    }
}
