package com.torbedor.iReader.online.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.vellelor.iReaderFree15.R;

import java.net.URLEncoder;

/** 新书城搜索：按输入的书名或作者查 url */
public class SearchActivity extends ShowJson {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText input = new EditText(this);
		Button go = new Button(this);
		go.setText(R.string.online_search);
		go.setOnClickListener(v -> {
			try {
				load(getIntent().getStringExtra("url") + "&q=" + URLEncoder.encode(input.getText().toString(), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		});
		page.addView(input, 0);
		page.addView(go, 1);
	}
}
