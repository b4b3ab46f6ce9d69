package app.bookshelf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.vellelor.iReaderFree.R;

/**
 * 书架上的各种弹窗（退出挽留、免费模式、激励视频）。按钮带固定的 id，由调用方在点击里区分；
 * 点任何按钮都会关闭弹窗。
 */
public class BookOpenHelper {

    private static int dp(Activity activity, int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static TextView addButton(final Activity activity, LinearLayout parent, int id, String text,
                                      final View.OnClickListener listener, final ZYDialog[] holder) {
        TextView button = new TextView(activity);
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(15);
        int pad = dp(activity, 10);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder[0] != null) {
                    holder[0].dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * 图片（可无）+ 文字 + 一组按钮；buttons 依次为 id 与文字
     */
    private static ZYDialog show(Activity activity, Bitmap image, CharSequence message,
                                 View.OnClickListener listener, Object... buttons) {
        final ZYDialog[] holder = new ZYDialog[1];
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = dp(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        if (image != null) {
            ImageView iv = new ImageView(activity);
            iv.setAdjustViewBounds(true);
            iv.setImageBitmap(image);
            root.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(message)) {
            TextView tv = new TextView(activity);
            tv.setText(message);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            root.addView(tv);
        }
        for (int i = 0; i + 1 < buttons.length; i += 2) {
            addButton(activity, root, (Integer) buttons[i], (String) buttons[i + 1], listener, holder);
        }
        ZYDialog dialog = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setRootView(root)
                .setCanceledOnTouchOutside(false)
                .create();
        holder[0] = dialog;
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** The reader's fee offer (e.g. the VIP one): its button opens the offer's fee page. */
    public static ZYDialog showFeeTip(android.content.Context context, bookinfo.BookInfoHolder.FeeInfo info, View.OnClickListener listener) {
        if (!(context instanceof Activity) || info == null) {
            return null;
        }
        return show((Activity) context, null, "开通会员，本书免费读", listener, R.id.one_bt_open, "去看看");
    }

    public static ZYDialog showBasicExitDialog(Activity activity, View.OnClickListener listener) {
        return show(activity, null, "确定要退出吗？", listener,
                R.id.exit_app, "继续退出", R.id.stay_app, "留在书架", R.id.app_exit_close, "关闭");
    }

    public static ZYDialog showActivityExitDialog(Activity activity, Bitmap bitmap, String desc,
                                                  View.OnClickListener listener) {
        return show(activity, bitmap, desc, listener,
                R.id.stay_app, "去看看", R.id.exit_app, "继续退出", R.id.app_exit_close, "关闭");
    }

    public static ZYDialog showRetainExitDialog(Activity activity, String stayText, int icon, CharSequence message,
                                                View.OnClickListener listener) {
        ZYDialog dialog = show(activity, null, message, listener,
                R.id.stay_app, stayText, R.id.exit_app, "继续退出", R.id.app_exit_close, "关闭");
        View stay = dialog.findViewById(R.id.stay_app);
        if (icon != 0 && stay instanceof TextView) {
            ((TextView) stay).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        return dialog;
    }

    public static ZYDialog showFreeModeExitDialog(Activity activity, View.OnClickListener listener) {
        return show(activity, null, "开启免费模式，海量好书免费读", listener,
                R.id.open_free_bt, "开启免费模式", R.id.exit_app, "继续退出");
    }

    public static ZYDialog showRewardVideoDialog(Activity activity, Bitmap bitmap, String buttonText,
                                                 View.OnClickListener listener) {
        return show(activity, bitmap, null, listener,
                R.id.open_video_bt, buttonText, R.id.exit_video_bt, "继续退出");
    }

    public static ZYDialog showFreeRecomDialog(Activity activity, Bitmap bitmap, View.OnClickListener listener) {
        if (activity == null) {
            return null;
        }
        return show(activity, bitmap, "免费模式，好书免费读", listener, R.id.one_bt_open, "立即开启");
    }
}
