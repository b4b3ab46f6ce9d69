/*
 * Lists the books enabled for automatic purchase. On creation it reads the stored list from
 * AutoBuySettings, reports the joined book ids as an "autBuy" event under the "bid" parameter,
 * then shows either a list backed by AutoBuyBookAdapter or an empty-state view.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;

import autobuylist.AutoBuyBookAdapter;

import autobuy.AutoBuySettings;

/**
 * 查看自动购买电子书列表
 */
public class ActivitySettingAutoBuy extends ActivityBase {

    public View rootLayout;
    public ListView autoBuyList;
    public View emptyView;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_auto_buy);
    }
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auto_buynext);
        rootLayout = findViewById(R.id.rl_root);
        loadAutoBuyBooks();
    }

    /**
     * The ids are joined with commas. For example, BookId values 12 and 34 give "12,34", and an
     * entry without BookId adds an empty segment, such as "12,".
     */
    private void loadAutoBuyBooks() {
        autoBuyList = (ListView) findViewById(R.id.auto_buy_next_book_lv);
        emptyView = findViewById(R.id.no_autobuy_next_books_ll);
        JSONArray autoBuyBooks = AutoBuySettings.getAutoBuyBooks();
        ArrayMap<String, String> params = new ArrayMap<>();
        //转化为字符串
        StringBuilder ids = new StringBuilder();
        // If reading an entry throws, the loop stops and the ids gathered so far are still
        // reported.
        try {
            if (autoBuyBooks != null && autoBuyBooks.length() > 0) {
                for (int index = 0; index < autoBuyBooks.length(); index++) {
                    String id = autoBuyBooks.getJSONObject(index).optString("BookId");
                    if (index != 0) {
                        id = "," + id;
                    }
                    ids.append(id);
                }
            }
        } catch (Exception e) {
        }
        // An empty or missing list reports an empty "bid" string.
        params.put("bid", ids.toString());
        //自动购买打点分析
        BEvent.event("autBuy", params);
        //显示列表或者空页面
        if (autoBuyBooks != null && autoBuyBooks.length() > 0) {
            autoBuyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            AutoBuyBookAdapter adapter = new AutoBuyBookAdapter(this, autoBuyBooks);
            autoBuyList.setAdapter(adapter);
        } else {
            autoBuyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
