/*
 * Shows one header card at a time, picking among card views that are created on first use, stacked
 * inside this FrameLayout and switched between GONE and VISIBLE. setData routes a DigestData by
 * its isDefault flag and mDataType code to a bind method. That method calls showContent to hide
 * the current card, create the requested one if needed and record it in currentView, then passes
 * the data to that card. A listener given to setOnClickListener is kept in clickListener and
 * reapplied whenever a card is created. checkDataChange then decides whether the item is newly
 * shown; only then is it reported to ShelfSignController and stored in currentData.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import app.bookshelf.sign.ShelfNewUserRepository;
import app.bookshelf.sign.ShelfSignController;
import app.util.NetworkState;
import app.util.RoundedImageUtils;
import util.StringUtil;

/**
 * Children are added by initDefaultView and showContent; the constructor makes the default card
 * visible and stores it in currentView, so currentView is non-null from the start.
 */
public class SignContentView extends FrameLayout {

    /**
     * Cards are null until showContent first creates them; manorView can also go back to null,
     * since bindManorEnter removes it when data carries no mBookShelfManorInfo.
     */
    @Nullable public ShelfNewUserView newUserView;
    @Nullable public ShelfRecManorView manorView;
    @Nullable public ShelfRecStreamerView streamerView;
    @Nullable public ShelfRecInfoView recInfoView;
    public ShelfRecErrorView defaultView;
    public ShelfRecDigestView digestView;
    public ShelfRecChannelView channelBookView;
    public ShelfRecSingleBook20View shelfRecBookView;
    public ShelfRecSingleBookView singleBookView;
    /**
     * The card last made visible by showContent or initDefaultView; showContent hides it before
     * showing another, and getRecReadView looks inside it.
     */
    public View currentView;
    /**
     * Last item that checkDataChange classified as new (result 1); it is the old side of the next
     * comparison, so a repeat of the same item is not reported again.
     */
    public DigestData currentData;

    /**
     * Kept by setOnClickListener so that cards created later by showContent get the same listener
     * through setClickListenerOnAll.
     */
    public OnClickListener clickListener;

    public SignContentView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Implemented by cards that may expose a read button; getRecReadView asks getReadView, and a
     * card without such a button returns null.
     */
    public interface RecItemView {
        void bindData(DigestData data);
        View getReadView();
    }

    /**
     * Selects which card showContent displays; SHELF_REC_BOOK is reached through showShelfRec, as
     * setData has no branch for it.
     */
    public enum ContentType {
        DEFAULT, SINGLE_BOOK, CHANNEL_BOOK, SHELF_REC_BOOK, BOOK_DIGEST, NEW_USER, LIVE_STREAMER, REC_INFO, MANOR_ENTER
    }

