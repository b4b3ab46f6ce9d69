package com.vellelor.iReader.ui.extension.view;

import android.content.Context;
import android.widget.Gallery;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.parser.BookCoverDrawable;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.UserData;

/** 横屏的封面画廊：一排封面居中，空时显示给它的文字 */
public class GalleryView extends Gallery {
	public GalleryView(final Context context) {
		super(context);
		setSpacing(getResources().getDisplayMetrics().densityDpi / 16);
	}

	public static int getGalleryWidth() {
		return UserData.getInstance().screenWidth;
	}

	/** 画廊上方（与下方）留的高度 */
	public static int getMarginTop() {
		final UserData ud = UserData.getInstance();
		return (ud.screenHeight - BookCoverDrawable.getBookCoverHeight(AppContext.context)) / 2;
	}

	/** 没有书时显示 view */
	public void setTextView(final TextView view) {
		setEmptyView(view);
	}
}
