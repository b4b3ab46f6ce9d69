package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class ViewHelper {
    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
