/*
 * Shows a book's chapters in a recycler view inside a given container and keeps it in step with
 * TTS playback. show() stores the container, chapter list and a weak presenter reference, picks
 * the current chapter, builds the list, wires the click and scroll callbacks, and requests
 * per-book asset data. That data is parsed into a filter which is handed to the adapter on the
 * main thread. A sticky header follows the parent title of the rows at the top as the list
 * scrolls. The shared loading flag blocks progress, flag and current-chapter updates until show()
 * has received chapters and a book.
 */
package app.playback;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import account.login.AccountRequest;
import app.reader.chapend.ThemeColors;
import app.reader.chapter.CatalogChapterBean;
import app.reader.chapter.ChapterListAdapter;
import app.tts.playback.TtsPlayerPresenter;
import book.Book;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListPanel {
    /**
     * Root view passed to show(); every view lookup in this class starts from it, so show() must
     * run before any other public method is used.
     */
    public ViewGroup container;

    /**
     * Created on the first setupAdapter call and reused on later show() calls with new data; the
     * click, scroll and asset callbacks check it for null.
     */
    public ChapterListAdapter adapter;
    public FastScrollRecyclerView recyclerView;
    /**
     * Held weakly so the panel does not keep the presenter alive; row clicks are ignored once the
     * presenter has been collected.
     */
    public WeakReference<TtsPlayerPresenter> callbackRef;
    public ArrayList<ChapterItem> chapters;
    /**
     * Entry from chapters whose id matched the last setCurrentChapter call; it keeps its previous
     * value when no id matches.
     */
    public ChapterItem currentChapter;
    /**
     * Set to true when show() gets no chapters or no book; while true, notifyProgress,
     * refreshPreviousItem, setChapterFlag and setCurrentChapter do nothing.
     */
    public boolean loading = false;

    /**
     * Kept so that a repeated setupChapterList can remove the earlier listener before adding a new
     * one; otherwise each show() would stack another header handler.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Rebinds rows in place instead of notifying the adapter, so only the attached children are
     * touched and rows scrolled off screen are left as they are.
     */
    public final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int position) {
            // Rebind the visible rows for the given progress.
            FastScrollRecyclerView recycler = container.findViewById(R.id.recycler_view_id);
            int count = recycler.getChildCount();
            boolean initialExpandedState = false;
            boolean expandedStateDetected = false;
            for (int i = 0; i < count; i++) {
                ChapterListAdapter.ChapterViewHolder holder =
                    (ChapterListAdapter.ChapterViewHolder) recycler.getChildAt(i).getTag();
                CatalogChapterBean currentChapter = holder.entry;
                if (currentChapter == null) continue;
                // The first attached row that has an entry fixes the mode for the whole pass; rows
                // with no entry are skipped and take no part in that choice.
                if (!expandedStateDetected) {
                    initialExpandedState = currentChapter.expanded;
                    expandedStateDetected = true;
                }
                if (initialExpandedState) {
                    // In expanded mode only one row is rebound: for position 5, that is the row
                    // whose chapterId is 4. In the other mode every attached row with an entry is
                    // rebound.
                    if (holder.entry.chapterId + 1 == position) {
                        holder.bindItem(holder.entry);
                    }
                    continue;
                }
                holder.bindItem(holder.entry);
            }
        }
    };

    public void notifyProgress(int pos) {
        if (loading) return;
        progressListener.onProgress(pos);
    }

    /**
     * Returns false, so the header is shown, only when the first two attached children both carry
     * holders with entries and the first entry is locked and either not of type 1 or free. The
     * scroll listener and the posted runnable rely on it returning true in every other case,
     * because they then read both children's entries without further checks.
     */
    private boolean isHeaderHidden(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstChild = layoutManager.getChildAt(0);
        View secondChild = layoutManager.getChildAt(1);
        if (firstChild == null || secondChild == null
                || firstChild.getTag() == null || secondChild.getTag() == null) {
            return true;
        }
        ChapterListAdapter.ChapterViewHolder firstHolder =
                (ChapterListAdapter.ChapterViewHolder) firstChild.getTag();
        ChapterListAdapter.ChapterViewHolder secondHolder =
                (ChapterListAdapter.ChapterViewHolder) secondChild.getTag();
        if (firstHolder.entry == null || secondHolder.entry == null) return true;
        if (firstHolder.entry.locked && (firstHolder.entry.type != 1 || firstHolder.entry.free)) return false;
        return true;
    }

    /**
     * Complete receives isBookUnavailable(book) from show(). The adapter is set up before
     * recyclerView is assigned, and the scroll listener and the posted runnable read adapter and
     * recyclerView afterwards.
     */
    private void setupChapterList(final Book book, final ArrayList<ChapterItem> list, boolean Complete) {
        // Hide the sort toggle and the time label.
        TextView tvOrder = (TextView) container.findViewById(R.id.tv_chap_sort);
        tvOrder.setVisibility(View.GONE);
        View tvBuy = container.findViewById(R.id.tv_chap_time);
        tvBuy.setVisibility(View.INVISIBLE);

        setupAdapter(container, book, list);
        updateChapterUpdateText(container, list, Complete);
        recyclerView = container.findViewById(R.id.recycler_view_id);
        // Turning off change animations makes the notifyItemChanged calls from setChapterFlag and
        // refreshPreviousItem rebind rows directly, with no cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // Tapping the header goes to the top row's chapter when that row is of type 1. Otherwise
        // it goes to the adapter's parent id for the second row, and skips the jump when the
        // adapter returns -2. Both jumps go through the book's goto-chapter listener, not the
        // presenter.
        recyclerView.stickyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastScrollRecyclerView rv = container.findViewById(R.id.recycler_view_id);
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                View child0 = lm.getChildAt(0);
                View child1 = lm.getChildAt(1);
                ChapterListAdapter.ChapterViewHolder holder0 = (ChapterListAdapter.ChapterViewHolder) child0.getTag();
                ChapterListAdapter.ChapterViewHolder holder1 = (ChapterListAdapter.ChapterViewHolder) child1.getTag();
                if (holder0 != null && holder0.entry != null && holder0.entry.type == 1) {
                    if (book.getGotoChapListener() != null) {
                        book.getGotoChapListener().onGotoChap(holder0.entry.chapterId);
                    }
                } else if (adapter != null) {
                    int parentChapId = adapter.getParentId(holder1.entry.chapterId);
                    if (parentChapId != -2 && book.getGotoChapListener() != null) {
                        book.getGotoChapListener().onGotoChap(parentChapId);
                    }
                }
            }
        });

        adapter.setItemClickListener(new ChapterListAdapter.itemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The guards drop rapid repeat taps, a missing adapter, a collected presenter and
                // positions past the end before playback of the tapped row's chapterId is
                // requested.
                if (Util.inQuickClick()) return;
                if (adapter == null) return;
                if (callbackRef.get() == null) return;
                if (position >= adapter.getItemCount()) return;
                CatalogChapterBean item = adapter.getItem(position);
                callbackRef.get().playCatalogItem(item.chapterId);
            }
        });

        if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // The header colours are applied again on every scroll event; the header is then
            // hidden whenever isHeaderHidden says so, before any child is read.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FastScrollRecyclerView rv = (FastScrollRecyclerView) recyclerView;
                RelativeLayout mHeader = rv.stickyHeader;
                TextView headerText = rv.stickyTitle;
                FrameLayout headerPad = rv.headerCover;
                ImageView headerArr = rv.stickyArrow;
                headerText.setTextColor(ThemeColors.getThemeColor("theme_bg2", 1));
                ThemeColors.setIconColor(headerArr, ThemeColors.getThemeColor("theme_bg2", 0.25f));
                if (isHeaderHidden(rv)) {
                    mHeader.setVisibility(GONE);
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                View child0 = lm.getChildAt(0);
                View child1 = lm.getChildAt(1);
                ChapterListAdapter.ChapterViewHolder holder0 = (ChapterListAdapter.ChapterViewHolder) child0.getTag();
                ChapterListAdapter.ChapterViewHolder holder1 = (ChapterListAdapter.ChapterViewHolder) child1.getTag();
                mHeader.setVisibility(View.VISIBLE);
                headerArr.setRotation(180);
                headerPad.setPadding(Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
                // When the top row is of type 1 and the next is not, the header is pinned at the
                // top with the top row's title. When both are of type 1, the header is left
                // untouched.
                if (holder0.entry.type == 1) {
                    if (holder1.entry.type != 1) {
                        mHeader.offsetTopAndBottom(-mHeader.getTop());
                        headerText.setText(holder0.entry.title);
                    }
                } else {
                    if (holder1.entry.type == 1) {
                        // When scrolling up onto a new type-1 row, the title is taken from the
                        // adapter's parent name for the second row. The header is moved up by its
                        // full height once the scroll distance reaches the first child's bottom.
                        if (dy < 0) {
                            if (Math.abs(dy) >= child0.getBottom()) {
                                mHeader.offsetTopAndBottom(-mHeader.getHeight());
                            }
                            if (adapter != null) {
                                String title = adapter.getParentName(holder1.entry.chapterId);
                                if (!TextUtils.isEmpty(title)) {
                                    mHeader.setVisibility(VISIBLE);
                                    headerText.setText(title);
                                } else {
                                    mHeader.setVisibility(GONE);
                                }
                            }
                        }
                        // The header is pushed up by dy, capped at the space left by the incoming
                        // row. For example, a child of height 60 with top 20 gives offsetItem 40,
                        // so dy 50 moves the header by -40, while dy 10 moves it by -10.
                        int offsetItem = child1.getMeasuredHeight() - child1.getTop();
                        mHeader.offsetTopAndBottom(-(Math.abs(dy) > Math.abs(offsetItem) ? offsetItem : dy));
                    } else {
                        // When neither top row is of type 1, the title comes from the second row's
                        // parent and the header is snapped back to the top.
                        if (adapter != null) {
                            String title = adapter.getParentName(holder1.entry.chapterId);
                            if (!TextUtils.isEmpty(title)) {
                                mHeader.setVisibility(VISIBLE);
                                headerText.setText(title);
                            } else {
                                mHeader.setVisibility(GONE);
                            }
                        }
                        mHeader.offsetTopAndBottom(-mHeader.getTop());
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);


        // Posted so that it runs after the view has been attached and laid out. It scrolls the
        // current chapter to the top and sets the header's title from the adapter's parent name
        // for that chapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) return;
                RelativeLayout mHeader = recyclerView.stickyHeader;
                TextView headerText = recyclerView.stickyTitle;
                mHeader.setBackgroundColor(ThemeColors.getThemeColor("theme_bg2", 1));
                // indexOf gives -1 when the chapter is not found. For a chapter whose mLevel is
                // not 1, the row before it is brought to the top: for example, index 7 becomes 6.
                int index = chapters.indexOf(currentChapter);
                if (currentChapter != null && currentChapter.mLevel != 1) index--;
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                if (isHeaderHidden(recyclerView)) {
                    mHeader.setVisibility(GONE);
                    return;
                }
                String title = null;
                if (currentChapter != null) title = adapter.getParentName(currentChapter.getId());
                if (!TextUtils.isEmpty(title)) {
                    mHeader.setVisibility(VISIBLE);
                    headerText.setText(title);
                } else {
                    mHeader.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Switches between three states. Loading with no book hides the header and list and shows
     * loading_container. Loading with a book hides the same two and shows list_scrooll instead.
     * Not loading shows the header and list and hides both placeholders. The optional views are
     * null-checked, but loading_container is used directly, so the layout must contain it.
     */
    private void updateLoadingState(ViewGroup view, boolean loading, Book book) {
        View loadingUi = view.findViewById(R.id.loading_container);
        if (loading) {
            if (book == null) {
                if (view.findViewById(R.id.pop_read_chap_list2_header) != null)
                    view.findViewById(R.id.pop_read_chap_list2_header).setVisibility(GONE);
                if (view.findViewById(R.id.recycler_view_id) != null)
                    view.findViewById(R.id.recycler_view_id).setVisibility(GONE);
                loadingUi.setVisibility(View.VISIBLE);
            } else {
                if (view.findViewById(R.id.pop_read_chap_list2_header) != null)
                    view.findViewById(R.id.pop_read_chap_list2_header).setVisibility(GONE);
                if (view.findViewById(R.id.recycler_view_id) != null)
                    view.findViewById(R.id.recycler_view_id).setVisibility(GONE);
                if (view.findViewById(R.id.list_scrooll) != null)
                    view.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
                loadingUi.setVisibility(GONE);
            }
        } else {
            if (view.findViewById(R.id.pop_read_chap_list2_header) != null)
                view.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.VISIBLE);
            if (view.findViewById(R.id.recycler_view_id) != null)
                view.findViewById(R.id.recycler_view_id).setVisibility(View.VISIBLE);
            if (view.findViewById(R.id.list_scrooll) != null)
                view.findViewById(R.id.list_scrooll).setVisibility(GONE);
            loadingUi.setVisibility(GONE);
        }
    }

    /**
     * show() passes this result as Complete, so a book that is off-shelf, has mBookOverStatus 1 or
     * has mBookID 0 gets the finished label with the chapter count.
     */
    private boolean isBookUnavailable(Book book) {
        return book == null || book.getBookInfo() == null
               || book.isOffShelf()
               || book.getBookInfo().mBookOverStatus == 1
               || book.getBookInfo().mBookID == 0;
    }


    /**
     * Uses the same index rule as the posted runnable but leaves 100dp above the row. It reads the
     * recyclerView field, so setupChapterList must already have run.
     */
    private void scrollToCurrentChapter() {
        int index = chapters.indexOf(currentChapter);
        if (currentChapter != null && currentChapter.mLevel != 1) index--;
        ((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(index, Util.dipToPixel2(100));
    }

    /**
     * A new vertical layout manager is set on every call, while an existing adapter is given the
     * new chapters instead of being replaced. The current chapter is pushed before the full
     * refresh so that the rebound rows can mark it.
     */
    private void setupAdapter(ViewGroup view, Book book, ArrayList<ChapterItem> chapterIds) {
        FastScrollRecyclerView recyclerView = view.findViewById(R.id.recycler_view_id);
        recyclerView.setVisibility(VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(APP.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new ChapterListAdapter(recyclerView, chapterIds, 0, book, false);
        } else {
            adapter.setChapters(chapterIds, 0, book);
        }
        recyclerView.setAdapter(adapter);
        adapter.setCurrentChapter(currentChapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A finished book shows a finished label with the list size. Otherwise the label shows the
     * last item's id plus one: a last id of 41 is shown as 42. A non-finished empty list leaves
     * the view visible with its text unchanged.
     */
    private void updateChapterUpdateText(ViewGroup view, ArrayList<ChapterItem> chapters, boolean Complete) {
        TextView chapterUpdateText = view.findViewById(R.id.tv_chap_update);
        if (chapterUpdateText == null) return;

        if (chapters == null) {
            chapterUpdateText.setVisibility(GONE);
            return;
        }

        chapterUpdateText.setVisibility(VISIBLE);
        if (Complete) {
            chapterUpdateText.setText("已完结" + " " + "共" + chapters.size() + "章");
        } else if (!chapters.isEmpty()) {
            Object data = chapters.get(chapters.size() - 1);
            if (data instanceof ChapterItem) {
                chapterUpdateText.setText("连载中" + " " + "最近更新" + (((ChapterItem) data).getId() + 1) + "章");
            } else {
                chapterUpdateText.setText("连载中");
            }
        }
    }

    public void requestChapterAssets(String bookId) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("timestamp", System.currentTimeMillis() + "");
        requestParams.put("bid", bookId);
        requestParams.put("usr", Account.getInstance().getUserName());
        // The parameters are signed while still in the map, before it is turned into a query
        // string; a change to the map after this point would not be covered by the signature.
        AccountRequest.signParams(requestParams);
        String paramsTxt = Util.getUrledParamStr(requestParams);
        PluginRely.getUrlString(true, PluginRely.appendURLParam(URL.URL_CHAP_ASSET + paramsTxt),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int mgsType, Object data, Object... objParams) {
                        // Only message type 5 with a non-empty string is parsed. The cache
                        // callback passes its string argument to the same parser and always
                        // returns false.
                        if (mgsType == 5) {
                            if (data instanceof String) {
                                String jsonData = (String) data;
                                if (!TextUtils.isEmpty(jsonData)) {
                                    parseAssetResponse(jsonData);
                                }
                            }
                        }
                    }
                }, new PluginRely.IPluginHttpCacheListener() {
                    @Override
                    public <T> boolean isCacheAvailable(String url, Object... objParams) {
                        if (url == null || TextUtils.isEmpty(url)) return false;
                        parseAssetResponse(url);
                        return false;
                    }
                });
    }

    /**
     * When isFree is true, the filter comes back enabled and with no positions. Otherwise
     * positions 0 through freeCount are added, inclusive, when freeCount is above 0; for example,
     * 3 adds 0, 1, 2 and 3. The asset string then has its brackets stripped and is split on
     * commas. Each token is either a single number or an inclusive range "a-b", so "[5, 8-10]"
     * adds 5, 8, 9 and 10.
     */
    public ChapterListAdapter.ChapterFilter parseChapterAssets(JSONObject body) throws JSONException {
        final ChapterListAdapter.ChapterFilter filter = new ChapterListAdapter.ChapterFilter();
        boolean isFree = body.optBoolean("isFree");
        filter.enabled = isFree;
        if (isFree) return filter;
        String asset = body.optString("asset");
        int freeCount = body.optInt("freeCount");
        for (int i = 0; i <= freeCount; i++) {
            if (freeCount <= 0) break;
            filter.addPosition(i);
        }
        if (TextUtils.isEmpty(asset)) return filter;
        String[] assets = asset.replace("[", "").replace("]", "").split(",");
        for (String assetStr : assets) {
            assetStr = assetStr.trim();
            if (TextUtils.isEmpty(assetStr)) continue;
            if (assetStr.contains("-")) {
                String[] rangeStr = assetStr.split("-");
                // Tokens that split into anything other than two parts are skipped. A range whose
                // start is above its end adds nothing. A token that is not numeric throws
                // NumberFormatException, which parseAssetResponse catches and logs.
                if (rangeStr.length != 2) continue;
                int start = Integer.parseInt(rangeStr[0]);
                int end = Integer.parseInt(rangeStr[1]);
                for (int i = start; i <= end; i++) {
                    filter.addPosition(i);
                }
            } else {
                filter.addPosition(Integer.parseInt(assetStr));
            }

        }
        return filter;
    }

    /**
     * Only code 0 with a body object produces a filter. The filter is built on the calling thread,
     * but setFilter is posted to the main handler because it changes the adapter. Any failure is
     * logged and leaves the adapter's filter as it was.
     */
    public void parseAssetResponse(String responseData) {
        try {
            JSONObject response = new JSONObject(responseData);
            if (response.optInt("code") == 0) {
                final JSONObject body = response.optJSONObject("body");
                if (body == null) return;
                final ChapterListAdapter.ChapterFilter filter = parseChapterAssets(body);
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) adapter.setFilter(filter);
                    }
                });
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Rebinds the row before index, so index 3 refreshes row 2. Nothing happens while loading,
     * without a container, for index 0 or for an index past the end.
     */
    public void refreshPreviousItem(int index) {
        if (loading || container == null) return;
        if (index >= adapter.getItemCount()) return;
        int previousIndex = index - 1;
        if (previousIndex < 0) return;
        adapter.notifyItemChanged(previousIndex);
    }

    /**
     * A negative index is clamped to 0, so -1 flags row 0. The flag is stored on the adapter item
     * and that row is rebound.
     */
    public void setChapterFlag(int index, boolean loadingNow) {
        if (loading || container == null) return;
        if (index >= adapter.getItemCount()) return;
        if (index < 0) index = 0;
        adapter.getItem(index).flagged = loadingNow;
        adapter.notifyItemChanged(index);
    }

    /**
     * Missing chapters or a missing book switch to the loading state and return, leaving earlier
     * chapters and the earlier presenter in place. loading is cleared before setCurrentChapter,
     * because that method returns early while loading is true.
     */
    public void show(Book book, ArrayList<ChapterItem> chapterIds, ViewGroup view, int chapterId, TtsPlayerPresenter iListener) {
        container = view;
        if (chapterIds == null || chapterIds.isEmpty() || book == null) {
            loading = true;
            updateLoadingState(view, loading, book);
            return;
        }
        callbackRef = new WeakReference<>(iListener);
        chapters = chapterIds;
        loading = false;
        setCurrentChapter(chapterId, false);
        setupChapterList(book, chapterIds, isBookUnavailable(book));
        requestChapterAssets("" + book.getBookInfo().mBookID);
        loading = false;
        updateLoadingState(view, loading, book);
    }

    /**
     * After this the posted header runnable returns early. The adapter, container and chapter list
     * are kept.
     */
    public void release() {
        recyclerView = null;
        callbackRef = null;
    }

    /**
     * A negative id is clamped to 0, and the first chapter with a matching id becomes current.
     * With needRefresh and an existing adapter, the list is refreshed and scrolled to that
     * chapter. Exceptions are logged, not thrown.
     */
    public void setCurrentChapter(int chapterId, boolean needRefresh) {
        try {
            if (chapters == null || loading) return;
            if (chapterId < 0) chapterId = 0;
            for (ChapterItem chap : chapters) {
                if (chapterId == chap.getId()) {
                    currentChapter = chap;
                    break;
                }
            }
            if (needRefresh && adapter != null) {
                adapter.setCurrentChapter(currentChapter);
                adapter.notifyDataSetChanged();
                scrollToCurrentChapter();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public interface ProgressListener {
        void onProgress(int position);
    }
}
