package com.vellelor.iReader.a;

import android.content.Context;

/** 网页（html）书 */
public class HtmlShelfBook extends ShelfBook {
	public HtmlShelfBook(String path, Context context) {
		super(path, context, null);
	}
}
