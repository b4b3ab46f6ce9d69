/*
 * Feeds a shelf list or grid from the BookshelfSyncManager singleton: getCount and getView read
 * its display items and turn each into a view, with the plain rows always built as new
 * BookImageView objects. Position 0 is a recommend slot that can hold one cached recommend row
 * containing a StackCardsView of swipeable cards; that row, its cardsView and its cardAdapter live
 * in fields shared across getView calls and are sized in a posted runnable after inflation. Rows
 * of type 2 draw up to four cover slots from a named folder, and types 1 and 5 draw one book.
 * Selection lives in BookShelfManager: the selection methods add or remove books there and call
 * notifyDataSetChanged, and getView reads the same set to pick each row's mode. Every book bound
 * by getView is recorded with its position in bookRecordMap.
 */
package app.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.google.gson.Gson;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.StackCardsView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import exposure.BookExposeItem;

import app.bookshelf.sync.BookshelfSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import shelflistener.ClickListener;
import app.shelf.ShelfListener;

import app.util.BitmapUtil;

public class BookshelfAdapter extends BookshelfBaseAdapter implements ShelfListener, ItemSelectionCallback,
        ClickListener {

    public int recommendCount;
    /**
     * The one cached recommend row. getView reuses it for position 0 and sets it in four ways: by
     * createRecommendView, by adopting a RelativeLayout convertView, by the type 6 branch of the
     * switch, or by keeping the existing view.
     */
    public View recommendView;
    /**
     * Assigned only inside runnables posted on recommendView, so it stays null until that runnable
     * has run. The refresh path in getView checks it for null before rebuilding the cards.
     */
    public StackCardsView cardsView;
    /**
     * Created only when createRecommendView inflates a row, in the same posted runnable as
     * cardsView. getView's refresh path and the swipe listener both use it.
     */
    public ShelfCardAdapter cardAdapter;


    /**
     * No adapter position is -100, so no row is hidden until setHiddenPosition is called. getView
     * makes the row at this position invisible when it holds a book whose type is not 13.
     */
    public int hiddenPosition = -100;
    public int lastPosition = -1;

    /**
     * Keyed by "bookName#bookId", so binding the same book again replaces its entry with the
     * newest position.
     */
    public Map<String, BookExposeItem> bookRecordMap = new HashMap<String, BookExposeItem>();
    public boolean recommendLoaded = false;

    public Context context;

    public BookshelfAdapter(Context context) {
        this.context = context;
    }

    public static Context getContext(BookshelfAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getCount() {
        // An empty shelf still reports one row, so position 0, the recommend slot, always exists.
        // getView shows that row as an invisible placeholder when getDisplayItem returns null.
        int result = BookshelfSyncManager.getInstance().getShelfItemCount();
        if (result == 0) {
            result = 1;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers reach row data through
        // BookshelfSyncManager.getDisplayItem(position) rather than through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever it moves on the shelf.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageView result = null;
        // This can be null, for example at the placeholder row of an empty shelf. Both item and
        // the checks below allow for that.
        BookshelfSyncManager.ShelfItem holderItem = BookshelfSyncManager.getInstance().getDisplayItem(position);

        ShelfItem item = holderItem == null ? null : holderItem.itemInfo;

        // Becomes the row's content description at the end. Type 2 keeps this value, types 1 and 5
        // replace it, and every other type clears it.
        String tag = "bookshelf_folder_cover";
        // A recommend view is returned here only when the item at 0 has type 6. Otherwise position
        // 0 gets an ordinary BookImageView and continues through the switch like any other row.
        if (position == 0) {//推荐位
            if (item == null || item.shelfItemType != 6) {
                result = new BookImageView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                result.setId(R.id.iv_item_view);
                result.setLayoutParams(params);
            } else {
                // If no view exists yet, one is created. If showRecommend is set, the theme is
                // refreshed and the cards are rebuilt in place. If the recycled view is a
                // RelativeLayout, it is adopted. In the last branch recommendView is non-null and
                // showRecommend is false, so createRecommendView just returns the cached view
                // unchanged.
                if (recommendView == null) {
                    recommendView = createRecommendView(parent, holderItem);
                } else if (holderItem.showRecommend) {
                    refreshRecommendTheme();
                    if (cardsView != null) {
                        TextView bookName = recommendView.findViewById(R.id.txt_book_name);
                        if (holderItem.recommendBeans.size() > 0) {
                            bookName.setText(holderItem.recommendBeans.get(0).getBookName());
                        }
                        //重新设置推荐数据给cardAdapter
                        int width = recommendView.getMeasuredWidth() - Util.dipToPixel2(20);//统一距离左右两边各10dp
                        int height = width * 4 / 3;
                        List<BookItemViewFactory> objects = new ArrayList<>();
                        for (int i = 0; i < holderItem.recommendBeans.size(); i++) {
                            // The last argument is true only for the first card, i == 0.
                            objects.add(new ShelfRecommendItem(context, holderItem.recommendBeans.get(i), cardsView, this, i, width, height, i == 0));
                        }
                        cardAdapter.setItems(objects);
                    }
                    // Clearing the flag stops the next getView for position 0 from rebuilding the
                    // cards again.
                    holderItem.showRecommend = false;
                } else if (convertView instanceof RelativeLayout) {
                    recommendView = convertView;
                    refreshRecommendTheme();
                } else {
                    recommendView = createRecommendView(parent, holderItem);
                }
                return recommendView;
            }
        } else {
            // Both branches build a new BookImageView, so outside position 0 convertView is never
            // reused. Any per-view state the switch below reads comes from a fresh view.
            if (convertView != null) {
                result = new BookImageView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                result.setId(R.id.iv_item_view);
                result.setLayoutParams(params);
            } else {
                result = new BookImageView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                result.setId(R.id.iv_item_view);
                result.setLayoutParams(params);
            }
        }

        // A null item still takes up its slot, kept invisible, so the positions of the rows after
        // it do not shift.
        if (item == null) {
            result.setVisibility(View.INVISIBLE);
            return result;
        }
        if (result.getVisibility() == View.INVISIBLE) {
            result.setVisibility(View.VISIBLE);
        }


        int type = item.shelfItemType;

        result.setBackgroundRes(R.drawable.bookshelf__folder_item_view__background);
        BookHolder book = null;
        // Type 2 draws as a folder. Type 5 resets offsets and then falls through into case 1.
        // Every other type only sets up the recommend view for type 6 and clears the tag.
        switch (type) {
            case 2: {
                // This is the book id in holder slot 0 before reset(). If one of the first four
                // folder books has the same id, the offsets are kept.
                int bookId = -1;

                if (result.getHolder(0) != null) {
                    bookId = result.getHolder(0).mBookId;
                }
                // 清空上一本数据
                result.reset();
                result.setEditMode(true);
                result.setTitle(item.shelfItemClass);
                result.setClickListener(this);
                FolderDrawable drawable = new FolderDrawable();
                drawable.setTitle(item.shelfItemClass);
                result.setShelfEdge(drawable);
                // The row uses Normal mode unless the shelf is in one of the two edit display
                // modes, where it uses Edit.
                if (BookShelfManager.getInstance().getDisplayMode() != BookShelfFragment.ShelfMode.Edit_Normal &&
                        BookShelfManager.getInstance().getDisplayMode() != BookShelfFragment.ShelfMode.Eidt_Drag) {
                    result.setMode(BookImageView.DisplayMode.Normal);
                } else {
                    result.setMode(BookImageView.DisplayMode.Edit);
                }

                // A folder with no book list counts as empty: the loop is skipped and offsets are
                // reset.
                CopyOnWriteArrayList<BookHolder> books = BookshelfSyncManager.getInstance().getFolderBooks(item.shelfItemClass);
                int count = books == null ? 0 : books.size();

                result.setBookCount(count);
                BookHolder temp;
                boolean resetOffsets = true;

                // This counts folder books found in BookShelfManager, the same set the selection
                // methods add to and remove from. The count goes to setUnreadCount.
                int readBooks = 0;
                for (int i = 0; i < count; i++) {
                    temp = books.get(i);
                    book = temp;
                    if (temp != null) {
                        // Every non-null book in the folder is recorded under the folder's
                        // position, not just the first four.
                        recordBook(temp, position);
                        Long id = temp.mID;
                        if (BookShelfManager.getInstance().containsBook(id)) {
                            if (temp != null) {
                                BookShelfManager.getInstance().updateBookInfo(temp);
                            }
                            readBooks++;
                        }
                        // Only books 0 to 3 are prepared and bound, each to the holder slot equal
                        // to its index. Later books are only counted and recorded.
                        if (i <= 3) {
                            // 用path重新判定封面
                            String path = PATH.getCoverPathName(temp.mBookPath);
                            // For type 12, a cover path equal to the one derived from the book
                            // path becomes "". This writes into the shared holder itself, unlike
                            // the local copy made for single books below.
                            temp.mCoverPath = ((temp.mBookType == 12) && path.equals(temp.mCoverPath)) ? "" : temp.mCoverPath;

                            if (bookId == temp.mBookId) {
                                resetOffsets = false;
                            }
                            BookSHUtil.prepareHolder(temp);
                            result.addHolderIfRoom(temp);
                            // All four cases make the same call with slot index i.
                            switch (i) {
                                case 0:
                                    result.bindHolder(
                                            context,
                                            0,
                                            BitmapUtil.getDefaultCover(temp.mBookType),
                                            temp.mCoverPath,
                                            temp.mIsUpdateCover,
                                            false, temp.mNewChapter, temp.mIsPlayingVoice);
                                    break;
                                case 1:
                                    result.bindHolder(
                                            context,
                                            1,
                                            BitmapUtil.getDefaultCover(temp.mBookType),
                                            temp.mCoverPath,
                                            temp.mIsUpdateCover,
                                            false, temp.mNewChapter, temp.mIsPlayingVoice);
                                    break;
                                case 2:
                                    result.bindHolder(
                                            context,
                                            2,
                                            BitmapUtil.getDefaultCover(temp.mBookType),
                                            temp.mCoverPath,
                                            temp.mIsUpdateCover,
                                            false, temp.mNewChapter, temp.mIsPlayingVoice);
                                    break;
                                case 3:
                                    result.bindHolder(
                                            context,
                                            3,
                                            BitmapUtil.getDefaultCover(temp.mBookType),
                                            temp.mCoverPath,
                                            temp.mIsUpdateCover,
                                            false, temp.mNewChapter, temp.mIsPlayingVoice);
                                    break;
                            }
                        }
                    }
                }
                // Offsets are kept only when one of the bound books matched the previous slot-0
                // book.
                if (resetOffsets) {
                    result.resetOffsets();
                }
                result.setUnreadCount(readBooks);
                break;
            }
            // There is no break after this case: type 5 resets offsets here and then runs all of
            // case 1, which gives it the tag "bookshelf_plus_cover".
            case 5:
                result.resetOffsets();
            case 1: {
                tag = type == 1 ? "bookshelf_ebook_cover" : "bookshelf_plus_cover";
                int bookId = -1;

                if (result.getHolder(0) != null) {
                    bookId = result.getHolder(0).mBookId;
                }
                // 清空上一本数据
                result.reset();
                result.setEditMode(false);
                // When the item has no book, nothing is bound, and the row shows only the state
                // left by reset() and the title line.
                book = holderItem.book;
                if (book != null) {
                    // For example, a book named "Dune" gives the description
                    // "bookshelf_ebook_cover/Dune".
                    tag += "/" + book.mBookName;

                    // 与旧的bookId相等的情况下不要重置offset
                    if (book.mBookId != bookId) {
                        result.resetOffsets();
                    }

                    BookSHUtil.prepareHolder(book);
                    result.addHolderIfRoom(book);
                    // 添加数据
                    recordBook(book, position);
                    // Under the dark theme, the row also shows the full name and the read-position
                    // text.
                    if (BookshelfSyncManager.getInstance().isDarkTheme()) {
                        result.setFullName(book.mBookName);
                        result.setCountText(book.mReadPositionStr);
                    }

                    // Outside the edit modes, the row is Normal and type 13 is forced visible. In
                    // the edit modes, type 13 is hidden, and any other book shows Selected if
                    // BookShelfManager holds it, or Edit if not.
                    if (BookShelfManager.getInstance().getDisplayMode() != BookShelfFragment.ShelfMode.Edit_Normal &&
                            BookShelfManager.getInstance().getDisplayMode() != BookShelfFragment.ShelfMode.Eidt_Drag) {
                        result.setMode(BookImageView.DisplayMode.Normal);
                        if (book.mBookType == 13) {
                            result.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (book.mBookType == 13) {
                            result.setVisibility(View.INVISIBLE);
                        } else {
                            if (BookShelfManager.getInstance().containsBook(book.mID)) {
                                BookShelfManager.getInstance().updateBookInfo(book);
                                result.setMode(BookImageView.DisplayMode.Selected);
                            } else {
                                result.setMode(BookImageView.DisplayMode.Edit);
                            }
                        }
                    }

                    // 用path重新判定封面
                    String path = PATH.getCoverPathName(book.mBookPath);
                    // This applies the same type 12 rule as the folder branch, but into a local
                    // variable, so book.mCoverPath is left unchanged.
                    String coverPath = (book.mBookType != 12 || !path.equals(book.mCoverPath)) ? book.mCoverPath : "";
                    // A single book binds to holder index 10, apart from the 0 to 3 slots used by
                    // folders.
                    result.bindHolder(context, 10, BitmapUtil.getDefaultCover(book.mBookType), coverPath, book.mIsUpdateCover, false, book.mNewChapter, book.mIsPlayingVoice);
                }
                break;
            }
            default: {
                // A type 6 item at any position inflates a new layout into recommendView,
                // replacing the cached row. The end of getView then returns that view instead of
                // result.
                if (type == 6) {
                    recommendView = LayoutInflater.from(context).inflate(R.layout.recommend_recyclerview, parent, false);
                }
                tag = "";
                break;
            }
        }

        Util.setContentDesc(result, tag);
        // The hidden position applies only to rows with a non-13 book. For a folder, book is the
        // last folder book visited, so an empty folder skips this check.
        if (book != null && book.mBookType != 13) {
            if (hiddenPosition == position) {
                result.setVisibility(View.INVISIBLE);
            } else {
                result.setVisibility(View.VISIBLE);
            }
        }
        // 推荐位之外的item重新布局
        if (position != 0) {
            result.requestLayout();
        }

        // This relies on item being non-null, which the early return above guarantees.
        if (item.shelfItemType == 6) {
            return recommendView;
        } else return result;
    }

    @NonNull
    private View createRecommendView(ViewGroup parent, BookshelfSyncManager.ShelfItem holderItem) {
        // A new view is inflated only when none exists or showRecommend is set; otherwise the
        // current view is returned as it is. The stored tag records which theme the view was sized
        // for, and refreshRecommendTheme compares against it.
        if (recommendView == null || holderItem.showRecommend) {
            recommendView = LayoutInflater.from(context).inflate(R.layout.recommend_recyclerview, parent, false);
            recommendView.setTag(R.id.id_recommend_view, ThemeManager.getInstance().isDefaultTheme());
            // Sizing and card setup run later through post. The measured width is read at that
            // point, when it reflects a layout pass instead of an unmeasured view's 0.
            recommendView.post(new Runnable() {
                @Override
                public void run() {
                    int width = recommendView.getMeasuredWidth() - Util.dipToPixel2(20);//统一距离左右两边各10dp
                    int height = width * 4 / 3;
                    if (recommendView != null) {
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) recommendView.getLayoutParams();
                        // The row height is the card height plus 14dp, two lines of 12sp text, 5dp
                        // and one line of 10sp text. For example: 320 + 42 + 2*40 + 15 + 33 =
                        // 490px.
                        if (ThemeManager.getInstance().isDefaultTheme()) {
                            //计算总的Item高度
                            Paint mPaint = new Paint();
                            mPaint.setAntiAlias(true);
                            mPaint.setStyle(Paint.Style.FILL);
                            mPaint.setTextAlign(Paint.Align.LEFT);
                            mPaint.setTextSize(Util.spToPixel(APP.getAppContext(), 12));
                            Paint.FontMetricsInt nameFontMetrics = mPaint.getFontMetricsInt();
                            int nameHeight = nameFontMetrics.descent - nameFontMetrics.ascent;
                            LOG.D("BookImageView", "nameHeight " + nameHeight);
                            int measuredItemHeight = height + Util.dipToPixel2(APP.getAppContext(), 14) + nameHeight * 2 + Util.dipToPixel2(APP.getAppContext(), 5);
                            mPaint.setTextSize(Util.spToPixel(APP.getAppContext(), 10));
                            nameFontMetrics = mPaint.getFontMetricsInt();
                            nameHeight = nameFontMetrics.descent - nameFontMetrics.ascent;
                            measuredItemHeight += nameHeight;
                            params.height = measuredItemHeight;
                        } else {
                            // In other themes the row is exactly as tall as the cards.
                            params.height = height;
                        }
                        recommendView.setLayoutParams(params);
                        recommendView.requestLayout();
                    }

                    // Assigning cardsView here is what turns on the card rebuild path in getView.
                    cardsView = recommendView.findViewById(R.id.rec_recommend);
                    if (cardsView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardsView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        cardsView.setLayoutParams(layoutParams);
                        cardsView.requestLayout();
                    }
                    if (cardsView != null) {
                        TextView bookName = recommendView.findViewById(R.id.txt_book_name);
                        if (holderItem.recommendBeans.size() > 0) {
                            bookName.setText(holderItem.recommendBeans.get(0).getBookName());
                        }

                        // Each inflation gets a new ShelfCardAdapter, which replaces the one a
                        // previous row used.
                        cardAdapter = new ShelfCardAdapter();
                        cardsView.setAdapter(cardAdapter);

                        List<BookItemViewFactory> albums = new ArrayList<>();
                        for (int i = 0; i < holderItem.recommendBeans.size(); i++) {
                            albums.add(new ShelfRecommendItem(context, holderItem.recommendBeans.get(i), cardsView, BookshelfAdapter.this, i, width, height, i == 0));
                        }
                        cardAdapter.setItems(albums);
                        cardAdapter.notifyDataSetChanged();//添加之后再重新刷新

                        // When a card is dismissed, the title switches at once to the next card's
                        // name with the 《 and 》 brackets removed. About 600ms later, the front
                        // card moves to the back of both the adapter and the stored list.
                        cardsView.setSwipeListener(new StackCardsView.CardSwipeListener() {
                            @Override
                            public void onCardDismissed(int position) {
                                // With one card or none left, the title keeps its current text.
                                if (cardAdapter.getItems() != null && cardAdapter.getItems().size() > 1) {
                                    bookName.setText(((ShelfRecommendItem) cardAdapter.getItems().get(1)).recommendBean.getBookName()
                                            .replace("《", "")
                                            .replace("》", ""));
                                    LOG.D("ShelfRecommend", "当前的推荐书为：" + bookName.getText());
                                }
                                //0.6s后再调整卡片顺序
                                new Handler().postDelayed(() -> {
                                    ShelfRecommendItem first = (ShelfRecommendItem) cardAdapter.getItems().get(0);
                                    cardAdapter.removeItem(0);
                                    cardAdapter.addItem(first);
                                    LOG.D("onCardDismiss", "cardAdapter" + position);

                                    // The stored list is rotated the same way. A missing or empty
                                    // stored value parses to null with Gson and is left as it is.
                                    List tempList = new Gson().fromJson(SPHelper.getInstance().getString("shelfRecommend", ""), new RecommendListToken(this).getType());
                                    if (tempList != null && !tempList.isEmpty()) {
                                        // This rotates by one, so [A, B, C] becomes [B, C, A],
                                        // matching the card order after removeItem(0) and
                                        // addItem(first).
                                        tempList.add(tempList.remove(0));
                                        SPHelper.getInstance().setString("shelfRecommend", new Gson().toJson(tempList));
                                    }
                                }, 600);
                            }

                            @Override
                            public void onCardMoved(View view, float percentX, int direction) {

                            }
                        });

                        // The cards are laid out only after the adapter has been filled and the
                        // listener attached.
                        cardsView.layoutCards();
                    }
                }
            });
        }
        return recommendView;
    }

    private void refreshRecommendTheme() {
        if (recommendView != null) {
            // The work runs only when the theme has changed since the tag was stored. The cast
            // unboxes the tag set at inflation, which must already be present.
            if ((boolean) recommendView.getTag(R.id.id_recommend_view)
                    != ThemeManager.getInstance().isDefaultTheme()) {
                recommendView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is updated first, so later calls under the same theme match it
                        // and do nothing.
                        recommendView.setTag(R.id.id_recommend_view, ThemeManager.getInstance().isDefaultTheme());//适配换肤
                        int width = recommendView.getMeasuredWidth() - Util.dipToPixel2(20);//统一距离左右两边各10dp
                        int height = width * 4 / 3;
                        if (recommendView != null) {
                            AbsListView.LayoutParams params = (AbsListView.LayoutParams) recommendView.getLayoutParams();
                            if (ThemeManager.getInstance().isDefaultTheme()) {
                                //计算总的Item高度
                                Paint mPaint = new Paint();
                                mPaint.setAntiAlias(true);
                                mPaint.setStyle(Paint.Style.FILL);
                                mPaint.setTextAlign(Paint.Align.LEFT);
                                mPaint.setTextSize(Util.spToPixel(APP.getAppContext(), 12));
                                Paint.FontMetricsInt nameFontMetrics = mPaint.getFontMetricsInt();
                                int nameHeight = nameFontMetrics.descent - nameFontMetrics.ascent;
                                LOG.D("BookImageView", "nameHeight " + nameHeight);
                                int measuredItemHeight = height + Util.dipToPixel2(APP.getAppContext(), 14) + nameHeight * 2 + Util.dipToPixel2(APP.getAppContext(), 5);
                                mPaint.setTextSize(Util.spToPixel(APP.getAppContext(), 10));
                                nameFontMetrics = mPaint.getFontMetricsInt();
                                nameHeight = nameFontMetrics.descent - nameFontMetrics.ascent;
                                measuredItemHeight += nameHeight;
                                params.height = measuredItemHeight;
                            } else {
                                // 木纹模式下只调整一次记录的高度
                                if (recommendView.getTag(R.id.id_recommend_view_wood_height) == null && !BookshelfSyncManager.getInstance().hasNonRecommend()) {
                                    Paint mPaint = new Paint();
                                    mPaint.setAntiAlias(true);
                                    mPaint.setStyle(Paint.Style.FILL);
                                    mPaint.setTextAlign(Paint.Align.LEFT);
                                    mPaint.setTextSize(Util.spToPixel(APP.getAppContext(), 12));
                                    Paint.FontMetricsInt nameFontMetrics = mPaint.getFontMetricsInt();
                                    int nameHeight = nameFontMetrics.descent - nameFontMetrics.ascent;
                                    LOG.D("BookImageView", "nameHeight " + nameHeight);
                                    BookImageView.measuredItemHeight = BookImageView.measuredItemHeight - nameHeight * 2 - Util.dipToPixel2(APP.getAppContext(), 14) - Util.dipToPixel2(APP.getAppContext(), 5);
                                    mPaint.setTextSize(Util.spToPixel(APP.getAppContext(), 10));
                                    nameFontMetrics = mPaint.getFontMetricsInt();
                                    nameHeight = nameFontMetrics.descent - nameFontMetrics.ascent;
                                    BookImageView.measuredItemHeight = BookImageView.measuredItemHeight - nameHeight;
                                    recommendView.setTag(R.id.id_recommend_view_wood_height, true);
                                }
                                params.height = height;
                            }
                            recommendView.setLayoutParams(params);
                            recommendView.requestLayout();
                        }

                        cardsView = recommendView.findViewById(R.id.rec_recommend);
                        if (cardsView != null) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardsView.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            cardsView.setLayoutParams(layoutParams);
                            cardsView.requestLayout();
                        }
                    }
                });
            }
        }
    }


    @Override
    public int getHiddenPosition() {
        return hiddenPosition;
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
    }

    /**
     * A folder counts as selected only when every non-null book in it is in BookShelfManager, so
     * an empty folder returns true. A single row returns false when it has no book.
     */
    @Override
    public boolean isItemSelected(int position) {
        BookshelfSyncManager.ShelfItem holderItem = BookshelfSyncManager.getInstance().getDisplayItem(position);
        if (holderItem != null) {
            if (BookshelfSyncManager.isFolderItem(holderItem)) {
                CopyOnWriteArrayList<BookHolder> books = BookshelfSyncManager
                        .getInstance().getFolderBooks(holderItem.itemInfo.shelfItemClass);
                int count = books == null ? 0 : books.size();
                for (int i = 0; i < count; i++) {
                    BookHolder temp = books.get(i);
                    if (temp == null) {
                        continue;
                    } else {
                        Long id = temp.mID;
                        if (!BookShelfManager.getInstance().containsBook(id)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                BookHolder book = holderItem.book;
                if (book != null) {
                    return BookShelfManager.getInstance().containsBook(book.mID);
                }
            }
        }
        return false;
    }

    @Override
    public int getSelectedCount() {
        // This returns the same value as getCount, the row count (at least 1), not a number taken
        // from BookShelfManager.
        return getCount();
    }

    /**
     * Rows of types 1, 2 and 3 are focusable; type 5, type 6 and null items are not.
     */
    @Override
    public boolean isItemFocused(int position) {
        BookshelfSyncManager.ShelfItem item = BookshelfSyncManager.getInstance().getDisplayItem(position);
        ShelfItem shelfItem = item == null ? null : item.itemInfo;
        if (shelfItem != null) {
            int type = shelfItem.shelfItemType;
            return type == 1
                    || type == 3
                    || type == 2;
        }
        return false;
    }

    @Override
    public void onClick(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return;
        }

        CopyOnWriteArrayList<BookHolder> books = BookshelfSyncManager.getInstance().getFolderBooks(folderName);
        int count = books == null ? 0 : books.size();
        BookHolder temp = null;
        // The flag is set when some book is not yet held, and it means "add all". When every book
        // is already held, the second loop removes them all, so a folder click toggles its whole
        // selection.
        boolean isSelectedAll = false;
        for (int i = 0; i < count; i++) {
            temp = books.get(i);
            if (temp != null) {
                Long id = temp.mID;
                if (!BookShelfManager.getInstance().containsBook(id)) {
                    isSelectedAll = true;
                    break;
                }
            }
        }

        boolean hasChanged = false;
        for (int i = 0; i < count; i++) {
            temp = books.get(i);
            if (temp != null) {
                if (isSelectedAll) {
                    // The call is placed before the "|| hasChanged", so it runs for every book
                    // instead of being skipped once a change has been seen.
                    hasChanged = BookShelfManager.getInstance().addBook(temp) || hasChanged;
                } else {
                    hasChanged = BookShelfManager.getInstance().removeBook(temp) || hasChanged;
                }
            }
        }

        // Only a change that selects books is tracked. An empty folder changes nothing, so neither
        // the tracking event nor a refresh happens.
        if (hasChanged) {
            if (isSelectedAll) {
                ActionTracker.trackEvent("choose_file", "", "", "", "", "edit");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Folders apply the choice to every non-null book they contain. A single row passes item.book
     * to addBook or removeBook, and the row is refreshed only when the call reports a change.
     */
    @Override
    public void setItemSelected(int position, boolean selected) {
        BookshelfSyncManager.ShelfItem item = BookshelfSyncManager.getInstance().getDisplayItem(position);
        if (item != null) {
            boolean hasChanged = false;
            if (BookshelfSyncManager.isFolderItem(item)) {
                CopyOnWriteArrayList<BookHolder> books = BookshelfSyncManager.getInstance().getFolderBooks(item.itemInfo.shelfItemClass);
                int count = books == null ? 0 : books.size();
                BookHolder temp = null;
                for (int i = 0; i < count; i++) {
                    temp = books.get(i);
                    if (temp != null) {
                        if (selected) {
                            hasChanged = BookShelfManager.getInstance().addBook(temp) || hasChanged;
                        } else {
                            hasChanged = BookShelfManager.getInstance().removeBook(temp) || hasChanged;
                        }
                    }
                }
            } else {
                if (selected) {
                    hasChanged = BookShelfManager.getInstance().addBook(item.book);
                } else {
                    hasChanged = BookShelfManager.getInstance().removeBook(item.book);
                }
            }
            if (hasChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * For example, a book named "Dune" with id 42 is stored under the key "Dune#42", with the
     * position of the row that bound it.
     */
    private void recordBook(BookHolder holder, int postion) {
        // 记录书籍及其位置
        if (holder != null) {
            BookExposeItem book = new BookExposeItem();
            book.bookId = holder.mBookId;
            book.bookName = holder.mBookName;
            book.bookSrc = holder.mBookSrc;
            book.position = postion;
            String key = holder.mBookName + "#" + holder.mBookId;
            bookRecordMap.put(key, book);
        }
    }
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being handed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * This returns the field itself, so callers read and change the same map that recordBook
     * fills.
     */
    public Map<String, BookExposeItem> getBookRecordMap() {
        return bookRecordMap;
    }
}
