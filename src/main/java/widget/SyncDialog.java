package widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * 云书架同步选择弹窗。选择结果：1 取消，2 合并（保留本地书），3 用云端书架替换/恢复
 */
public class SyncDialog {

    public interface OnSelectListener {
        void onSelect(int choice);
    }

    private AlertDialog mDialog;

    /**
     * @param hasLocalBooks 本地书架有书时给出合并与替换两种选择，否则只给恢复
     * @param msg           提示文字
     * @param listener      选择结果
     * @param cancelListener 弹窗被取消（返回键/点外面）时调用，可为 null
     */
    public void show(boolean hasLocalBooks, String msg, final OnSelectListener listener,
                     final DialogInterface.OnCancelListener cancelListener) {
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("同步书架")
                .setMessage(TextUtils.isEmpty(msg) ? "云端有书架备份，是否同步到本机？" : msg)
                .setNegativeButton("取消", choice(listener, 1));
        if (hasLocalBooks) {
            builder.setNeutralButton("合并", choice(listener, 2))
                    .setPositiveButton("替换", choice(listener, 3));
        } else {
            builder.setPositiveButton("恢复", choice(listener, 3));
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                } else if (listener != null) {
                    listener.onSelect(1);
                }
            }
        });
        mDialog = builder.show();
    }

    private static DialogInterface.OnClickListener choice(final OnSelectListener listener, final int choice) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onSelect(choice);
                }
            }
        };
    }
}
