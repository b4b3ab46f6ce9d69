/*
 * Presents a book's chapter catalog as a flat RecyclerView list in which a level-1 row can hide
 * and restore the rows nested under it. Chapters become CatalogChapterBean rows in items;
 * collapseGroup moves a parent's child rows into a ChapterGroup in collapsedGroups, and
 * insertGroup puts them back beside the parent, each sending a range notification. The reversed
 * flag decides whether children sit after or before their parent, so collapsing, re-inserting, the
 * parent lookups and the arrow rotation all read it. Binding styles each row from the current
 * chapter, download checks, filter and hot-tag positions, and the compact flag.
 */
package app.reader.chapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import book.Book;
import book.BookReadModelExt;
import book.CircleBook;
import app.reader.chapend.ThemeColors;
import config.ConfigCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every instance and rewritten on each bind, to 20dp in compact mode or 10dp
     * otherwise. A row's left padding is (level - 1) times this value, so a level-3 row gets 40dp
     * compact or 20dp full.
     */
    public static int itemPaddingPx = Util.dipToPixel(APP.getAppContext(), 20);
    /**
     * Read from resources once, when the class loads; bindItem passes it through the night-mode
     * helper before colouring the current chapter's title.
     */
    public static final int accentColor = APP.getResources().getColor(R.color.color_common_text_accent);
    /**
     * The visible rows in display order, and adapter positions index straight into it. Rows hidden
     * by a collapse live only in collapsedGroups until they are re-inserted.
     */
    public ArrayList<CatalogChapterBean> items;
    /**
     * Fixed at construction; it selects the compact styling branches in onBindViewHolder and
     * bindItem.
     */
    public final boolean compact;
    /**
     * True while items is in reversed order. Child rows then sit before their parent, which flips
     * the direction of collapseGroup, insertGroup and the expand-arrow rotation.
     */
    public boolean reversed;
    /**
     * Asset icons are hidden when this is null or enabled; otherwise its positions are matched
     * against bean.id + 1.
     */
    public ChapterFilter filter;
    /**
     * Hot-tag positions, matched against bean.id + 1 like the filter, so chapter id 0 matches
     * position 1.
     */
    public List<Integer> filterPositions;

    /**
     * Holds the positions whose rows hide the asset icon, plus a switch that hides the icon on
     * every row when set.
     */
    public static class ChapterFilter {
        public List<Integer> positions = new ArrayList<>();
        public boolean enabled;

        public void addPosition(int pos) {
            positions.add(pos);
        }
    }

    /**
     * Each collapse appends a new group keyed by the parent's id. insertGroup reads the first
     * group whose groupId matches.
     */
    public final List<ChapterGroup> collapsedGroups = new ArrayList<>();

    /**
     * The child rows cut out of items by one collapse. They are stored in reverse of their removal
     * order, and insertGroup compares the first two ids to restore display order.
     */
    public static class ChapterGroup {
        public int groupId;
        public List<CatalogChapterBean> items;

        public ChapterGroup(int groupId, List<CatalogChapterBean> items) {
            this.groupId = groupId;
            this.items = items;
        }
    }

    /**
     * Receives the row's adapter position as read at click time.
     */
    public interface itemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The returned value is handed back from onLongClick, so returning true consumes the long
     * press.
     */
    public interface itemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public interface ExpandCallback {
        void onExpand(CatalogChapterBean groupItem);
        void onCollapse(CatalogChapterBean groupItem);
    }

    /**
     * The row's arrow handler calls onExpand while the row is expanded, and this removes its
     * children. It calls onCollapse while the row is collapsed, and this re-inserts them. The
     * handler flips bean.expanded only after the call returns.
     */
    public final ExpandCallback expandCallback = new ExpandCallback() {
        @Override
        public void onExpand(CatalogChapterBean groupItem) {
            collapseGroup(groupItem);
        }

        @Override
        public void onCollapse(CatalogChapterBean groupItem) {
            // Defaults to index 0 when the group row is not found in items.
            int collapseId = 0;
            for (int i = 0; i < items.size(); i++) {
                CatalogChapterBean item = items.get(i);
                if (item.id == groupItem.id) {
                    collapseId = i;
                    break;
                }
            }
            insertGroup(groupItem, collapseId);
            // In reversed order the children go in before the parent, so with the parent at index
            // 0 they land at the very top. Scrolling to position 0 brings them into view. The cast
            // requires the RecyclerView to use a LinearLayoutManager.
            if (reversed && collapseId == 0) {
                // 倒序且位于第一项时，滚动到顶部
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(0, 0);
            }
        }
    };

    public LayoutInflater inflater;
    public itemClickListener clickListener;
    public itemLongClickListener longClickListener;
    /**
     * Used only to reach its layout manager when scrolling after a reversed insert.
     */
    public final FastScrollRecyclerView recyclerView; // 存储RecyclerView引用

    /**
     * Builds one row per chapter in source order, with no groups collapsed and reversed false; a
     * null list gives an empty adapter.
     */
    public ChapterListAdapter(FastScrollRecyclerView recyclerView, ArrayList<ChapterItem> chapters
            , int currentIndex, Book book, boolean compact) {
        this.compact = compact;
        this.items = new ArrayList<>();

        // 转换 ChapterItem 为 CatalogChapterBean
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem chapter = chapters.get(i);
                // A row has children when the next entry is not level 1. Levels [1, 2, 2, 1] give
                // [true, true, false, false], and the last entry never has children.
                boolean hasChildren = (i + 1 < chapters.size()) &&
                        (chapters.get(i + 1).mLevel != 1);

                items.add(new CatalogChapterBean(chapter, hasChildren, true, false));
            }
        }

        this.book = book;
        this.recyclerView = recyclerView;

        // The inflater comes from the application context, not from the RecyclerView's context.
        inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Book book;
    /**
     * Set through setCurrentChapter. Rows whose id equals its id get the current-chapter styling,
     * and in the full layout no asset icon.
     */
    public ChapterItem currentChapter;

    /**
     * Caches the row's child views and remembers, in entry, the bean it was last bound to;
     * updateDownloadState checks that bean before refreshing.
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public FrameLayout expandButtonContainer;
        public ImageView expandButton;
        public ImageView assetIcon;
        public LinearLayout contentLayout;
        public ImageView divider;
        public TextView hotTag;
        public PlayTrendsView trendsView;
        public CatalogChapterBean entry;

        public ChapterViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_content_id);
            expandButtonContainer = itemView.findViewById(R.id.fl_item_expand_btn);
            expandButton = itemView.findViewById(R.id.item_expand_btn);
            assetIcon = itemView.findViewById(R.id.item_asset);
            contentLayout = itemView.findViewById(R.id.ll_content);
            divider = itemView.findViewById(R.id.item_div);
            hotTag = itemView.findViewById(R.id.tv_tag_hot);
            trendsView = itemView.findViewById(R.id.id_playlist_trends);
        }

        /** The chapter's download moved on: the row is bound again, which shows its state. */
        public void updateDownloadState(CatalogChapterBean bean) {
            int position = getAdapterPosition();
            // The entry check skips holders recycled for a different chapter, and NO_POSITION
            // covers holders no longer in the list.
            if (position != RecyclerView.NO_POSITION && bean == entry) {
                notifyItemChanged(position);
            }
        }

        /**
         * Applies state styling after onBindViewHolder has set text, icons and listeners. Each
         * branch resets what the other sets (bold, trend view, text colour) because a holder is
         * reused across rows.
         */
        public void bindItem(CatalogChapterBean bean) {
            this.entry = bean;

            boolean isCurrentChapter = currentChapter != null && currentChapter.getId() == entry.id;
            float opacity = 1.0f;
            if (isCurrentChapter) {
                // 如果是当前章节，直接设置文本颜色为强调色，并加粗
                int accentColorStyle = Util.getNightColorV2(accentColor);
                titleView.setTextColor(accentColorStyle);
                if (!compact) {
                    titleView.getPaint().setFakeBoldText(true);
                    // Shows a three-bar trend of 3dp bars, animated only while the bean is marked
                    // playing.
                    trendsView.setBarWidth(Util.dipToPixel2(3));
                    trendsView.setBarCount(3);
                    trendsView.setVisibility(View.VISIBLE);
                    if(bean.playing){
                        trendsView.startTrends();
                    }else {
                        trendsView.stopTrends();
                    }
                }
            } else {
                // 如果不是当前章节，且不是紧凑模式，取消加粗
                if (!compact) {
                    titleView.getPaint().setFakeBoldText(false);
                    trendsView.setVisibility(View.GONE);
                    trendsView.stopTrends();
                }
                // Any one of these checks gives the title 0.65 opacity: the bean's own downloaded
                // flag, a circle book whose file holds the chapter, or an extended read model that
                // has loaded it.
                boolean isReadFilePull = entry.downloaded ||
                        (currentChapter != null && currentChapter.getId() == entry.id) ||
                        (book instanceof CircleBook && CircleBook.isChapterDownloaded(book.getBookInfo().mFile, entry.id)) ||
                        (book instanceof BookReadModelExt && ((BookReadModelExt) book).isChapterLoaded(entry.id));

                opacity = isReadFilePull ? 0.65f : 1.0f;
                // 根据布局模式设置文本颜色的透明度
                if (compact) {
                    ThemeColors.setTextAlpha(titleView, opacity);
                } else {
                    // 获取基础文本颜色并设置透明度
                    int baseTextColor = itemView.getResources().getColor(R.color.color_common_text_secondary);
                    titleView.setTextColor(ThemeColors.applyAlpha(baseTextColor, opacity));

                }
            }
            // 根据布局模式应用相应的图标效果

            if (compact) {
                // In compact mode the expand arrow takes the title's opacity, so it stays at 1.0
                // for the current chapter and for chapters that none of the checks match.
                ThemeColors.setIconAlpha(assetIcon, 0.5f);
                ThemeColors.setIconAlpha(expandButton, opacity);
                ThemeColors.setIconAlpha(divider, 0.5f);
            } else {
                // The full layout tints the asset icon with the theme_bg2 colour at 0.25 alpha.
                ThemeColors.setIconColor(assetIcon, ThemeColors.getThemeColor("theme_bg2", 0.25f));
            }

        }

    }

    // 选择指定章节的方法，传入章节
    private void selectChapter(final ChapterItem item) {
        // This expands a group only when the chapter is missing from items and sits inside a
        // stored group whose parent row is visible. parentItemPos is set on that path alone, so a
        // visible chapter, or a visible collapsed level-1 row, leaves the list unchanged.
        if (item == null) return;

        boolean parentExpanded = false; // 记录章节的父章节是否展开
        boolean foundInVisibleItems = false; // 记录是否在可见列表中找到章节
        CatalogChapterBean parentItem = null; // 记录章节的父章节
        int parentItemPos = -1; // 记录章节的父章节位置

        // 首先在当前可见列表中查找
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == item.getId()) {
                foundInVisibleItems = true;

                // 如果选中项本身就是父章节
                if (items.get(i).level == 1) {
                    parentExpanded = items.get(i).expanded;
                    if (!parentExpanded) {
                        parentItem = items.get(i);
                    }
                } else {
                    parentExpanded = true;
                }

                break;
            }
        }

        // 如果未在可见列表中找到，需要从收起的分组中查找
        if (!foundInVisibleItems) {
            // Staying at -1 means the chapter is in no stored group, so nothing is expanded.
            int matchedParentId = -1;

            // 直接遍历查找 chapterId 是否匹配
            for (ChapterGroup group : collapsedGroups) {
                boolean found = false;
                for (CatalogChapterBean chapterItem : group.items) {
                    if (chapterItem.id == item.getId()) {
                        matchedParentId = group.groupId;
                        found = true;
                        break; // 找到匹配的 chapterId，跳出循环
                    }
                }
                if (found) {
                    break; // 找到后直接跳出分组循环
                }
            }

            // 找到匹配的 groupId 后，再遍历 items 查找对应项
            if (matchedParentId != -1) {
                // The parent must itself be a visible row. A parent hidden inside another group
                // leaves parentItemPos at -1.
                for (int i = 0; i < items.size(); i++) {
                    if (matchedParentId == items.get(i).id) {
                        parentItem = items.get(i);
                        parentItemPos = i;
                        break;
                    }
                }
            }
        }

        // 如果父章节未展开
        if (!parentExpanded && parentItem != null && parentItemPos != -1) {
            // The flag is set before insertGroup runs, so the parent's arrow is drawn as expanded
            // the next time the row is bound.
            parentItem.expanded = true;
            insertGroup(parentItem, parentItemPos);
        }
    }



    /**
     * Reverses the list in place without notifying; toggleOrder sends the notification afterwards.
     */
    private void reverseItems() {
        if (items == null || items.isEmpty()) {
            return;
        }
        Collections.reverse(items);
    }


    /**
     * Rebuilds items exactly as the constructor does, in forward order with reversed cleared, and
     * drops stored groups. No change notification is sent, so the caller must refresh the adapter.
     */
    public void setChapters(ArrayList<ChapterItem> chapters, int chapterIndex, Book book) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }



        // 转换 ChapterItem 为 CatalogChapterBean
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem chapter = chapters.get(i);
                boolean hasChildren = (i + 1 < chapters.size()) &&
                        (chapters.get(i + 1).mLevel != 1);

                items.add(new CatalogChapterBean(chapter, hasChildren, true, false));
            }
        }
        reversed = false;
        collapsedGroups.clear();
        this.book = book;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Puts a stored group's rows back next to the visible group row at position: right after it in
     * forward order, right before it in reversed order. When no stored group matches, nothing is
     * inserted and a zero-count insert is notified.
     */
    public void insertGroup(CatalogChapterBean groupCatalog, int position) {
        if (groupCatalog == null) return; // 检查 groupList 是否为空

        int insertedCount = 0; // 记录插入的元素数量

        if (!reversed) {
            // 正序时，从选中的组位置之后插入
            int insertPos = position + 1;

            // Each add at the same insertPos pushes earlier adds down, so the loop direction
            // decides the final order.
            for (ChapterGroup group : collapsedGroups) {
                if (group.groupId == groupCatalog.id) {
                    // 将整个组按照指定的顺序插入 items
                    List<CatalogChapterBean> groupItems = group.items;
                    insertedCount = groupItems.size();

                    if (insertedCount > 1) {
                        CatalogChapterBean firstItem = groupItems.get(0);
                        CatalogChapterBean secondItem = groupItems.get(1);

                        // A group collapsed in forward order is stored with descending ids, and
                        // one collapsed in reversed order with ascending ids. For example,
                        // children 5, 6, 7 collapsed forward are stored as [7, 6, 5]. Adding 7,
                        // then 6, then 5 at insertPos yields 5, 6, 7 after the parent.
                        if (firstItem.id > secondItem.id) {
                            // 如果第一个元素的章节标识大于第二个，按原顺序遍历并插入到 items
                            for (CatalogChapterBean item : groupItems) {
                                item.expanded = true; // 设置为展开状态
                                items.add(insertPos, item);

                            }
                        } else {
                            // 否则，逆序遍历并插入到 items
                            for (int i = insertedCount - 1; i >= 0; i--) {
                                CatalogChapterBean item = groupItems.get(i);
                                item.expanded = true; // 设置为展开状态
                                items.add(insertPos, item);
                            }
                        }
                    } else if (insertedCount == 1) {
                        // 如果只有一个元素，直接插入
                        items.add(insertPos, groupItems.get(0));
                    }
                    break;
                }
            }
        } else {
            // 逆序时，从选中的组位置插入
            for (ChapterGroup group : collapsedGroups) {
                if (group.groupId == groupCatalog.id) {
                    List<CatalogChapterBean> groupItems = group.items;
                    insertedCount = groupItems.size();

                    if (insertedCount > 1) {
                        CatalogChapterBean firstItem = groupItems.get(0);
                        CatalogChapterBean secondItem = groupItems.get(1);

                        // Reversed display needs descending ids before the parent. A stored [7, 6,
                        // 5] is added as 5, 6, 7 at position, and a stored [5, 6, 7] is added in
                        // order; both end as 7, 6, 5 with the parent after them.
                        if (firstItem.id > secondItem.id) {
                            // 如果第一个元素的章节标识大于第二个，逆序遍历并插入到 items
                            for (int i = insertedCount - 1; i >= 0; i--) {
                                CatalogChapterBean item = groupItems.get(i);
                                item.expanded = true; // 设置为展开状态
                                items.add(position, item);
                            }
                        } else {
                            // 否则，按原顺序遍历并插入到 items
                            for (CatalogChapterBean item : groupItems) {
                                item.expanded = true; // 设置为展开状态
                                items.add(position, item);
                            }
                        }
                    } else if (insertedCount == 1) {
                        // 如果只有一个元素，直接插入
                        items.add(position, groupItems.get(0));
                    }
                    break;
                }
            }
        }

        // 使用 notifyItemRangeInserted 通知适配器插入了多少元素
        notifyItemRangeInserted(!reversed ? position + 1 : position, insertedCount);
    }

    /**
     * Sends a non-realtime click event for an expand or collapse tap on entry, which must be
     * non-null. The page key and name fall back to empty strings without book info. Serialization
     * or send failures are logged and not rethrown.
     */
    public void reportExpandClick(CatalogChapterBean entry) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";

            if (book != null && book.getBookInfo() != null) {
                mapData.page_key = String.valueOf(book.getBookInfo().mBookID);
                mapData.page_name = book.getBookInfo().mName;
            } else {
                mapData.page_key = "";

                mapData.page_name = "";
            }

        mapData.cli_res_type = "chapter_but";
        mapData.cli_res_id = String.valueOf(entry.id);
        mapData.cli_res_name = "章节_展开/收起";
        mapData.block_type = "bookindex";
        mapData.block_name = "目录页";
        try {
            // fastjson maps the event object's fields to a JSON object, which is then sent as a
            // string.
            JSONObject json = (JSONObject) JSON.toJSON(mapData);
            if (json != null) {
                PluginRely.clickEventNoRealtime(json.toString());
            }
        } catch (Throwable tr) {
            LOG.e(tr);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it send no adapter notification.
     */
    public ArrayList<CatalogChapterBean> getItems() {
        return items;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the visible rows.
     */
    public CatalogChapterBean getItem(int position) {
        return items.get(position);
    }

    /**
     * Scans backward from the row before the chapter for the nearest level-1 row, so a level-1
     * chapter yields the previous level-1 row, not itself. For example, ids 10, 11, 12 at levels
     * 1, 2, 2 give 10 for chapter 12. An unknown id starts from the last row, and that row itself
     * is skipped. -2 means an empty list or no level-1 row above.
     */
    public int getParentId(int chapterId) {
        if (getItemCount() == 0) return -2; // 没有数据时返回 -2

        int childPos = -1;
        // 1. 先找到当前 chapterId 在 items 中的索引
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == chapterId) {
                childPos = i;
                break;
            }
        }

        // 2. 如果找不到 chapterId，则从最后一项开始
        if (childPos == -1) {
            childPos = items.size() - 1;
        }

        // 3. 从 childPos 向前遍历，找到第一个 level == 1 的项，即父节点
        for (int i = childPos - 1; i >= 0; i--) {
            CatalogChapterBean parentBean = items.get(i);
            if (parentBean.level == 1) { // level == 1 代表父节点
                return parentBean.id; // 返回父节点 ID
            }
        }
        // 4. 如果没有找到父节点，返回 -2
        return -2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChapterViewHolder viewHolder = (ChapterViewHolder) holder;
        final CatalogChapterBean bean = items.get(position);

        if (bean != null) {
            String title = bean.name;
            // 处理繁简转换
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                // Only the displayed text is converted, and only when the reading config's
                // language flag is on; bean.name stays unchanged.
                title = core.convertStrFanJian(title, 1);
            }
            viewHolder.titleView.setText(title);

            // The asset icon is hidden when there is no filter, when the filter is enabled, or
            // when there is no book id above 0. Otherwise it shows unless the filter lists bean.id
            // + 1. In the full layout it is also hidden for the current chapter and for chapters
            // that none of the download checks find.
            if (filter != null) {
                if (filter.enabled) {
                    viewHolder.assetIcon.setVisibility(View.GONE);
                } else if (book != null && book.getBookInfo() != null && book.getBookInfo().mBookID > 0) {
                    if (filter.positions.contains(bean.id + 1)) {
                        viewHolder.assetIcon.setVisibility(View.GONE);
                    } else {
                        viewHolder.assetIcon.setVisibility(View.VISIBLE);
                    }
                    if (!compact) {
                        if (currentChapter != null && currentChapter.getId() == bean.id) {
                            viewHolder.assetIcon.setVisibility(View.GONE);
                        }
                    }
                    if (!compact && !bean.downloaded) {
                        if (!(book instanceof CircleBook && CircleBook.isChapterDownloaded(book.getBookInfo().mFile, bean.id))
                                && !(book instanceof BookReadModelExt && ((BookReadModelExt) book).isChapterLoaded(bean.id))) {
                            viewHolder.assetIcon.setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.assetIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.assetIcon.setVisibility(View.GONE);
            }

            // 显示热门标识
            if (filterPositions != null && filterPositions.size() > 0) {
                // The hot tag shows only when the list is non-empty, ConfigCenter reports not
                // enabled, the book has an id above 0, and the list holds bean.id + 1. Every other
                // path hides it, so a recycled row never keeps an old tag.
                if (!ConfigCenter.getInstance().isEnabled()) {
                    if (book != null && book.getBookInfo() != null && book.getBookInfo().mBookID > 0) {
                        if (filterPositions.contains(bean.id + 1)) {
                            viewHolder.hotTag.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.hotTag.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.hotTag.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.hotTag.setVisibility(View.GONE);
                }
            } else {
                viewHolder.hotTag.setVisibility(View.GONE);
            }
            // 显示热门标识

            // 设置缩进和样式
            if (compact) {
                // Writes the shared static field, so the most recent bind in any instance decides
                // the value.
                itemPaddingPx = Util.dipToPixel(APP.getAppContext(), 20);
            } else {
                itemPaddingPx = Util.dipToPixel(APP.getAppContext(), 10);
            }
            // Example: a level-2 row gets 10dp of left padding in the full layout and 20dp in
            // compact; level 1 gets none.
            holder.itemView.setPadding((bean.level - 1) * itemPaddingPx, 0, 0, 0);
            // 处理层级效果
            if (bean.level > 1) {
                // 非第一层级项目
                if (!compact) {
                    viewHolder.contentLayout.setPadding(Util.dipToPixel2(20), 0, 0, 0);
                    viewHolder.expandButtonContainer.setVisibility(View.GONE);
                }
                // Child rows never show the arrow, in either layout.
                viewHolder.expandButton.setVisibility(View.GONE);
            } else if (bean.hasChildren) {
                // 第一层级项目且有子项
                if (!compact) {
                    viewHolder.contentLayout.setPadding(0, 0, 0, 0);
                    viewHolder.expandButtonContainer.setVisibility(View.VISIBLE);
                    viewHolder.expandButtonContainer.setPadding(Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
                    viewHolder.expandButton.setAlpha(0.5f);
                }
                viewHolder.expandButton.setVisibility(View.VISIBLE);

                // 设置展开按钮状态
                if (bean.expanded) {
                    // An expanded arrow points at 180 degrees in forward order and at 0 in
                    // reversed order, matching children below or above the parent; a collapsed
                    // arrow sits at 90.
                    float expandButtonRotation = reversed ? 0 : 180;
                    viewHolder.expandButton.setRotation(expandButtonRotation);
                } else {
                    viewHolder.expandButton.setRotation(90);
                }

                // 设置展开按钮点击事件
                viewHolder.expandButtonContainer.setOnClickListener(v -> {
                    // 切换展开状态
                    if (bean.expanded) {
                        // 收起
                        viewHolder.expandButton.setRotation(90);
                        ChapterListAdapter.this.expandCallback.onExpand(bean);
                    } else {
                        // 展开
                        float expandButtonRotation = reversed ? 0 : 180;
                        viewHolder.expandButton.setRotation(expandButtonRotation);
                        ChapterListAdapter.this.expandCallback.onCollapse(bean);
                    }
                    // The lambda holds the bean bound here, and each bind installs a fresh
                    // listener. The click is reported after the toggle.
                    bean.expanded = !bean.expanded; // 切换展开状态
                    // 上报点击事件
                    reportExpandClick(bean);
                });
            } else {
                // 第一层级项目但无子项
                if (!compact) {
                    viewHolder.contentLayout.setPadding(Util.dipToPixel2(20), 0, 0, 0);
                    viewHolder.expandButtonContainer.setVisibility(View.GONE);
                }
                // INVISIBLE keeps the arrow's layout space, unlike GONE, so the title keeps the
                // same start position as in rows that show an arrow.
                viewHolder.expandButton.setVisibility(View.INVISIBLE);
            }

            // 设置点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPos = viewHolder.getAdapterPosition();
                    if (clickListener != null && currentPos != RecyclerView.NO_POSITION) {
                        // The position is read at click time, so rows shifted by inserts or
                        // removals report where they are now.
                        clickListener.onItemClick(v, currentPos);
                    }
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int currentPos = viewHolder.getAdapterPosition();
                    if (longClickListener != null && currentPos != RecyclerView.NO_POSITION) {
                        return longClickListener.onItemLongClick(v, currentPos);
                    }
                    // Leaves the press unconsumed when no listener is set or the holder is no
                    // longer in the list.
                    return false;
                }
            });

            // Runs after the visibilities and listeners above, and layers the current-chapter and
            // download styling on top of them.
            viewHolder.bindItem(bean);

            // Called after hotTag visibility is final, because the posted width check reads it.
            updateMaxWidth(viewHolder);

            // Lets code that holds only the row view reach its holder and bound bean.
            viewHolder.itemView.setTag(viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Every row uses this
        // one layout and holder type.
        View view = inflater.inflate(R.layout.pop_read_chap_item, parent, false);
        return new ChapterViewHolder(view);
    }

    private void updateMaxWidth(ChapterViewHolder viewHolder) {
        // Posted so that it runs after layout, when contentLayout reports a real width. With the
        // hot tag showing, the title is capped at the content width less 26dp; otherwise the cap
        // is lifted, so a recycled row drops an old limit.
        viewHolder.contentLayout.post(new Runnable() {
            @Override
            public void run() {
                // 使用 viewHolder.contentLayout.getWidth() 获取实际宽度
                if (viewHolder.hotTag.getVisibility() == View.VISIBLE) {
                    viewHolder.titleView.setMaxWidth(viewHolder.contentLayout.getWidth() - Util.dipToPixel2(26));
                } else {
                    viewHolder.titleView.setMaxWidth(Integer.MAX_VALUE);
                }
            }
        });
    }

    /**
     * Uses the same backward scan as getParentId but returns the parent's name. It returns null
     * when the list is empty or no level-1 row precedes the chapter.
     */
    public String getParentName(int chapterId) {
        if (getItemCount() == 0) return null; // 没有数据时返回 null

        int childPos = -1;

        // 1. 先找到当前 chapterId 在 items 中的索引
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == chapterId) {
                childPos = i;
                break;
            }
        }

        // 2. 如果找不到 chapterId，则从最后一项开始
        if (childPos == -1) {
            childPos = items.size() - 1;
        }
        // 3. 从 childPos 向前遍历，找到第一个 level == 1 的项，即父节点
        for (int i = childPos - 1; i >= 0; i--) {
            CatalogChapterBean parentBean = items.get(i);
            if (parentBean.level == 1) { // level == 1 代表父节点
                return parentBean.name; // 返回父节点名称
            }
        }
        // 4. 如果没有找到父节点，返回 null
        return null;
    }
    public boolean isReversed() {
         return reversed;
    }

    /**
     * Reverses the rows in place and rebinds every row, so the arrows pick up their new rotation.
     * Stored groups keep their order, and insertGroup's id comparison places them correctly in
     * either direction.
     */
    public void toggleOrder() {
        reversed = !reversed;
        reverseItems();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Both setters rebind every row, because the filter and the hot-tag positions affect the asset
     * icon and tag of each row.
     */
    public void setFilter(ChapterFilter filter) {
        this.filter = filter;
        this.notifyDataSetChanged();
    }

    public void setFilterPositions(List<Integer> positions) {
        this.filterPositions = positions;
        this.notifyDataSetChanged();
    }

    /**
     * Moves the child rows of chapterBean out of items into a new ChapterGroup. In forward order
     * these are the rows after it up to the next level-1 row; in reversed order, the rows before
     * it back to the previous level-1 row. A bean not found is treated as index 0, and a row with
     * no children stores an empty group.
     */
    public void collapseGroup(CatalogChapterBean chapterBean) {
        // 找到 parentItem 在 itemList 中的位置
        int parentId = 0;
        for (int i = 0; i < items.size(); i++) {
            CatalogChapterBean item = items.get(i);
            if (item.id == chapterBean.id) {
                parentId = i;
                break;
            }
        }

        int startPos = 0;
        int endPos = 0;
        int itemCount = 0;

        // 找到需要收起的范围，插入、收起时都在范围内
        if (!reversed) {
            // 正序时，从 parentId 的下一个元素开始查找
            startPos = parentId + 1;
            for (int i = startPos; i < items.size(); i++) {
                CatalogChapterBean item = items.get(i);
                if (item.level == 1) {
                    break; // 找到下一个父项，停止查找
                }
                item.expanded = false; // 标记为非展开状态
                itemCount++; // 计数需要移除的项
            }
            // endPos is exclusive here. Example: a parent at 4 with children at 5 to 7 gives
            // startPos 5, itemCount 3 and endPos 8.
            endPos = startPos + itemCount; // 记录结束位置
        } else {
            // 逆序时，从 parentId 的上一个元素开始查找
            endPos = parentId - 1;
            for (int i = endPos; i >= 0; i--) {
                CatalogChapterBean item = items.get(i);
                if (item.level == 1) {
                    break; // 找到上一个父项，停止查找
                }
                item.expanded = false; // 标记为非展开状态
                itemCount++; // 计数需要移除的项
            }
            // endPos is inclusive here. Example: a parent at 3 with children at 0 to 2 gives
            // endPos 2, itemCount 3 and startPos 0. With the parent at 0, endPos is -1 and nothing
            // is removed.
            startPos = Math.max(endPos - itemCount + 1, 0); // 计算开始位置，确保不小于0
        }

        // 从 startPos 到 endPos 移除项目，并收集到临时列表中
        List<CatalogChapterBean> tempList = new ArrayList<>();
        if (!reversed) {
            // 逆序移除以避免索引错位
            for (int i = endPos - 1; i >= startPos; i--) {
                // Removing from the end keeps lower indices valid, and it leaves tempList in
                // reverse display order, for example [7, 6, 5].
                tempList.add(items.remove(i)); // 移除并添加到临时列表
            }
            // After the removal, startPos - 1 is still the parent's index, so the group is keyed
            // by the parent's id.
            int groupId = items.get(startPos - 1).id;
            // 创建一个分组对象并添加到集合中
            ChapterGroup chapterGroup = new ChapterGroup(groupId, tempList);
            collapsedGroups.add(chapterGroup);

            notifyItemRangeRemoved(startPos, itemCount); // 通知移除
        } else {
            // Read before the removal, because the parent sits after the removed rows and its
            // index will shift down.
            int groupId = items.get(parentId).id;
            String name = items.get(parentId).name;

            // 从后往前移除
            for (int i = endPos; i >= startPos; i--) {
                // For descending rows 7, 6, 5 at indices 0 to 2, tempList becomes [5, 6, 7].
                tempList.add(items.remove(i)); // 移除并添加到临时列表
            }

            // 创建一个分组对象并添加到集合中
            ChapterGroup chapterGroup = new ChapterGroup(groupId, tempList);
            collapsedGroups.add(chapterGroup);

            notifyItemRangeRemoved(startPos, itemCount); // 通知移除
        }
    }

    public void setItemLongClickListener(itemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }
    public void setItemClickListener(itemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Stores the chapter and may expand its group, but requests no rebind here. Rows already on
     * screen keep their styling until they are bound again.
     */
    public void setCurrentChapter(ChapterItem currentChapter) {
        this.currentChapter = currentChapter;
        //将其父章节展开
        selectChapter(currentChapter);
    }
}