    /**
     * Every case follows the same steps: on first use create the card hidden, add it as a child,
     * and rerun setClickListenerOnAll so the new card gets clickListener; then make it visible and
     * record it in currentView. Hiding the old currentView first keeps a single card showing, and
     * if type names the current card it is hidden and shown again at once. Earlier cards stay
     * attached, so each keeps its bound content across switches.
     */
    private void showContent(ContentType type) {
        if (currentView != null) {
            currentView.setVisibility(GONE);
        }
        switch (type) {
            case DEFAULT:
                if (defaultView == null) {
                    defaultView = new ShelfRecErrorView(getContext());
                    defaultView.setVisibility(GONE);
                    addView(defaultView);
                    setClickListenerOnAll(clickListener);
                }
                defaultView.setVisibility(VISIBLE);
                currentView = defaultView;
                break;
            case SHELF_REC_BOOK:
                if (shelfRecBookView == null) {
                    shelfRecBookView = new ShelfRecSingleBook20View(getContext());
                    shelfRecBookView.setVisibility(GONE);
                    addView(shelfRecBookView);
                    setClickListenerOnAll(clickListener);
                }
                shelfRecBookView.setVisibility(VISIBLE);
                currentView = shelfRecBookView;
                break;
            case CHANNEL_BOOK:
                if (channelBookView == null) {
                    channelBookView = new ShelfRecChannelView(getContext());
                    channelBookView.setVisibility(GONE);
                    addView(channelBookView);
                    setClickListenerOnAll(clickListener);
                }
                channelBookView.setVisibility(VISIBLE);
                currentView = channelBookView;
                break;
            case SINGLE_BOOK:
                if (singleBookView == null) {
                    singleBookView = new ShelfRecSingleBookView(getContext());
                    singleBookView.setVisibility(GONE);
                    addView(singleBookView);
                    setClickListenerOnAll(clickListener);
                }
                singleBookView.setVisibility(VISIBLE);
                currentView = singleBookView;
                break;
            case BOOK_DIGEST:
                if (digestView == null) {
                    digestView = new ShelfRecDigestView(getContext());
                    digestView.setVisibility(GONE);
                    addView(digestView);
                    setClickListenerOnAll(clickListener);
                }
                digestView.setVisibility(VISIBLE);
                currentView = digestView;
                break;
            case NEW_USER:
                if (newUserView == null) {
                    newUserView = new ShelfNewUserView(getContext());
                    newUserView.setVisibility(GONE);
                    addView(newUserView);
                    setClickListenerOnAll(clickListener);
                }
                newUserView.setVisibility(VISIBLE);
                currentView = newUserView;
                break;
            case LIVE_STREAMER:
                if (streamerView == null) {
                    streamerView = new ShelfRecStreamerView(getContext());
                    streamerView.setVisibility(GONE);
                    addView(streamerView);
                    setClickListenerOnAll(clickListener);
                }
                streamerView.setVisibility(VISIBLE);
                currentView = streamerView;
                break;
            case REC_INFO:
                if (recInfoView == null) {
                    recInfoView = new ShelfRecInfoView(getContext());
                    recInfoView.setVisibility(GONE);
                    addView(recInfoView);
                    setClickListenerOnAll(clickListener);
                }
                recInfoView.setVisibility(VISIBLE);
                currentView = recInfoView;
                break;
            case MANOR_ENTER:
                if (manorView == null) {
                    manorView = new ShelfRecManorView(getContext());
                    manorView.setVisibility(GONE);
                    addView(manorView);
                    setClickListenerOnAll(clickListener);
                }
                manorView.setVisibility(VISIBLE);
                currentView = manorView;
                break;
        }
    }

    /**
     * Default card built from shelf_rec_book_error with an empty panel and an error panel;
     * bindData makes one of them visible and hides the other.
     */
    public class ShelfRecErrorView extends FrameLayout {
        public View emptyView;
        public View errorView;

        public ShelfRecErrorView(@NonNull Context context) {
            this(context, null);
        }

