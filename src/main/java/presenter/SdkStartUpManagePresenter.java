package presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.SdkStartUpManageFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.iReaderFree.R;

/**
 * Turning an outside SDK off takes the user's word: the features it serves (Weibo sharing, WPS
 * files, reading aloud) stop. Kept off only when confirmed; else the switch goes back on.
 */
public class SdkStartUpManagePresenter extends FragmentPresenter<SdkStartUpManageFragment> {

    public SdkStartUpManagePresenter(SdkStartUpManageFragment view) {
        super(view);
    }

    public void onSdkSwitchChanged(final String key, final SwitchCompat sdkSwitch, boolean isChecked) {
        if (isChecked || !isViewAttached()) {
            return;
        }
        new AlertDialog.Builder(getView().getActivity())
                .setMessage(R.string.sdk_manager_close_tip)
                .setPositiveButton(R.string.sdk_manager_close_confirm, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PluginRely.setSPBoolean(key, true);
                        sdkSwitch.setChecked(true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PluginRely.setSPBoolean(key, true);
                        sdkSwitch.setChecked(true);
                    }
                })
                .show();
    }
}
