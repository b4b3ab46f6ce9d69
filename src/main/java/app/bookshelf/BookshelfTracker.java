/*
 * Builds JSON event payloads for the bookshelf screen and sends them through StatsReporter.onEvent
 * or ActionTracker. Click and page-enter reporters are one-shot: each fills a JSONObject with
 * fixed page and block keys plus caller values, then fires a named event. Exposure reporting keeps
 * state. reportVisibleExposure and reportVisibleBooksInGroup walk the list's visible positions and
 * look each item up through BookshelfSyncManager. They call reportBookExposure or
 * reportFolderExposure only for ids not yet in the static exposedIds set, which those two
 * reporters fill. clearExposedIds empties that set, so the next scan reports every visible item
 * again.
 */
package app.bookshelf;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import analytics.StatsReporter;

import tracker.ActionTracker;

import com.torbedor.iReader.Platform.Collection.behavior.repair.CollectionPageInfo;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.bookshelf.sync.BookshelfSyncManager;
import app.bookshelf.sync.ShelfRecommend;

import app.util.PresetBookManager;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架埋点
 */
public class BookshelfTracker {
    /**
     * Ids already reported as exposed, shared by all calls. Books are stored as their mID turned
     * into a string and folders as their shelfItemClass, both in this one set. Entries stay until
     * clearExposedIds runs.
     */
    public static HashSet<String> exposedIds = new HashSet<>();
    /**
     * Scratch rectangle overwritten by every isViewMostlyVisible call, so its contents only
     * describe the view most recently checked.
     */
    public static Rect visibleRect = new Rect();
    public static Rect tempRect = new Rect();
    
