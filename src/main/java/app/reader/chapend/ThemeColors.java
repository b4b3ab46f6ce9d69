package app.reader.chapend;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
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
}
