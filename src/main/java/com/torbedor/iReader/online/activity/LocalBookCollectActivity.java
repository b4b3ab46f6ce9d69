package com.torbedor.iReader.online.activity;

import android.app.Activity;

import com.torbedor.iReader.online.datastruts.CollectionDS;
import com.torbedor.iReader.online.tools.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** 新书城收藏夹：列出本地收藏的书名；由排行列表打开时替换该列表 */
public class LocalBookCollectActivity extends ShowJson {
	private static Activity sortList;

	public static void setSortListActivity(Activity activity) {
		sortList = activity;
	}

	@Override
	protected void load(String url) {
		if (sortList != null) {
			sortList.finish();
			sortList = null;
		}
		JSONArray items = new JSONArray();
		try {
			for (CollectionDS c : CommonUtil.loadAllCollectionDS(this)) {
				items.put(new JSONObject().put("name", c.getmTitle()));
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		show(items, url);
	}
}