    /**
     * 检测View是否50%以上可见
     * @param view 要检测的View
     * @param scrollDirection 检测模式, 仅为1时按可见高度判断
     * @return true表示50%以上可见
     */
    public static boolean isViewMostlyVisible(View view, int scrollDirection) {
        // A null view counts as not visible, as does one that is gone or invisible, has a hidden
        // ancestor, or is fully clipped (getGlobalVisibleRect returns false). The throwaway Rect
        // here only serves that boolean test.
        if (view == null || view.getVisibility() != View.VISIBLE || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        
        // 只使用Global可见矩形计算
        view.getGlobalVisibleRect(visibleRect);
        // Only mode 1 can return true; any other scrollDirection yields false. Integer division
        // floors half the height: a view measured at 201 px needs at least 101 px visible, because
        // 100 > 100 fails.
        if (scrollDirection == 1 && visibleRect.height() > view.getMeasuredHeight()/2) {
            return true;
        }else {
            return false;
        }
       
    }
    
    /**
     * 清空ExposedIds
     */
    public static void clearExposedIds() {
        exposedIds.clear();
    }
    
    /**
     * 点击顶部按钮
     */
    public static void reportClickTopButton() {
        // A failure while filling the map is only printed, and the event is still sent afterwards
        // with whatever keys were added. The other click reporters that send outside their try
        // block follow the same pattern.
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("block", "顶部");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_Top_Button", paramMap);
    }
    
    /**
     * 点击书籍区按钮
     */
    public static void reportClickBooksAreaButton(String name) {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("block", "书籍区");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("button", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_Booksarea_Button", paramMap);
    }
    
    /**
     * 点击底部功能栏按钮
     */
    public static void reportClickBottomButton(String name) {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("block", "底部功能栏");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("button", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_Bottom_Button", paramMap);
    }
    
    /**
     * 点击筛选按钮
     */
    public static void reportClickFilterButton(String name) {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("block", "筛选");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("button", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_Filter_Button", paramMap);
    }
    
    /**
     * 点击更多按钮
     */
    public static void reportClickMoreButton(String name) {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("block", "更多");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("button", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_More_Button", paramMap);
    }
    
    /**
     * 点击顶部内容
     */
    public static void reportClickTopContent(String name) {
        try {
            JSONObject paramMap = new JSONObject();
            // Here the send sits inside the try, so any exception while building the payload skips
            // the event and is only logged.
            paramMap.put("pointId", "1905");
            paramMap.put("page", "书架");
            paramMap.put("block", "顶部");
            paramMap.put("position", "none");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("page_key", "none");
            
            JSONArray contentsArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            contentObj.put("content", name);
            contentObj.put("content_type", "button");
            contentObj.put("content_id", "none");
            contentObj.put("content_number", "none");
            contentsArray.put(contentObj);
            
            paramMap.put("contents", contentsArray);
            StatsReporter.onEvent("click_bookshelf_content", paramMap);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    
    /**
     * 点击找书按钮
     */
    public static void reportClickFindBooksButton(String name) {
        // Unlike the other click reporters, no block key is set.
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("button", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_Findbooks_Button", paramMap);
    }
    
    /**
     * 点击功能盒子按钮
     */
    public static void reportClickFunctionBoxButton(String name) {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("block", "功能盒子");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("button", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("click_Bookshelf_Functionbox_Button", paramMap);
    }
    
    /**
     * 获取顶部内容
     */
    public static void reportGetTopContent(String name) {
        try {
            JSONObject paramMap = new JSONObject();
            // Same payload shape as reportClickTopContent, but sent as get_bookshelf_content, the
            // event name the exposure reporters also use.
            paramMap.put("pointId", "1904");
            paramMap.put("page", "书架");
            paramMap.put("block", "顶部");
            paramMap.put("position", "none");
            paramMap.put("page_type", "bookshelf");
            paramMap.put("page_key", "none");
            
            JSONArray contentsArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            contentObj.put("content", name);
            contentObj.put("content_type", "button");
            contentObj.put("content_id", "none");
            contentObj.put("content_number", "none");
            contentsArray.put(contentObj);
            
            paramMap.put("contents", contentsArray);
            StatsReporter.onEvent("get_bookshelf_content", paramMap);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    
    /**
     * 上报书籍曝光
     */
    public static void reportBookExposure(BookHolder book, int position) {
        // The id is recorded before the payload is built. If building or sending throws below,
        // later visible scans still treat this book as reported.
        exposedIds.add(book.mID + "");
        try {
            JSONObject paramMap = new JSONObject();
            paramMap.put("pointId", "1086");
            paramMap.put("block", "");
            paramMap.put("position", "我的书架");
            JSONArray contentsArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            contentObj.put("content", book.mBookName);
            // Evaluated left to right, integer addition first and string concatenation second, so
            // a zero-based position of 4 becomes "5".
            contentObj.put("content_number", position + 1 + "");
            contentObj.put("content_id", book.mBookId);
            contentObj.put("content_type", "book");
            contentsArray.put(contentObj);
            paramMap.put("contents", contentsArray);

            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookInfoObj = new JSONObject();
            bookInfoObj.put("book_id", book.mBookId);
            // 曝光书籍类型
            if (book.mBookId == 0) {
                // A book id of 0 takes the file-based branch. Name, author and ISBN fall back to
                // "none" when empty, and size and extension come from the book's path. Counts of
                // zero or less become "none", and an empty mFrom becomes "三方导入".
                bookInfoObj.put("book_name", TextUtils.isEmpty(book.mBookName) ? "none" : book.mBookName);
                bookInfoObj.put("author", TextUtils.isEmpty(book.mAuthor) ? "none" : book.mAuthor);
                bookInfoObj.put("isbn", TextUtils.isEmpty(book.mISBN) ? "none" : book.mISBN);
                bookInfoObj.put("file_size", FILE.getFileSizeForLong(book.getBookPath()));
                bookInfoObj.put("file_type", FILE.getExt(book.getBookPath()));
                bookInfoObj.put("word_cnt", book.mWordCount > 0 ? book.mWordCount : "none");
                bookInfoObj.put("chapter_cnt", book.mChapterCount > 0 ? book.mChapterCount : "none");
                bookInfoObj.put("import_source", (TextUtils.isEmpty(book.mFrom) ? "三方导入" : book.mFrom));
            } else {
                // Non-zero book ids get the store-style fields, most of them fixed to "none".
                bookInfoObj.put("grade", "none"); // 书籍评分
                // mBookId is already non-zero inside this branch, so only mBookOverStatus decides
                // the value: 1 gives "已完结", and any other value gives "连载中".
                bookInfoObj.put("state", book.mBookId != 0 && book.mBookOverStatus != 1 ? "连载中" : "已完结");
                bookInfoObj.put("popularity", "none"); // 热度
                bookInfoObj.put("reviews", "none"); // 评价
                // Book types 26 and 27 mark listening support as "是"; every other type gets "否".
                if (book.mBookType == 27 || book.mBookType == 26) {
                    bookInfoObj.put("is_hear", "是"); // 是否带听书功能
                } else {
                    bookInfoObj.put("is_hear", "否");
                }
                bookInfoObj.put("recommend", "none"); // 人气推荐
                bookInfoObj.put("discount", "none"); // 是否打折
                bookInfoObj.put("price", "none"); // 书籍价格
                bookInfoObj.put("discount_price", "none"); // 打折后价格
            }
            bookInfoArray.put(bookInfoObj);
            paramMap.put("bookInfo", bookInfoArray);
            // For a preset book the array holds PresetBookManager.getTfBookId(), not this book's
            // own id; otherwise the key is the string "none". is_preset repeats the same check.
            if (PresetBookManager.isPresetBook(String.valueOf(book.mBookId))) {
                // 	是否预装书
                JSONArray presetBookArray = new JSONArray();
                JSONObject parset = new JSONObject();
                parset.put("book_id", PresetBookManager.getTfBookId());
                presetBookArray.put(parset);
                paramMap.put("preset_book_info", presetBookArray);
            } else {
                paramMap.put("preset_book_info", "none");
            }
            paramMap.put("is_preset", PresetBookManager.isPresetBook(String.valueOf(book.mBookId)) ? "是" : "否");
            StatsReporter.onEvent("get_bookshelf_content", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 上报文件夹曝光
     */
    public static void reportFolderExposure(BookshelfSyncManager.ShelfItem item, int position) {
        // Folders are deduplicated by their shelfItemClass name, recorded before the payload is
        // built, just as books are.
        exposedIds.add(item.itemInfo.shelfItemClass);
        try {
            JSONObject paramMap = new JSONObject();
            paramMap.put("pointId", "1086");
            paramMap.put("block", "");
            paramMap.put("position", "none");
            JSONArray contentsArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            contentObj.put("content", item.itemInfo.shelfItemClass);
            contentObj.put("content_number", position + 1 + "");
            contentObj.put("content_id", "none");
            contentObj.put("content_type", "folder");
            contentsArray.put(contentObj);
            paramMap.put("contents", contentsArray);
            StatsReporter.onEvent("get_bookshelf_content", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据可见性上报曝光
     */
    public static void reportVisibleExposure(AbsListView listView) {
        if (listView == null) {
            return;
        }
        
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        
        // A reversed range ends the scan, as for an empty list, where the last visible position
        // falls below the first.
        if (firstVisiblePos > lastVisiblePos) {
            return;
        }
        
        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            // Child views are indexed from 0 while positions are adapter positions. With first=5
            // and last=8, children 0..3 map to positions 5..8.
            View childView = listView.getChildAt((i - firstVisiblePos));
            if (isViewMostlyVisible(childView, 1)) {
                // The item is looked up by the position i in BookshelfSyncManager's display list,
                // not read from the child view.
                BookshelfSyncManager.ShelfItem item = BookshelfSyncManager.getInstance().getDisplayItem(i);
                if (item != null && item.itemInfo != null) {
                    if (item.itemInfo.shelfItemType == 1) { // BOOK类型
                        // 检查ID是否已经上报过
                        if (item.book != null && !exposedIds.contains(item.book.mID + "")) {
                            // A type 1 row reports its book only if the book is non-null and its
                            // mID string is not yet in exposedIds. A type 2 row checks the folder
                            // name instead, and other types are skipped.
                            reportBookExposure(item.book, i);
                        }
                    } else if (item.itemInfo.shelfItemType == 2) { // FOLDER类型
                        if (!exposedIds.contains(item.itemInfo.shelfItemClass)) {
                            reportFolderExposure(item, i);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 上报文件夹内所有可见书籍的曝光
     */
    public static void reportVisibleBooksInGroup(AbsListView listView, String folderName) {
        if (listView == null) {
            return;
        }
        
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        if (firstVisiblePos > lastVisiblePos) {
            return;
        }
        // Visible positions index straight into the folder's book list. Positions outside
        // 0..size-1 are skipped by the bounds check below.
        CopyOnWriteArrayList<BookHolder> books = BookshelfSyncManager.getInstance().getFolderBooks(folderName);
        
        if (books == null || books.size() == 0) {
            return;
        }
        
        // 默认认为整个列表都可见
        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            // Unlike reportVisibleExposure, no per-row visibility test runs here, so every
            // position from first to last visible is reported if not yet exposed. For example,
            // first=2 and last=6 over a 4-book folder reports books 2 and 3 only.
            BookHolder book = null;
            if (i >= 0 && i < books.size()) {
                book = books.get(i);
            }
            
            if(book!=null){
                if (!exposedIds.contains(book.mID + "")) {
                    reportBookExposure(book, i);
                }
            }
        }
    }
    
    /**
     * 书架推书上报曝光
     */
    public static void reportRecommendBookExposure(ShelfRecommend.RecommendBook book){
        // Recommended books get no exposedIds bookkeeping, so each call sends an event.
        // content_number is the number 1 here, while the click reporter sends the string "1".
        try {
            JSONObject paramMap = new JSONObject();
            paramMap.put("pointId", "2193");
            paramMap.put("block", "");
            paramMap.put("position", "我的书架");
            
            JSONArray contentsArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            contentObj.put("content", book.getBookName());
            contentObj.put("content_number", 1);
            contentObj.put("content_id", book.getBookId());
            contentObj.put("content_type", "book");
            contentsArray.put(contentObj);
            paramMap.put("contents", contentsArray);
            
            JSONArray bookInfoArray = new JSONArray();
            JSONObject bookInfoObj = new JSONObject();
            bookInfoObj.put("book_id", book.getBookId());
            bookInfoObj.put("grade", "none"); // 书籍评分
            bookInfoObj.put("state", "none");
            bookInfoObj.put("popularity", "none"); // 热度
            bookInfoObj.put("reviews", "none"); // 评价
            bookInfoObj.put("is_hear", "none"); // 是否带听书功能
            // The second put replaces the first, so is_hear is sent as "否".
            bookInfoObj.put("is_hear", "否"); // 是否带听书功能
            bookInfoObj.put("recommend", "是"); // 人气推荐
            bookInfoObj.put("is_recommend", "是");
            bookInfoObj.put("discount", "none"); // 是否打折
            bookInfoObj.put("price", "none"); // 书籍价格
            bookInfoObj.put("discount_price", "none"); // 打折后价格
            bookInfoArray.put(bookInfoObj);
            paramMap.put("bookInfo", bookInfoArray);
            StatsReporter.onEvent("get_bookshelf_content", paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a click on the close control of the recommendation bar, with the caller's button label
     * as the only content entry. JSON failures are logged and no event is sent.
     */
    public static void reportCloseRecommendBar(String button) {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("pointId", "2364");
            paramMap.put("block", "");
            paramMap.put("position", "关闭书架推书");
            JSONArray bookInfo = new JSONArray();
            JSONArray contents = new JSONArray();
            JSONObject content = new JSONObject();
            content.put("content", button);
            content.put("content_type", "button");
            contents.put(content);
            paramMap.put("contents", contents);
            StatsReporter.onEvent("click_bookshelf_content", paramMap);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * 点击书籍按钮
     */
    public static void reportBookContentClick(String button, BookItem book, String fromPage, String fromBlock, Bundle mBundle, int...extra) {
        // extra is optional: extra[0] is the book's position (default 0), and extra[1] is a book
        // type checked against 26. fromBlock must be non-null, since equals is called on it and
        // only JSONException is caught; "none" becomes "我的书架". The event goes through
        // ActionTracker.trackEventWithSource with mBundle, and the payload is then logged.
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("button", button);
            JSONArray bookInfo = new JSONArray();
            JSONArray contents = new JSONArray();
            // A null book sends bookInfo as the string "none" and leaves out contents and both
            // preset keys.
            if(book!=null){
                JSONObject content = new JSONObject();
                content.put("content", (TextUtils.isEmpty(book.mName) ? "none" : book.mName));
                content.put("content_number", "None");
                content.put("content_id", book.mBookID);
                content.put("content_type", "book");
                contents.put(content);
                paramMap.put("contents", contents);
                if (PresetBookManager.isPresetBook(String.valueOf(book.mBookID))) {
                    // 	是否预装书
                    JSONArray presetBookArray = new JSONArray();
                    JSONObject parset = new JSONObject();
                    parset.put("book_id", PresetBookManager.getTfBookId());
                    presetBookArray.put(parset);
                    paramMap.put("preset_book_info", presetBookArray);
                }else {
                    paramMap.put("preset_book_info", "none");
                }
                paramMap.put("is_preset", PresetBookManager.isPresetBook(String.valueOf(book.mBookID)) ? "是" : "否");
               
                JSONObject bookObj = new JSONObject();
                bookObj.put("book_name", TextUtils.isEmpty(book.mName) ? "none" : book.mName); // 书籍名称
                bookObj.put("book_number", extra.length > 0 ? extra[0] : 0); // 书籍序号
                bookObj.put("book_id", book.mBookID); // 书籍id
                bookObj.put("grade", "none"); // 书籍评分
                bookObj.put("tag", TextUtils.isEmpty(book.mTags) ? "none" : book.mTags); // 书籍标签
                bookObj.put("writer", TextUtils.isEmpty(book.mAuthor) ? "none" : book.mAuthor); // 作者
                // Unlike reportBookExposure, a zero book id reaches this test, so id 0 always
                // gives "已完结". Otherwise an mBookOverStatus of 1 gives "已完结" and anything else
                // gives "连载中".
                bookObj.put("state", book.mBookID != 0 && book.mBookOverStatus != 1 ? "连载中" : "已完结");
                bookObj.put("popularity", "none"); // 热度
                bookObj.put("reviews", "none"); // 评价
                bookObj.put("recommend", "none"); // 人气推荐
                bookObj.put("discount", "none"); // 是否打折
                // When extra[1] is 26, the number 26 itself is sent. In every other case,
                // including type 27 or no second value, the string "false" is sent.
                bookObj.put("is_hear", extra.length > 1 && extra[1] ==26 ? extra[1] : "false"); // 是否带听书功能
                bookInfo.put(bookObj);
                paramMap.put("bookInfo", bookInfo);
            } else {
                paramMap.put("bookInfo", "none");
            }
            ActionTracker.trackEventWithSource("click_bookshelf_content", paramMap, "1103", fromPage, (fromBlock.equals("none") ? "我的书架" : fromBlock), mBundle);
            LOG.D("click_Bookshelf_Content", paramMap.toString());
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * 点击推书上报
     */
    public static void reportRecommendBookClick(ShelfRecommend.RecommendBook book) {
        // Click counterpart of reportRecommendBookExposure. It uses the fixed position "我的书架" and
        // content_number "1", and takes only the name and id from the book.
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("pointId", "2194");
            paramMap.put("block", "");
            paramMap.put("position", "我的书架");
            JSONArray bookInfo = new JSONArray();
            JSONArray contents = new JSONArray();
            JSONObject content = new JSONObject();
            content.put("content", book.getBookName());
            content.put("content_number", "1");
            content.put("content_id", book.getBookId());
            content.put("content_type", "book");
            contents.put(content);
            paramMap.put("contents", contents);
           
            JSONObject bookObj = new JSONObject();
            bookObj.put("book_name", book.getBookName());
            bookObj.put("book_number", "none");
            bookObj.put("book_id", book.getBookId());
            bookObj.put("grade", "none");
            bookObj.put("tag", "none");
            bookObj.put("writer", "none");
            bookObj.put("state", "none");
            bookObj.put("popularity", "none");
            bookObj.put("reviews", "none");
            bookObj.put("recommend", "是");
            bookObj.put("is_recommend", "是");
            bookObj.put("discount", "none");
            bookObj.put("is_hear", "none"); // 听书
            bookInfo.put(bookObj);
            paramMap.put("bookInfo", bookInfo);
            StatsReporter.onEvent("click_bookshelf_content", paramMap);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * 进入空白页
     */
    public static void reportEnterBlankPage(Bundle mBundle) {
        // Sends an empty payload, so only the event name, the point id and the caller's bundle go
        // out.
        ActionTracker.trackEvent("enter_Blank_Page", new JSONObject(), "582", mBundle);
    }

    /**
     * 进入书架页面
     */
    public static void reportEnterBookshelfPage() {
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("page", "书架");
            paramMap.put("tab", "书架");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", "bookshelf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("enter_Bookshelf_Page", paramMap);
    }

    /**
     * 进入页面通过bundle传递的参数
     * @param mBundle bundle参数
     */
    public static void reportEnterPageFromBundle(Bundle mBundle) {
        JSONObject paramMap = new JSONObject();
        try {
            // A null mBundle throws inside the try, and both events below still go out carrying
            // only pointId. getString returns null for a missing key, and put with a null value
            // removes the key, so an absent page, page_type or page_key is left out. The same map
            // is sent under two event names.
            paramMap.put("pointId", "454");
            paramMap.put("page", mBundle.getString("page"));
            paramMap.put("tab", "书架");
            paramMap.put("block", "");
            paramMap.put("position", "");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", mBundle.getString("page_type"));
            paramMap.put("page_key", mBundle.getString("page_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("enter_bookshelf_page", paramMap);
        StatsReporter.onEvent("get_bookshelf_page", paramMap);
    }
    
    /**
     * 上报进入页面（支持从外部传递的page信息）
     */
    public static void reportEnterPageWithInfo(CollectionPageInfo CollectionPageInfo) {
        // Like reportEnterPageFromBundle, but it reads page and source keys from a
        // CollectionPageInfo and fires only enter_Bookshelf_Page. A null argument leaves pointId
        // as the only key sent.
        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("pointId", "454");
            paramMap.put("page", CollectionPageInfo.page);
            paramMap.put("tab", "书架");
            paramMap.put("block", "");
            paramMap.put("position", "");
            paramMap.put("page_number", "1");
            paramMap.put("page_type", CollectionPageInfo.pageType);
            paramMap.put("page_key", CollectionPageInfo.pageKey);
            paramMap.put("from_page", CollectionPageInfo.fromPage);
            paramMap.put("from_page_type", CollectionPageInfo.fromPageType);
            paramMap.put("from_page_key", CollectionPageInfo.fromPageKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.onEvent("enter_Bookshelf_Page", paramMap);
    }
}
