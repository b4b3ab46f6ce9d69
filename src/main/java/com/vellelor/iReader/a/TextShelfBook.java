package com.vellelor.iReader.a;

import android.content.Context;

/** 文本类的书（txt、epub） */
public class TextShelfBook extends ShelfBook {
	public TextShelfBook(String path, Context context) {
		super(path, context, null);
	}

	public TextShelfBook(String path, Context context, String cover) {
		super(path, context, cover);
	}
}
