/*
 * Runs the first-launch reading-preference guide. It first shows a category-picker fragment; when
 * a category bitmask arrives as message 920020, it swaps in a loading fragment, turns the mask
 * into a comma list and requests matching books. The response is parsed into the shared `books`
 * list, which is guarded by the `currentCategories` check. Message 180 ends loading: it comes from
 * the response listener, paced between MIN_LOADING_TIME and MAX_LOADING_TIME, or from a fallback
 * timer. It then reconciles server books with the bundled internal book ids, adds or removes shelf
 * entries and finishes the activity. Finishing stores the app version so the guide counts as done.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.BookCatalog;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.http.HttpChannel;

import params.RequestParams;

import com.torbedor.iReader.http.OnHttpEventListener;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import download.DownloadManager;

import app.core.LocalDataFiles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import guide.GuideBook;

import serial.SerializedBookHelper;

import app.download.fee.ChapterDownloadDispatcher;

import bookshelf.BookshelfManager;

public class SelectBookActivity extends ActivityBase {
    /**
     * Bounds in milliseconds on how long the loading fragment stays up, measured from the request
     * start in `requestStartTime`.
     */
    public static final int MIN_LOADING_TIME = 1190;
    public static final int MAX_LOADING_TIME = 3150;

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_LIST_BOOK = 2;
    public static final int TYPE_ALBUM = 3;
    /**
     * Set right after the request is issued, and read by the listener to decide how long to wait
     * before sending message 180.
     */
    public long requestStartTime;
    /**
     * Category list of the latest request, for example "1,3". Responses whose categories differ
     * are discarded, and a repeat request for the same list can be skipped.
     */
    public String currentCategories;
    /**
     * Holds books, list books and albums parsed from the last accepted response. `initState`
     * creates it as a copy-on-write list, so a loop in progress iterates a snapshot even if the
     * list is changed.
     */
    public List<GuideBook> books;
    /**
     * Filled from the raw XML resource by `loadInternalBookIds` during `commitSelection`.
     */
    public ArrayList<Integer> internalBookIds;

    public SelectCategoryFragment categoryFragment;
    public SelectLoadingFragment loadingFragment;

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    /**
     * Handles only event code 5, which carries the response body as a String. Other codes are
     * ignored, and the fallback timer still ends loading.
     */
    public OnHttpEventListener httpListener = new OnHttpEventListener() {
        @Override
        public void onHttpEvent(HttpChannel event, int msg, Object obj) {
            if (msg == 5) {
                String result = (String) obj;
                LOG.I("LOG", "result:" + result);
                parseResponse(result);
                long res = System.currentTimeMillis() - requestStartTime;
                // Pacing example: a response after 400 ms replaces the pending fallback with a 180
                // message delayed 1190 − 400 = 790 ms, so loading shows at least 1190 ms. A
                // response at 2000 ms sends 180 at once. At 3150 ms or later, or with a
                // non-positive elapsed time, nothing is sent and the timer from
                // `onCategoryMaskSelected` ends loading.
                if (res > 0 && res < MIN_LOADING_TIME) {
                    getHandler().removeMessages(180);
                    getHandler().sendEmptyMessageDelayed(180, MIN_LOADING_TIME - res);
                } else if (res >= MIN_LOADING_TIME && res < MAX_LOADING_TIME) {
                    getHandler().removeMessages(180);
                    getHandler().sendEmptyMessage(180);
                }
            }
        }
    };

    @Override
    public void initToolbar() {
        // do nothing
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void setCurrAcvitity() {
        // do nothing
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_book);
        initState();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tracks in an app-wide flag whether this activity is in the foreground.
        APP.isSelectBookActivityTop = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        APP.isSelectBookActivityTop = true;
    }

    /**
     * The category fragment is told it was entered from the guide, which selects its guide menu,
     * title and events. The loading fragment is created now and swapped in later by
     * `onCategoryMaskSelected`.
     */
    private void initFragments() {
        categoryFragment = new SelectCategoryFragment();
        Bundle bundleCategory = new Bundle();
        bundleCategory.putInt(SelectCategoryFragment.ENTER_FROM, SelectCategoryFragment.MODE_GUIDE);
        categoryFragment.setArguments(bundleCategory);

        loadingFragment = new SelectLoadingFragment();

        fragmentManager = getSupportFragmentManager();
        showCategoryFragment();
    }

    /**
     * Parses the raw resource with SAX and appends the first attribute of each BookId element, as
     * an int, to `internalBookIds`. Any parse or number error is logged and ends parsing, keeping
     * ids added so far. The stream is closed in every case.
     */
    private void loadInternalBookIds() {
        InputStream isBook = null;
        try {
            isBook = APP.getAppContext().getResources().openRawResource(R.raw.internal_books);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            sp.parse(isBook, new DefaultHandler() {
                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void endDocument() throws SAXException {

                    super.endDocument();
                }

                @Override
                public void startPrefixMapping(String prefix, String uri) throws SAXException {
                    super.startPrefixMapping(prefix, uri);
                }

                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    // `getValue(0)` is read for every element, but the value is only used when the
                    // element is BookId.
                    String m = attributes.getValue(0);
                    if ("BookId".equals(qName)) {
                        internalBookIds.add(Integer.parseInt(m));
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {

                    super.endElement(uri, localName, qName);
                }
            });
        }
        catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        finally {
            if (isBook != null) {
                try {
                    isBook.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds full book entries of TYPE_BOOK. A null array is treated as empty and null entries are
     * skipped. Catalog fields stay at defaults when `bk_catalog` or its `data` object is absent.
     */
    private void parseBooks(JSONArray array, List<GuideBook> lists) throws JSONException {
        int len = array == null ? 0 : array.length();

        for (int i = 0; i < len; i++) {
            JSONObject object = array.getJSONObject(i);
            if (object != null) {
                GuideBook item = new GuideBook();
                item.type = TYPE_BOOK;
                item.bookId = object.optInt("bk_id");
                item.bookType = object.optInt("bk_type");
                item.url = object.optString("bk_url");
                item.name = object.optString("file_name");
                item.isEpubSerial = object.optInt("is_epub_serial") == 1;
                JSONObject catalog = object.optJSONObject("bk_catalog");
                if (catalog != null) {
                    JSONObject data = catalog.optJSONObject("data");
                    item.catalogType = catalog.optInt("type");
                    if (data != null) {
                        item.genreName = data.optString("genreName");
                        item.genreId = data.optInt("genreId");
                        item.orderId = data.optInt("orderId");
                    }
                }
                lists.add(item);
            }
        }
    }

    /**
     * Builds light entries of the given type with only the id and name. Names come from `bk_name`
     * here, not `file_name`.
     */
    private void parseBookArray(JSONArray array, List<GuideBook> lists, int type) {
        for (int i = 0; i < array.length(); i++) {
            GuideBook item = new GuideBook();
            JSONObject object = array.optJSONObject(i);
            item.type = type;
            item.bookId = object.optInt("bk_id");
            item.name = object.optString("bk_name");
            lists.add(item);
        }
    }

    /**
     * Only a `code` of 0 is accepted; a missing code counts as -1. The `body` field is itself a
     * JSON string and is parsed again by `parseCategoryBooks`.
     */
    private void parseResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);

            int code = json.optInt("code", -1);
            if (code == 0) {
                String body = json.optString("body");
                parseCategoryBooks(body);
            }
        }
        catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
    }

    private void loadCategories(String categories) {
        // Skips the request when the same category list was already asked for and either books are
        // loaded or a guide version is already stored.
        if (categories != null && categories.equals(currentCategories) && (hasBooks() || !TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", "")))) {
            return;
        }

        // The new categories are recorded before the request goes out, so any later response for
        // an older list fails the check in `parseCategoryBooks`.
        currentCategories = categories;
        books.clear();

        HttpChannel hc = new HttpChannel();
        Map<String, String> rulesExtra = new HashMap<>();
        rulesExtra.put("categories", categories);
        rulesExtra.put("usr", Account.getInstance().getUserName());
        RequestParams.addCommonParams(rulesExtra);
        // The request always sends sex=1 alongside the common parameters, the user name and the
        // categories.
        rulesExtra.put("sex", String.valueOf(1));
        LOG.I("LOG", "categories:" + categories);

        hc.setOnHttpEventListener(httpListener);
        hc.getUrlString(URL.appendURLParam(URL.URL_GET_BOOK_CLASSFY_V721 + Util.getUrledParamStr(rulesExtra)));
        requestStartTime = System.currentTimeMillis();
    }

    private void fetchChannels(String categories) {
        // Example: categories "1,3" becomes "&categories=1,3".
        String chanelParam = "&categories=" + categories;
        ChannelManager.getInstance().fetchChannelData(chanelParam);
    }

    /**
     * Stores the version, loads the internal ids, then splits them against the server books.
     * Example: internal ids {10, 20} and server books {10, 30} give internalBooks [10] and
     * commonInternalBookList [20]. `updateBookshelf` then drops book 10 from the add list, deletes
     * 20 from the shelf if it is there, and adds 30.
     */
    private void commitSelection() {
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        LocalDataFiles.saveData(2, Device.APP_UPDATE_VERSION);
        loadInternalBookIds();
        ArrayList<Integer> commonInternalBookList = new ArrayList<>();
        ArrayList<GuideBook> internalBooks = new ArrayList<>();
        // A plain copy of `books`, so later removals in `updateBookshelf` do not touch the shared
        // list.
        ArrayList<GuideBook> booksTemp = new ArrayList<>();

        if (books.size() > 0) {
            for (GuideBook item : books) {
                booksTemp.add(item);
            }
        }
        if (internalBookIds.size() > 0) {
            for (int internalBookId : internalBookIds) {
                // When the server returned no books, every internal id counts as found, so no
                // internal book is put up for deletion.
                boolean find = booksTemp.size() == 0;
                for (GuideBook item : booksTemp) {
                    if (item.bookId == internalBookId) {
                        internalBooks.add(item);
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    commonInternalBookList.add(internalBookId);
                }
            }
        }

        updateBookshelf(commonInternalBookList, internalBooks, booksTemp);

        sendSexualityEvent();
        finish();
    }

    private void hideLoading() {
        if (loadingFragment != null) {
            loadingFragment.stopLoading();
        }

    }

    /**
     * Message 180 ends loading and commits. Message 920020 comes from the category fragment with
     * an Integer mask in `obj`. All other messages go to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = false;
        switch (msg.what) {
            case 180:
                hideLoading();
                commitSelection();
                flag = true;
                break;
            case 920020:
                startup.StartupManager.getInstance().onPreferenceChosen();
                if (msg.obj != null) {
                    int mask = (int) msg.obj;
                    onCategoryMaskSelected(mask);
                }
                flag = true;
                break;
            default:
                break;
        }
        if (flag) {
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * Back only pops a fragment from the cover fragment manager. Otherwise it does nothing, so the
     * guide cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
        if (getCoverFragmentManager().getTopFragment() != null) {
            getCoverFragmentManager().onBackPress();
        }
    }

    /**
     * The second list holds the same object instances taken from `bookList`, so `remove` takes
     * exactly those entries out. Shelf deletion only applies to ids that `BookshelfManager`
     * currently reports.
     */
    private void updateBookshelf(List<Integer> internalBookList, List<GuideBook> xiaoshuoBookList,
                                 List<GuideBook> bookList) {
        if (xiaoshuoBookList != null && xiaoshuoBookList.size() > 0) {
            for (int i = 0; i < xiaoshuoBookList.size(); i++) {
                bookList.remove(xiaoshuoBookList.get(i));
            }
        }
        if (internalBookList != null && internalBookList.size() > 0) {
            List<Integer> bookshelfBookIdList = BookshelfManager.getInstance().getBookIds();
            for (int i = 0; i < internalBookList.size(); i++) {
                int deleteBookId = (int) internalBookList.get(i);
                if (bookshelfBookIdList != null && bookshelfBookIdList.contains(deleteBookId)) {
                    DBAdapter.getInstance().deleteBookByBookId(deleteBookId);
                }
            }
        }
        // Walks from last to first, so shelf additions happen in reverse of the server order.
        for (int i = bookList.size() - 1; i >= 0; i--) {
            GuideBook item = bookList.get(i);
            switch (item.type) {
                case TYPE_BOOK:
                    // Catalog type 2 goes to the serialized-book helper. The other TYPE_BOOK
                    // entries need a non-empty name: book type 1 queues a chapter pack from index
                    // 1 with end -1, and the rest start a file download.
                    if (item.catalogType == 2) {
                        SerializedBookHelper.addToBookshelf(String.valueOf(item.bookId), 1, 1, FILE.getNameNoPostfix(item.name), 1, false, null);
                    } else {
                        if (!TextUtils.isEmpty(item.name)) {
                            try {
                                if (item.bookType == 1) {
                                    // epub
                                    ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
                                    feeInfo.bookName = (item.name);
                                    feeInfo.bookId = (item.bookId);
                                    feeInfo.downloadURL = (item.url);
                                    feeInfo.startIndex = (1);
                                    feeInfo.endIndex = (-1);
                                    BookCatalog catalog = new BookCatalog();
                                    catalog.bookId = item.bookId;
                                    catalog.bookType = item.bookType;
                                    ChapterDownloadDispatcher.getInstance().queueChapPack(catalog, 5, feeInfo);

                                } else {
                                    // The name is URL-decoded before joining, so an encoded "../"
                                    // becomes a real path segment. The check below then rejects it
                                    // by throwing, and the catch only logs, so that book is
                                    // skipped.
                                    String fileName = PATH.getBookDir() + URLDecoder.decode(item.name, "utf-8");
                                    if (!isInsideDir(PATH.getBookDir(), fileName)) {
                                        throw new IOException("book file outside book directory: " + item.name);
                                    }
                                    HashMap<String, Object> bookFileInfo = new HashMap<>();
                                    bookFileInfo.put("getDRMAuth", false);
                                    bookFileInfo.put("bookVersion", 0);

                                    bookFileInfo.put("resourceName", item.genreName);
                                    bookFileInfo.put("resourceId", item.genreId);
                                    bookFileInfo.put("resourceType", item.catalogType);
                                    bookFileInfo.put("resourceVersion", item.orderId);

                                    bookFileInfo.put("notShowToast", true);

                                    DownloadManager.getInstance().startDownload(item.bookId, fileName, 0, "", item.url, bookFileInfo);
                                }
                            }
                            catch (Exception e) {
                                LOG.E("log", e.getMessage());
                            }
                        }
                    }
                    break;
                // List books and albums are added through the plugin with type codes 26 and 27,
                // keyed by album id and name.
                case TYPE_LIST_BOOK:
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", String.valueOf(26));
                    params.put("albumId", String.valueOf(item.bookId));
                    params.put("albumName", item.name);
                    PluginRely.add2Bookshelf(params);
                    break;
                case TYPE_ALBUM:
                    params = new HashMap<>();
                    params.put("type", String.valueOf(27));
                    params.put("albumId", String.valueOf(item.bookId));
                    params.put("albumName", item.name);
                    PluginRely.add2Bookshelf(params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each set bit maps to a 1-based category id, lowest bit first. Mask 5 (binary 101) gives
     * "1,3,", trimmed to "1,3". Mask 31 gives "1,2,3,4,5". Mask 0 sends no request, but the 3150
     * ms fallback still commits with whatever `books` holds.
     */
    public void onCategoryMaskSelected(int categoryMask) {
        StringBuilder builderCategories = new StringBuilder();
        int id = 1;
        while (categoryMask > 0) {
            boolean bit = (categoryMask & 1) == 1;
            if (bit) {
                builderCategories.append(id).append(",");
            }
            categoryMask = categoryMask >> 1;
            id++;
        }

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, loadingFragment);
        fragmentTransaction.commitAllowingStateLoss();

        if (builderCategories.length() > 0) {
            builderCategories.deleteCharAt(builderCategories.length() - 1);
            loadCategories(builderCategories.toString());
            fetchChannels(builderCategories.toString());
        }
        // Fallback end of loading. The response listener may cancel it and send 180 earlier.
        getHandler().sendEmptyMessageDelayed(180, MAX_LOADING_TIME);
    }

/**
 * Shows the category picker in the shared container; `commitAllowingStateLoss` lets the swap
 * happen even after state has been saved.
 */
private void showCategoryFragment() {
    fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.fragment_container, categoryFragment);
    fragmentTransaction.commitAllowingStateLoss();
}

    private void sendSexualityEvent() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("sex", "0");
        BEvent.event("loading_sexuality", map);
    }

    private boolean hasBooks() {
        return books != null && books.size() > 0;
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The trailing
     * separator is added so that a sibling such as "/books2/a" does not match base "/books".
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Synchronized on the activity so that two responses cannot fill `books` at once. The list is
     * cleared before the categories check, so a response for another category list leaves it
     * empty. A missing "books", "lis_books" or "albums" key throws, and it is logged, keeping the
     * entries parsed so far.
     */
    private void parseCategoryBooks(String result) {
        try {
            synchronized (this) {
                books.clear();
                JSONObject json = new JSONObject(result);
                String categories = json.getString("categories");
                if (currentCategories == null || !currentCategories.equals(categories)) {
                    return;
                }

                parseBooks(json.getJSONArray("books"), books);
                parseBookArray(json.getJSONArray("lis_books"), books, TYPE_LIST_BOOK);
                parseBookArray(json.getJSONArray("albums"), books, TYPE_ALBUM);
            }
        }
        catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * The lists must exist before the fragments, because the fragments' callbacks reach
     * `loadCategories` and `books`.
     */
    private void initState() {
        internalBookIds = new ArrayList<>();
        books = new CopyOnWriteArrayList<>();
        initFragments();
        BEvent.event("loading_new");
    }

    /**
     * Every exit, including the one from `commitSelection`, stores the current app version in
     * preferences and local data files. `loadCategories` reads that preference value.
     */
    @Override
    public void finish() {
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        LocalDataFiles.saveData(2, Device.APP_UPDATE_VERSION);
        super.finish();
    }

    /**
     * Query key names, kept as string constants.
     */
    public static class RequestKeys {
        public static final String GENDER = "gender";
        public static final String CHANNEL = "channel";
        public static final String ZYE_ID = "zyeid";
        public static final String VERSION_ID = "version_id";
        public static final String USER_NAME = "user_name";
        public static final String ZYS_ID = "zysid";
        public static final String PREFER = "prefer";
        public static final String PREFER_ID = "preferId";
        public static final String CHANNEL_ID = "channel_id";
    }
}
