package app.reader.chapend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

/**
 * 阅读页主题色：阅读菜单打开时由阅读页设置菜单背景色，关闭时清为0
 */
public class ThemeColors {
    /** 阅读菜单背景色，0 表示没有菜单 */
    public static int menuBgColor;

    /**
     * 状态栏着色：取内容主题色
     */
    public static int getTintColor() {
        return APP.getAppContext().getResources().getColor(R.color.colorContent);
    }

    /**
     * 给颜色加上透明度，alpha 为 0~1
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int applyAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    /**
     * 主题色：按名字取颜色资源（如 theme_bg2），没有时取内容主题色，再加上透明度
     */
    public static int getThemeColor(String name, float alpha) {
        Context context = APP.getAppContext();
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return withAlpha(id != 0 ? context.getResources().getColor(id) : getTintColor(), alpha);
    }

    public static void setTextAlpha(TextView view, float alpha) {
        view.setTextColor(withAlpha(view.getCurrentTextColor(), alpha));
    }

    public static void setIconAlpha(ImageView view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setIconColor(ImageView view, int color) {
        view.setColorFilter(color);
    }

    private static int color(int id) {
        return APP.getAppContext().getResources().getColor(id);
    }

    private static boolean night() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** 菜单文字和图标色：随日间/夜间 */
    public static int getTextColor() {
        return color(night() ? R.color.read_menu_text_night : R.color.read_menu_text);
    }

    public static int getFontColor() {
        return getTextColor();
    }

    public static int getIconColor() {
        return getTextColor();
    }

    /** 菜单背景色：阅读页设置的颜色，没有时随日间/夜间 */
    public static int getBgColor() {
        return menuBgColor != 0 ? menuBgColor : color(night() ? R.color.read_menu_bg_night : R.color.read_menu_bg);
    }

    public static int getMenuBgColor() {
        return getBgColor();
    }

    /** 强调色（进度、选中） */
    public static int getThemeColor() {
        return getTintColor();
    }

    public static int getPrimaryColor() {
        return getTintColor();
    }

    public static int adjustColorAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int getDividerColor(float alpha) {
        return withAlpha(getTextColor(), alpha);
    }

    public static int getPressedColor() {
        return withAlpha(getTextColor(), 0.1f);
    }

    public static Drawable createPressedBackground(int pressedColor) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        d.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    /* The view helpers skip a null view: a menu themes its own views again once its subclass built them. */
    public static void applyTextTheme(TextView view) {
        if (view == null) return;
        view.setTextColor(getTextColor());
    }

    public static void applyTextColor(TextView view) {
        applyTextTheme(view);
    }

    public static void tintText(TextView view) {
        applyTextTheme(view);
    }

    public static void applyTextColorAlpha(TextView view, float alpha) {
        if (view == null) return;
        view.setTextColor(withAlpha(getTextColor(), alpha));
    }

    public static void tintTextWithAlpha(TextView view, float alpha) {
        applyTextColorAlpha(view, alpha);
    }

    /** primary: 强调色，否则文字色 */
    public static void tintButtonText(TextView view, boolean primary) {
        if (view == null) return;
        view.setTextColor(primary ? getThemeColor() : getTextColor());
    }

    public static void tintIcon(ImageView view) {
        if (view == null) return;
        view.setColorFilter(getIconColor());
    }

    public static void tintImage(ImageView view) {
        tintIcon(view);
    }

    public static void setTintAlpha(ImageView view, float alpha) {
        view.setColorFilter(withAlpha(getIconColor(), alpha));
    }

    public static void setTintAlpha(TextView view, float alpha) {
        view.setTextColor(withAlpha(getTextColor(), alpha));
    }

    public static void setAlphaOf(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static Drawable tintDrawable(Drawable drawable) {
        if (drawable == null) return null;
        Drawable d = drawable.mutate();
        d.setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static Drawable applyDrawableTint(Drawable drawable, float alpha) {
        Drawable d = tintDrawable(drawable);
        if (d != null) d.setAlpha(Math.round(alpha * 255));
        return d;
    }

    public static Drawable applyDrawableAlpha(Drawable drawable, float alpha) {
        if (drawable == null) return null;
        Drawable d = drawable.mutate();
        d.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        return d;
    }

    public static void applyBackground(View view) {
        if (view == null) return;
        view.setBackgroundColor(getBgColor());
    }

    public static void tintMenuBackground(View view) {
        applyBackground(view);
    }

    /** 夜间时盖一层暗色 */
    public static void applyMaskColor(View view) {
        view.setBackgroundColor(night() ? 0x66000000 : Color.TRANSPARENT);
    }

    public static void applyBottomShadow(View view) {
        view.setElevation(8 * view.getResources().getDisplayMetrics().density);
    }

    private static GradientDrawable shape(int shape, int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    /** 开关轨道：打开时强调色（免广告模式用会员色） */
    public static Drawable getSwitchOnDrawable(Context context, boolean adFree) {
        return shape(GradientDrawable.RECTANGLE, adFree ? color(R.color.read_menu_vip) : getThemeColor(), 100);
    }

    public static Drawable getSwitchOffDrawable(Context context) {
        return shape(GradientDrawable.RECTANGLE, withAlpha(getTextColor(), 0.2f), 100);
    }

    /** 开关圆钮：白底描边 */
    public static Drawable getSwitchBorderDrawable(Context context) {
        GradientDrawable d = shape(GradientDrawable.OVAL, Color.WHITE, 0);
        int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
        d.setSize(size, size);
        d.setStroke(Math.max(1, size / 20), withAlpha(getTextColor(), 0.2f));
        return d;
    }

    /** 进度条圆钮：size 像素；pressed 时填强调色，否则白底强调色描边 */
    public static Drawable getSeekBarDrawable(Context context, boolean pressed, int size) {
        GradientDrawable d = shape(GradientDrawable.OVAL, pressed ? getThemeColor() : Color.WHITE, 0);
        d.setSize(size, size);
        d.setStroke(Math.max(1, size / 12), getThemeColor());
        return d;
    }

    public static Drawable createThumbDrawable(Context context, boolean pressed, int size) {
        return getSeekBarDrawable(context, pressed, size);
    }
}
