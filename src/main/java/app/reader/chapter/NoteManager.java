package app.reader.chapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import book.Book;
import listener.ItemListener;
import model.ReaderItem;
import note.Note2;
import store.IdeaStore;

/**
 * 目录面板的“笔记”页：本书的划线和位置想法，按章节或时间排；“选择”进入勾选模式，分享、导出交给面板
 */
public class NoteManager implements ItemListener {
    private final Book book;
    private final ChapterListPanel panel;
    private final LinearLayout contentView;
    private final SuperRecyclerView list;
    private final NotesAdapter adapter;
    private final View buttons;
    private ChapterActions bottomListener;

    public NoteManager(Activity activity, Book book, LayoutCore core, ChapterListPanel panel) {
        this.book = book;
        this.panel = panel;
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        list = new SuperRecyclerView(activity, null);
        adapter = new NotesAdapter(activity, core, new NoteViewOptions(), list);
        adapter.setListener(this);
        list.setAdapter(adapter);
        contentView.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(activity);
        contentView.addView(bar);
        LinearLayout shareExport = new LinearLayout(activity);
        buttons = shareExport;
        button(bar, R.string.notes_select, v -> {
            boolean on = !adapter.checkMode;
            adapter.setCheckMode(on);
            if (bottomListener != null) {
                bottomListener.setVisible(on);
            }
        });
        button(bar, R.string.notes_sort, v -> adapter.toggleSortMode());
        bar.addView(shareExport);
        button(shareExport, R.string.notes_share, v -> {
            if (bottomListener != null) {
                bottomListener.onOpen();
            }
        });
        button(shareExport, R.string.notes_export, v -> {
            if (bottomListener != null) {
                bottomListener.onClose();
            }
        });
        setButtonsVisible(false);
        loadNotes(true);
    }

    private static void button(LinearLayout bar, int text, View.OnClickListener click) {
        TextView button = new TextView(bar.getContext());
        int pad = Math.round(12 * bar.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setOnClickListener(click);
        bar.addView(button);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void setBottomClickListener(ChapterActions listener) {
        bottomListener = listener;
    }

    /** Reads the book's highlights and position ideas anew; with refresh the list is sorted and redrawn. */
    public void loadNotes(boolean refresh) {
        List<ReaderItem> notes = new ArrayList<>(book.loadHighlights());
        notes.addAll(IdeaStore.getInstance().queryByBookId(book.getBookItem().mID));
        adapter.replaceItems(notes);
        if (refresh) {
            refreshList();
        }
    }

    public void refreshList() {
        adapter.refresh();
    }

    public void reload() {
        loadNotes(true);
    }

    public void refresh() {
        loadNotes(true);
    }

    public List<ReaderItem> getNotes() {
        return adapter.getItems();
    }

    /** The ticked rows; null while the list is empty. */
    public List<ReaderItem> getSelectedNotes() {
        return adapter.getCheckedItems();
    }

    /** The panel deleted the note from the book: its row goes too. */
    public void removeNote(Object note, int index) {
        adapter.removeItem((ReaderItem) note);
        refreshList();
    }

    public void onNotesCleared() {
        adapter.clearItems();
        adapter.setCheckMode(false);
        setButtonsVisible(false);
    }

    public void notifyNotesChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setScrollEnabled(boolean enabled) {
        list.setNestedScrollingEnabled(enabled);
        list.setLayoutFrozen(!enabled);
    }

    /** Share and export show in the check mode. */
    public void setButtonsVisible(boolean visible) {
        buttons.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(ReaderItem item, int position) {
        if (panel.getListener() != null) {
            panel.getListener().onItemDrop(item, adapter, position);
        }
    }

    @Override
    public void onItemLongClick(ReaderItem item, int position) {
        if (panel.getListener() != null) {
            panel.getListener().onItemDrag(item, adapter, position);
        }
    }

    @Override
    public void onItemChecked(Note2 item) {
        adapter.onItemChecked(item);
    }

    @Override
    public void onGroupChecked(Note2 header) {
        adapter.onGroupChecked(header);
    }
}
