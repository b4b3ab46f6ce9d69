package com.vellelor.iReader.ui.adapter;

import android.content.Context;
import android.database.Cursor;

import com.vellelor.iReader.data.UserData;

import java.util.ArrayList;

/** 横屏画廊中的封面：与书架的格子相同，按封面流的样子画 */
public class GalleryAdapter extends ShelfAdapter {
	public GalleryAdapter(final Context context, final Cursor cursor, final UserData userData, final ArrayList tasks) {
		super(context, cursor, userData, tasks, true);
	}
}
