package com.torbedor.iReader.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.vellelor.iReaderFree15.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/** 新书城页面：url 处 JSON 数组的各项（name，带 url 的项点开为下一页），底部为导航栏 */
public class ShowJson extends NetBaseActivity {
	protected LinearLayout page;
	private ArrayAdapter<String> names;
	private final ArrayList<String> urls = new ArrayList<String>();
	/** 最后一次 load 的 url：先发后到的旧页不再覆盖它 */
	private volatile String current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(this);
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(names);
		list.setOnItemClickListener((parent, v, pos, id) -> {
			if (urls.get(pos) != null) startActivity(new Intent(this, ShowJson.class).putExtra("url", urls.get(pos)));
		});
		page.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		page.addView(bottomLayout);
		setContentView(page);
		setHomeOnClickListener();
		setKindOnClickListener();
		setSortOnClickListener();
		setCollectionOnClickListener();
		setSearchOnClickListener();
		load(getIntent().getStringExtra("url"));
	}

	protected void load(final String url) {
		current = url;
		new Thread(() -> {
			try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
				JSONArray items = new JSONArray(in.useDelimiter("\\A").hasNext() ? in.next() : "[]");
				runOnUiThread(() -> {
					if (url.equals(current)) show(items, url);
				});
			} catch (Exception e) {
				runOnUiThread(() -> Toast.makeText(this, R.string.online_page_error, Toast.LENGTH_SHORT).show());
			}
		}).start();
	}

	/** 列出各项；相对地址按 base 补全 */
	protected void show(JSONArray items, String base) {
		names.clear();
		urls.clear();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			names.add(o.optString("name"));
			String u = o.optString("url", null);
			try {
				urls.add(u == null ? null : new URL(new URL(base), u).toString());
			} catch (Exception e) {
				urls.add(null);
			}
		}
	}
}
