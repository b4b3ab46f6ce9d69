/*
 * Shows the preference-category picker, used both from the first-run guide and from settings. The
 * enter mode from the presenter picks the theme, menu, title and events. A
 * `SelectCategoryPresenter` made in the constructor receives child clicks from `PrefRootView` and
 * the select button, and calls back into `refreshPrefs`, `updateButtonState` and
 * `smoothScrollIfOff` to redraw. The "jump" menu item skips choosing by posting message 920020
 * with mask 31 to the host activity's handler.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.ui.activity.SelectBook.preference.PrefRootView;
import com.vellelor.iReader.ui.activity.SelectBook.preference.SinglePrefContainer;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.TitleToolbar;

import java.util.List;

import selectbook.AnimationUtil;
import selectbook.LayoutConstants;
import selectbook.PrefCategory;
import selection.PreferenceEvent;
import selection.SelectCategoryPresenter;

/**引导页分类选择的片段
 */

public class SelectCategoryFragment extends BaseFragment<SelectCategoryPresenter> implements View.OnClickListener {
    public static final int MODE_SETTING = 0;
    public static final int MODE_GUIDE = 1;

    public static final String ENTER_FROM = "enterFrom";

    public SelectCategoryFragment() {
        // The presenter is attached at construction, so `mPresenter` is ready before any lifecycle
        // callback uses it.
        setPresenter(new SelectCategoryPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater actualInflater = inflater;
        // In settings mode the inflater is cloned with the settings theme, so the same layout is
        // styled for that screen. Guide mode only reports an enter event.
        if (mPresenter.getEnterFrom() == MODE_SETTING) {
            actualInflater = actualInflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_ActivitySetting_Preference));
        }
        View root = actualInflater.inflate(R.layout.splash_fragment_select_category, container, false);

        //init ui
        initViews(root, actualInflater);

        if (mPresenter.getEnterFrom() != MODE_SETTING) {
            PreferenceEvent.onEnter(String.valueOf(1));
        }

