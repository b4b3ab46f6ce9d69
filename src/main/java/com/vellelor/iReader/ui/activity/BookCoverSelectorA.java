package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.UserData;

import java.io.File;
import java.util.ArrayList;

/** 给书（BookID）选封面：封面目录中的图片，选中的记入书籍库 */
public class BookCoverSelectorA extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final UserData ud = UserData.getInstance();
		final BookInfo book = new BookInfo();
		if (!ud.bookDatabase.load(getIntent().getLongExtra("BookID", -1L), book)) {
			finish();
			return;
		}
		final ArrayList<File> images = new ArrayList<File>();
		final File[] files = new File(ud.coverCacheDir).listFiles();
		if (files != null) {
			for (final File f : files) {
				if (f.getName().matches("(?i).+\\.(png|jpe?g|bmp)")) {
					images.add(f);
				}
			}
		}
		final ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, images));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				book.coverPath = images.get(position).getPath();
				ud.bookDatabase.update(book);
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(list);
	}
}
