/*
 * Shows a bookshelf popup that recommends up to three books, fetched from the server for a popup
 * config cached on disk. loadCachedConfig or loadOldUserConfig picks a config whose time window
 * contains now. showFromJson then records the config id and the activity's decor view, and
 * sendBookRequest fetches the book list. showWindow builds the view, updates the shown-date and
 * config bookkeeping, attaches the view hidden and calls postShow, while show fades it in.
 * Confirming runs the action of each checked book; confirming or closing calls postDismiss, and
 * dismiss fades the view out, removes it and runs release, which fires the close listener once.
 */
package ui.popup;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AnimImageView;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.util.BitmapUtil;
import account.login.AccountRequest;
import app.alarm2.TaskFileStore;
import app.popup.BaseFragmentPopup;
import prefs.PreferenceManager2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookshelfRecommendWindow extends BaseFragmentPopup {

    /**
     * Inflated popup root. It is null until showWindow builds it and again after release, and
     * every visibility check tests it first.
     */
    public View view;
    /**
     * Decor view of the activity that was current when showFromJson ran; the popup is added to it
     * and removed from it.
     */
    public ViewGroup parentView;
    /**
     * Set by showFromJson; makes showWindow tag the id with bit 30 and take the old-user
     * bookkeeping path.
     */
    public boolean isOldUser;
    /**
     * Set once showWindow has attached the view; reshow posts the show again only when this is
     * true.
     */
    public boolean isShowing;
    /**
     * Id of the config being shown, taken from its parsed id field.
     */
    public int popupType;
    public static final int MAX_TIMES = 3;
    public static final int MAX_DAYS = 30;
    public static final int MODE_NONE = 0;
    public static final int MODE_SHOW = 1;
    /**
     * Preference key that differs for each app update version.
     */
    public static final String RUN_TIMES_KEY = "RunTimes" + Device.APP_UPDATE_VERSION;
    public static final int TYPE_ONE = 1;
    /**
     * Preference key that showWindow sets to 3 when the old-user popup is shown.
     */
    public static final String OLD_USR_FIRST_SHOW_KEY = "oldUsrAndFirstShow";

    /**
     * Called once by release after the view is removed, then cleared.
     */
    public OnWindowCloseListener closeListener;
    /**
     * Suffix appended to the cache key to name the old-user config file.
     */
    public static final String OLD_USER_FIRST_CODE_KEY = "oduf";

    public BookshelfRecommendWindow(BaseFragment packet) {
        super(packet);
    }

    @Override
    public void dismiss() {
        // There is nothing to animate unless the view exists and is still attached to a parent.
        if (parentView == null || view == null || view.getParent() == null) {
            return;
        }
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        // Keeps the view at zero alpha after the 200 ms fade, so it does not flash back before it
        // is removed.
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal and release are posted so they run after this animation callback
                // returns, not while the view is still dispatching it.
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        parentView.removeView(view);
                        release();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        aa.setDuration(200);
        view.startAnimation(aa);
    }

    public boolean hasVisibleView() {
        if (view != null && view.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the view is visible, even when a quick repeat click suppresses the
     * dismiss, so the caller can treat the event as handled. False means no popup was visible.
     */
    public boolean tryDismiss() {
        if (view != null && view.isShown()) {
            if (Util.inQuickClick()) {
                return true;
            }
            postDismiss();
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowing() {
        // Reports the live visibility of the view, not the isShowing field.
        return view != null && view.isShown();
    }

    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    /**
     * Posts the show again for a popup that showWindow has already attached; it does nothing
     * before that.
     */
    public void reshow() {
        if (isShowing) {
            postShow();
        }
    }

    public void setCloseListener(OnWindowCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Takes the config with the lowest id from the cached list and shows it only when now falls
     * strictly between its start and end times. An expired config is removed from the cache, and
     * one not yet started is left for a later call. Example: start 1000, end 2000 and now 2500
     * removes it; now 500 does nothing.
     */
    public void loadCachedConfig(){
        String cacheKey = "10";
        JSONObject lowestIdJsonObj = PopupUtils.findLowestIdItem(TaskFileStore.getInstance().readData(cacheKey));
        if (lowestIdJsonObj == null) {
            return;
        }
        PopupConfig item = new PopupConfig();
        item.parse(lowestIdJsonObj);
        long currentTime = System.currentTimeMillis();
        if (currentTime > item.startTime && currentTime < item.endTime) {
            showFromJson(lowestIdJsonObj, false);
        } else if (currentTime > item.endTime) {
            PopupUtils.removeConfigItem(item.id);
        }
    }

    /**
     * 从本地读取老用户弹窗配置并解析展示，展示后会删除该配置
     */
    public void loadOldUserConfig() {
        String cachedResult = TaskFileStore.getInstance().readData("10" + OLD_USER_FIRST_CODE_KEY);
        try {
            // Only the first array element is used. A null, empty or non-array cache, or a missing
            // element, throws and is logged, so nothing is shown.
            JSONArray array = new JSONArray(cachedResult);
            JSONObject object = array.getJSONObject(0);
            PopupConfig item = new PopupConfig();
            item.parse(object);
            long currentTime = System.currentTimeMillis();
            if (currentTime > item.startTime && currentTime < item.endTime) {
                showFromJson(object, true);
            }else if(currentTime > item.endTime){
                // An expired old-user config deletes the whole file; one that has not started yet
                // stays cached.
                PopupUtils.deleteCachedFile("10" + OLD_USER_FIRST_CODE_KEY);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public void postDismiss() {
        super.postDismiss();
    }

    @Override
    public void show() {
        if (view != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            view.startAnimation(alphaAnimation);
            view.setVisibility(View.VISIBLE);
            APP.sendEmptyMessage(1800000);

            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "bookshelf");
            map.put("cli_res_type", "expose");
            map.put("block_type", "window");
            map.put("block_name", "书架推荐书籍弹窗");
            BEvent.showEvent(map, true, null);
        }
    }

    @Override
    public void postShow() {
        // When Util.inQuickClick reports a quick repeat, the call is dropped, not delayed.
        if (Util.inQuickClick()) {
            return;
        }
        super.postShow();
    }

    /**
     * Needs a current activity; without one nothing is requested. The decor view taken here is
     * where showWindow later attaches the popup, so it belongs to the activity current at request
     * time.
     */
    private void showFromJson(JSONObject object, boolean isOldUser) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        parentView = (ViewGroup) APP.getCurrActivity().getWindow().getDecorView();
        //从JsonObject里获取相应的字段
        PopupConfig item = new PopupConfig();
        item.parse(object);
        // These two fields are read by showWindow when the response arrives, to choose the
        // bookkeeping path.
        this.isOldUser = isOldUser;
        popupType  = item.id;
        sendBookRequest(String.valueOf(popupType), item.channel);
    }

    private void executeAction(JavascriptAction javascriptAction, BookRecommendData.BookItem2 bookItem) {
        // Sets a per-book preference flag keyed by the book id, then hands the book's action
        // string to the JavaScript action handler.
        PreferenceManager2.getInstance().setBoolean("sp_key_bk_wd_origin_"+bookItem.id,true);
        javascriptAction.do_command(bookItem.action);
    }

    private void sendBookRequest(String id, String channel) {
        // The request goes out only when mode 5 and channel "73" agree: mode 5 with channel "73",
        // or any other mode with any other channel. Example: mode 5 with channel "12" returns
        // here.
        if((FreeControl.getInstance().getCurrentMode() == 5 && !"73".equals(channel))
                || (FreeControl.getInstance().getCurrentMode() != 5 && "73".equals(channel))){
            return;
        }
        String url = URL.appendURLParamNoSign(URL.URL_BOOKSHELF_SEND_BOOK);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("id", id);
        map.put("usr", Account.getInstance().getUserName());
        AccountRequest.signParams(map);
        // Each entry in the map after signing is appended to the URL as &key=value, in the map's
        // iteration order.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            url = url + "&" + key + "=" + map.get(key);
        }
        HttpRequest mHttpRequest = new HttpRequest();
        mHttpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int msgType, Object result) {
                // Only string results are handled; other event types and a null result are
                // ignored.
                if (msgType == HttpEvent.EVENT_STRING) {
                    if (result == null) {
                        return;
                    }
                    try {
                        JSONObject root = new JSONObject((String) result);
                        final BookRecommendData data = new BookRecommendData();
                        // A code other than 0, or a missing code (read as -1), shows nothing.
                        if (root.optInt("code", -1) == 0) {
                            // A missing body makes the next line throw, and the catch below
                            // silently drops the response.
                            JSONObject json = root.optJSONObject("body");
                            data.id = json.optString("id");
                            data.title = json.optString("title");
                            data.desc = json.optString("desc");
                            JSONArray array = json.optJSONArray("books");
                            // Without a books array, data.books stays null and showWindow returns
                            // before any bookkeeping.
                            if (array != null) {
                                data.books = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    final BookRecommendData.BookItem2 item = new BookRecommendData.BookItem2();
                                    final JSONObject jsonObject = array.optJSONObject(i);
                                    // A non-object entry leaves jsonObject null and throws, so a
                                    // single bad entry drops the whole response.
                                    item.id = jsonObject.optString("id","");
                                    item.name = jsonObject.optString("name");
                                    item.cover = jsonObject.optString("cover");
                                    item.action = jsonObject.optString("action");
                                    data.books.add(item);
                                }
                            }
                            // showWindow is handed to the main thread because it builds and
                            // attaches views.
                            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWindow(data);
                                }
                            });
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        });
        mHttpRequest.getUrlString(url);
    }

    private void release() {
        // Clears the view, fires the close listener and nulls it so a second release cannot fire
        // it again, then clears the manager's navigate listener.
        view = null;
        if (closeListener != null) {
            closeListener.onClose();
            closeListener = null;
        }
        CommonWindowManager.getInstance().setNavigateListener(null);
    }

    private void showWindow(final BookRecommendData data) {

        // Null data or null books return before any date or config bookkeeping, so the config
        // stays cached and can be shown later.
        if (data == null || data.books == null) {
            return;
        }

        // Stores today's date, which PopupUtils.isNeedShowToday compares against.
        SPHelperTemp.getInstance().setString(PopupUtils.WINDOW_SHOWED_TIME_KEY, "" + Util.getCurrDate());

        // 老用户弹窗在第30位打上标记
        int id = isOldUser ? popupType | 0x40000000 : popupType;
        // Bit 30 set with bit 31 clear gives type 1. Example: an old user with popupType 7 gives
        // 0x40000007, which shifted right by 30 is 1; a new user with popupType 7 gives 0.
        int type = id >> 30;
        if (type == 1) {
            // Old-user path: sets the show flag to 3, deletes the old-user cache file so it is not
            // loaded again, and logs the show.
            SPHelperTemp.getInstance().setInt(OLD_USR_FIRST_SHOW_KEY,3);
            PopupUtils.deleteCachedFile("10" + OLD_USER_FIRST_CODE_KEY);
            BEvent.event("pop04", "1");//展示
        }else {
            // Other path: logs the show with the id and removes that id from the cached config
            // list.
            PopupUtils.logPopupEvent("pop05", id);//弹窗展示
            PopupUtils.removeConfigItem(id);
        }

        // An empty book list has still used up the config above, but no view is built.
        if(data.books.size() <= 0){
            return;
        }

        view = View.inflate(APP.getAppContext(), R.layout.bookshelf_add_book, null);
        // An empty click handler makes the popup consume taps so they do not reach the screen
        // beneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView title = (TextView) view.findViewById(R.id.add_book_title);
        TextView se_title = (TextView) view.findViewById(R.id.add_book_se_text);
        // An empty title or desc leaves the layout's default text.
        if (!TextUtils.isEmpty(data.title)) {
            title.setText(data.title);
        }
        if (!TextUtils.isEmpty(data.desc)) {
            se_title.setText(data.desc);
        }


        TextView left_name = (TextView) view.findViewById(R.id.left_book_name);
        TextView middle_name = (TextView) view.findViewById(R.id.middle_book_name);
        TextView right_name = (TextView) view.findViewById(R.id.right_book_name);

        final AnimImageView leftImage = (AnimImageView) view.findViewById(R.id.left_image_view);
        final AnimImageView middleImage = (AnimImageView) view.findViewById(R.id.middle_image_view);
        final AnimImageView rightImage = (AnimImageView) view.findViewById(R.id.right_image_view);

        leftImage.setDrawShadow(true);
        leftImage.setDrawBorder(true);
        leftImage.setAspectRatio(1.3333334f);

        middleImage.setDrawShadow(true);
        middleImage.setDrawBorder(true);
        middleImage.setAspectRatio(1.3333334f);

        rightImage.setDrawShadow(true);
        rightImage.setDrawBorder(true);
        rightImage.setAspectRatio(1.3333334f);

        final View btnKnow = view.findViewById(R.id.cloud_btn_know);

        final View leftBookContainer = view.findViewById(R.id.left_book_container);
        final View middleBookContainer = view.findViewById(R.id.middle_book_container);
        final View rightBookContainer = view.findViewById(R.id.right_book_container);

        final ImageView leftCheckImage = (ImageView)view.findViewById(R.id.left_check_image);
        final ImageView middleCheckImage = (ImageView)view.findViewById(R.id.middle_check_image);
        final ImageView rightCheckImage = (ImageView)view.findViewById(R.id.right_check_image);

        // Each book slot flips the Boolean tag on its check image and swaps its icon. The confirm
        // button's background is then set from whether any tag is now true. An unknown id falls
        // back to the left slot.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView curTag = leftCheckImage;
                switch (v.getId()) {
                    case R.id.left_book_container:
                        curTag = leftCheckImage;
                        break;
                    case R.id.middle_book_container:
                        curTag = middleCheckImage;
                        break;
                    case R.id.right_book_container:
                        curTag = rightCheckImage;
                        break;
                    default:
                        break;
                }
                // A null tag is handled as false.
                if(curTag.getTag() != null && (boolean)curTag.getTag()){
                    curTag.setImageResource(R.drawable.bookshelf_edit_selected);
                    curTag.setTag(false);
                }else{
                    curTag.setImageResource(R.drawable.bookshelf_edit_unselected);
                    curTag.setTag(true);
                }
                // These casts rely on all three tags having been set below before any click can
                // arrive.
                boolean leftTag = (boolean) leftCheckImage.getTag();
                boolean middleTag = (boolean) middleCheckImage.getTag();
                boolean rightTag = (boolean) rightCheckImage.getTag();
                if(leftTag || middleTag || rightTag){
                    btnKnow.setBackgroundResource(R.drawable.bg_shape_ring_blue_selector);
                }else{
                    btnKnow.setBackgroundResource(R.drawable.bg_shape_ring_cannot_click);
                }
            }
        };
        // Tags start true for each slot that has a book and false otherwise; the middle and right
        // tags turn true below only when the list has a second or third book.
        leftCheckImage.setTag(true);
        middleCheckImage.setTag(false);
        rightCheckImage.setTag(false);

        leftBookContainer.setOnClickListener(listener);

        left_name.setText(data.books.get(0).name);
        String url = data.books.get(0).cover;
        if (!TextUtils.isEmpty(url)) {
            String localPath = FileDownloadConfig.getDownloadFullIconPath(url);
            // The cover is loaded into the local icon path. A load error is ignored and leaves the
            // image unchanged, and a recycled bitmap is never drawn.
            VolleyLoader.getInstance().get(url, localPath, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isCache) {
                    if (!BitmapUtil.isRecycled(response.mBitmap)) {
                        leftImage.setCoverBitmap(response.mBitmap, true);
                    }
                }
            });
        }
        // The middle and right slots are wired and made visible only when the list has that many
        // books; with one book, only the left slot responds to taps.
        if (data.books.size() > 1) {
            middleCheckImage.setTag(true);
            middleBookContainer.setOnClickListener(listener);
            middleBookContainer.setVisibility(View.VISIBLE);
            middle_name.setText(data.books.get(1).name);
            String url2 = data.books.get(1).cover;
            if (!TextUtils.isEmpty(url2)) {
                String localPath = FileDownloadConfig.getDownloadFullIconPath(url2);
                VolleyLoader.getInstance().get(url2, localPath, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isCache) {
                        if (!BitmapUtil.isRecycled(response.mBitmap)) {
                            middleImage.setCoverBitmap(response.mBitmap, true);
                        }
                    }
                });
            }
        }
        if (data.books.size() > 2) {
            rightCheckImage.setTag(true);
            rightBookContainer.setOnClickListener(listener);
            rightBookContainer.setVisibility(View.VISIBLE);
            right_name.setText(data.books.get(2).name);
            String url3 = data.books.get(2).cover;
            if (!TextUtils.isEmpty(url3)) {
                String localPath = FileDownloadConfig.getDownloadFullIconPath(url3);
                VolleyLoader.getInstance().get(url3, localPath, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isCache) {
                        if (!BitmapUtil.isRecycled(response.mBitmap)) {
                            rightImage.setCoverBitmap(response.mBitmap, true);
                        }
                    }
                });
            }
        }

        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                boolean leftTag = (boolean) leftCheckImage.getTag();
                boolean middleTag = (boolean) middleCheckImage.getTag();
                boolean rightTag = (boolean) rightCheckImage.getTag();
                // Nothing happens until at least one book is checked.
                if(!leftTag && !middleTag && !rightTag){
                    return;
                }
                // With no network, a toast is shown and the popup stays open.
                if (Device.getNetType() == -1) { // 无网络
                    APP.showToast(R.string.online_net_error_tip);
                    return;
                }
                JavascriptAction javascriptAction = new JavascriptAction();
                // Actions run left, then middle, then right; the size checks keep a true tag from
                // reading past the end of the list.
                if(data.books.size() > 0 && leftTag) {
                    executeAction(javascriptAction, data.books.get(0));
                }
                if(data.books.size() > 1 && middleTag) {
                    executeAction(javascriptAction, data.books.get(1));
                }
                if(data.books.size() > 2 && rightTag) {
                    executeAction(javascriptAction, data.books.get(2));
                }
                // The popup is dismissed after the actions run, then the add-to-shelf click is
                // logged.
                postDismiss();
                ArrayMap<String,String> clickMap = new ArrayMap<>();
                clickMap.put("page_type", "bookshelf");
                clickMap.put("cli_res_type", "join_bookshelf");
                clickMap.put("block_type", "window");
                clickMap.put("block_name", "书架推荐书籍弹窗");
                BEvent.clickEvent(clickMap,true,null);
            }
        });

        View btnClose = view.findViewById(R.id.close_btn);
        // Closing dismisses without running any action and logs a close click.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                postDismiss();
                ArrayMap<String,String> clickMap = new ArrayMap<>();
                clickMap.put("page_type", "bookshelf");
                clickMap.put("cli_res_type", "close");
                clickMap.put("block_type", "window");
                clickMap.put("block_name", "书架推荐书籍弹窗");
                BEvent.clickEvent(clickMap,true,null);
            }
        });

        // Attached hidden so show can fade it in. Without a parent view the popup is not attached,
        // though postShow still runs.
        view.setVisibility(View.GONE);
        if (parentView != null) {
            parentView.addView(view);
        }
        // Marks the popup as attached so reshow can post it again.
        isShowing = true;
        postShow();
    }
}
