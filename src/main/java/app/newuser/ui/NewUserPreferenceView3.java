/*
 * Builds a full-screen page where a new user checks interest tags on a tag sphere, then either
 * closes the page or moves the host's pager on. The constructor lays out the title, the close
 * button, a hidden sphere and a hidden confirm button. setCategory later fills the sphere, wires
 * the tag and button clicks, and shows both. Call setModes before setCategory, since setCategory
 * picks the button label from startReadingMode. Closing, book hand-off and page changes all go
 * through the callback view.
 */
package app.newuser.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.newuserundertake.tagplanet.view.PlanetView;
import com.torbedor.iReader.ui.view.newuserundertake.tagplanet.view.TagPlanetsView;

import java.util.ArrayList;
import java.util.List;

import adapter.TagDataSource;
import callback.BookListConsumer;
import loader.BookLoader;
import model.BookItem2;
import model.Category;
import model.PreferenceOption;

public class NewUserPreferenceView3 extends LinearLayout {


    /**
     * 间隔
     */
    public final int spacingSmall = Util.dipToPixel2(PluginRely.getAppContext(), 9);
    /**
     * All size fields are dp values converted to pixels once, through the application context,
     * when the view is created.
     */
    public final int spacingMedium = Util.dipToPixel2(PluginRely.getAppContext(), 20);

    public final int sidePadding = Util.dipToPixel2(PluginRely.getAppContext(), 24);
    public final int titleTopOffset = Util.dipToPixel2(PluginRely.getAppContext(), 27);
    public final int confirmHeight = Util.dipToPixel2(PluginRely.getAppContext(), 42);
    /**
     * Used twice: as the gap between the title and the tag sphere, and again as the gap between
     * the sphere and the confirm button.
     */
    public final int planetsTopMargin = Util.dipToPixel2(PluginRely.getAppContext(), 72);
    /**
     * 尺寸
     */
    public final int planetsMinHeight = Util.dipToPixel2(PluginRely.getAppContext(), 140);
    public final int planetsHeight = Util.dipToPixel2(PluginRely.getAppContext(), 320);
    /**
     * 数据
     */
    public Category category;
    public TagPlanetsView tagPlanetsView;
    public TextView confirmButton;
    public ScrollView scrollView;
    public RelativeLayout contentLayout;
    public TextView titleView;
    public ImageView closeButton;
    /**
     * 当前标签
     */
    public List<PreferenceOption> tagList = new ArrayList<>();
    public TagDataSource<PreferenceOption> tagAdapter;
    /**
     * Number of checked options. setCategory recounts it from the built options, and each tag
     * click then moves it up or down by one. The click handler refuses new checks once it reaches
     * 10.
     */
    public int selectedTagCount = 0;

    /**
     * Read again at click time, so a setModes call made after setCategory changes the button's
     * action but not its label.
     */
    public boolean startReadingMode = false;
    public boolean fromStartup = false;

    /**
     * All closing goes through the callback; without one, close requests are ignored.
     */
    private void dismiss() {
        if (callback != null) {
            callback.dismiss();
        }
    }

    public NewUserPreferenceView3(Context context, NewUserPreferenceView callback) {
        super(context);
        this.callback = callback;
        initViews(context);
    }

    private void initViews(Context context) {
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Resources resources = getResources();
        scrollView = new ScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.addView(scrollView, layoutParams);
        }

