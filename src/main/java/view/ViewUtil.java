package view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtil {
    /** The layout inflated without a parent. */
    public static View getLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
