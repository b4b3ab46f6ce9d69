/*
 * Full-screen list dialog with a toggle button group as its title. The constructor only stores the
 * title labels, values, default value and adapter; onCreate applies them once the views exist, so
 * setCompoundChangeListener and getListView are for use after the first show. A tap on a row
 * dismisses the dialog and passes the adapter and position to Listener_ListItemClick. A long press
 * is forwarded without dismissing, and is consumed only when it is forwarded.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonCompound;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;
import com.torbedor.iReader.ui.extension.view.listener.Listener_ListItemClick;

public class DialogList extends Dialog {
    /** 标题对象 */
    private GroupButtonCompound mTitleGroupButtonCompound;
    /** 开关值数组 */
    private Object mTitleValueArray[];
    /** 开关标题 */
    private int mTitleArrayId = -1;
    /** 列表对象 */
    private ListView mContentListView;
    /** 开关默认值 */
    private Object mDefaultValue;
    /** 列表监听 */
    private Listener_ListItemClick mListener_ListItemClick;
    /** 适配器 */
    private BaseAdapter mBaseAdapter = null;
    /** 列表内容为空显示 */
    private LinearLayout mListContentISNullLayout;
    /** 列表内容为空显示TextView */
    private TextView mListContentShowTextView;

    public DialogList(Context context, int theme) {
        super(context, theme);
    }

    public DialogList(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Only stores the arguments; nothing is applied until onCreate.
     */
    public DialogList(Context context, BaseAdapter baseAdapter, int btnShowTextArrayId, Object[] arrayValue, Object defautlValue) {
        this(context, R.style.dialogList);
        mTitleArrayId = btnShowTextArrayId;// 按钮显示的数组id
        mTitleValueArray = arrayValue;// 按钮值数组
        mDefaultValue = defautlValue;// 默认开关的值
        mBaseAdapter = baseAdapter;
    }

    /**
     * Replaces the list's adapter right away, so mContentListView must already exist; a non-null
     * adapter is refreshed and the list made visible.
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
        mContentListView.setAdapter(mBaseAdapter);
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
            showListView();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setWindowAnimations(R.style.window_anim_fullScreen_push);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_group_title);
        mTitleGroupButtonCompound = (GroupButtonCompound) findViewById(R.id.list_title);
        mContentListView = (ListView) findViewById(R.id.list_id);
        mListContentISNullLayout = (LinearLayout) findViewById(R.id.list_scrooll);
        mListContentShowTextView = (TextView) findViewById(R.id.list_null_show_content_id);
        // 初始化显示
        mTitleGroupButtonCompound.setShowItem(mTitleArrayId);// 按钮显示的数组id
        mTitleGroupButtonCompound.setItemValue(mTitleValueArray);// 按钮值数组
        mTitleGroupButtonCompound.setDefaultByValue(mDefaultValue);
        mContentListView.setAdapter(mBaseAdapter);

        mContentListView.setOnItemClickListener(miItemClickListener);
        mContentListView.setOnItemLongClickListener(mItemLongClickListener);
    }

    public void setCompoundChangeListener(Listener_CompoundChange compoundChangeListener) {
        this.mTitleGroupButtonCompound.setCompoundChangeListener(compoundChangeListener);
    }

    public ListView getListView() {
        return mContentListView;
    }

    private AdapterView.OnItemClickListener miItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Dismisses before notifying, so the listener runs with the dialog already closing.
            dismiss();
            if (mBaseAdapter != null && mListener_ListItemClick != null) {
                mListener_ListItemClick.onItemClick(mBaseAdapter, position);
            }
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // Returning false leaves the long press unconsumed when there is no adapter or
            // listener.
            boolean result = false;// 不拦截事件
            if (mBaseAdapter != null && mListener_ListItemClick != null) {
                mListener_ListItemClick.onItemLongClick(mBaseAdapter, position);
                result = true;// 拦截事件
            }
            return result;
        }
    };

    /**
     * Swaps the list for the empty-state layout and sets its text from a string resource.
     */
    public void showListNull(int showTextId) {
        mContentListView.setVisibility(View.GONE);
        mListContentISNullLayout.setVisibility(View.VISIBLE);
        mListContentShowTextView.setText(showTextId);
    }

    public void showListView() {
        mContentListView.setVisibility(View.VISIBLE);
        mListContentISNullLayout.setVisibility(View.GONE);
    }

    public void setListener_ListItemClick(Listener_ListItemClick listener_ListItemClick) {
        this.mListener_ListItemClick = listener_ListItemClick;
    }
}
