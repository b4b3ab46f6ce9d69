/*
 * Static helpers for the new-user preference flow: splitting users into three groups by a hash of
 * the user name, checking view visibility, building selectable preference options from a Category,
 * and wrapping the BookLoader singleton. Each loader wrapper installs its callback on the shared
 * loader before starting the request. submitSelectedBooks adds the chosen books to the shelf and
 * then dismisses the view. sendRefreshBroadcast triggers reloads in every registered
 * NewUserPreferenceView.
 */
package app.newuser.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import callback.BookListConsumer;
import loader.BookLoader;
import model.BookItem2;
import model.Category;
import model.PreferenceOption;

public class NewUserUndertakeUtil {
    public static final String TAG = "NewUserUndertakeUtil";

    public static final String REFRESH_ACTION_KEY = "SP_KEY_NEW_USER_PREFER_REFRESH";
    public static final String VIEW_ID_KEY = "read_preference_set_view_id";

    /**
     * Mode 1 compares the visible height and mode 0 the visible width against half the measured
     * size, using strict greater-than and integer division: a measured height of 200 needs a
     * visible height of at least 101. Any other mode, a view that is not shown, or a view with no
     * visible rectangle gives false.
     */
    public static boolean isViewVisibleEnough(View targetView, int mode) {

        boolean visible = false;
        if (null != targetView
                && View.VISIBLE == targetView.getVisibility()
                && targetView.isShown()
                && true == targetView.getGlobalVisibleRect(new Rect())
        ) {
            Rect rect = new Rect();
            targetView.getGlobalVisibleRect(rect);
            if (mode == 1 && rect.height() > targetView.getMeasuredHeight() / 2) {
                visible = true;
            } else if (mode == 0 && rect.width() > targetView.getMeasuredWidth() / 2) {
                visible = true;
            } else {
                visible = false;
            }
        } else {
            visible = false;
        }
        return visible;
    }

    /**
     * Splits users into three groups by user name. bucketOf gives 0..999, so 0..333 is group 0
     * (334 buckets), 334..666 is group 1 and 667..999 is group 2. The same name and salt always
     * give the same group; with no user name nothing is written, and readers fall back to their
     * default.
     */
    public static void assignCheckGroup() {

        if (!TextUtils.isEmpty(PluginRely.getUserName())) {
            Integer salt = 94157649;
            int bucket = CityHashUtil.bucketOf(PluginRely.getUserName(), salt);

            if(bucket >= 0 && bucket <= 333) {
                PluginRely.setSPString("new_user_preference_check_group", "0");
            }
            else if(bucket >= 334 && bucket <= 666) {
                PluginRely.setSPString("new_user_preference_check_group", "1");
            }
            else if(bucket >= 667 && bucket <= 999) {
                PluginRely.setSPString("new_user_preference_check_group", "2");
            }
            else {
                // bucketOf never leaves 0..999, so this branch is only a fallback to group 0.
                PluginRely.setSPString("new_user_preference_check_group", "0");
            }
        }
    }

    /**
     * Sets the callback before starting the load so the result has a receiver; a later call sets
     * another callback on the same shared loader.
     */
    public static void requestPreferenceData(BookLoader.PreferenceDataCallback preferenceDataCallback) {
        BookLoader.getInstance().setPreferenceDataCallback(preferenceDataCallback);
        BookLoader.getInstance().loadPreferenceData();
    }

    /**
     * A null or empty list counts as 0.
     */
    public static int countChecked(List<PreferenceOption> chosenPreferenceDatas) {

        int checked = 0;
        if (chosenPreferenceDatas != null && chosenPreferenceDatas.size() > 0) {
            for (PreferenceOption chosen : chosenPreferenceDatas) {
                if (chosen.checked) {
                    checked++;
                }
            }
        }
        return checked;
    }

