/*
 * This presenter drives a book-list editing screen in one of two modes read from the fragment
 * arguments. In draft mode it builds a new list from locally picked books and creates it on the
 * server. In edit mode it loads an existing list page by page and sends updates. It shares a few
 * fields across its methods: the header with the title and description, the locally added `books`,
 * `bookListDetail` holding the merged remote pages, `pageIndex` and the `changed` flag. `onCreate`
 * reads the arguments and restores any saved draft text, and `onViewCreated` then restores the
 * saved instance state or starts loading. `buildListItems` turns that state into view rows: the
 * header first, then local books, then remote entries, and `publish` turns the same state into
 * request payloads.
 */
package booklist2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.online.ui.booklist.add.BookListAddFragment;
import com.torbedor.iReader.online.ui.booklist.edit.BookListEditFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import http.ApiResponse;
import app.http.BookListCallback;
import app.http.CancellableCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.util.CollectionUtils;
import util.StringUtil;

import booklist.BookListApi;

import bean.Book;

import booklistmodel.BookListDetail;
import booklistmodel.BookListItem;

import model.BookItem2;
import draft.DraftHeader;

/**
 * Each network callback checks `isViewAttached()` before touching the view, because a response can
 * arrive after the fragment has gone.
 */
public class BookListEditPresenter extends FragmentPresenter<BookListEditFragment> {
    /**
     * 此两状态用于，传参告知页面是别的入口进入
     */
    public static final int MODE_DRAFT = 1;
    /**
     * Any other value, such as the 0 left when no arguments are supplied, matches neither mode, so
     * `onViewCreated` neither loads nor shows items unless saved state exists.
     */
    public static final int MODE_EDIT = 2;
    /**
     * 用户退出时，告诉上一层界面要刷新数据
     */
    public static final int RESULT_CHANGED = 1;
    /**
     * 草稿内容保存的key
     */
    public static final String DRAFT_TITLE_KEY = "bookListEditHeaderDraft_title";
    public static final String DRAFT_DESC_KEY = "bookListEditHeaderDraft_desc";
    /**
     * The limit is written into this text separately from `MAX_BOOK_COUNT`, so the two must be
     * changed together.
     */
    public static final String MAX_BOOKS_MESSAGE = "最多允许添加" + 100 + "本书";
    public static final int MAX_BOOK_COUNT = 100;
    public int mode;
    @Nullable
    public String bookListId = "";
    @Nullable
    public DraftHeader header = new DraftHeader();
    @Nullable
    public List<Book> books;
    @Nullable
    public BookListDetail bookListDetail;
    public final BookListApi bookListApi = new BookListApi();
    /**
     * Last remote page merged; `loadMoreBooks` requests `pageIndex + 1`.
     */
    public int pageIndex = 1;
    /**
     * One tag per kind of request is passed to every `bookListApi` call. `loadTag` is shared by
     * the first-page load and by load-more.
     */
    public final CancellableCall loadTag = new CancellableCall();
    public final CancellableCall createTag = new CancellableCall();
    public final CancellableCall updateTag = new CancellableCall();
    public final CancellableCall deleteTag = new CancellableCall();
    @Nullable
    public DraftState draftState;
    /**
     * Set when a remote entry is deleted; on exit it makes the screen report `RESULT_CHANGED` to
     * its caller.
     */
    public boolean changed;

    public BookListEditPresenter(BookListEditFragment view) {
        super(view);
    }

    public boolean isDraftMode() {
        return mode == MODE_DRAFT;
    }

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    public void updateHeaderTitle(String title) {
        header.title = title;
        // Unlike `updateHeaderDesc`, a title change also notifies the view.
        getView().onTitleChanged();
    }

    public void updateHeaderDesc(String desc) {
        header.desc = desc;
    }

    public void createBookList(@Nullable String title, @Nullable String description, @Nullable List<BookItem2> books1) {
        // The dialog is hidden in both callbacks before the attach check, so it is dismissed even
        // when the view is already gone.
        PluginRely.showProgressDialog("");
        bookListApi.createBookList(createTag, title, description, books1, new BookListCallback() {
            @Override
            public void onSuccess(@NonNull ApiResponse response) {
                // 隐藏
                PluginRely.hideProgressDialog();

                if (!isViewAttached()) return;
                PluginRely.showToast("发布成功");
                finishWithSuccess();
            }

            @Override
            public void onFailure(@NonNull ApiResponse response) {
                // 隐藏
                PluginRely.hideProgressDialog();

                if (!isViewAttached()) return;
                String message;
                int code = response.code;
                // Two server codes get fixed local messages; every other failure shows the
                // server's own message.
                if (code == 31206) {
                    message = "此书在书单中已存在";
                } else if (code == 31215) {
                    message = "输入有敏感词，需修改后保存";
                } else {
                    message = response.message;
                }
                PluginRely.showToast(message);
            }
        });
    }

