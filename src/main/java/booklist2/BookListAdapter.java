/*
 * Feeds a RecyclerView used by two screens. One screen edits a book list: a header with title and
 * description fields, then rows of books that can be removed and given a recommendation in a
 * dialog. The other screen adds books: a search header, then selectable result rows. The class of
 * each item picks a layout id, which also serves as the view type, and that id picks the holder,
 * so items, view types and holders must stay matched. Header edits are pushed to the edit
 * presenter as they happen, and the adapter remembers which header field last gained focus.
 */
package booklist2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.online.ui.booklist.edit.BookListEditFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import bean.Book;
import addbook.BookAddHeader;
import app.booklist.BookListAddPresenter;
import booklistmodel.BookListDetail.BookEntry;
import booklistmodel.BookListItem;
import draft.DraftHeader;
import app.idea.IdeaDialog;
import app.util.RoundedImageUtils;
import util.StringUtil;

import java.util.List;

/**
 * 书单
 */

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Mixed list of DraftHeader, BookListItem, BookAddHeader and Book objects, read by position. A
     * null list counts as empty.
     */
    @Nullable
    public List<Object> items;

    @Nullable
    public BookListAddPresenter addListener;


    @Nullable
    public BookListEditPresenter editListener;

    /**
     * Only editListener is set here; addListener stays null.
     */
    public BookListAdapter(@NonNull BookListEditPresenter listener) {
        this.editListener = listener;
    }

    /**
     * Only addListener is set here; editListener stays null.
     */
    public BookListAdapter(@NonNull BookListAddPresenter listener) {
        this.addListener = listener;
    }

    @Nullable
    public List<Object> getItems() {
        return items;
    }

    public void setItems(@Nullable List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate the type it receives
        // directly. An item of any other class falls through to the default type 0, which
        // onCreateViewHolder rejects.
        if (items != null) {
            Object item = items.get(position);
            if (item instanceof DraftHeader) {
                return R.layout.book_list_edit_header;
            }
            if (item instanceof BookListItem) {
                return R.layout.book_list_edit_book_item;
            }
            if (item instanceof BookAddHeader) {
                return R.layout.book_list_add_header;
            }
            if (item instanceof Book) {
                return R.layout.book_list_add_book_item;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped while the list is null or empty.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Each branch casts the item at the same position. This relies on getItemViewType having
        // chosen the holder from that item's class.
        if (holder instanceof BookEditHeaderHolder) {
            DraftHeader header = (DraftHeader) items.get(position);
            ((BookEditHeaderHolder) holder).bind(header);
        } else if (holder instanceof BookEditItemHolder) {
            BookListItem item = (BookListItem) items.get(position);
            ((BookEditItemHolder) holder).bind(item);
        } else if (holder instanceof BookSearchHeaderHolder) {
            // 搜索头无需绑定数据
        } else if (holder instanceof BookAddItemHolder) {
            Book book = (Book) items.get(position);
            ((BookAddItemHolder) holder).bind(book);
        } else {
            // Reached only for a holder class this adapter never creates.
            throw new IllegalArgumentException("不支持的类型");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.book_list_edit_header) {
            View view = inflater(parent, R.layout.book_list_edit_header);
            RecyclerView.ViewHolder holder = new BookEditHeaderHolder(view, editListener);
            // Keeps the header holder out of the recycle pool, so its edit texts and their
            // watchers stay with this one holder.
            holder.setIsRecyclable(false);
            return holder;
        }
        if (viewType == R.layout.book_list_edit_book_item) {
            View view = inflater(parent, R.layout.book_list_edit_book_item);
            return new BookEditItemHolder(view, editListener);
        }
        if (viewType == R.layout.book_list_add_header) {
            View view = inflater(parent, R.layout.book_list_add_header);
            return new BookSearchHeaderHolder(view, addListener);
        }
        if (viewType == R.layout.book_list_add_book_item) {
            View view = inflater(parent, R.layout.book_list_add_book_item);
            return new BookAddItemHolder(view, addListener);
        }
        throw new IllegalArgumentException("不支持的类型" + viewType);
    }

    private View inflater(@NonNull ViewGroup parent, int layout) {
        Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent's
        // layout params still apply.
        return inflater.inflate(layout, parent, false);
    }

    /**
     * Add-mode search header. It has no data to bind; tapping it asks the add presenter to launch
     * the selector.
     */
    public static class BookSearchHeaderHolder extends RecyclerView.ViewHolder {
        public ViewGroup searchGroup;
        @NonNull
        public final BookListAddPresenter listener;

        public BookSearchHeaderHolder(View itemView, @NonNull final BookListAddPresenter listener) {
            super(itemView);
            this.listener = listener;
            searchGroup = (ViewGroup) itemView.findViewById(R.id.searchGroup);
            searchGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is dropped while PluginRely.inQuickClick() returns true.
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    listener.launchSelector();
                }
            });
        }
    }

    public static class BookAddItemHolder extends RecyclerView.ViewHolder {
        public ViewGroup rowGroup;
        public BookCoverView coverView;
        public TextView nameView;
        public TextView authorView;
        public ImageView selectIcon;
        /**
         * Reused across binds and cleared first, so text and spans from a previously bound book do
         * not carry over.
         */
        public SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
        /**
         * Colour applied to the keyword match in the book name.
         */
        public int highlightColor = Color.parseColor("#E8554D");
        @NonNull
        public final BookListAddPresenter listener;

        public BookAddItemHolder(View itemView, @NonNull BookListAddPresenter listener) {
            super(itemView);
            this.listener = listener;
            rowGroup = (ViewGroup) itemView.findViewById(R.id.bookGroup);
            rowGroup.setBackground(Util.getItemBackground());
            coverView = (BookCoverView) itemView.findViewById(R.id.bookView);
            coverView.setBackground(null);
            coverView.setShadowEnabled(false);
            nameView = (TextView) itemView.findViewById(R.id.bookName);
            authorView = (TextView) itemView.findViewById(R.id.bookAuthor);
            selectIcon = (ImageView) itemView.findViewById(R.id.ivSelect);
        }

        private void bind(@NonNull final Book book) {
            RoundedImageUtils.loadCoverImage(coverView, book.coverUrl, null);
            nameBuilder.clear();
            nameBuilder.append(book.name);
            if (StringUtil.isNotEmpty(book.name) && StringUtil.isNotEmpty(listener.keyword)) {
                // Only the first, case-sensitive occurrence is highlighted. For the name "abcabc"
                // and the keyword "bc", indexOf gives 1 and the span covers characters 1 to 3.
                int index = book.name.indexOf(listener.keyword);
                if (index > -1) {
                    nameBuilder.setSpan(new ForegroundColorSpan(highlightColor), index, index + listener.keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            nameView.setText(nameBuilder);
            authorView.setText(book.author);
            // The icon is chosen from presenter state on every bind, so a reused row shows the
            // current selection.
            if (listener.isSelected(book)) {
                selectIcon.setImageResource(R.drawable.book_list_add_selected);
            } else {
                selectIcon.setImageResource(R.drawable.book_list_add_unselect);
            }
            // A new listener is created on each bind and captures this book. The position is read
            // at click time, so it follows inserts or removals made after binding.
            rowGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener(BookAddItemHolder.this).toggleSelection(book, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Non-static so it can reach the enclosing adapter and record which field gained focus.
     */
    public class BookEditHeaderHolder extends RecyclerView.ViewHolder {
        public EditText titleEdit;
        public EditText descEdit;
        public TextView titleLimit;
        public TextView descLimit;
        public ViewGroup addBookGroup;
        @NonNull
        public final BookListEditPresenter listener;

        @SuppressLint("ClickableViewAccessibility")
        public BookEditHeaderHolder(View itemView, @NonNull final BookListEditPresenter listener) {
            super(itemView);
            this.listener = listener;
            titleEdit = (EditText) itemView.findViewById(R.id.etTitle);
            titleLimit = (TextView) itemView.findViewById(R.id.titleLimit);
            titleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, including the setText calls in bind. The counter
                    // shows the length against 15, for example "7/15", and the presenter receives
                    // the full text.
                    titleLimit.setText(s.length() + "/15");
                    listener.updateHeaderTitle(s.toString());
                }
            });
            titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The counter is shown only while the field has focus. Gaining focus also
                    // makes this field the adapter's searchEditText.
                    if (hasFocus) {
                        titleLimit.setVisibility(View.VISIBLE);
                        setSearchInput(getOuter(), titleEdit);
                    } else {
                        titleLimit.setVisibility(View.INVISIBLE);
                    }
                }
            });
            descEdit = (EditText) itemView.findViewById(R.id.etDesc);
            descLimit = (TextView) itemView.findViewById(R.id.descLimit);
            descEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same pattern as the title, with the length shown against 240.
                    descLimit.setText(s.length() + "/240");
                    listener.updateHeaderDesc(s.toString());
                }
            });
            descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        descLimit.setVisibility(View.VISIBLE);
                        setSearchInput(getOuter(), descEdit);
                    } else {
                        descLimit.setVisibility(View.INVISIBLE);
                    }
                }
            });
            descEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Asks the ancestors, the RecyclerView among them, not to intercept this touch
                    // stream, so drags stay with the description field. Returning false lets the
                    // EditText still handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            addBookGroup = (ViewGroup) itemView.findViewById(R.id.addBookGroup);
            addBookGroup.setBackground(Util.getItemBackground());
            addBookGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    listener.openAddBooks();
                }
            });
        }

        /**
         * setText fires the watchers above, so binding also sends both values to the presenter and
         * refreshes the counters.
         */
        public void bind(@NonNull DraftHeader draftHeader) {
            titleEdit.setText(draftHeader.title);
            descEdit.setText(draftHeader.desc);
        }

        /**
         * Gives the anonymous focus listeners the adapter instance needed by the static
         * setSearchInput.
         */
        private BookListAdapter getOuter() {
            return BookListAdapter.this;
        }
    }

    /**
     * Edit-mode book row: cover, name, author, a recommendation line that opens an editor dialog,
     * and a delete icon.
     */
    public static class BookEditItemHolder extends RecyclerView.ViewHolder {
        public BookCoverView coverView;
        public TextView nameView;
        public TextView authorView;
        public TextView descView;
        public ImageView deleteIcon;
        @NonNull
        public final BookListEditPresenter listener;

        @SuppressLint("ClickableViewAccessibility")
        public BookEditItemHolder(View itemView, @NonNull final BookListEditPresenter listener) {
            super(itemView);
            this.listener = listener;
            coverView = (BookCoverView) itemView.findViewById(R.id.bookView);
            nameView = (TextView) itemView.findViewById(R.id.bookName);
            authorView = (TextView) itemView.findViewById(R.id.bookAuthor);
            descView = (TextView) itemView.findViewById(R.id.desc);
            deleteIcon = (ImageView) itemView.findViewById(R.id.ivDelete);
        }

        private void bind(@NonNull final BookListItem item) {
            final Context context = itemView.getContext();
            final BookEntry entry = item.bookEntry;
            // When the entry is null, the texts and click listeners left by a previous bind are cleared.
            if (entry == null) {
                nameView.setText(null);
                authorView.setText(null);
                descView.setText(null);
                descView.setOnClickListener(null);
                deleteIcon.setOnClickListener(null);
                return;
            }
            RoundedImageUtils.loadCoverImage(coverView, entry.coverUrl, null);
            nameView.setText(entry.name);
            authorView.setText(entry.author);
            // With no recommendation, a fixed prompt appears in a fixed colour; otherwise the
            // recommendation appears in the item text colour. Both branches set the colour because
            // a reused view keeps the last one.
            if (StringUtil.isEmpty(entry.recommend)) {
                descView.setText("写亮点推荐这本书");
                descView.setTextColor(Color.parseColor("#60A6F8"));
            } else {
                descView.setText(entry.recommend);
                descView.setTextColor(context.getResources().getColor(R.color.item_h1_text_color));
            }
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    // The dialog is prefilled with the current recommendation. The extra keys set
                    // the tracking source, set the permission, emoji and formatting flags to
                    // false, label the submit button, and set a maximum count of 240.
                    Bundle args = IdeaDialog.createArgs(null, "写点亮点推荐这本书", entry.recommend, true, false);
                    args.putString("bundle_track_source", "track_source_book_list");
                    args.putBoolean("bundle_show_permission", false);
                    args.putBoolean("bundle_show_emoji", false);
                    args.putBoolean("bundle_format_text", false);
                    args.putString("bundle_submit_text", "完成");
                    args.putInt("bundle_max_count", 240);
                    Activity activity = getActivityOf(getListener(BookEditItemHolder.this));
                    // If the presenter yields no activity, the click does nothing.
                    if (activity != null) {
                        IdeaDialog dialog = new IdeaDialog(activity, new IdeaDialog.SubmitCallback() {
                            @Override
                            public void onSubmit(String said, String bookKey, boolean isPrivate) {
                                BookListEditPresenter presenter = getListener(BookEditItemHolder.this);
                                // The position is taken when the user submits, not when the row
                                // was bound.
                                presenter.updateBookNote(item, said, getAdapterPosition());
                            }
                        }, args);
                        dialog.show();
                        BookListEditFragment fragment = getListener(BookEditItemHolder.this).getView();
                        // Called after show(); hands the dialog's editor view to the presenter's
                        // fragment.
                        fragment.mEditorView = dialog.getEditorView();
                    }
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal goes through the presenter with the row's position at click time.
                    getListener(BookEditItemHolder.this).removeBook(item, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Static accessor that the anonymous listeners in the nested static holder use to reach its
     * presenter.
     */
    private static BookListEditPresenter getListener(BookEditItemHolder holder) {
        return holder.listener;
    }

    /**
     * Stores the field on the adapter and returns it. Because both header fields call this on
     * focus, getSearchEditText returns whichever gained focus last, or null before either has.
     */
    public static EditText setSearchInput(BookListAdapter adapter, EditText editText) {
        return adapter.searchEditText = editText;

    }

    @Nullable
    public EditText getSearchEditText() {
        return searchEditText;
    }

    @Nullable
    public static Activity getActivity(@NonNull BookListEditPresenter presenter) {
        // Any exception thrown while reaching the fragment's activity is swallowed, and null is
        // returned instead.
        try {
            return presenter.getView().getActivity();
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * 输入框
     */
    @Nullable
    public EditText searchEditText;

    /**
     * Thin wrapper over getActivity, called from the recommendation click handler.
     */
    public static Activity getActivityOf(BookListEditPresenter listener) {
        return getActivity(listener);
    }

    private static BookListAddPresenter getListener(BookAddItemHolder holder) {
        return holder.listener;
    }
}
