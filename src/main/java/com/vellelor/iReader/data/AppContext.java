package com.vellelor.iReader.data;

import android.content.Context;
import android.widget.Toast;

import com.torbedor.iReader.app.APP;

/** 旧界面取用的应用上下文与提示 */
public final class AppContext {
	/** 应用的 Context（Application） */
	public static Context context = APP.getAppContext();

	public static void showToast(final Context ctx, final String text, final boolean isLong) {
		Toast.makeText(ctx, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showToast(final Context ctx, final int resId, final boolean isLong) {
		showToast(ctx, ctx.getString(resId), isLong);
	}

	public static void showMessage(final Context ctx, final int resId, final boolean isLong) {
		showToast(ctx, resId, isLong);
	}
}
