/*
 * Holds confirm and cancel labels for a dialog layout, defaulting to 确认 and 取消. Only the
 * four-argument constructor replaces them and calls init. The other constructors keep the
 * defaults. The fields are public, so callers can also change them after construction.
 */
package com.torbedor.iReader.setting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SdkManagerDialogView extends RelativeLayout {

    public String confirmText = "确认";
    public String cancelText = "取消";


    /**
     * 创建一个dialog，确认、取消文本支持手动设置
     */
    public SdkManagerDialogView(Context context, String title, String confirmText, String cancelText) {
        super(context);
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        init();
    }

    public SdkManagerDialogView(Context context) {
        super(context);
    }

    public SdkManagerDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SdkManagerDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void init() {
    }
}
