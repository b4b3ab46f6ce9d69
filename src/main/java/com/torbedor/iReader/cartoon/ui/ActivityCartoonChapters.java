package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.app.PATH;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.BaseActivity;

/**
 * The chapters of a cartoon that are on the device (extras "cartoonId", "bookName",
 * "readingChapterId"); a tap takes the cartoon screen to that chapter.
 */
public class ActivityCartoonChapters extends BaseActivity {
    private final List<Integer> mChapters = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String cartoonId = getIntent().getStringExtra("cartoonId");
        int reading = getIntent().getIntExtra("readingChapterId", 0);
        setTitle(getIntent().getStringExtra("bookName"));
        File[] dirs = TextUtils.isEmpty(cartoonId) ? null : new File(PATH.getCartoonDir(cartoonId)).listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i].isDirectory() && TextUtils.isDigitsOnly(dirs[i].getName()) && !dirs[i].getName().isEmpty()) {
                mChapters.add(Integer.parseInt(dirs[i].getName()));
            }
        }
        Collections.sort(mChapters);
        List<String> names = new ArrayList<String>();
        for (int id : mChapters) {
            names.add(getString(R.string.cartoon_chapter_name, id));
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        if (mChapters.indexOf(reading) >= 0) {
            list.setItemChecked(mChapters.indexOf(reading), true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityCartoonChapters.this, ActivityCartoon.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("cartoonId", cartoonId);
                intent.putExtra("paintId", mChapters.get(position));
                intent.putExtra("pageId", 1);
                startActivity(intent);
                finish();
            }
        });
        setContentView(list);
    }
}
