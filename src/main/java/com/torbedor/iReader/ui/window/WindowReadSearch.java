package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-book search window: a keyword box with the keywords searched before, and the places the
 * searcher found.
 */
public class WindowReadSearch extends WindowBase {
    private static final String KEY_RECORD = "read_search_record";
    private static final int MAX_RECORDS = 5;

    private final Searcher mSearcher;
    private View mContent;
    private EditText mInput;
    private TextView mStatus;
    private LinearLayout mRecord;
    private ListView mList;
    private AdapterView.OnItemClickListener mItemClickListener;

    public final BaseAdapter mSearchBaseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mSearcher == null ? 0 : mSearcher.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return position >= 0 && position < getCount() ? mSearcher.getItems().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pop_read_search_item, parent, false);
            }
            SearchItem item = (SearchItem) getItem(position);
            ((TextView) convertView.findViewById(R.id.search_item_chapter)).setText(item.mChapterName);
            ((TextView) convertView.findViewById(R.id.search_item_content)).setText(item.mContent);
            return convertView;
        }
    };

    public WindowReadSearch(Context context, Searcher searcher) {
        super(context);
        mSearcher = searcher;
    }

    @Override
    public void build(int popStyle) {
        super.build(popStyle);
        mContent = mInflater.inflate(R.layout.pop_read_search, this, false);
        addRoot(mContent);
        mInput = mContent.findViewById(R.id.search_input);
        mStatus = mContent.findViewById(R.id.search_status);
        mRecord = mContent.findViewById(R.id.search_record);
        mList = mContent.findViewById(R.id.search_list);
        mList.setAdapter(mSearchBaseAdapter);
        if (mItemClickListener != null) mList.setOnItemClickListener(mItemClickListener);
        mContent.findViewById(R.id.search_go).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mInput.getText().toString().trim());
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                search(mInput.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String keywords) {
        if (TextUtils.isEmpty(keywords) || mSearcher == null) return;
        List<String> records = getRecords();
        records.remove(keywords);
        records.add(0, keywords);
        while (records.size() > MAX_RECORDS) records.remove(records.size() - 1);
        SPHelper.getInstance().setString(KEY_RECORD, TextUtils.join("\n", records));
        loadSearchRecord();
        hideInput();
        mSearcher.search(keywords);
    }

    private static List<String> getRecords() {
        String saved = SPHelper.getInstance().getString(KEY_RECORD, "");
        return TextUtils.isEmpty(saved) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    /** Shows the keywords searched before; a tap searches one again. */
    public void loadSearchRecord() {
        if (mRecord == null) return;
        mRecord.removeAllViews();
        for (final String keywords : getRecords()) {
            TextView view = new TextView(getContext());
            view.setText(keywords);
            view.setPadding(24, 12, 24, 12);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInput.setText(keywords);
                    search(keywords);
                }
            });
            mRecord.addView(view);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
        if (mList != null) mList.setOnItemClickListener(listener);
    }

    public void setContentPadding(int bottom) {
        if (mContent != null) mContent.setPadding(0, 0, 0, bottom);
    }

    public void hideInput() {
        if (mInput == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }

    public void onSearchStart() {
        mSearchBaseAdapter.notifyDataSetChanged();
        if (mStatus != null) mStatus.setText(R.string.search_running);
    }

    public void onSearchChange() {
        mSearchBaseAdapter.notifyDataSetChanged();
        showCount();
    }

    public void onSearchOK() {
        mSearchBaseAdapter.notifyDataSetChanged();
        showCount();
    }

    public void onSearchEnd(boolean isClear) {
        mSearchBaseAdapter.notifyDataSetChanged();
        if (isClear) {
            if (mStatus != null) mStatus.setText(R.string.search_none);
        } else {
            showCount();
        }
    }

    private void showCount() {
        if (mStatus != null) mStatus.setText(getResources().getString(R.string.search_found, mSearchBaseAdapter.getCount()));
    }
}
