/*
 * Shows a dialog that cannot be cancelled. It lists the release notes of a saved update and has an
 * install button and a close button. Callers hand over the activity, the notes as JSON array text
 * and the target version through showDialog, which shows at once, or postShowDialog, which queues
 * through postShow and sets postMode. show() then inflates the layout, binds the views and builds
 * a ZYDialog two thirds of the display height tall. postMode decides whether both buttons close
 * through postDismiss or dismiss. The install button passes control to
 * SoftUpdateManager.handleUpdateAction. DescriptionAdapter turns the JSON array into one text row
 * per non-empty entry.
 */
package update;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import app.bookshelf.sync.BookshelfSyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.PackageUtils;
import util.StringUtil;

import app.popup.BaseFragmentPopup;

/** 软件更新提示窗口 */
public class SoftUpdateDialog extends BaseFragmentPopup<BaseFragment> {
    /**
     * Release notes as JSON array text. bindViews parses it into the list rows.
     */
    public String description;
    public String version;
    public ZYDialog dialog;
    /**
     * Held weakly, so show() returns without building anything once the activity has been
     * collected.
     */
    public WeakReference<Activity> activityRef;
    /**
     * True only after postShowDialog. Both click listeners use it to close through postDismiss
     * instead of dismiss.
     */
    public boolean postMode;

    public SoftUpdateDialog(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Binds the list, the title and both buttons of a freshly inflated layout. If desc is not a
     * JSON array (for example the empty string saved when no notes exist), the parse error is
     * logged, the list gets no adapter, and the title and buttons are still bound.
     */
    private void bindViews(View contentView, String desc, String version) {
        ImageView mIvClose = (ImageView) contentView
                                                    .findViewById(R.id.dialog_public_top_bar_title_close);
        TextView mTvTitle = (TextView) contentView
                                                  .findViewById(R.id.soft_update_title_version);
        Button mBtnInstall = (Button) contentView.findViewById(R.id.soft_update_submit);
        ListView listView = (ListView) contentView.findViewById(R.id.soft_update_listViewId);

        DescriptionAdapter adapter = null;
        try {
            JSONArray array = new JSONArray(desc);
            adapter = new DescriptionAdapter(array);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            LOG.e(e);
        }

        // The format string gets the installed version name first and the target version second.
        mTvTitle.setText(String.format(APP.getString(R.string.soft_update_des_title),
                PackageUtils.getAppVersionName(APP.getAppContext()), version));
        mBtnInstall.setOnClickListener(updateClickListener);
        mIvClose.setOnClickListener(exitClickListener);
    }
    /**
     * Same as showDialog but routed through the popup queue. A null activity is ignored before any
     * field changes.
     */
    public void postShowDialog(Activity activity, String description, String version) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        this.description = description;
        this.version = version;
        postMode = true;
        postShow();
    }

    /**
     * Refuses while already visible. Otherwise the answer is whatever
     * BookshelfSyncManager.tryShowDialog returns for this popup.
     */
    @Override
    public boolean canShow() {
        if (isShowing()) {
            return false;
        }
        if (BookshelfSyncManager.getInstance().tryShowDialog(this)) {
            return true;
        }
        return false;
    }

    /**
     * Does not touch postMode, so on a new instance the buttons close through dismiss().
     */
    public void showDialog(Activity activity, String description, String version) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        this.description = description;
        this.version = version;
        show();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Two update dialogs are equal when description and version match (nulls compared safely) and
     * postMode is the same. Any other object falls back to the base class comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SoftUpdateDialog) {
            SoftUpdateDialog obj = ((SoftUpdateDialog) o);
            boolean bEq = false;
            bEq = (description != null ? description.equals(obj.description) : obj.description == null) &&
            (version != null ? version.equals(obj.version) : obj.version == null)
                    &&
                    postMode == obj.postMode;
            return bEq;
        }
        return super.equals(o);
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void postDismiss() {
        super.postDismiss();
    }

    @Override
    public void postShow() {
        super.postShow();
    }

    /**
     * activityRef must already be set by showDialog or postShowDialog. The dialog is rebuilt from
     * the stored description and version on every call.
     */
    @Override
    public void show() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        View contentView = View.inflate(activity, R.layout.soft_update_des, null);
        bindViews(contentView, description, version);
        // Back and outside taps are both disabled, so only the two buttons close it. A display
        // 1920 pixels high gives a content height of 1920 * 2 / 3 = 1280.
        dialog = ZYDialog.newDialog(activity).setTheme(R.style.DialogYesDimEnabled).setContent(contentView)
        .setCanceledOnTouchOutside(false).setCancelable(false)
        .setContentHeight(DeviceInfor.DisplayHeight() * 2 / 3).create();
        dialog.show();
    }

    /**
     * Starts the download or install step, then closes the dialog the same way it was opened.
     */
    public View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftUpdateManager.handleUpdateAction(v.getContext());
            if (postMode) {
                postDismiss();
            } else {
                dismiss();
            }
        }
    };

    /**
     * 点击退出弹出框
     */
    public View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the saved update is forced, closing exits the app before the dialog is
            // dismissed.
            if (SoftUpdateManager.isForceUpdate()) {
                APP.onAppExit();
            }
            if (postMode) {
                postDismiss();
            } else {
                dismiss();
            }
        }
    };

    /**
     * Holds the non-empty strings of the notes array. Entries that cannot be read as strings are
     * logged and dropped.
     */
    public static class DescriptionAdapter extends BaseAdapter {
        public ArrayList<String> items = null;

        public DescriptionAdapter(JSONArray array) {
            // A null array gives zero rows instead of throwing.
            int len = array == null ? 0 : array.length();
            items = new ArrayList<String>();
            for (int i = 0; i < len; i++) {
                try {
                    String item = array.getString(i);
                    // Empty entries are skipped. For example, ["Fix", "", "New"] yields two rows.
                    if (!StringUtil.isEmpty(item)) {
                        items.add(item);
                    }
                } catch (JSONException e) {
                    LOG.e(e);
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? "" : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = (String) getItem(position);

            // A recycled row stores its TextView as the view tag, so findViewById runs only when a
            // row is first inflated.
            TextView title;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.soft_update_des_item, null);
                title = (TextView) convertView.findViewById(R.id.soft_update_des);
            } else {
                title = (TextView) convertView.getTag();
            }

            title.setText(item);
            convertView.setTag(title);

            return convertView;
        }
    }
}
