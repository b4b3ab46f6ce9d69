package com.torbedor.iReader.online.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;

import java.util.ArrayList;

/** 书城里的“我的书架”：本地书架上的书名列表 */
public class BookShelfActivity {
	public static final int VIEW_INDEX = 0;
	/** 书架的当前页、是否显示键盘 */
	public static int curBookShelfTab;
	public static boolean inShowKeyboard;

	View onCreate(MainApp activity) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = DBAdapter.getInstance().queryBooks(null, null);
		try {
			int col = c.getColumnIndex("name");
			while (c.moveToNext()) names.add(c.getString(col));
		} finally {
			c.close();
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		return list;
	}
}