    /**
     * Clears chosenBookTypes and refills it with exactly the objects put in the returned list, in
     * the same order, so a change to an option's checked flag shows in both lists. A null info
     * leaves both lists empty. The hot-books option with id -1 always comes first and is checked
     * only when selectedTypes is empty. The types and extraTypes entries follow, whose keys are
     * names and whose values are ids.
     */
    public static List<PreferenceOption> buildPreferenceOptions(Category info, List<PreferenceOption> chosenBookTypes) {

        List<PreferenceOption> options = new ArrayList<PreferenceOption>();
        chosenBookTypes.clear();
        if (info != null) {

            PreferenceOption hot = new PreferenceOption();
            hot.name = "热门好书";
            hot.id = "-1";
            Map<String, String> selectedBookMap = info.selectedTypes;
            if (selectedBookMap == null || selectedBookMap.size() == 0) {
                hot.checked = true;
            }
            options.add(hot);
            chosenBookTypes.add(hot);

            Map<String, String> bookMap = info.types;
            if (bookMap != null && bookMap.size() > 0) {

                Iterator<Map.Entry<String, String>> iterator = info.types.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String id = entry.getValue();
                    String bookName = entry.getKey();

                    PreferenceOption option = new PreferenceOption();
                    option.name = bookName;
                    option.id = id;
                    // An option is checked only when selectedTypes maps its id to the same name;
                    // for example, types {A=12} with selectedTypes {12=A} checks A. With no
                    // selection, the flag is left as constructed.
                    if (selectedBookMap != null && selectedBookMap.size() > 0) {
                        if (!TextUtils.isEmpty(selectedBookMap.get(id))
                                && selectedBookMap.get(id).equals(bookName)
                        ) {
                            option.checked = true;
                        } else {
                            option.checked = false;
                        }
                    }
                    options.add(option);
                    chosenBookTypes.add(option);
                }
            }

            // Extra types follow the same matching as types and are appended after them.
            Map<String, String> otherBookMap = info.extraTypes;

            if (otherBookMap != null && otherBookMap.size() > 0) {

                Iterator<Map.Entry<String, String>> iterator = info.extraTypes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String id = entry.getValue();
                    String bookName = entry.getKey();

                    PreferenceOption option = new PreferenceOption();
                    option.name = bookName;
                    option.id = id;
                    if (selectedBookMap != null && selectedBookMap.size() > 0) {
                        if (!TextUtils.isEmpty(selectedBookMap.get(id))
                                && selectedBookMap.get(id).equals(bookName)
                        ) {
                            option.checked = true;
                        } else {
                            option.checked = false;
                        }
                    }
                    options.add(option);
                    chosenBookTypes.add(option);
                }
            }
        }

        return options;
    }

    /**
     * True only for one of the four fixed tab titles; empty or null tags give false.
     */
    public static boolean isMainTab(String tag) {
        return !TextUtils.isEmpty(tag) && (tag.equals("书城") || tag.equals("书架")
                || tag.equals("首页") || tag.equals("我的"));
    }

    /**
     * True only when this is not the account's first load, the open flag (default true) is set,
     * and the stored group is 1 or 2. Group 0, which is also the default when no group was stored,
     * never sees the page.
     */
    public static boolean shouldShowPreference() {
        return !PluginRely.hasAccountFirstLoad() && PluginRely.getSPBoolean("shouldOpenNewUserPreferencePage", true) && (PluginRely.getSPString("new_user_preference_check_group", "0").equals("1") || PluginRely.getSPString("new_user_preference_check_group", "0").equals("2"));
    }

    /**
     * An empty key opens nothing. The fragment's activity is preferred and is started for a result
     * with request code -1; otherwise the current activity is used, and with neither, nothing
     * opens.
     */
    public static void openBookUrl(String bookKey, BaseFragment fragment) {
        if (TextUtils.isEmpty(bookKey)) {
            return;
        }
        String bookUrl = URL.URL_BASE_PHP + "/zybook3/u/p/book.php" + "?key=" + "17B" + bookKey;

        if(fragment != null && fragment.getActivity() != null) {
            PluginRely.startActivityOrFragmentForResult(fragment.getActivity(), PluginRely.appendURLParam(bookUrl), null, -1, false);
        }
        else if(APP.getCurrActivity() != null) {
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), PluginRely.appendURLParam(bookUrl), null);
        }
    }

    public static void goLogin() {

        PluginRely.login(APP.getCurrActivity());
    }

    /**
     * Sets the callback first and then starts the request, as requestPreferenceData does.
     */
    public static void addBooksToShelf(List<BookItem2> books, BookLoader.ShelfAddCallback callback) {

        BookLoader.getInstance().setShelfAddCallback(callback);
        BookLoader.getInstance().addBooks(books);
    }

    public static void loadRecommendBooks(String id, String type, BookLoader.BookListCallback callback) {
        BookLoader.getInstance().setBookListCallback(callback);
        BookLoader.getInstance().loadBookList(id, type);
    }

    /**
     * When the user is not logged in, only the login screen opens: nothing is added and the view
     * stays. Otherwise the view is dismissed after the add either succeeds or fails.
     */
    public static void submitSelectedBooks(final List<BookItem2> list, final NewUserPreferenceView view) {

        boolean isLoginSuccess = PluginRely.isLoginSuccess();
        if (isLoginSuccess) {
            NewUserUndertakeUtil.addBooksToShelf(list, new BookLoader.ShelfAddCallback() {
                @Override
                public void onAddResult(boolean addResult) {

                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Books are added to the local shelf only when the remote add reported
                            // success; ids that parse to 0 or less are skipped.
                            if(list != null && list.size() > 0 && addResult) {

                                int bookId = -1;
                                for (BookItem2 item : list) {

                                    bookId = Integer.parseInt(item.id);
                                    if (bookId > 0) {
                                        PluginRely.addToBookShelf(bookId, true);
                                    }
                                }
                            }

                            if(view != null) {
                                view.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onLoadFail(final String msg) {

                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // An empty failure message is neither logged nor shown, but the view
                            // is still dismissed.
                            if (!TextUtils.isEmpty(msg)) {
                                LOG.E("NewUserPreferenceView", msg);
                                PluginRely.showToast(msg);
                            }

                            if(view != null) {
                                view.dismiss();
                            }
                        }
                    });
                }
            });
        } else {
            NewUserUndertakeUtil.goLogin();
        }
    }

    /**
     * Requests type 1 for checked options and type 2 otherwise; the consumer sees only non-empty
     * lists, and failures are dropped.
     */
    public static void loadBooksForOption(PreferenceOption opt, BookListConsumer consumer) {
        NewUserUndertakeUtil.loadRecommendBooks(
                opt.id,
                opt.checked ? "1" : "2",
                new BookLoader.BookListCallback() {
                    @Override
                    public void onBooksLoaded(List<BookItem2> books) {
                        if (books != null && books.size() > 0) {
                            if (consumer != null) {
                                consumer.onBooksLoaded(books);
                            }
                        }
                    }

                    @Override
                    public void onLoadFail() {

                    }
                }
        );
    }

    /**
     * Posts after 500 ms on the main handler; the local broadcast reaches each
     * NewUserPreferenceView receiver that is still registered, and that view then reloads
     * preferences.
     */
    public static void sendRefreshBroadcast() {
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intentLocal = new Intent("refresh_new_user_prefer_info");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intentLocal); // 发送刷新偏好信息的广播
            }
        }, 500);
    }

    public static int sCheckGroupCounter;
}