    /**
     * `publishBooks` carries the locally added books, and `updateBooks` carries only the remote
     * entries whose note was edited (see `buildEditBooks`).
     */
    public void updateBookList(@Nullable String bookListId, @Nullable String title, @Nullable String description, @Nullable List<BookItem2> publishBooks, @Nullable List<BookItem2> updateBooks) {
        PluginRely.showProgressDialog("");
        bookListApi.updateBookListRemote(updateTag, bookListId, title, description, publishBooks, updateBooks, new BookListCallback() {
            @Override
            public void onSuccess(@NonNull ApiResponse response) {
                // 隐藏
                PluginRely.hideProgressDialog();

                if (!isViewAttached()) return;
                PluginRely.showToast("发布成功");
                finishWithSuccess();
            }

            @Override
            public void onFailure(@NonNull ApiResponse response) {
                // 隐藏
                PluginRely.hideProgressDialog();

                if (!isViewAttached()) return;
                String message;
                int code = response.code;
                if (code == 31206) {
                    message = "此书在书单中已存在";
                } else if (code == 31215) {
                    message = "输入有敏感词，需修改后保存";
                } else {
                    message = response.message;
                }
                PluginRely.showToast(message);
            }
        });
    }

    /**
     * @param position 目的是，使用它重绘
     */
    public void removeBook(@NonNull BookListItem bookItem, int position) {
        // A locally added book is dropped only from `books`, with no server call, and its row is
        // removed at once; a remote entry has to be deleted on the server first.
        if (bookItem.isBook) {
            ListIterator<Book> iterator = books.listIterator();
            while (iterator.hasNext()) {
                Book book = iterator.next();
                // Only the first match is removed; `books` is assumed to hold at most one copy of
                // an id, which `addBooks` keeps.
                if (book.id.equals(bookItem.bookEntry.bookId)) {
                    iterator.remove();
                    break;
                }
            }
            refreshItem(position);// 通知上层
            return;
        }
        deleteBook(bookItem.bookEntry, position);
    }

    /**
     * The note goes both to the backing `Book` (for local items) and to the row's entry. Local
     * rows are rebuilt from `books` on every `buildListItems`, so the `Book` is where their note
     * lasts.
     */
    public void updateBookNote(@NonNull BookListItem item, @Nullable String note, int position) {
        // 更新可能有的已保存的本地数据
        if (item.isBook && books != null) {
            for (Book book : books) {
                if (book.id.equals(item.bookEntry.bookId)) {
                    book.note = note;
                    break;
                }
            }
        }
        // 更新界面模型
        BookListDetail.BookEntry bookEntry = item.bookEntry;
        bookEntry.note = note;
        // 标记更新了note，为了点击出后，更新书的备注
        bookEntry.changed = true;
        // 刷新界面：position的含义学习上面的注释
        getView().updateItem(position);
    }