        public ShelfRecErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ShelfRecErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // The inflated layout fills the card; emptyView and errorView are looked up in it, and
            // the null checks below allow a layout that lacks either id.
            addView(View.inflate(context, R.layout.shelf_rec_book_error, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            emptyView = findViewById(R.id.empty);
            errorView = findViewById(R.id.error);
        }

        /**
         * An explicit defaultType wins: 2 shows the empty panel, 1 the error panel, and any other
         * non-zero value leaves both panels as they were. With null data or defaultType 0 the
         * choice falls to connectivity: the error panel when a network is available, the empty
         * panel when not. Example: defaultType 0 while offline leaves emptyView visible and
         * errorView gone.
         */
        public void bindData(DigestData data) {
            if (data != null && data.defaultType != 0) {
                if (data.defaultType == 2) {
                    if (errorView != null) {
                        errorView.setVisibility(GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(VISIBLE);
                    }
                } else if (data.defaultType == 1) {
                    if (emptyView != null) {
                        emptyView.setVisibility(GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(VISIBLE);
                    }
                }
            } else if (NetworkState.isNetworkAvailable()) {
                if (emptyView != null) {
                    emptyView.setVisibility(GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(VISIBLE);
                }
            } else {
                if (errorView != null) {
                    errorView.setVisibility(GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(VISIBLE);
                }
            }
        }

        public View getErrorView() {
            return errorView;
        }

        /**
         * Forwards the listener to the error panel as well, so taps on that panel reach the same
         * listener as taps on the card itself.
         */
        @Override
        public void setOnClickListener(@Nullable OnClickListener onClickListener) {
            super.setOnClickListener(onClickListener);
            if (errorView != null) {
                errorView.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Digest card: cover from mPic, title from mCardTitle and text from mDigest. It has no read
     * button, so getReadView returns null.
     */
    public class ShelfRecDigestView extends FrameLayout implements RecItemView {
        public final BookCoverView coverView;
        public TextView nameView;
        public final TextView reasonView;

        public ShelfRecDigestView(Context context) {
            this(context, null);
        }

        public ShelfRecDigestView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ShelfRecDigestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            addView(View.inflate(context, R.layout.shelf_rec_digest, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            coverView = (BookCoverView) findViewById(R.id.tv_rec_book_cover);
            nameView = (TextView) findViewById(R.id.tv_rec_book_name);
            reasonView = (TextView) findViewById(R.id.tv_rec_reason);
        }

        @Override
        public void bindData(DigestData data) {
            // Null data leaves the previous content in place.
            if (data == null) {
                return;
            }
            setCover(data.mPic);
            setTitle(data.mCardTitle);
            setReason(data.mDigest);
        }

        /**
         * A null title becomes empty text, so it clears the old title, while setCover below keeps
         * the old image when given no URL.
         */
        public void setTitle(String title) {
            if (title == null) {
                title = "";
            }
            if (nameView != null) {
                nameView.setText(title);
            }
        }

        /**
         * An empty or null URL skips loading, so the cover keeps whatever image was loaded before.
         */
        public void setCover(String url) {
            if (coverView == null || StringUtil.isEmpty(url)) {
                return;
            }
            RoundedImageUtils.loadCoverImageWithListener(coverView, url);
        }

        public void setReason(String reason) {
            if (reason == null) {
                reason = "";
            }
            if (reasonView != null) {
                reasonView.setText(reason);
            }
        }

        @Override
        public View getReadView() {
            return null;
        }
    }

    /**
     * Channel card showing up to two book covers plus the list name as reason text; it has no read
     * button.
     */
    public class ShelfRecChannelView extends FrameLayout implements RecItemView {
        public final BookCoverView firstCoverView;
        public final BookCoverView secondCoverView;
        public final TextView reasonView;

        public ShelfRecChannelView(Context context) {
            this(context, null);
        }

        public ShelfRecChannelView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ShelfRecChannelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            addView(View.inflate(context, R.layout.shelf_rec_channel_book, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            firstCoverView = (BookCoverView) findViewById(R.id.book_cover_first);
            secondCoverView = (BookCoverView) findViewById(R.id.book_cover_second);
            // Only the second cover gets a rank value, passed as 38 dp converted to pixels by
            // Util.dipToPixel2.
            secondCoverView.setRankValue(Util.dipToPixel2(38));
            reasonView = (TextView) findViewById(R.id.tv_rec_reason);
        }

        /**
         * Shows the covers of the first two entries of books; a cover the list does not hold keeps
         * what was loaded before, like an empty URL. Without the nested data nothing is rebound and
         * the old covers stay.
         */
        @Override
        public void bindData(DigestData data) {
            if (data != null && data.mBookShelfHeaderRecData != null
                    && data.mBookShelfHeaderRecData.books != null) {

                List<BookShelfHeaderRecData.Book> books = data.mBookShelfHeaderRecData.books;
                setFirstCover(books.size() > 0 ? books.get(0).pic : null);
                setSecondCover(books.size() > 1 ? books.get(1).pic : null);
                // The reason shows the list name; unlike the covers, a null name clears the old
                // text.
                setReason(data.mBookShelfHeaderRecData.name);
            }
        }

        public void setFirstCover(String url) {
            if (firstCoverView == null || StringUtil.isEmpty(url)) {
                return;
            }
            RoundedImageUtils.loadCoverImageWithListener(firstCoverView, url);
        }

        public void setSecondCover(String url) {
            if (secondCoverView == null || StringUtil.isEmpty(url)) {
                return;
            }
            RoundedImageUtils.loadCoverImageWithListener(secondCoverView, url);
        }

        public void setReason(String reason) {
            if (reason == null) {
                reason = "";
            }
            if (reasonView != null) {
                reasonView.setText(reason);
            }
        }

        @Override
        public View getReadView() {
            return null;
        }
    }

    /**
     * Single-book card: cover and title from the nested book, reason text from the header record
     * name, and a read button exposed through getReadView.
     */
    public class ShelfRecSingleBookView extends FrameLayout implements RecItemView {
        public final BookCoverView coverView;
        public TextView nameView;
        public final TextView reasonView;
        public final TextView readView;

        public ShelfRecSingleBookView(Context context) {
            this(context, null);
        }

        public ShelfRecSingleBookView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ShelfRecSingleBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            addView(View.inflate(context, R.layout.shelf_rec_single_book, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            coverView = (BookCoverView) findViewById(R.id.img_book_cover);
            nameView = (TextView) findViewById(R.id.tv_rec_book_name);
            reasonView = (TextView) findViewById(R.id.tv_rec_reason);
            readView = (TextView) findViewById(R.id.tv_rec_book_read);
        }

        @Override
        public void bindData(DigestData data) {
            // Needs the nested book, or nothing changes; bindSingleBook checks the same condition
            // before showing this card.
            if (data == null || data.mBookShelfHeaderRecData == null || data.mBookShelfHeaderRecData.book == null) {
                return;
            }
            setCover(data.mBookShelfHeaderRecData.book.pic);

            setReason(data.mBookShelfHeaderRecData.name);
            setName(data.mBookShelfHeaderRecData.book.bookName);
        }

        public void setName(String name) {
            if (name == null) {
                name = "";
            }
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        public void setCover(String url) {
            if (coverView == null || StringUtil.isEmpty(url)) {
                return;
            }
            RoundedImageUtils.loadCoverImageWithListener(coverView, url);
        }

        public void setReason(String reason) {
            if (reason == null) {
                reason = "";
            }
            if (reasonView != null) {
                reasonView.setText(reason);
            }
        }

        @Override
        public View getReadView() {
            return readView;
        }
    }

    /**
     * Larger single-book card whose look setStyle switches between three variants. bindData fills
     * only the cover, title and author line; popularity, tag, read text and album id are set
     * through separate setters.
     */
    public class ShelfRecSingleBook20View extends FrameLayout implements RecItemView {

        public final BookCoverView coverView;
        public TextView nameView;
        public final TextView readView;
        public final TextView tagView;
        public final TextView popularityView;
        public final TextView authorView;
        public final FrameLayout coverContainer;
        public final LinearLayout tagContainer;
        public final View albumLine;
        public final TextView albumPopularityView;
        public String albumId;
        public final View rootView;
        public final ImageView bottomShadow;
        public int tagHeight;
        public int tagWidth;

        public ShelfRecSingleBook20View(Context context) {
            this(context, null);
        }

        public ShelfRecSingleBook20View(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ShelfRecSingleBook20View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            rootView = View.inflate(context, R.layout.shelf_rec_single_book_20, null);
            addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            coverView = (BookCoverView) findViewById(R.id.img_book_cover);
            nameView = (TextView) findViewById(R.id.tv_rec_book_name);
            authorView = (TextView) findViewById(R.id.tv_author);
            readView = (TextView) findViewById(R.id.tv_rec_book_read);
            tagView = (TextView) findViewById(R.id.tv_rec_book_tag);
            popularityView = (TextView) findViewById(R.id.tv_rec_book_popularity);
            coverContainer = (FrameLayout) findViewById(R.id.book_cover_container);
            tagContainer = (LinearLayout) findViewById(R.id.tag_container);
            bottomShadow = (ImageView) findViewById(R.id.bottom_shadow);
            albumLine = findViewById(R.id.album_line);
            albumPopularityView = (TextView) findViewById(R.id.tv_rec_album_popularity);
        }

        @Override
        public void bindData(DigestData data) {
            if (data == null || data.mBookShelfHeaderRecData == null || data.mBookShelfHeaderRecData.book == null) {
                return;
            }
            setCover(data.mBookShelfHeaderRecData.book.pic);
            // The author line shows the header record name, not a field of the book.
            setAuthor(data.mBookShelfHeaderRecData.name);
            setName(data.mBookShelfHeaderRecData.book.bookName);
        }

        /**
         * Requires coverView to be non-null. Returns early when the listen marker already has the
         * requested state.
         */
        public void setCoverChecked(boolean checked) {
            if (coverView.isListenVisible() == checked) {
                return;
            }
            coverView.setListenVisible(checked);
        }

        /**
         * Three layouts. 27 uses book type 1, a cover moved 6 dp down with no bottom offset and no
         * shadow, vertically centred content, no tag row, and the album line and album popularity
         * shown, with the author capped at 5 ems. 26 and every other value use a cover hanging 10
         * dp below the bottom, the shadow, bottom gravity, the tag row and hidden album views;
         * they differ only in book type (2 versus 0) and read text. The rootView cast requires the
         * layout's root to be a LinearLayout.
         */
        public void setStyle(int style) {
            if (27 == style) {
                setReadText("\u8bd5\u542c");
                if (coverView != null) {
                    coverView.setBookType(1);

                    MarginLayoutParams lp = (MarginLayoutParams) coverView.getLayoutParams();
                    lp.bottomMargin = 0;
                    lp.topMargin = Util.dipToPixel2(6);

                    bottomShadow.setVisibility(GONE);
                }
                ((LinearLayout) rootView).setGravity(Gravity.CENTER_VERTICAL);

                tagContainer.setVisibility(GONE);
                albumLine.setVisibility(VISIBLE);
                albumPopularityView.setVisibility(VISIBLE);
                authorView.setMaxEms(5);
            } else if (26 == style) {
                setReadText("\u8bd5\u542c");
                if (coverView != null) {
                    coverView.setBookType(2);
                    MarginLayoutParams lp = (MarginLayoutParams) coverView.getLayoutParams();
                    //设置image偏移
                    lp.bottomMargin = -Util.dipToPixel2(10);
                    lp.topMargin = 0;

                    bottomShadow.setVisibility(VISIBLE);
                }
                ((LinearLayout) rootView).setGravity(Gravity.BOTTOM);
                tagContainer.setVisibility(VISIBLE);
                albumLine.setVisibility(GONE);
                albumPopularityView.setVisibility(GONE);
                authorView.setMaxLines(1);
                // setMaxWidth shares TextView's maximum-width setting with setMaxEms, so this
                // lifts the 5-em cap that an earlier style 27 may have left.
                authorView.setMaxWidth(Integer.MAX_VALUE);

            } else {
                setReadText("\u9605\u8bfb");
                if (coverView != null) {
                    coverView.setBookType(0);
                    MarginLayoutParams lp = (MarginLayoutParams) coverView.getLayoutParams();
                    //重置image偏移
                    lp.bottomMargin = -Util.dipToPixel2(10);
                    lp.topMargin = 0;

                    bottomShadow.setVisibility(VISIBLE);
                }
                ((LinearLayout) rootView).setGravity(Gravity.BOTTOM);
                tagContainer.setVisibility(VISIBLE);
                albumLine.setVisibility(GONE);
                albumPopularityView.setVisibility(GONE);
                authorView.setMaxLines(1);
                authorView.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        /**
         * The author text counts whenever it is non-empty, even if that view is hidden. The two
         * popularity views count only when isShown reports them and all their ancestors visible,
         * so which one can count depends on the visibility setStyle gave.
         */
        public boolean hasVisibleText() {
            if (authorView != null && StringUtil.isNotEmpty(authorView.getText().toString())) {
                return true;
            }
            if (popularityView != null && popularityView.isShown() && StringUtil.isNotEmpty(popularityView.getText().toString())) {
                return true;
            }
            if (albumPopularityView != null && albumPopularityView.isShown() && StringUtil.isNotEmpty(albumPopularityView.getText().toString())) {
                return true;
            }
            return false;
        }

        public void setAuthor(String author) {
            if (author == null) {
                author = "";
            }
            if (authorView != null) {
                authorView.setText(author);
            }
        }

        public void setName(String name) {
            if (name == null) {
                name = "";
            }
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        /**
         * Writes the same text into both popularity views; setStyle decides which one is seen.
         */
        public void setPopularity(String popularity) {
            if (popularity == null) {
                popularity = "";
            }
            if (popularityView != null) {
                popularityView.setText(popularity);
            }
            if (albumPopularityView != null) {
                albumPopularityView.setText(popularity);
            }

        }

        public void setTagText(String tag) {
            if (tag == null) {
                tag = "";
            }
            if (tagView != null) {
                tagView.setText(tag);
            }
        }

        public void setCover(String url) {
            if (coverView == null || StringUtil.isEmpty(url)) {
                return;
            }
            RoundedImageUtils.loadCoverImageWithListener(coverView, url);
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        /**
         * Unlike the other setters, passes null through as it is instead of turning it into empty
         * text.
         */
        public void setReadText(String read) {
            if (readView != null) {
                readView.setText(read);
            }
        }

        @Override
        public View getReadView() {
            return readView;
        }

        /**
         * Only the keyed setTag is mirrored onto the read button, so a listener on readView can
         * read the same keyed tags as one on the card; the single-argument setTag is not
         * forwarded.
         */
        @Override
        public void setTag(int key, Object tag) {
            super.setTag(key, tag);
            if (readView != null) {
                readView.setTag(key, tag);
            }
        }
    }

    public SignContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initDefaultView runs during construction, so the default card is visible and currentView is
     * non-null before any data arrives; clickListener is still null at this point.
     */
    public SignContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDefaultView(context);
    }

    /**
     * Returns 0 when newData cannot be tracked (null, empty id or a default item), 2 when it
     * repeats oldData (both non-default with the same mDataType and id), and 1 otherwise. Example:
     * old type 3 id "a" and new type 3 id "a" give 2; new type 2 id "a" gives 1, as does any new
     * item when oldData is null or default.
     */
    private int checkDataChange(DigestData oldData, DigestData newData) {
        if (newData == null) {
            return 0;
        }
        if (TextUtils.isEmpty(newData.getId())) {
            return 0;
        }
        if (newData.isDefault) {
            return 0;
        }
        if (oldData != null && !oldData.isDefault && oldData.mDataType == newData.mDataType && newData.getId().equals(oldData.getId())) {
            return 2;
        }
        return 1;
    }

    private void initDefaultView(Context context) {
        defaultView = new ShelfRecErrorView(context);
        defaultView.setVisibility(VISIBLE);
        addView(defaultView);
        currentView = defaultView;
        setClickListenerOnAll(clickListener);
    }

    private void setTextIfPresent(TextView tv, String str) {
        if (tv != null) {
            tv.setText(str);
        }
    }

    /**
     * Shows the manor card only when mBookShelfManorInfo is present, clearing its tag before
     * binding. Otherwise the manor card is detached and its field nulled, so the next manor item
     * builds a new one.
     */
    private void bindManorEnter(DigestData data) {
        if (data != null && data.mBookShelfManorInfo != null) {
            showContent(ContentType.MANOR_ENTER);
            if (manorView != null) {
                manorView.setTag(null);
                manorView.bindData(data);
            }
        } else {
            removeView(manorView);
            manorView = null;
        }
    }

    /**
     * Shows the new-user card only when data is non-null and ShelfNewUserRepository holds a model;
     * the card then calls refresh and is not given data. If either is missing, the card shown
     * before stays.
     */
    private void bindNewUser(DigestData data) {
        if (data != null && ShelfNewUserRepository.getInstance().getModel() != null) {
            showContent(ContentType.NEW_USER);
            if (newUserView != null) {
                newUserView.refresh();
            }
        }
    }

    private void bindRecInfo(DigestData data) {
        if (data == null) {
            return;
        }
        showContent(ContentType.REC_INFO);

        if (recInfoView != null) {
            recInfoView.setTag(null);
            recInfoView.bindData(data);
        }
    }

    /**
     * The streamer tag is set only when mBookShelfRecStreamer exists; otherwise the card keeps its
     * earlier tag, whereas the rec-info and manor cards have their tags cleared before binding.
     */
    private void bindStreamer(DigestData data) {
        if (data == null) {
            return;
        }
        showContent(ContentType.LIVE_STREAMER);

        if (streamerView != null) {
            if (data.mBookShelfRecStreamer != null) {
                streamerView.setTag(data.mBookShelfRecStreamer.tag);
            }
            streamerView.bindData(data);
        }
    }

    /**
     * Checks the nested book before switching cards, so incomplete data leaves the current card
     * showing instead of an empty single-book card.
     */
    public void bindSingleBook(DigestData data) {
        if (data == null || data.mBookShelfHeaderRecData == null || data.mBookShelfHeaderRecData.book == null) {
            return;
        }
        showSingleBook();
        if (singleBookView == null) {
            return;
        }
        singleBookView.bindData(data);
    }

    /**
     * data must be non-null, since isDefault is read at once. Codes: 2 channel, 3 single book, 4
     * new user, 6 streamer, 5 rec info, 99 manor entry, anything else digest; default items bypass
     * the codes. Returns false only when code 2 or 3 lacks mBookShelfHeaderRecData, which also
     * skips the report; every other path returns true, even when the bind method showed nothing.
     */
    public boolean setData(DigestData data) {
        if (data.isDefault) {
            bindDefault(data);
        } else {
            if (data.mDataType == 2) {
                if (data.mBookShelfHeaderRecData == null) {
                    return false;
                }
                bindChannel(data);
            } else if (data.mDataType == 3) {
                if (data.mBookShelfHeaderRecData == null) {
                    return false;
                }
                bindSingleBook(data);
            } else if (data.mDataType == 4) {
                bindNewUser(data);
            } else if (data.mDataType == 6) {
                bindStreamer(data);
            } else if (data.mDataType == 5) {
                bindRecInfo(data);
            } else if (data.mDataType == 99) {
                bindManorEnter(data);
            } else {
                bindDigest(data);
            }
        }

        // Reporting happens after binding and only for result 1, and currentData moves only then.
        // Example: item A, then A again, then a default item, then A reports A once, since the
        // default item leaves currentData at A.
        if (checkDataChange(currentData, data) == 1) {
            ShelfSignController.getInstance().reportBookDigestShown(data);
            currentData = data;
        }
        return true;

    }

    public View getDigestView() {
        return digestView;
    }

    public View getChannelView() {
        return channelBookView;
    }

    public ShelfRecErrorView getDefaultView() {
        return defaultView;
    }

    /**
     * Returns the same digest card as getDigestView.
     */
    public View getDigestContainer() {
        return digestView;
    }

    public ShelfRecSingleBook20View getShelfRecView() {
        return shelfRecBookView;
    }

    public ShelfRecInfoView getRecInfoView() {
        return recInfoView;
    }

    public ShelfRecManorView getManorView() {
        return manorView;
    }

    public ShelfRecStreamerView getStreamerView() {
        return streamerView;
    }

    public View getSingleBookView() {
        return singleBookView;
    }

    /**
     * Cards implementing RecItemView answer through getReadView (null for the digest and channel
     * cards); any other current card is searched for the tv_rec_book_read id, which yields null
     * when absent.
     */
    public View getRecReadView() {
        if (currentView instanceof RecItemView) {
            return ((RecItemView) currentView).getReadView();
        } else {
            return currentView != null ? currentView.findViewById(R.id.tv_rec_book_read) : null;
        }
    }

    /**
     * Applies the listener to whichever of the listed cards exist, and also to the read buttons of
     * both single-book cards so those buttons report to the same listener. showContent calls this
     * after each card creation, so cards that already exist simply get the same listener again.
     */
    public void setClickListenerOnAll(OnClickListener listener) {
        if (channelBookView != null) {
            channelBookView.setOnClickListener(listener);
        }
        if (singleBookView != null) {
            singleBookView.setOnClickListener(listener);
        }
        if (defaultView != null) {
            defaultView.setOnClickListener(listener);
        }
        if (shelfRecBookView != null) {
            shelfRecBookView.setOnClickListener(listener);
        }
        if (digestView != null) {
            digestView.setOnClickListener(listener);
        }
        if (singleBookView != null && singleBookView.getReadView() != null) {
            singleBookView.getReadView().setOnClickListener(listener);
        }
        if (shelfRecBookView != null && shelfRecBookView.getReadView() != null) {
            shelfRecBookView.getReadView().setOnClickListener(listener);
        }

        if (streamerView != null) {
            streamerView.setOnClickListener(listener);
        }

        if (recInfoView != null) {
            recInfoView.setOnClickListener(listener);
        }

        if (manorView != null) {
            manorView.setOnClickListener(listener);
        }
    }

    public void showDigest() {
        showContent(ContentType.BOOK_DIGEST);
    }

    /**
     * Null data returns before switching, so the current card stays.
     */
    public void bindDigest(DigestData data) {
        if (data == null) {
            return;
        }
        showDigest();
        if (digestView == null) {
            return;
        }
        digestView.bindData(data);
    }

    public void showChannel() {
        showContent(ContentType.CHANNEL_BOOK);
    }

    /**
     * Requires the books list, the same check as in ShelfRecChannelView.bindData, so an incomplete
     * item does not replace the current card.
     */
    public void bindChannel(DigestData data) {
        if (data == null || data.mBookShelfHeaderRecData == null || data.mBookShelfHeaderRecData.books == null) {
            return;
        }
        showChannel();
        if (channelBookView == null) {
            return;
        }
        channelBookView.bindData(data);
    }

    /**
     * Keeps the listener so that cards created later in showContent receive it. Cards created
     * earlier receive it at once.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
        setClickListenerOnAll(l);
    }

    /**
     * Unlike the other bind methods, shows the default card even for null data;
     * ShelfRecErrorView.bindData then picks its panel by connectivity.
     */
    public void bindDefault(DigestData data) {
        showContent(ContentType.DEFAULT);
        if (defaultView != null) {
            defaultView.bindData(data);
        }
    }

    /**
     * Only switches to the large single-book card; its content comes from that card's own setters,
     * reached through getShelfRecView.
     */
    public void showShelfRec() {
        showContent(ContentType.SHELF_REC_BOOK);
    }

    public void showSingleBook() {
        showContent(ContentType.SINGLE_BOOK);
    }
}
