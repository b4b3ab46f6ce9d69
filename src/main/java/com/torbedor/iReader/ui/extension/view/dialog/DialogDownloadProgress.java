/*
 * Download progress dialog with one cancel button, built on DialogButtonBase. The single-Context
 * constructor inflates the progress layout itself and stores it as mShowView, so the base onCreate
 * attaches it when first shown. Because the bar and label are taken from that layout in the
 * constructor, setProgress and setProgressValue work even before show. The other constructors
 * leave those fields unset.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;

/**
 * 下载的模块
 * 
 */
public class DialogDownloadProgress extends DialogButtonBase {
    private ProgressBar mProgressBar;
    private TextView valueView;

    public DialogDownloadProgress(Context context) {
        super(context, R.style.alert_dialog);
        // Inflates with the application context and no parent, so the base onCreate can later add
        // the view into its container.
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.download_progress, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_app_download);
        valueView = (TextView) view.findViewById(R.id.progress_value_id);
        // Stored by hand because the theme constructor used above does not set mShowView.
        this.mShowView = view;
    }

    public DialogDownloadProgress(Context context, View showView) {
        super(context, showView);
    }

    public DialogDownloadProgress(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showConfirm() {
        super.show();
        // One button, labelled from btn_cancel, that reports 1 as currObject after the base
        // dismisses the dialog.
        Integer array[] = { 1 };
        setCompoundButton(R.array.btn_cancel, R.drawable.setting_mid_button_selector, array);
    }

    /***************************************************************************
     * @Description 设置进度
     * @param progress
     *            : 进度
     **************************************************************************/
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    /******************************************************************************************************************
     * @Description 设置是否可以后退键
     * @param isBackable
     *            :是否可以点击返回键
     *****************************************************************************************************************/
    public void setBackable(boolean isBackable) {
        // Only true changes anything; false leaves the current cancelable setting as it was.
        if (isBackable) {
            this.setCancelable(true);
        }
    }

    public void setProgressValue(int value) {
        // Shows the number with a percent sign, for example 42 becomes "42%".
        valueView.setText(String.valueOf(value) + "%");
    }
}
