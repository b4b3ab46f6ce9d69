/*
 * Hosts two new-user preference pages in a pager that ignores swipes, with a centered tap-to-retry
 * message above them. The superclass constructor runs first and may start loading preferences.
 * When data arrives, its callback calls onDataLoaded here, which stores the Category and feeds
 * both pages. Later calls such as setBooks and setDisplayFlags update the stored data, or the
 * flags that are passed on the next bind.
 */
package app.newuser.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.newuserundertake.UserSelectInfoPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import model.BookItem2;
import model.Category;

public class NewUserPreferenceBaseView extends NewUserPreferenceView {
    public ViewPager viewPager;
    public NewUserPreferenceView3 preferencePage;
    public NewUserPreferenceView2 hotBookPage;
    public Category preferenceData;

    public List<View> pageViews = new ArrayList<View>();

    /**
     * super is called with skipSaved and autoRefresh both false, and its constructor runs before
     * initView here. emptyLayout and the pages therefore exist only after it returns, which is why
     * the load callbacks check emptyLayout for null.
     */
    public NewUserPreferenceBaseView(Context context, BaseFragment fragment) {
        super(context, fragment, false, false);
        initView(context);

        // 无网络时直接显示点击刷新
        if(Device.getNetType() == -1) {
            // initView has just created emptyLayout as INVISIBLE, so with no network the retry
            // message shows at once, without waiting for a failed load.
            if(emptyLayout != null && emptyLayout.getVisibility() == INVISIBLE) {

                emptyLayout.setVisibility(VISIBLE);
                emptyLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Ignores rapid repeat taps, so one click starts one request.
                        if (PluginRely.inQuickClick()) {
                            return ;
                        }
                        loadPreferences();
                    }
                });
            }
        }
    }

    private void initView(Context context) {

        Resources resources = getResources();
        setId(R.id.is_new_user_preference_base_view);

        //定义ViewPager并禁止左右滑动
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, linearLayoutParams);

        // The pager shows pages by list index: index 0 is the preference page and index 1 the
        // hot-book page; both receive this view.
        preferencePage = new NewUserPreferenceView3(context, this);
        pageViews.add(preferencePage);
        hotBookPage = new NewUserPreferenceView2(context, this);
        pageViews.add(hotBookPage);
        UserSelectInfoPagerAdapter adapter = new UserSelectInfoPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);

        // Added after the pager, so it is drawn on top of it; it stays INVISIBLE until a load
        // fails or the network is down.
        emptyLayout = new LinearLayout(context);
        emptyLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyLayout.bringToFront();
        LayoutParams emptyLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.is_new_user_preference_base_view);
        addView(emptyLayout, emptyLayoutParams);

        emptyText = new TextView(context);
        emptyText.setTextColor(resources.getColor(com.apm.applog.R.color.white));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        emptyText.setText("暂无数据，点击刷新");
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyLayout.addView(emptyText, textLayoutParams);
    }

    @Override
    public void onDataLoaded(Category info) {
        // A null Category is ignored and leaves earlier data in place; the flags are handed to the
        // preference page before its category is set.
        if (info != null) {
            preferenceData = info;
            if (preferencePage != null) {
                preferencePage.setModes(skipSavedFlag, autoRefresh);
                preferencePage.setCategory(info);
            }
            if(hotBookPage != null) {
                hotBookPage.bindData(info);
            }
        }
    }

    public void openBookByKey(String id) {
        NewUserUndertakeUtil.openBookUrl(id, mFragment);
    }

    public void refreshHotBooks() {
        if(hotBookPage != null) {
            hotBookPage.reportSelectedExposure();
        }
    }

    public void refreshPreferencePage() {

        if(preferencePage != null) {
            preferencePage.refreshStats();
        }
    }

    /**
     * Replaces the book list of the stored category and rebinds the hot-book page; it does nothing
     * before any data has loaded, or when the list is null or empty.
     */
    public void setBooks(List<BookItem2> books) {
        if (preferenceData != null && books != null && books.size() > 0) {
            preferenceData.books = books;
            if(hotBookPage != null) {
                hotBookPage.bindData(preferenceData);
            }
        }
    }

    /**
     * Only stores the flags; they reach the preference page the next time onDataLoaded runs.
     */
    public void setDisplayFlags(boolean skipSaved, boolean autoRefresh) {
        this.skipSavedFlag = skipSaved;
        this.autoRefresh = autoRefresh;
    }

}