    public void openAddBooks() {
        try {
            BookListAddFragment.start((Activity) getView().getContext(), MODE_DRAFT, bookListId, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * New selections go to the front and replace existing equal books while keeping their notes.
     * Example: with `books` [A, B] and an incoming [B, C], B takes the old B's note, the old B is
     * removed to leave [A], and the result is [B, C, A].
     */
    public void addBooks(@Nullable List<Book> books) {
        if (books == null || books.isEmpty()) return;
        if (this.books == null) this.books = new ArrayList<>();
        else {
            for (Book selectedBook : books) {
                if (this.books.contains(selectedBook)) {
                    int index = this.books.indexOf(selectedBook);
                    selectedBook.note = this.books.get(index).note;
                }
            }
            // Old copies must be removed before the insert, or books picked again would appear
            // twice.
            this.books.removeAll(books);
        }
        this.books.addAll(0, books);
        // Passing null rebuilds the rows from the current state without merging any remote page.
        List<Object> items = buildListItems(null);
        getView().setItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getView().getArguments();
            if (bundle != null) {
                bookListId = bundle.getString("bookListId");
                mode = bundle.getInt("mode");
            }
        } catch (Exception e) {
            // Any failure while reading the arguments leaves the id null, so no load is attempted.
            bookListId = null;
        }
        // This runs on every creation, and `restoreDraft` clears the stored draft after reading
        // it.
        restoreDraft();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bookListApi.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (draftState == null) {
            draftState = new DraftState();
        }
        draftState.header = header;
        draftState.pageIndex = pageIndex;
        draftState.detail = bookListDetail;
        draftState.books = books;
        draftState.changed = changed;
        // Everything the screen shows is bundled into one `Serializable` under "model" and read
        // back in `onViewCreated`.
        outState.putSerializable("model", draftState);
        if (getView().layoutManager != null) {
            Parcelable parcelable = getView().layoutManager.onSaveInstanceState();
            outState.putParcelable("scrollState", parcelable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DraftState draftState = null;
        Parcelable scrollState = null;
        if (savedInstanceState != null && savedInstanceState.containsKey("model")) {
            Serializable serializable = savedInstanceState.getSerializable("model");
            if (serializable instanceof DraftState) {
                draftState = (DraftState) serializable;
            }
            scrollState = savedInstanceState.getParcelable("scrollState");
        }
        if (draftState != null) {
            header = draftState.header;
            pageIndex = draftState.pageIndex;
            bookListDetail = draftState.detail;
            books = draftState.books;
            changed = draftState.changed;
            // 已恢复的详情无需再合并一次
            showItems(null);
            getView().layoutManager.onRestoreInstanceState(scrollState);
        } else if (isEditMode()) {
            loadBookListDetail();
        } else if (isDraftMode()) {
            showItems(null);
        }
    }

    public boolean canPublish() {
        // Publishing needs a non-empty title and at least one book, either a local one or a remote
        // entry. An edit list whose only content is remote entries still qualifies.
        return StringUtil.isNotEmpty(header.title) &&
                (CollectionUtils.isNotEmpty(books)|| (bookListDetail!=null&&CollectionUtils.isNotEmpty(bookListDetail.entries)));
    }

    public void publish() {
        if (!canPublish()) {
            return;
        }
        List<BookItem2> bookItem2s = buildPublishBooks();
        // Only local books are counted here. Example: 101 local books show the limit message and
        // send nothing, while remote entries in edit mode are not counted.
        if (bookItem2s != null && bookItem2s.size() > MAX_BOOK_COUNT) {
            PluginRely.showToast(MAX_BOOKS_MESSAGE);
            return;
        }
        if (isDraftMode()) {
            createBookList(header.title, header.desc, bookItem2s);
        } else {
            // Edit mode sends the new local books and the entries with edited notes together in
            // one update call.
            updateBookList(bookListId, header.title, header.desc, bookItem2s, buildEditBooks());
        }
    }

    public void reload() {
        loadBookListDetail();
    }

    public void onExit() {
        // `saveDraft` does nothing outside draft mode, so only a new list keeps its unsent title
        // and description.
        saveDraft();
        if (changed) {
            setResultChanged();
        }
    }

    public void updateTitle(@Nullable String title) {
        // 顶部状态条，显示题目
        getView().showTitle(title);
    }

    private void refreshItem(int position) {
        getView().removeItem(position);
    }

    private void setResultChanged() {
        getView().setResult(RESULT_CHANGED);
    }

    /**
     * Called only after a successful create or update. It drops the draft so the next new list
     * starts empty, marks the result as changed and closes the screen.
     */
    private void finishWithSuccess() {
        // 清空草稿
        clearDraft();
        // 返回上层
        setResultChanged();
        getView().finish();
    }

    /**
     * 构建要发布的题目对象
     */
    @Nullable
    private List<BookItem2> buildPublishBooks() {
        if (CollectionUtils.isNotEmpty(books)) {
            List<BookItem2> result = new ArrayList<>();
            for (Book book : books) {
                BookItem2 item2 = new BookItem2();
                item2.id = book.id;
                item2.note = book.note;
                result.add(item2);
            }
            // The payload runs opposite to `books`. Example: `books` [B, C, A] becomes [A, C, B].
            Collections.reverse(result);//后添加的书单放在前面
            return result;
        }
        return null;
    }

    /**
     * 构建编辑题目对象
     */
    @Nullable
    private List<BookItem2> buildEditBooks() {
        if (bookListDetail == null) {
            return null;
        }
        // This returns an empty list when entries exist but none was edited, and null when there
        // is no detail or no entries.
        if (CollectionUtils.isNotEmpty(bookListDetail.entries)) {
            List<BookItem2> result = new ArrayList<>();
            for (BookListDetail.BookEntry item : bookListDetail.entries) {
                if (item.changed) {
                    BookItem2 item2 = new BookItem2();
                    item2.id = item.bookId;
                    item2.note = item.note;
                    result.add(item2);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 展示
     */
    private void showItems(@Nullable BookListDetail detail) {
        // Also swaps the loading or error state for the content.
        List<Object> items = buildListItems(detail);
        // 数据显示到界面
        getView().setItems(items);

        getView().showContent();
    }

    /**
     * 构建界面要显示的Model
     */
    @NonNull
    private List<Object> buildListItems(@Nullable BookListDetail detail) {
        // 分页数据添加到 bookListDetail
        if (bookListDetail == null) {
            // Lazy creation means the merge below always has a target, and `bookListDetail` is
            // never null after this method.
            bookListDetail = new BookListDetail();
        }
        if (detail != null) {
            // 保存书单的创建者
            if (detail.owner != null) {
                bookListDetail.owner = detail.owner;
            }
            // 保存书单的头部
            if (detail.header != null) {
                // After `loadBookListDetail` resets `bookListDetail` to null, the next header
                // counts as the first again, so a reload overwrites the title and description the
                // user typed with the server's.
                boolean firstHeader = bookListDetail.header == null;
                bookListDetail.header = detail.header;
                // Only the first header received fills the title and description, so later pages
                // keep what the user typed.
                if (firstHeader) {
                    header.title = detail.header.title;
                    header.desc = detail.header.description;
                }
            }
            // 保存书单的题目，分页获取的追加到后面
            if (detail.entries != null && !detail.entries.isEmpty()) {
                if (bookListDetail.entries == null) {
                    bookListDetail.entries = detail.entries;
                } else {
                    // Later pages are appended in arrival order; nothing removes duplicates across
                    // pages.
                    bookListDetail.entries.addAll(detail.entries);
                }
            }
        }

        List<Object> list = new ArrayList<>();
        // The header is always row 0, and local books fill rows 1 to n ahead of remote entries;
        // callers pass these row positions to `removeItem`.
        list.add(header);
        if (books != null) {
            List<Object> bookList = new ArrayList<>();
            for (Book book : books) {
                BookListItem bookListItem = new BookListItem();
                bookListItem.isBook = true;
                // Each local book gets a fresh entry built on every call, so flags set on those
                // rows last only until the next rebuild.
                BookListDetail.BookEntry bookEntry = new BookListDetail.BookEntry();
                bookEntry.bookId = book.id;
                bookEntry.name = book.name;
                bookEntry.author = book.author;
                bookEntry.coverUrl = book.coverUrl;
                bookEntry.note = book.note;
                bookListItem.bookEntry = bookEntry;
                bookList.add(bookListItem);
            }
            list.addAll(bookList);
        }
        List<BookListDetail.BookEntry> entries = bookListDetail.entries;
        if (entries != null) {
            for (BookListDetail.BookEntry entry : entries) {
                BookListItem bookListItem = new BookListItem();
                // Remote rows share the same entry objects as `bookListDetail`, which is how
                // `updateBookNote` and `deleteBook` reach the stored data through a row.
                bookListItem.bookEntry = entry;
                list.add(bookListItem);
            }
        }
        return list;
    }

    private void saveDraft() {
        // 非草稿的话，不做处理
        if (!isDraftMode()) return;
        if (header != null) {
            SPHelperTemp.getInstance().setString(DRAFT_TITLE_KEY, header.title);
            SPHelperTemp.getInstance().setString(DRAFT_DESC_KEY, header.desc);
        }
    }

    private void restoreDraft() {
        if (isDraftMode()) {
            String title = SPHelperTemp.getInstance().getString(DRAFT_TITLE_KEY, null);
            String desc = SPHelperTemp.getInstance().getString(DRAFT_DESC_KEY, null);
            // A header is replaced only if at least one draft string is non-empty; otherwise the
            // default empty `DraftHeader` stays.
            if (StringUtil.isNotEmpty(title) || StringUtil.isNotEmpty(desc)) {
                this.header = new DraftHeader();
                header.title = title;
                header.desc = desc;
            }
        }
        // This runs in every mode, so a stored draft is consumed the first time the screen opens;
        // `onExit` writes it back if the user leaves a draft again.
        clearDraft();
    }

    private void clearDraft() {
        // 清理草稿
        SPHelperTemp.getInstance().remove(DRAFT_TITLE_KEY, DRAFT_DESC_KEY);
    }

    private void loadBookListDetail() {
        if (TextUtils.isEmpty(bookListId)) {
            return;
        }
        getView().showLoading();
        bookListApi.getBookListInfo(loadTag, bookListId, true, 1, new BookListCallback() {
            @Override
            public void onSuccess(@NonNull ApiResponse response) {
                // The body is parsed in the callback, and the view work is handed to
                // `response.post`.
                BookListDetail responseDetail = JSON.parseObject(response.body, BookListDetail.class);
                response.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) return;
                        // Only a parsed result resets the paging, so a null parse keeps the pages
                        // already held. Clearing `bookListDetail` makes the first page replace
                        // them instead of being appended.
                        if (responseDetail != null) {
                            pageIndex = 1;
                            bookListDetail = null;
                        }
                        // 展示数据
                        showItems(responseDetail);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull ApiResponse response) {
                response.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) return;
                        getView().showLoadError();
                    }
                });
            }
        });
    }

    /**
     * On failure nothing local changes, so the row stays and only a message is shown.
     */
    private void deleteBook(@NonNull BookListDetail.BookEntry bookEntry, int position) {
        bookListApi.operateBookItem(deleteTag, "delete", bookListId, bookEntry.bookId, new BookListCallback() {
            @Override
            public void onSuccess(@NonNull ApiResponse response) {
                if (!isViewAttached()) return;
                if (bookListDetail != null && bookListDetail.entries != null) {
                    // Removal matches by `equals` on the entry object taken from the row, which is
                    // the same instance held in `entries`.
                    bookListDetail.entries.remove(bookEntry);
                }
                refreshItem(position);
                // `changed` is set only when a remote delete succeeds; `onExit` reads it to report
                // a change to the caller.
                changed = true;// 通知上层刷新
            }

            @Override
            public void onFailure(@NonNull ApiResponse response1) {
                if (!isViewAttached()) return;
                PluginRely.showToast("删除失败");
            }
        });
    }

    public void loadMoreBooks() {
        if (TextUtils.isEmpty(bookListId)) {
            return;
        }
        getView().setLoadingMore(true);
        // This asks for the page after the last merged one. Example: with `pageIndex` 1, page 2 is
        // requested, and a success moves `pageIndex` to 2.
        bookListApi.getBookListInfo(loadTag, bookListId, true, pageIndex + 1, new BookListCallback() {
            @Override
            public void onSuccess(@NonNull ApiResponse response) {
                BookListDetail responseDetail = JSON.parseObject(response.body, BookListDetail.class);
                response.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) return;
                        // `pageIndex` rises on any success, even an empty page, while a failure
                        // leaves it unchanged so the same page is retried.
                        pageIndex++;
                        getView().setLoadingMore(false);
                        // An empty or unparsable page is treated as the end of the list.
                        if (responseDetail != null && responseDetail.entries != null && !responseDetail.entries.isEmpty()) {
                            // 从上次的基础上添加到ListDetail，用于更新ListDetail里面的东西。
                            List<Object> itemsRuntime = buildListItems(responseDetail);
                            // 数据显示到界面
                            getView().setItems(itemsRuntime);
                            // 成功
                            getView().onLoadMoreComplete();
                        } else {
                            // 没有更多了
                            getView().onLoadMoreEnd();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NonNull ApiResponse response) {
                response.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) return;
                        getView().setLoadingMore(false);
                        getView().onLoadMoreFailed();
                    }
                });
            }
        });
    }

    /**
     * A snapshot of the presenter's fields kept across instance-state saves. Every field,
     * including `DraftHeader`, `BookListDetail` and `Book`, must stay serializable for
     * `putSerializable` to work.
     */
    public static class DraftState implements Serializable {
        public static final long serialVersionUID = 1L;
        @Nullable
        public DraftHeader header;
        public int pageIndex;
        @Nullable
        public BookListDetail detail;
        @Nullable
        public List<Book> books;
        public boolean changed;
    }
}
