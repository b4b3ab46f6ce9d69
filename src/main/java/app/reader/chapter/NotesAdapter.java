/*
 * Backs a RecyclerView of a book's reader items (highlights, notes, bookmarks and headers) held in
 * one shared list. Items are grouped and ordered by chapter, using the catalog index of each
 * item's start position, or by highlight style. Sorting runs on a background thread before the
 * list is redrawn on the main thread. In check mode the adapter keeps per-entry and per-group
 * check flags, plus an overall all-checked flag, consistent whenever a group or a single entry is
 * toggled. Methods that change the list are synchronized on the adapter, so they cannot interleave
 * with a sort that clears and refills the list.
 */
package app.reader.chapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.Note;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.ItemListener;
import note.Bookmark;
import app.note.IdeaInfo;
import note.Note2;
import model.ReaderItem;
import task.TaskRunner;
import viewholder.BookmarkViewHolder;
import viewholder.HeaderViewHolder;
import viewholder.HighlightViewHolder;
import viewholder.NoteViewHolder;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int NO_INDEX = -1;
    public static final int TYPE_HIGHLIGHT = 2;
    public static final int TYPE_IDEA = 4;
    public static final int TYPE_BOOKMARK = 5;
    public static final int TYPE_HEADER = 6;
    public static final int TYPE_NOTE = 3;
    public static final String TAG = "NotesAdapter";
    /**
     * Used only to turn a position string into a catalog index; when it is null every item reports
     * index 0 and falls into a single group.
     */
    public final LayoutCore layoutCore;
    public final SuperRecyclerView recyclerView;
    public NoteViewOptions viewOptions;
    public ItemListener listener;
    /**
     * Copy-on-write, so for-each loops keep iterating a snapshot even if another thread changes
     * the list meanwhile.
     */
    public CopyOnWriteArrayList<ReaderItem> items = new CopyOnWriteArrayList();
    public Context context;
    /**
     * True orders by chapter with group headers, false orders by style without headers;
     * toggleSortMode flips it and re-sorts.
     */
    public boolean sortByChapter = true;
    public boolean allGroupChecked;
    /**
     * Set by onGroupChecked and onItemChecked to true only when every BookHighLight and Bookmark
     * in the list ends up item-checked.
     */
    public boolean allItemsChecked;
    public boolean checkMode;

    public NotesAdapter(Context context, LayoutCore layoutCore, NoteViewOptions viewOptions, SuperRecyclerView recyclerView) {
        this.context = context;
        this.viewOptions = viewOptions;
        this.layoutCore = layoutCore;
        this.recyclerView = recyclerView;
    }

    private void setShowHeader(ReaderItem item, boolean show) {
        if (item instanceof Note2) {
            Note2 previous = (Note2) item;
            previous.showHeader = show;
        } else if (item instanceof Note) {
            Note note = (Note) item;
            if (note.getInfo() != null && note.getInfo().getHighlight() != null) {
                note.getInfo().getHighlight();
            }
        }
    }

    /**
     * Highlights and notes share one holder class. Any other type, including TYPE_IDEA and the -1
     * of a position a background sort has briefly emptied, gets a row that shows nothing.
     */
    private RecyclerView.ViewHolder createViewHolder(int uiType) {
        NoteViewHolder<ReaderItem> holder;
        switch (uiType) {
            case TYPE_HIGHLIGHT:
            case TYPE_NOTE:
                holder = new HighlightViewHolder(context, viewOptions);
                break;
            case TYPE_BOOKMARK:
                holder = new BookmarkViewHolder(context, viewOptions);
                break;
            case TYPE_HEADER:
                holder = new HeaderViewHolder(context, viewOptions);
                break;
            default:
                holder = new NoteViewHolder<ReaderItem>(context, viewOptions) {
                    @Override
                    public void bind(ReaderItem item, int position) {
                        checkBox.setVisibility(android.view.View.GONE);
                    }
                };
        }

        if (holder != null) {
            holder.setListener(listener);
        }

        return holder;
    }

    /**
     * Falls back to 0 without layoutCore, which puts every entry in the same group for the check
     * logic.
     */
    private int getCatalogIndex(String position) {
        if (layoutCore != null) {
            return layoutCore.getPositionCatalogIndex(position);
        }

        return 0;
    }

    private int getIdeaIndex(ReaderItem item) {
        int index = 0;
        if (item instanceof BookHighLight) {
            IdeaInfo ideaInfo = ((BookHighLight) item).mIdea;
            if (ideaInfo != null) {
                index = ideaInfo.index;
            }
        } else if (item instanceof Note) {
            Note note = (Note) item;
            if (note.getInfo() != null && note.getInfo().getHighlight() != null) {
                index = note.getInfo().getHighlight().getIndex();
            }
        } else if (item instanceof Bookmark) {
            index = ((Bookmark) item).index;
        }

        return index;
    }

    /**
     * Only Note2 items are looked up; any other item, or a missing layoutCore, yields 0, so such
     * items sort as if they were in the first chapter.
     */
    private int getItemCatalogIndex(ReaderItem item) {
        int catalogIndex = 0;
        if (item instanceof Note2) {
            Note2 note2 = (Note2) item;
            if (layoutCore != null) {
                catalogIndex = layoutCore.getPositionCatalogIndex(note2.positionS);
            }
        }

        return catalogIndex;
    }

    /**
     * Note2 carries a numeric style. A Note carries its highlight style as text, which is parsed:
     * an empty string gives 0, and an unparsable one is logged and also gives 0.
     */
    private long getStyleOf(ReaderItem item) {
        long style = 0;
        if (item instanceof Note2) {
            Note2 note2 = (Note2) item;
            style = note2.style;
        } else if (item instanceof Note) {
            Note note = (Note) item;
            if (note.getInfo() != null && note.getInfo().getHighlight() != null) {
                String hightlightStyle = note.getInfo().getHighlight().getStyle();
                if (!TextUtils.isEmpty(hightlightStyle)) {
                    try {
                        style = Long.parseLong(hightlightStyle);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            }
        }
        return style;
    }

    /**
     * Unlike applyGroupChecked, this also shows or hides the check boxes, so entering check mode
     * ticks every Note2 and leaving it unticks and hides them all.
     */
    private void setAllCheckBoxes(boolean value) {
        if (items != null && !items.isEmpty()) {
            for (ReaderItem item : items) {
                if (item instanceof Note2) {
                    Note2 note2 = (Note2) item;
                    note2.showCheckBox = value;
                    note2.isGroupChecked = value;
                    note2.isItemChecked = value;
                }
            }
        }
    }

    private void applyGroupChecked(boolean value) {
        for (ReaderItem item : items) {
            if (item instanceof Note2) {
                Note2 note2 = (Note2) item;
                note2.isGroupChecked = value;
                note2.isItemChecked = value;
            }
        }
    }

    private void setSortByChap(ReaderItem item, boolean sortByChap) {
        if (item instanceof Note2) {
            ((Note2) item).sortByChap = sortByChap;
        }
    }

    private void sortItems() {
        if (sortByChapter) {
            sortByChapter();
        } else {
            sortByStyle();
        }
    }

    /**
     * The sort runs off the main thread and only the notify call is posted back. Until the refill
     * ends, the main thread may see the list cleared or partly refilled, which getItemViewType and
     * onBindViewHolder guard against.
     */
    public void refresh() {
        TaskRunner.execute(new Runnable() {
            public void run() {
                sortItems();
                APP.runOnMain(new Runnable() {
                    public void run() {
                        if (recyclerView != null && recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                    }
                });
            }
        });
    }

    public synchronized void removeItem(ReaderItem item) {
        if (items != null) {
            items.remove(item);
        }

    }

    public synchronized void removeItems(List<ReaderItem> items) {
        if (this.items != null) {
            this.items.removeAll(items);
        }

    }

    /**
     * Sets both the group and item flags on every Note2, so a true value checks every entry in the
     * list, not just one chapter.
     */
    public void setAllGroupChecked(boolean allChecked) {
        allGroupChecked = allChecked;
        applyGroupChecked(allGroupChecked);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public synchronized void replaceItems(List<ReaderItem> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public synchronized void addNotes(LinkedList<Note> notes) {
        if (items != null) {
            items.addAll(notes);
        }

    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * An out-of-range position, or a failure while reading the list, returns -1, which
     * createViewHolder turns into an empty row instead of crashing.
     */
    public int getItemViewType(int position) {
        try {
            if (items != null && position < items.size()) {
                return items.get(position).getUIType();
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage());
        }

        return -1;
    }

    public void toggleSortMode() {
        sortByChapter = !sortByChapter;
        refresh();
    }

    public synchronized void clearItems() {
        if (items != null) {
            items.clear();
        }

    }

    /**
     * Throws IndexOutOfBoundsException for a position beyond the list; only a null list returns
     * null.
     */
    public ReaderItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public List<ReaderItem> getItems() {
        return items;
    }

    /**
     * The size checks cover a position the view still knows about after the list has shrunk; such
     * a holder is simply left unbound.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && items != null && items.size() > 0 && position < items.size()) {
            ((NoteViewHolder) holder).bind(items.get(position), position);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(viewType);
    }

    /**
     * Returns null rather than an empty list when there are no items, so callers must check for
     * null. Only Note2 entries with isItemChecked set are collected.
     */
    public List<ReaderItem> getCheckedItems() {
        if (items != null && !items.isEmpty()) {
            List<ReaderItem> checkedList = new ArrayList();

            for (ReaderItem item : items) {
                if (item instanceof Note2) {
                    Note2 note = (Note2) item;
                    if (note.isItemChecked) {
                        checkedList.add(note);
                    }
                }
            }

            return checkedList;
        } else {
            return null;
        }
    }

    /**
     * The header's catalog index selects the group. Unchecking clears both flags on the group's
     * BookHighLight and Bookmark entries and always drops allItemsChecked. Checking sets both
     * flags on the group, then keeps allItemsChecked true only if no entry anywhere is still
     * unchecked; for example, checking chapter 2 while one entry of chapter 5 is unticked leaves
     * it false.
     */
    public void onGroupChecked(Note2 header) {
        boolean groupChecked = header.isGroupChecked;
        int catalogIndex = getCatalogIndex(header.positionS);
        if (!groupChecked) {
            allItemsChecked = false;

            for (ReaderItem item : items) {
                if (item instanceof BookHighLight) {
                    BookHighLight note = (BookHighLight) item;
                    if (getCatalogIndex(note.positionS) == catalogIndex) {
                        note.isGroupChecked = false;
                        note.isItemChecked = false;
                    }
                } else if (item instanceof Bookmark) {
                    Bookmark note = (Bookmark) item;
                    if (getCatalogIndex(note.positionS) == catalogIndex) {
                        note.isGroupChecked = false;
                        note.isItemChecked = false;
                    }
                }
            }
        } else {
            allItemsChecked = true;

            for (ReaderItem item : items) {
                if (item instanceof BookHighLight) {
                    BookHighLight note = (BookHighLight) item;
                    if (getCatalogIndex(note.positionS) == catalogIndex) {
                        note.isGroupChecked = true;
                        note.isItemChecked = true;
                    }
                    if (!note.isItemChecked) {
                        allItemsChecked = false;
                    }
                } else if (item instanceof Bookmark) {
                    Bookmark note = (Bookmark) item;
                    if (getCatalogIndex(note.positionS) == catalogIndex) {
                        note.isGroupChecked = true;
                        note.isItemChecked = true;
                    }
                    if (!note.isItemChecked) {
                        allItemsChecked = false;
                    }
                }
            }
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Toggles one entry, matched by id within the header's group, and recomputes that group's box.
     * Unchecking always clears the group box for the whole group, because a group with an unticked
     * entry cannot be fully checked.
     */
    public void onItemChecked(Note2 header) {
        boolean itemChecked = header.isItemChecked;
        int groupIndex = getCatalogIndex(header.positionS);
        long id = header.id;
        if (!itemChecked) {
            allItemsChecked = false;
            int startIndex = -1;

            for (int i = 0; i < items.size(); i++) {
                ReaderItem item = items.get(i);
                if (item instanceof BookHighLight) {
                    BookHighLight note = (BookHighLight) item;
                    if (getCatalogIndex(note.positionS) == groupIndex) {
                        if (startIndex == -1) {
                            startIndex = i;
                        }
                        note.isGroupChecked = false;
                        if (note.id == id) {
                            note.isItemChecked = false;
                        }
                    }
                } else if (item instanceof Bookmark) {
                    Bookmark note = (Bookmark) item;
                    if (getCatalogIndex(note.positionS) == groupIndex) {
                        if (startIndex == -1) {
                            startIndex = i;
                        }
                        note.isGroupChecked = false;
                        if (note.id == id) {
                            note.isItemChecked = false;
                        }
                    }
                }
            }
        } else {
            // Every group entry first gets its group flag set, the matching entry is ticked, and
            // groupChecked records whether any group entry is still unticked. For example, in a
            // group of three with two already ticked, ticking the third leaves groupChecked true
            // and the group box stays checked.
            allItemsChecked = true;
            boolean groupChecked = true;
            int startIndex = -1;

            for (int i = 0; i < items.size(); i++) {
                ReaderItem item = items.get(i);
                if (item instanceof BookHighLight) {
                    BookHighLight note = (BookHighLight) item;
                    if (getCatalogIndex(note.positionS) == groupIndex) {
                        if (startIndex == -1) {
                            startIndex = i;
                        }
                        note.isGroupChecked = true;
                        if (note.id == id) {
                            note.isItemChecked = true;
                        }

                        if (!note.isItemChecked) {
                            groupChecked = false;
                        }
                    }

                    if (!note.isItemChecked) {
                        allItemsChecked = false;
                    }
                } else if (item instanceof Bookmark) {
                    Bookmark note = (Bookmark) item;
                    if (getCatalogIndex(note.positionS) == groupIndex) {
                        if (startIndex == -1) {
                            startIndex = i;
                        }
                        note.isGroupChecked = true;
                        if (note.id == id) {
                            note.isItemChecked = true;
                        }
                        if (!note.isItemChecked) {
                            groupChecked = false;
                        }
                    }

                    if (!note.isItemChecked) {
                        allItemsChecked = false;
                    }
                }
            }

            if (groupChecked) {
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }

            // Some entry of the group is still unchecked, so the group box is cleared again
            for (int i = 0; i < items.size(); i++) {
                ReaderItem item = items.get(i);
                if (item instanceof BookHighLight) {
                    BookHighLight note = (BookHighLight) item;
                    if (getCatalogIndex(note.positionS) == groupIndex) {
                        note.isGroupChecked = false;
                    }
                } else if (item instanceof Bookmark) {
                    Bookmark note = (Bookmark) item;
                    if (getCatalogIndex(note.positionS) == groupIndex) {
                        note.isGroupChecked = false;
                    }
                }
            }
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setCheckMode(boolean checked) {
        checkMode = checked;

        setAllCheckBoxes(checked);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sorts a copy of the list and then clears and refills the shared list, so iteration elsewhere
     * never sees a half-sorted order. Within a chapter, higher style values come first.
     */
    public synchronized void sortByChapter() {
        if (items != null && !items.isEmpty()) {
            List<ReaderItem> sortedItems = new ArrayList();
            sortedItems.clear();
            sortedItems.addAll(items);
            // Ascending by catalog index, then descending by style
            Collections.sort(sortedItems, new Comparator<ReaderItem>() {
                public int compare(ReaderItem lhs, ReaderItem rhs) {
                    int leftCatalog = getItemCatalogIndex(lhs);
                    int rightCatalog = getItemCatalogIndex(rhs);
                    if (leftCatalog != rightCatalog) {
                        return leftCatalog - rightCatalog;
                    } else {
                        long leftStyle = getStyleOf(lhs);
                        long rightStyle = getStyleOf(rhs);
                        return Long.compare(rightStyle, leftStyle);
                    }
                }
            });
            items.clear();
            items.addAll(sortedItems);
            // -2 marks "no group seen yet", so the first entry always gets a header. For catalog
            // indices 0, 0, 3 the loop sets showHeader to true, false, true.
            int s = -2;

            // The first entry of each catalog group shows the group header
            for (ReaderItem item : items) {
                int index = getItemCatalogIndex(item);
                if (s == -2) {
                    setShowHeader(item, true);
                    setSortByChap(item, true);
                    s = index;
                } else if (s != index) {
                    setShowHeader(item, true);
                    s = index;
                } else {
                    setShowHeader(item, false);
                }

                setSortByChap(item, true);
            }
        }

    }

    /**
     * Orders by style from high to low, then by catalog index from low to high, and turns off
     * headers, since style order mixes chapters.
     */
    public synchronized void sortByStyle() {
        if (items != null && !items.isEmpty()) {
            List<ReaderItem> sortedItems = new ArrayList();
            sortedItems.clear();
            sortedItems.addAll(items);
            // Descending by style, then ascending by catalog index
            Collections.sort(sortedItems, new Comparator<ReaderItem>() {
                public int compare(ReaderItem lhs, ReaderItem rhs) {
                    // The comparator clears the flags as a side effect, but Collections.sort may
                    // never call it, for example on a one-item list, so the loop after the sort
                    // clears the flags on every item.
                    NotesAdapter.this.setShowHeader(lhs, false);
                    NotesAdapter.this.setShowHeader(rhs, false);
                    NotesAdapter.this.setSortByChap(lhs, false);
                    NotesAdapter.this.setSortByChap(rhs, false);
                    long leftStyle = getStyleOf(lhs);
                    long rightStyle = getStyleOf(rhs);
                    if (leftStyle != rightStyle) {
                        return Long.compare(rightStyle, leftStyle);
                    } else {
                        int leftCatalog = getItemCatalogIndex(lhs);
                        int rightCatalog = getItemCatalogIndex(rhs);
                        return Integer.compare(leftCatalog, rightCatalog);
                    }
                }
            });
            items.clear();
            items.addAll(sortedItems);

            for (ReaderItem item : items) {
                setShowHeader(item, false);
                setSortByChap(item, false);
            }
        }

    }
}
