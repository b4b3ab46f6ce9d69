/*
 * Builds the reading-settings popup with auto-scroll, screen-orientation and more-settings buttons
 * plus a row of theme tiles. The caller must set the summary map, user theme key, setting listener
 * and theme listener before build(), because build() reads these fields once while it inflates the
 * layout and makes one tile per theme summary. A tap on a tile or on the custom-theme view runs
 * themeClickListener. That listener refreshes the selection marks through updateThemeSelection and
 * passes the chosen summary to IChangeTheme. setTheme colours the views from ThemeManager2, or
 * from default resources when no font colour is set.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeSummary;
import com.torbedor.iReader.read.Config.ThemeStyle;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import util.StringUtil;
import com.torbedor.iReader.ui.extension.view.ImageViewStyle;

import theme.ThemeManager2;

import java.util.Iterator;
import java.util.Map;

public class WindowTXTSetting extends WindowBase {
    /**
     * Tags stored on the three action views so one shared settingClickListener can tell which was
     * tapped by calling getTag().
     */
    public static final String TAG_AUTO = "AUTO";
    public static final String TAG_SCREEN = "SCREEN";
    public static final String TAG_SETTING = "SETTING";
    /**
     * Menu colours recomputed from ThemeManager2 on every theme tap, falling back to resource
     * colours while ThemeManager2.fontColor or bgColor is 0.
     */
    int menuBgColor;
    int textSecondaryColor;
    int textTertiaryColor;
    IChangeTheme changeThemeListener;
    private ImageView arrowView;
    private TextView autoScrollView;
    private TextView moreView;
    private ViewGroup rootView;
    private TextView screenOrientationView;
    /**
     * Child index of the selected tile in themeContainer, set in build() and in
     * updateThemeSelection().
     */
    private int selectedThemeIndex;
    private Map<String, ThemeSummary> summaryMap;
    private ViewGroup themeContainer;
    private TextView themeMoreView;
    private ViewGroup settingMoreView;
    private String userTheme;
    /**
     * Every theme view carries its ThemeSummary as its tag, so this one listener serves all tiles
     * and the custom-theme view.
     */
    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuBgColor = ThemeManager2.bgColor == 0 ? getResources().getColor(R.color.read_menu_bg) : ThemeManager2.bgColor;
            textSecondaryColor = ThemeManager2.fontColor == 0 ? getResources().getColor(R.color.color_dark_text_secondary) : ThemeManager2.fontColor;
            // The tertiary colour is the theme font colour at 25% alpha, so it reads as a faded
            // variant of the secondary text colour.
            textTertiaryColor = ThemeManager2.fontColor == 0 ? getResources().getColor(R.color.color_dark_text_tertiary) : ThemeManager2.withAlpha(ThemeManager2.fontColor, 0.25f);
            ThemeSummary summary = (ThemeSummary) v.getTag();
            updateThemeSelection(summary);
            //切换主题后恢复原来的自动亮度设置
            boolean temp = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            if (changeThemeListener != null)
                changeThemeListener.onThemeChanged(summary);
            ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(temp);
            ((ActivityBase) getContext()).setBrightnessToConfig();
        }
    };
    private OnClickListener settingClickListener;

    public WindowTXTSetting(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WindowTXTSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WindowTXTSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void build(int anim) {
        super.build(anim);
        enableAnimation();
        rootView = (ViewGroup) mInflater.inflate(R.layout.pop_read_setting, null);
        settingMoreView = (ViewGroup) rootView.findViewById(R.id.ll_setting_more);
        // The listener is read from the field at this point, so setOnSettingClickListener() must
        // be called before build() or these views get a null listener.
        settingMoreView.setOnClickListener(settingClickListener);
        settingMoreView.setTag(TAG_SETTING);
        autoScrollView = (TextView) rootView.findViewById(R.id.tv_auto_scroll);
        autoScrollView.setTag(TAG_AUTO);
        autoScrollView.setOnClickListener(settingClickListener);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        moreView = (TextView) rootView.findViewById(R.id.tv_more);
        screenOrientationView = (TextView) rootView.findViewById(R.id.tv_screen_orientation);
        screenOrientationView.setOnClickListener(settingClickListener);
        screenOrientationView.setTag(TAG_SCREEN);

        themeContainer = (ViewGroup) rootView.findViewById(R.id.read_Theme);
        themeMoreView = (TextView) rootView.findViewById(R.id.read_Theme_more_cb);
        // With no summary map set, no tiles are added and the custom-theme view gets no tag or
        // listener.
        if (summaryMap != null) {
            ImageViewStyle itemTheme;
            int userSet = 0;
            Iterator<Map.Entry<String, ThemeSummary>> it = summaryMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ThemeSummary> entry = it.next();
                ThemeSummary tmp = entry.getValue();
                LOG.I("LOG", "summary:" + tmp.title + " " + tmp.key);
                boolean selected = tmp.key.equals(userTheme);
                // Keys beginning with "theme_user" get no tile; their summary is bound to
                // themeMoreView instead, and if several match, the last one iterated wins.
                if (!TextUtils.isEmpty(tmp.key) && tmp.key.startsWith("theme_user")) {
                    // 自定义主题
                    themeMoreView.setTag(tmp);
                    themeMoreView.setSelected(selected);
                    themeMoreView.setOnClickListener(themeClickListener);
                    continue;
                }
                if (TextUtils.isEmpty(tmp.key)) {
                    continue;
                }
                itemTheme = new ImageViewStyle(getContext());
                Drawable drawable = null;
                Bitmap bitmap = null;
                ThemeStyle theme = ThemeStyle.fromKey(tmp.key);
                // Drawable choice order: cached icon bitmap, then for a known ThemeStyle either
                // its solid bgColor or its cached background image, falling back to bgColor when
                // that image is not loaded. An unknown key with no icon bitmap leaves the drawable
                // null.
                if (!StringUtil.isEmpty(tmp.iconUrl))
                    bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), tmp.iconUrl);
                if (bitmap == null && theme != null) {
                    if (!theme.useImage)
                        drawable = new ColorDrawable(theme.bgColor);
                    else {
                        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), theme.bgImageUrl);
                        if (bitmap == null)
                            drawable = new ColorDrawable(theme.bgColor);
                    }
                }
                if (bitmap != null)
                    drawable = new BitmapDrawable(bitmap);
                itemTheme.setDrawable(drawable);
                itemTheme.isSelected(selected);
                // userSet has not yet been incremented, so it equals the child index this tile is
                // inserted at below.
                if (selected)
                    selectedThemeIndex = userSet;
                ThemeStyle style = ThemeStyle.fromKey(tmp.key);
                if (style != null) {
                    itemTheme.init(getResources().getColor(R.color.color_common_text_accent), style.name, style.textColor);
                } else {
                    // Keys with no ThemeStyle get an empty label drawn in white.
                    itemTheme.init(getResources().getColor(R.color.color_common_text_accent), "", getResources().getColor(R.color.white));
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_32),
                        getResources().getDimensionPixelSize(R.dimen.dp_32));
                itemTheme.setTag(tmp);
                itemTheme.setOnClickListener(themeClickListener);
                // Inserting at position userSet keeps the tiles in map order ahead of any child
                // the layout already holds, which ends up last in the container.
                themeContainer.addView(itemTheme, userSet, params);
                userSet++;
                // Runs after the increment, so descriptions are 1-based: the first tile gets
                // "bgcolor_1", the second "bgcolor_2".
                Util.setContentDesc(itemTheme, "bgcolor_" + userSet);
            }
        }
        addButtom(rootView);
        setTheme();
    }

    public void setOnSettingClickListener(OnClickListener onClickListener) {
        settingClickListener = onClickListener;
    }

    /**
     * Does nothing until build() has created the view; the description names the orientation
     * opposite to the current one, e.g. isVertical=true gives "horizontal_screen_button".
     */
    public void setAdjustScreenStatus(boolean isVertical, String contentDesc) {
        if (screenOrientationView != null) {
            screenOrientationView.setText(contentDesc);
            String description = isVertical ? "horizontal_screen_button" : "vertical_screen_button";
            Util.setContentDesc(screenOrientationView, description);
        }
    }

    @Override
    public void onEnterAnimation() {
        super.onEnterAnimation();
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setFillAfter(true);
        alpha.setDuration(200);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setFillAfter(true);
        alpha.setDuration(200);
    }

    /**
     * Uses views created in build(), so it must run after it; a fontColor of 0 means no themed
     * colours, so fixed resources are used.
     */
    public void setTheme() {
        if (ThemeManager2.fontColor == 0) {
            autoScrollView.setTextColor(getResources().getColor(R.color.pop_menu_action_text_color));
            autoScrollView.setBackgroundResource(R.drawable.shape_read_font_bg);
            screenOrientationView.setTextColor(getResources().getColor(R.color.pop_menu_action_text_color));
            screenOrientationView.setBackgroundResource(R.drawable.shape_read_font_bg);
            themeMoreView.setTextColor(getResources().getColor(R.color.color_9b9b9b));
            themeMoreView.setBackgroundResource(R.drawable.shape_read_font_bg);
            rootView.setBackgroundColor(getResources().getColor(R.color.read_menu_bg));
            arrowView.setImageResource(R.drawable.menu_arrow_icon);
        } else {
            ThemeManager2.applyColor(rootView);
            ThemeManager2.applyColor(themeMoreView);
            ThemeManager2.applyColor(autoScrollView);
            ThemeManager2.applyColor(screenOrientationView);
            ThemeManager2.applyColor(moreView);
            ThemeManager2.applyBackground(autoScrollView);
            ThemeManager2.applyBackground(screenOrientationView);
            ThemeManager2.applyBackground(themeMoreView);
            ThemeManager2.applyColor(rootView);
            ThemeManager2.applyColor(arrowView);
        }
    }

    public void setSummaryMap(Map<String, ThemeSummary> themeSummaryMap) {
        summaryMap = themeSummaryMap;
    }

    /**
     * Null items are ignored; matching is by summary key, so a tile is marked selected only when
     * its tag's key equals item.key.
     */
    final void updateThemeSelection(ThemeSummary item) {
        if (item == null) {
            return;
        }
        // An empty container gives a count of -1, and the loop then does not run.
        int count = themeContainer == null ? 0 : themeContainer.getChildCount() - 1;//最后一个子项不参与处理
        //逐项重设被选中项的状态
        for (int index = 0; index < count; ++index) {
            View child = themeContainer.getChildAt(index);
            ThemeSummary summary = (ThemeSummary) child.getTag();
            // Each counted child is assumed to be an ImageViewStyle tagged with a ThemeSummary,
            // which build() guarantees for the tiles it inserts.
            ImageViewStyle itemTheme = (ImageViewStyle) child;
            boolean selected = item.key.equals(summary.key);
            itemTheme.isSelected(selected);
            if (selected) {
                selectedThemeIndex = index;
            }
            // postInvalidate queues a redraw so the changed selection mark shows.
            itemTheme.postInvalidate();
        }
        // The custom-theme view is marked selected only when the chosen key starts with
        // "theme_user", e.g. "theme_user1"; any other pick clears it.
        themeMoreView.setSelected(item.key.startsWith("theme_user"));
    }

    public void setChangeThemeListener(IChangeTheme t) {
        changeThemeListener = t;
    }

    public void setUserSet(String set) {
        userTheme = set;
    }

    /**
     * Called from themeClickListener with the tapped summary, before auto-brightness is restored
     * and the brightness is reapplied.
     */
    public interface IChangeTheme {
        public void onThemeChanged(ThemeSummary summary);
    }
}