        contentLayout = new RelativeLayout(context);
        contentLayout.setId(R.id.id_new_user_preference_view);
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollView.addView(contentLayout, layoutParams);
        }
        titleView = new TextView(context);
        // The title and the sphere need ids because later children are placed with RelativeLayout
        // BELOW rules that refer to them.
        titleView.setId(R.id.id_new_user_preference_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("选择你感兴趣的主题吧");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        titleView.setTextColor(resources.getColor(com.apm.applog.R.color.white));

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel(context, 29));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The status bar height is added so the title clears the status bar area at the top of the
        // content.
        titleParams.topMargin = titleTopOffset + PluginRely.getStatusBarHeight();
        contentLayout.addView(titleView, titleParams);

        closeButton = new ImageView(context);
        closeButton.setId(R.id.id_new_user_preference_close);
        closeButton.setBackground(resources.getDrawable(R.drawable.new_user_preference_page_close_icon));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that PluginRely.inQuickClick reports as too quick are dropped, so a rapid
                // repeat does not fire the action twice.
                if (PluginRely.inQuickClick()) {
                    return;
                }
                ActionTracker.trackClick("none", null, 2, null, null);
                dismiss();
            }
        });
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(spacingMedium, spacingMedium);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeLayoutParams.topMargin = Util.dipToPixel(context, 31.5f) + PluginRely.getStatusBarHeight();
        closeLayoutParams.rightMargin = Util.dipToPixel(context, 16.33f);
        contentLayout.addView(closeButton, closeLayoutParams);

        tagPlanetsView = new TagPlanetsView(context);
        // Hidden as INVISIBLE rather than GONE, so its fixed-height box is already reserved and
        // nothing below it shifts when setCategory shows it.
        tagPlanetsView.setVisibility(INVISIBLE);
        tagPlanetsView.setId(R.id.id_new_user_preference_tags);

        tagPlanetsView.setRadiusPercent(0.85f);
        tagPlanetsView.setScrollSpeed(10f);
        tagPlanetsView.setAutoScrollMode(1);
        tagPlanetsView.setDarkColor(com.apm.applog.R.color.black);
        tagPlanetsView.setLightColor(com.apm.applog.R.color.white);
        tagPlanetsView.setManualScroll(true);
        RelativeLayout.LayoutParams planetParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, planetsHeight);
        planetParams.addRule(RelativeLayout.BELOW, titleView.getId());
        planetParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        planetParams.topMargin = planetsTopMargin;
        planetParams.bottomMargin = spacingSmall;
        contentLayout.addView(tagPlanetsView, planetParams);

        confirmButton = new TextView(context);
        confirmButton.setTextColor(Color.WHITE);
        // Stays GONE until setCategory gives it a text, a background and a click action.
        confirmButton.setVisibility(GONE);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        confirmButton.setGravity(Gravity.CENTER);
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    confirmHeight);
            layoutParams.addRule(RelativeLayout.BELOW, tagPlanetsView.getId());
            layoutParams.rightMargin = layoutParams.leftMargin = sidePadding;
            layoutParams.bottomMargin = spacingMedium;
            // The top margin reuses planetsTopMargin, and the bottom margin leaves spacingMedium
            // under the button at the end of the scroll content.
            layoutParams.topMargin = planetsTopMargin;
            contentLayout.addView(confirmButton, layoutParams);
        }
    }

    /**
     * Fetches recommended books with two empty arguments and hands a non-empty result to the
     * callback when it is a NewUserPreferenceBaseView. A failed load does nothing.
     */
    private void loadTags() {
        NewUserUndertakeUtil.loadRecommendBooks("", "", new BookLoader.BookListCallback() {
            @Override
            public void onBooksLoaded(final List<BookItem2> books) {
                // The result is handed over on the UI thread, whichever thread delivered it.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (books != null && books.size() > 0 && callback != null
                                && callback instanceof NewUserPreferenceBaseView) {
                            ((NewUserPreferenceBaseView) callback).setBooks(books);
                        }
                    }
                });
            }

            @Override
            public void onLoadFail() {
            }
        });
    }

    /**
     * Fills the tag sphere from a category and wires all clicks. With a null category that part is
     * skipped, but the book load and the scroll to the bottom still run.
     */
    public void setCategory(Category category) {
        if (category != null) {
            this.category = category;
            //当前已选择标签个数置零
            selectedTagCount = 0;
            // Options are built from the category together with tagList, and the count starts from
            // how many come back already checked; for example, 3 checked options give
            // selectedTagCount 3.
            List<PreferenceOption> options = NewUserUndertakeUtil.buildPreferenceOptions(category, tagList);
            selectedTagCount = NewUserUndertakeUtil.countChecked(options);
            tagAdapter = new TagDataSource<>(options);
            tagPlanetsView.setVisibility(VISIBLE);
            tagPlanetsView.setAdapter(tagAdapter);
            tagPlanetsView.setOnTagClickListener(new TagPlanetsView.OnTagClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View v_, final int index) {
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    // A net type of -1 is treated as no network: a toast is shown and the tap
                    // changes nothing.
                    if (Device.getNetType() == -1) {// 无网

                        PluginRely.showToast(getResources().getString(R.string.new_user_prefer_no_network));
                        return;
                    }
                    if(null == options){
                        return;
                    }
                    if(options.size()<=0){
                        return;
                    }
                    // index comes from the sphere and is used directly as a position in options.
                    PreferenceOption option = options.get(index);
                    if (null != option) {
                        // Named options check the 10-tag limit and may trigger a book load.
                        // Unnamed options, in the else branch, toggle with no limit and no load.
                        if (!TextUtils.isEmpty(option.name)){
                            if (option.checked) {
                                option.checked = false;
                                --selectedTagCount;
                            } else{
                                // With 10 tags checked, tapping an unchecked eleventh shows the
                                // limit toast, logs that option and returns with the count and
                                // checked state unchanged. Unchecking one first brings the count
                                // to 9 and lets a new check through.
                                if(selectedTagCount >= 10){
                                    PluginRely.showToast("最多勾选10个标签～");
                                    List<PreferenceOption>  selectedTag=new ArrayList<PreferenceOption>();
                                    selectedTag.add(option);
                                    ActionTracker.trackClick("词球","选中标签", 1,selectedTag,null);
                                    return;
                                }
                                option.checked = true;
                                ++selectedTagCount;
                            }
                            // One fixed option name is excluded from the per-option book load; any
                            // other named tag starts it, whether it was just checked or unchecked.
                            if(!option.name.equals("热门好书")){
                                NewUserUndertakeUtil.loadBooksForOption(option, new BookListConsumer() {
                                    @Override
                                    public void onBooksLoaded(List<BookItem2> books) {
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After the option's books arrive, loadTags fetches
                                                // the recommendation list again on the UI thread.
                                                loadTags();
                                            }
                                        });
                                    }
                                });
                            }
                        }else {
                            if (!option.checked) {
                                option.checked = true;
                                ++selectedTagCount;
                            } else {
                                option.checked = false;
                                --selectedTagCount;
                            }
                        }
                        ((PlanetView)v_).setChecked(option.checked);
                        // The tap is logged with a one-item list holding the option, labelled by
                        // its new checked state.
                        List<PreferenceOption>  selectedTag=new ArrayList<PreferenceOption>();
                        selectedTag.add(option);
                        ActionTracker.trackClick("词球",option.checked?"选中标签":"取消选中标签", 1,selectedTag,null);
                    }
                }
            });
            // Speed is raised from the 10 set in initViews once tags are present.
            tagPlanetsView.setScrollSpeed(20);

            ActionTracker.trackTagsExposure("词球", options, null);
            if (confirmButton != null) {
                if (startReadingMode) {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.new_user_preference_select_tag_btn_bg));
                    confirmButton.setText("开启阅读之旅");
                } else {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.new_user_preference_select_tag_btn_bg));
                    confirmButton.setText("选好了，去领定制好书");
                }
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PluginRely.inQuickClick()) {
                            return;
                        }
                        // Logs the button tap with 4 in start-reading mode and 5 otherwise.
                        ActionTracker.trackClick("底部按钮",null,startReadingMode?4:5,null,null);
                        // Start-reading mode closes the page. Otherwise, if the callback's first
                        // child is a ViewPager, it moves to index 1 and a
                        // NewUserPreferenceBaseView callback refreshes hot books; with any other
                        // first child the tap only logs.
                        if (startReadingMode) {
                            dismiss();
                        } else {
                            if (callback!=null
                                    &&callback.getChildAt(0)!=null
                                    && callback.getChildAt(0) instanceof ViewPager){
                                ((ViewPager) callback.getChildAt(0)).setCurrentItem(1);
                                if (callback instanceof NewUserPreferenceBaseView){
                                    ((NewUserPreferenceBaseView)callback).refreshHotBooks();
                                }
                            }
                        }
                    }
                });
                ActionTracker.trackExposure("底部按钮",startReadingMode ? "开启阅读之旅":"选完偏好去领书");
            }
        }

        // Runs on every call, even with a null category.
        loadTags();
        if (scrollView != null) {
            // Posted rather than called directly, so the scroll runs after this call returns and
            // the new children can be measured, bringing the bottom of the content into view.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        }
    }

    /**
     * Repeats the exposure reports only while this view itself is VISIBLE, and it reports tagList
     * rather than the options built in setCategory.
     */
    public void refreshStats() {
        if (getVisibility() == VISIBLE) {
            ActionTracker.trackTagsExposure("词球", tagList, null);
            ActionTracker.trackExposure("底部按钮",startReadingMode ? "开启阅读之旅":"选完偏好去领书");
        }
    }

    /**
     * Must come before setCategory for the button label to match; fromStartup is only stored.
     */
    public void setModes(boolean fromStartup, boolean startReadingMode) {
        this.startReadingMode = startReadingMode;
        this.fromStartup = fromStartup;
    }

    /**
     * Host view that receives dismiss requests. Its first child and whether it is a
     * NewUserPreferenceBaseView decide page changes and book hand-offs.
     */
    public final NewUserPreferenceView callback;

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Stats are reported again each time the window becomes visible, but only after
        // setCategory has stored a category.
        if (visibility == VISIBLE) {
            if (category != null) {
                refreshStats();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }
}