        return root;
    }

    /**
     * Sets the pref's image, prepares the tick image, shows the tick only if selected, and hands
     * the pref to the container.
     */
    private void bindPrefItem(SinglePrefContainer container, PrefCategory pref) {
        container.setCatgImageResource(pref.getImageResource());
        container.setTickImage();
        container.showTick(pref.isSelected());
        container.setSecd(pref);
    }


    public ImageView paperImage;
    public ImageView planeImage;

    @SuppressLint("InflateParams")
    private void initViews(View view, final LayoutInflater inflater) {
        prefRootView = (PrefRootView) view.findViewById(R.id.container_fl);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view);

        prefRootView.setChildClickListener(mPresenter);

        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setContentDescription("\u5f00\u542f\u9605\u8bfb\u4e4b\u65c5");
        selectButton.setOnClickListener(this);

        paperImage = (ImageView) view.findViewById(R.id.pref_paper);
        planeImage = (ImageView) view.findViewById(R.id.pref_plane);

        // The listener removes itself, so only the first layout pass of the root scrolls to the
        // center.
        prefRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                prefRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollView.scrollTo(LayoutConstants.CENTER_SCROLL_X, 0);
            }
        });
    }

    @Override
    public void assembleToolbar() {
        // Guide and settings modes inflate different menus; both are searched later for the reset
        // item.
        if (mPresenter.getEnterFrom() == MODE_SETTING) {
            mToolbar.inflateMenu(R.menu.menu_preference);
        } else {
            mToolbar.inflateMenu(R.menu.menu_preference_guide);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbarTitle();
    }

    /**
     * Settings mode uses a plain title. Guide mode removes the navigation icon and adds a custom
     * title view indented 20 dp.
     */
    private void setupToolbarTitle() {
        if (mPresenter.getEnterFrom() == MODE_SETTING) {
            mToolbar.setTitle(R.string.title_read_preference_setting);
        } else {
            mToolbar.setNavigationIcon(null);
            TextView textView = new TextView(getActivity());
            textView.setText(APP.getString(R.string.preference_title));
            textView.setTextAppearance(getActivity(), R.style.Overwrite_Toolbar_TitleTextAppearance);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Util.dipToPixel2(20);
            ((TitleToolbar) mToolbar).addTitleView(textView, layoutParams);
        }
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_preference_reset_id:
                mPresenter.reset();
                result = true;
                break;
            // On the activity side, 31 expands to categories "1,2,3,4,5". The skip flag is only
            // set when the guide setting is enabled.
            case R.id.menu_preference_jump_id:
                // select all categories (mask 31) and continue
                Message msg = Message.obtain();
                msg.what = 920020;
                msg.obj = 31;
                ((ActivityBase) getActivity()).getHandler().sendMessage(msg);
                PreferenceEvent.onJump(String.valueOf(1));
                if (setting.SettingManager.getInstance().isGuideEnabled()) {
                    setting.SettingManager.getInstance().setGuideSkipped(true);
                }
                result = true;
                break;
            default:
                result = super.onToolMenuItemClick(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // Taps that come too fast are dropped, so one press does not trigger the selection
                // twice.
                if (Util.inQuickClick()) {
                    return;
                }
                mPresenter.onSelectClick();
                break;
            default:
                break;
        }
    }

    public PrefRootView prefRootView;
    public HorizontalScrollView scrollView;
    public Button selectButton;

    public PrefRootView getPrefRootView() {
        return prefRootView;
    }

    /**
     * With a selection, the button and the reset menu item are enabled and the decorative images
     * fade out. Without one, the reverse happens.
     */
    public void updateButtonState() {
        boolean ready = mPresenter.hasSelection();
        selectButton.setEnabled(ready);
        setImagesVisibility(ready ? View.INVISIBLE : View.VISIBLE);

        if (mToolbar != null && mToolbar.getMenu() != null) {
            MenuItem resetItem = mToolbar.getMenu().findItem(R.id.menu_preference_reset_id);
            if (resetItem != null) {
                resetItem.setEnabled(ready);
            }
        }
    }

    //只能全部不显示或者全部显示
    public void setImagesVisibility(int imageVisibility) {
        // Hiding fades alpha from 1 to 0 and showing fades it from 0 to 1. Visibility is set
        // before the fade starts.
        float begin = 1.0f;
        float end = 0.0f;
        if (imageVisibility == View.VISIBLE) {
            begin = 0.0f;
            end = 1.0f;
        }

        paperImage.setVisibility(imageVisibility);
        planeImage.setVisibility(imageVisibility);

        AnimationUtil.animateAlpha(paperImage, begin, end);
        AnimationUtil.animateAlpha(planeImage, begin, end);
    }

    //  Refresh data to each child
    public void refreshPrefs() {
        // Pref i is bound to child view i of `PrefRootView`. If there are fewer children, the
        // extra prefs are skipped. Unlike `updateButtonState`, only the button's enabled state is
        // updated here.
        List<PrefCategory> allPrefs = mPresenter.getPrefs();

        for (int index = 0; index < allPrefs.size(); index++) {
            PrefCategory category = allPrefs.get(index);
            SinglePrefContainer childView = (SinglePrefContainer) prefRootView.getChildAt(index);
            if (null != childView) {
                bindPrefItem(childView, category);
            }
        }
        selectButton.setEnabled(mPresenter.hasSelection());
    }

    /**
     * Smoothly scrolls to the offset when the current scroll position
     * is more than 25% away from the centered position.
     */
    public void smoothScrollIfOff(int offset) {

        int currentScrollX = scrollView.getScrollX();
        int alignX = LayoutConstants.CENTER_SCROLL_X; //  mediate offset
        //smooth slide
        if ((currentScrollX < alignX * 0.75f) || (currentScrollX > alignX * 1.25f)) {
            scrollView.smoothScrollTo(offset, 0);
        }
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public void onNavigationClick(View v) {
        // Navigation clicks close the fragment through the base fragment's `finish`.
        finish();
    }

    @Override
    public void addThemeView(OnThemeChangedListener TL) {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the toolbar background is cleared and its content tinted with the theme
        // title colour.
        mToolbar.setBackgroundDrawable(null);
        ((TitleToolbar) mToolbar).setColorFilter(getResources().getColor(R.color.theme_title_color));
    }
}
