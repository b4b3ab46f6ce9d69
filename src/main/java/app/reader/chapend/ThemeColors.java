package app.reader.chapend;

import android.graphics.Color;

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
}
