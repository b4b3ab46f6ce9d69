/*
 * Builds a themed dialog that places a caller-supplied content view above a bottom button group
 * and reports button presses. The content view is stored by the constructor and only attached in
 * onCreate, which runs on the first show, so setCompoundButton needs the dialog to have been shown
 * first. A press always dismisses the dialog before it is forwarded to the listener set through
 * setCompoundChangeListener. getLayout inflates the standard content views that subclasses and
 * callers pass in as the content view.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

public class DialogButtonBase extends Dialog {
    /**
     * Content view added into mIncludLayout in onCreate; subclasses look up their own widgets
     * inside it.
     */
    protected View mShowView;
    /** 中间包含的View */
    protected LinearLayout mIncludLayout;
    /** 底部按钮区域 */
    protected GroupButtonUnSelected mCompoundButton;
    /** 按钮监听事件 */
    protected Listener_CompoundChange mCompoundChangeListener;
    /** 按钮默认值 */
    public static final Object[] BTN_DEFAULT_VALUE = { 0, 1 };

    /**
     * Type codes for getLayout; ALERT_ASK_FOR_BOOK has no case there, so getLayout returns null
     * for it.
     */
    public static final int ALERT_DELETE = 1;
    public static final int ALERT_TIP = 2;
    public static final int ALERT_FEEDBACK = 4;
    public static final int ALERT_EDIT = 5;
    public static final int ALERT_ASK_FOR_BOOK = 6;

    /**
     * 按照指定View显示
     * 
     * @param context
     *            上下文
     * @param showView
     *            需要显示的View
     */
    public DialogButtonBase(Context context, View showView) {
        this(context, R.style.alert_dialog);
        mShowView = showView;
    }

    /**
     * Internal listener installed on the button group: it dismisses first, so the outer listener
     * runs with the dialog already closing, then forwards every argument unchanged.
     */
    protected Listener_CompoundChange compoundChangeListener = new Listener_CompoundChange() {

        @Override
        public void onCompoundChangeListener(View v, CharSequence text, int switchNum, Object currObject) {
            DialogButtonBase.this.dismiss();
            if (mCompoundChangeListener != null) {
                mCompoundChangeListener.onCompoundChangeListener(v, text, switchNum,
                        currObject);
            }
        }
    };

    public DialogButtonBase(Context context, int theme) {
        super(context, theme);

    }

    public DialogButtonBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window animations are set before super.onCreate and setContentView, so they are in place
        // before the window is first shown.
        getWindow().setWindowAnimations(R.style.Animation_Dialog_Default);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_box_btn_base);
        mCompoundButton = (GroupButtonUnSelected) findViewById(R.id.alert_group_btn_id);
        mCompoundButton.setFontColor(R.color.general__color__title);
        mCompoundButton.setCompoundChangeListener(compoundChangeListener);
        mIncludLayout = (LinearLayout) findViewById(R.id.alert_box_includ_id);
        // mShowView must have no parent here, or addView throws; getLayout inflates with a null
        // root, so its views qualify.
        mIncludLayout.addView(mShowView);// 添加到父容器
    }

    public void setNoShowTitle() {

    }

    public void setIsShowTitle(boolean isShow, int resId) {

    }

    public void setTitleID(int resId) {
        setTitleText(getContext().getString(resId));
    }

    public void setTitleText(CharSequence text) {
        TextView title = (TextView) findViewById(R.id.alert_show_title_id);
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void setCompoundChangeListener(Listener_CompoundChange compoundChangeListener) {
        this.mCompoundChangeListener = compoundChangeListener;
    }

    /**
     * Sets the button labels from a string-array resource and the per-button values returned as
     * currObject; labels and values are matched by index.
     */
    public void setCompoundButton(int btnShowTextArrayId, int singleLayoutId, Object[] arrayValue) {
        mCompoundButton.setShowItem(btnShowTextArrayId);
        mCompoundButton.setItemValue(arrayValue);
    }

    public void setCompoundButton(int btnShowTextArrayId, int singleLayoutId, Object[] arrayValue, boolean flag) {
        mCompoundButton.setShowItem(btnShowTextArrayId, flag);
        mCompoundButton.setItemValue(arrayValue);
    }

    /**
     * Inflates the content view for a type code with no parent; any other code, such as
     * ALERT_ASK_FOR_BOOK or 3, falls to default and yields null.
     */
    public static View getLayout(Context context, int type) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (type) {
        // 删除
        case ALERT_DELETE:

            view = inflater.inflate(R.layout.alert_delete_base, null);
            break;
        case ALERT_TIP:
            view = inflater.inflate(R.layout.read_group_adjust_bright, null);
            break;

        // 提示有问题
        case ALERT_FEEDBACK:
            view = inflater.inflate(R.layout.alert_ask_confirm, null);
            break;
        case ALERT_EDIT:
            view = inflater.inflate(R.layout.alert_simple_edit_confirm, null);
            break;

        default:
            break;
        }
        return view;
    }
}
