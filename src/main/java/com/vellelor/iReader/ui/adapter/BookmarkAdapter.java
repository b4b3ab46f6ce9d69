package com.vellelor.iReader.ui.adapter;

import android.content.Context;

import com.vellelor.iReader.data.Bookmark;

import java.util.ArrayList;

/** 书签列表：每行一个书签名 */
public class BookmarkAdapter extends NameListAdapter<Bookmark> {
	public BookmarkAdapter(Context context, ArrayList<Bookmark> items) {
		super(context, items);
	}

	@Override
	String getName(Bookmark item) {
		return item.name;
	}
}
