/*
 * Wraps the book-list HTTP endpoints in two request styles. The HttpRequest2-based methods check
 * their required ids and quietly do nothing when one is empty. Otherwise they enqueue a request
 * that reports to a BookListCallback and record the caller's CancellableCall in requestManager, so
 * cancel() can abort them together. The listener-based methods put string params in an ArrayMap,
 * including the current account user name where needed, sign them with AccountRequest.signParams
 * and hand them to an HttpPostRequest with an HttpListener. getDownloadBookInfo instead uses an
 * HttpRequest with an event listener. requestManager is the only state the instance keeps between
 * calls.
 */
package booklist;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import app.http.BaseHttpChannel;
import app.http.CancellableCall;
import app.http.CancellationSet;
import app.http.HttpEventListener;
import app.http.HttpListener;
import app.http.HttpPostRequest;
import app.http.BookListCallback;
import app.http.HttpRequest;
import app.http.HttpRequest2;
import account.login.AccountRequest;
import app.util.CollectionUtils;
import util.StringUtil;
import urls.UrlBuilder;
import model.BookItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListApi {

    /**
     * Page size sent as "size" by both book-list detail methods; loadBookListPage passes 20
     * instead.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Holds the calls passed to the HttpRequest2-based methods so cancel() can reach them; calls
     * made through the listener-based methods are never added.
     */
    public final CancellationSet requestManager = new CancellationSet();

    /**
     * 操作书单中的书
     */
    public void operateBookItem(@Nullable CancellableCall call, @Nullable String operate, @Nullable String bookListId, @Nullable String bookId, @Nullable BookListCallback bookList) {
        // All three of operate, bookListId and bookId must be non-empty; if any is missing, no
        // request is made and the callback is never called.
        if (!StringUtil.isEmpty(operate)
                && !StringUtil.isEmpty(bookListId)
                && !StringUtil.isEmpty(bookId)) {
            String url = PluginRely.URL_BASE_PHP + "/zyus/booklist/book/operate";
            Map<String, String> params = HttpRequest2.newParams();
            params.put("operate", operate);
            params.put("bookListId", bookListId);
            params.put("bookId", bookId);
            HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url).params(params).post();
            // The call is enqueued first and tracked second; a null call is still enqueued but
            // cannot be cancelled through cancel().
            builder.build().enqueue(call, bookList);

            if (null != call) {
                requestManager.add(call);
            }
        }
    }

    public void cancel() {
        // Cancels every call recorded so far by operateBookItem, createBookList, getBookListInfo,
        // operateBookList, loadBookListPage and updateBookListRemote.
        requestManager.cancelAll();
    }

    /**
     * 创建书单
     */
    public void createBookList(@Nullable CancellableCall call, @Nullable String name, @Nullable String desc, @Nullable List<BookItem2> books, @Nullable BookListCallback bookList) {
        // A name is required; an empty or null name returns before any request and the callback is
        // never called.
        if (StringUtil.isEmpty(name)) {
            return;
        }

        String url = PluginRely.URL_BASE_PHP + "/zyus/booklist/add";
        Map<String, String> params = HttpRequest2.newParams();
        // The book type is always sent as "1".
        params.put("bookType", "1");
        params.put("name", name);
        if (StringUtil.isNotEmpty(desc)) {
            params.put("desc", desc);
        }

        // The books are serialized by fastjson into one JSON string param, which is left out when
        // the list is null or empty.
        if (CollectionUtils.isNotEmpty(books)) {
            params.put("addBooks", JSON.toJSONString(books));
        }

        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url).params(params).post();
        builder.build().enqueue(call, bookList);

        if (null != call) {
            requestManager.add(call);
        }
    }

    /**
     * 获取书单数据
     */
    public void getBookListInfo(@Nullable CancellableCall call, @Nullable String bookListId, boolean isEdit, int page, @Nullable BookListCallback bookList) {
        // Without a bookListId nothing is sent.
        if (StringUtil.isEmpty(bookListId)) {
            return;
        }

        String url = PluginRely.URL_BASE_PHP + "/zyus/booklist/info";
        Map<String, String> params = HttpRequest2.newParams();
        params.put("bookListId", bookListId);
        // isEdit is encoded as "1"/"0" and page as a decimal string, e.g. page 3 gives "3".
        params.put("isEdit", isEdit ? "1" : "0");
        params.put("page", String.valueOf(page));
        // Unlike the operate/create/update calls, this builder is not switched to post().
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url).params(params).setPost(false);
        builder.build().enqueue(call, bookList);

        if (null != call) {
            requestManager.add(call);
        }
    }

    /**
     * 操作书单
     */
    public void operateBookList(@Nullable CancellableCall call, @Nullable String operate, @Nullable String bookListId, @Nullable BookListCallback bookList) {
        // Needs both operate and bookListId; otherwise it returns without a request or callback.
        if (!StringUtil.isEmpty(operate)
                && !StringUtil.isEmpty(bookListId)) {
            String url = PluginRely.URL_BASE_PHP + "/zyus/booklist/operate";
            Map<String, String> params = HttpRequest2.newParams();
            params.put("operate", operate);
            params.put("bookListId", bookListId);

            HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url).params(params).post();
            builder.build().enqueue(call, bookList);

            if (null != call) {
                requestManager.add(call);
            }
        }
    }

    /**
     * Every listener-based method fills the map first and calls signParams last, just before
     * sending; keep any new param above the signParams line.
     */
    public void getCommentDetail(String cmntId, int page, HttpListener listener) {
        BaseHttpChannel httpChannel = new HttpPostRequest(listener);
        Map<String, String> map = new ArrayMap<>();
        map.put("cmnt_id", cmntId);
        // page + "" turns the int into its decimal text, e.g. 2 becomes "2".
        map.put("p", page + "");

        String url = URL.URL_COMMENT_DETAIL;

        AccountRequest.signParams(map);
        // Params go as the map argument, and the base URL is only passed through
        // appendURLParamNoSign.
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void getCommentDetailReply(String cmntId, int page, HttpListener listener) {
        BaseHttpChannel httpChannel = new HttpPostRequest(listener);
        Map<String, String> map = new ArrayMap<>();
        map.put("cmnt_id", cmntId);
        map.put("p", page + "");

        String url = URL.URL_COMMENT_DETAIL_REPLY;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * user_name is read from the Account singleton at call time, so the request carries whoever is
     * logged in at that moment.
     */
    public void deleteComment(String bklistId, String cmtId, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("cmnt_id", cmtId);
        map.put("booklist_id", bklistId);
        map.put("user_name", Account.getInstance().getUserName());

        String url = URL.URL_COMMENT_DO_DETELE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void likeComment(String bklistId, String cmtId, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("cmnt_id", cmtId);
        map.put("booklist_id", bklistId);
        map.put("user_name", Account.getInstance().getUserName());

        String url = URL.URL_COMMENT_DO_LIKE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * bookid is concatenated onto the URL as is, and appendURLParam (not the NoSign variant) adds
     * the common params; the request is not tracked by requestManager.
     */
    public void getDownloadBookInfo(String bookid, HttpEventListener httpEventListener) {
        HttpRequest request = new HttpRequest();
        String url = URL.URL_GET_DOWN_ONE_BOOK_INFO + bookid;
        request.setListener(httpEventListener);
        request.getUrlString(URL.appendURLParam(url));
    }

    public void getCommentList(String booklistId, int page, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("booklist_id", booklistId);
        map.put("p", page + "");

        String url = URL.URL_COMMENT_LIST;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * Each BookHolder becomes {id, book_name, desc:""}, with the name passed through
     * PATH.getBookNameNoQuotation. A JSONException drops only that book. A null or empty list
     * leaves "books" out entirely.
     */
    public void createSuppositionalBookList(ArrayList<BookHolder> entityBooks, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        if (entityBooks != null && entityBooks.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < entityBooks.size(); i++) {
                BookHolder book = entityBooks.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", book.mBookId);
                    obj.put("book_name", PATH.getBookNameNoQuotation(book.mBookName));
                    obj.put("desc", "");
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    LOG.e(e);
                }
            }
            map.put("books", jsonArray.toString());
        }

        String url = URL.URL_CREATE_SUPPOSITIONAL_BOOKLIST;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void deleteBookFromBookList(String bookListId, String bookId, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        map.put("booklist_id", bookListId);
        map.put("book_id", bookId);

        String url = URL.URL_BOOKLIST_DELETE_BOOK;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * size is always DEFAULT_PAGE_SIZE (10). is_edit is sent only when it is exactly "true". The
     * page number goes both into the URL and into the map, e.g. page 2 appends "&page=2" and also
     * puts page="2".
     */
    public void getBookListDetail(String bookListId, int page, String is_edit, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        map.put("size", DEFAULT_PAGE_SIZE + "");
        map.put("booklist_id", bookListId);
        map.put("page", page + "");
        if ("true".equals(is_edit)) {
            map.put("is_edit", is_edit);
        }

        String url = URL.URL_BOOKLIST_DETAIL_PHP + "&page=" + page;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * Same request as getBookListDetail but with no page param at all.
     */
    public void getBookListDetailFirst(String bookListId, String is_edit, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        map.put("booklist_id", bookListId);
        map.put("size", DEFAULT_PAGE_SIZE + "");
        if ("true".equals(is_edit)) {
            map.put("is_edit", is_edit);
        }

        String url = URL.URL_BOOKLIST_DETAIL_PHP;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void likeBookList(String bookListId, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        map.put("booklist_id", bookListId);

        String url = URL.URL_BOOKLIST_DO_LIKE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void deleteReplenishBook(String blk_id, String book_id, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("book_id", book_id);
        map.put("bklist_id", blk_id);
        map.put("user_name", Account.getInstance().getUserName());

        String url = URL.URL_BOOKLIST_REPLENISH2_DETELE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void getReplenishMore(String booklistId, int page, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("booklist_id", booklistId);
        map.put("page", page + "");

        String url = URL.URL_BOOKLIST_REPLENISH_MORE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void getReplenish2More(String booklistId, int page, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("booklist_id", booklistId);
        map.put("page", page + "");
        map.put("user_name", Account.getInstance().getUserName());

        String url = URL.URL_BOOKLIST_REPLENISH2_MORE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * additionId identifies the added book being liked, sent as addition_id together with the list
     * id and user name.
     */
    public void likeReplenish2Book(String booklistId, String additionId, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();
        map.put("user_name", Account.getInstance().getUserName());
        map.put("booklist_id", booklistId);
        map.put("addition_id", additionId);

        String url = URL.URL_BOOKLIST_REPLENISH2_DOLIKE;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    public void submitReply(String bookListId, String content, String bookinfoList, String parent, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();

        String user_name = Account.getInstance().getUserName();
        map.put("booklist_id", bookListId);
        map.put("user_name", user_name);
        // Content is sent only when it has non-whitespace text: null and "" are caught by the
        // first check before trim() is reached, and "  " fails the second. Content that passes is
        // sent untrimmed.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            map.put("content", content);
        }
        if (!TextUtils.isEmpty(bookinfoList)) {
            map.put("book_info_list", bookinfoList);
        }
        if (!TextUtils.isEmpty(parent)) {
            map.put("parent", parent);
        }

        String url = URL.URL_COMMENT_SUBMIT_REPLY;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * info and info.meta must be non-null. name and description are sent only when non-null, so an
     * empty string still clears the field. The visibility flags always come from meta.
     */
    public void updateBookListWithBooks(String name, String description, BookListEditInfo info, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();

        map.put("booklist_id", info.meta.id);

        // need_filter is always the literal "True".
        map.put("need_filter", "True");

        if (name != null) {
            map.put("name", name);
        }
        if (description != null) {
            map.put("description", description);
        }

        map.put("user_name", Account.getInstance().getUserName());
        map.put("is_public", info.meta.isPublic);
        map.put("can_add", info.meta.canAdd);

        // Only BookListBookItem entries whose editInfo.selected is set are sent. For example,
        // items [non-book entry, selected book, unselected book] yield a one-element array. If
        // items exist but none are selected, "books" is sent as "[]".
        ArrayList<BookListItem> books = info.items;
        if (books != null && books.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (BookListItem item : books) {
                try {
                    if (item instanceof BookListBookItem) {
                        JSONObject obj = new JSONObject();
                        BookListBookItem book = (BookListBookItem) item;
                        // 只提交选中的书
                        if (book.editInfo.selected) {
                            // The id from getBookId() is preferred when hasBookId() reports one;
                            // otherwise the item's own id field is used.
                            if (book.hasBookId()) {
                                obj.put("id", book.getBookId());
                            } else {
                                obj.put("id", book.id);
                            }

                            obj.put("desc", book.editInfo.desc);
                            jsonArray.put(obj);
                        }
                    }
                } catch (JSONException e) {
                    LOG.e(e);
                }
            }
            map.put("books", jsonArray.toString());
        }

        String url = URL.URL_BOOKLIST_UPDATE_INFO;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * Uses the same endpoint as updateBookListWithBooks but sends no "books" key and always sends
     * name and description from meta, even when they are null.
     */
    public void updateBookListMeta(BookListEditInfo info, HttpListener l) {
        BaseHttpChannel httpChannel = new HttpPostRequest(l);
        Map<String, String> map = new ArrayMap<>();

        map.put("booklist_id", info.meta.id);

        map.put("name", info.meta.name);

        map.put("description", info.meta.description);

        map.put("user_name", Account.getInstance().getUserName());
        map.put("is_public", info.meta.isPublic);
        map.put("can_add", info.meta.canAdd);

        String url = URL.URL_BOOKLIST_UPDATE_INFO;

        AccountRequest.signParams(map);
        httpChannel.get(URL.appendURLParamNoSign(url), map);
    }

    /**
     * 分页获取书单
     */
    public void loadBookListPage(@Nullable CancellableCall call, @Nullable String bookListId, int page, @Nullable BookListCallback bookList) {
        // No check on bookListId here; the URL, with page size 20, comes entirely from UrlBuilder
        // and no params map is attached.
        String url = UrlBuilder.bookListPageUrl(bookListId, page, 20, 0);
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url).setPost(false);
        builder.build().enqueue(call, bookList);

        if (null != call) {
            requestManager.add(call);
        }
    }

    /**
     * 更新书单内容
     */
    public void updateBookListRemote(@Nullable CancellableCall call, @Nullable String bookListId, @Nullable String name, @Nullable String desc,
                                     @Nullable List<BookItem2> addBooks, @Nullable List<BookItem2> removeBooks,
                                     @Nullable BookListCallback bookList) {
        // Only bookListId is required. name and desc go into the form params when non-empty, while
        // the book lists go into a separate body map.
        if (StringUtil.isEmpty(bookListId)) {
            return;
        }

        String url = PluginRely.URL_BASE_PHP + "/zyus/booklist/update";
        Map<String, String> params = HttpRequest2.newParams();
        params.put("bookListId", bookListId);
        if (StringUtil.isNotEmpty(name)) {
            params.put("name", name);
        }

        if (StringUtil.isNotEmpty(desc)) {
            params.put("desc", desc);
        }

        Map<String, String> bookParams = new HashMap<>();
        // addBooks is omitted when empty, but updateBooks is always present: a null removeBooks is
        // replaced by an empty list and serialized as "[]".
        if (CollectionUtils.isNotEmpty(addBooks)) {
            bookParams.put("addBooks", JSON.toJSONString(addBooks));
        }

        if (null == removeBooks) {
            removeBooks = new ArrayList<>();
        }
        bookParams.put("updateBooks", JSON.toJSONString(removeBooks));

        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder().url(url).params(params).body(bookParams).post();
        builder.build().enqueue(call, bookList);

        if (null != call) {
            requestManager.add(call);
        }
    }
}
