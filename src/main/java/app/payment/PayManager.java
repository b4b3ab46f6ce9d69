package app.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;

/**
 * Starts a payment: a pay page opens in the fee screen, a pay scheme goes to the app that handles
 * it. The result comes back as pay messages (614 paid, 615 failed).
 */
public class PayManager {
    private static final PayManager sInstance = new PayManager();

    public static PayManager getInstance() {
        return sInstance;
    }

    public void payByUrl(String url) {
        Activity activity = APP.getCurrActivity();
        if (activity == null || url == null) {
            APP.sendEmptyMessage(615);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("feeUrl", url);
        Intent intent = new Intent(activity, ActivityFee.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** No app for the scheme: the payment failed. */
    public void payByScheme(String scheme) {
        Activity activity = APP.getCurrActivity();
        try {
            if (activity != null && scheme != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
                return;
            }
        } catch (ActivityNotFoundException e) {
        }
        APP.sendEmptyMessage(615);
    }
}
