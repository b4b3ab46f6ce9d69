/*
 * Shows a one-time cloud sync guide dialog over the bookshelf fragment, as a popup that the base
 * class schedules. A caller first marks the guide as wanted with requestGuide, and canShow then
 * allows it only while that flag is set, the fragment exists and the guide has not been recorded
 * as seen. show builds the dialog lazily. Its dismiss listener runs postDismiss, which resumes
 * bookshelf sync, and stores KEY_CLOUD_SYNC_GUIDE, in both cases only while the guide is still
 * requested. cancel clears the request before closing, so a cancelled guide neither resumes sync
 * nor counts as seen.
 */
package app.widget;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import app.bookshelf.sync.BookshelfSyncManager;
import app.popup.BaseFragmentPopup;

public class CloudSyncGuide extends BaseFragmentPopup<BookShelfFragment> {
    /**
     * Preference key that saveNewUserTag sets. It is only ever written as true here and never
     * cleared.
     */
    public final static  String cloudNewUserTag      = "cloud_new_user_tag";
    public static        boolean sCloudGuideShown;
    public static        boolean sCloudGuideDismissed;


    public ZYDialog         dialog;
    public View             contentView;
    public ImageView        imageView;
    public TextView         knowButton;
    public ImageView        closeButton;
    public ViewGroup        bookRootLayout;
    public TextView         hintBackupText;
    /**
     * Set by requestGuide and cleared by cancel. It gates canShow, the sync resume in postDismiss
     * and the saving of the seen flag.
     */
    public boolean          guideRequested;

    public CloudSyncGuide(BookShelfFragment fragment) {
        super(fragment);
    }

    public static void saveNewUserTag(boolean isNew) {
        if (isNew) {
            SPHelper.getInstance().setBoolean(cloudNewUserTag, true);
        }
    }

    public void cancel() {
        // Cleared before dismiss so that the dismiss listener sees false and skips both the sync
        // resume and the seen flag.
        guideRequested = false;
        dismiss();
    }

    public void requestGuide() {
        guideRequested = true;
    }

    @Override
    public boolean canShow() {
        // Once KEY_CLOUD_SYNC_GUIDE is stored, the guide never qualifies again, even after a new
        // request.
        return !(SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false)) && guideRequested && getFragment() != null;
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
        // The view references are dropped so that the next show inflates and wires a fresh dialog.
        dialog = null;
        contentView = null;
        imageView = null;
        knowButton = null;
        closeButton = null;
    }

    public void showGuide() {
        // Goes through the base class postShow instead of calling show directly.
        postShow();
    }

    @Override
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    @Override
    public void postDismiss() {
        if (guideRequested) {
            BookshelfSyncManager.getInstance().resumeSync();
        }
        super.postDismiss();
    }

    @Override
    public void postShow() {
        super.postShow();
    }

    @Override
    public void show() {
        Fragment fragment = getFragment();
        if (fragment == null)
            return;

        // The dialog is built only once per dialog lifetime. Later calls reuse it until dismiss
        // nulls it.
        if (dialog == null) {
            contentView = View.inflate(fragment.getActivity(), R.layout.cloud_window, null);
            imageView = (ImageView) contentView.findViewById(R.id.cloud_image);
            knowButton = (TextView) contentView.findViewById(R.id.cloud_btn_know);
            closeButton = (ImageView) contentView.findViewById(R.id.cloud_close);
            bookRootLayout = (ViewGroup) contentView.findViewById(R.id.cloud_book_root);
            hintBackupText = (TextView) contentView.findViewById(R.id.cloud_hint_backup);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both controls close the guide through postDismiss. Only the close area also
                    // logs a "cldButton" event with tg "0".
                    if (v.getId() == R.id.cloud_btn_know) {
                        postDismiss();
                    } else if (v.getId() == R.id.cloud_close_layout) {
                        postDismiss();
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("tg", "0");
                        BEvent.event("cldButton", map);
                    }
                }
            };

            // The close listener is attached to the surrounding close layout, not to the
            // closeButton image itself.
            contentView.findViewById(R.id.cloud_close_layout).setOnClickListener(listener);
            knowButton.setOnClickListener(listener);

            dialog = ZYDialog.newDialog(fragment.getActivity()).setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT).setGravity(Gravity.CENTER)
                    .setTransparent(true).setRootView(contentView).create();
            // Runs however the dialog closes. If the guide is still requested, it stores the seen
            // flag, so canShow fails from then on.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    postDismiss();
                    if (isGuideRequested(CloudSyncGuide.this)) {
                        SPHelper.getInstance().setBoolean("KEY_CLOUD_SYNC_GUIDE", true);
                    }
                }
            });

        }

        if (!isShowing()) {
            boolean show = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            dialog.show();
        }
    }

    public static boolean isGuideRequested(CloudSyncGuide guide) {
        return guide.guideRequested;
    }

    @Override
    public int getPriority() {
        // Priority value reported to the popup base class.
        return 2;
    }
}
