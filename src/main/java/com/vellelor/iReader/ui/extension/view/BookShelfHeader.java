package com.vellelor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 旧书架顶上的一条：返回与书城按钮，背景随书架主题 */
public class BookShelfHeader extends RelativeLayout {
	public BookShelfHeader(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
