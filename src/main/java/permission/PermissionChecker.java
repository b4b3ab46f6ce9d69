package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions: which are granted, which the app asks for at start, and when it may ask
 * again (not while a request runs, and not within 48 hours of the user refusing).
 */
public class PermissionChecker {
    public interface OnRequestListener {
        void onRequested(boolean granted);
    }

    public interface RequestCallback extends OnRequestListener {
    }

    public interface PermissionCallback extends OnRequestListener {
    }

    public static final int REQUEST_CODE = 0x7e01;
    private static final String KEY_ASKED_TIME = "permission_asked_time";
    private static final long ASK_INTERVAL = 48L * 3600 * 1000;

    private static boolean sRequesting;
    private static OnRequestListener sPending;

    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(APP.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission) {
        return isGranted(permission);
    }

    /** The app may draw over other apps (floating windows). */
    public static boolean hasOverlayPermission() {
        return android.os.Build.VERSION.SDK_INT < 23 || android.provider.Settings.canDrawOverlays(APP.getAppContext());
    }

    public static String[] getRequiredPermissions() {
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    }

    public static String[] getDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String p : permissions) {
                if (!isGranted(p)) {
                    denied.add(p);
                }
            }
        }
        return denied.toArray(new String[0]);
    }

    public static String[] filterDenied(String[] permissions) {
        return getDeniedPermissions(permissions);
    }

    public static boolean canRequest() {
        return !sRequesting && System.currentTimeMillis() - SPHelper.getInstance().getLong(KEY_ASKED_TIME, 0) >= ASK_INTERVAL;
    }

    /** The user has answered a request (whichever way). */
    public static void markAsked() {
        SPHelper.getInstance().setLong(KEY_ASKED_TIME, System.currentTimeMillis());
    }

    public static void onPermissionDenied() {
        markAsked();
    }

    public static void onRequestFinished() {
        sRequesting = false;
    }

    /** Whether the system no longer shows the request: asked before and "don't ask again" chosen. */
    public static boolean isRequestBlocked(Activity activity, String[] permissions) {
        if (SPHelper.getInstance().getLong(KEY_ASKED_TIME, 0) == 0) {
            return false;
        }
        for (String p : getDeniedPermissions(permissions)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    /** Asks for the permissions; listener hears the answer through onRequestPermissionsResult. */
    public static void request(Activity activity, String[] permissions, OnRequestListener listener) {
        sRequesting = true;
        sPending = listener;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** Runs r once storage may be used, asking for it from the activity in front when it may not. */
    public static void runWithPermission(final Runnable r) {
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (getDeniedPermissions(storage).length == 0) {
            r.run();
            return;
        }
        requestPermissions(storage, REQUEST_CODE, new OnRequestListener() {
            @Override
            public void onRequested(boolean granted) {
                if (granted) {
                    r.run();
                }
            }
        });
    }

    /** True when storage may be used now; otherwise asks for it from activity and callback hears the answer. */
    public static boolean checkStoragePermission(Activity activity, RequestCallback callback) {
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (getDeniedPermissions(storage).length == 0) {
            return true;
        }
        if (activity != null) {
            request(activity, storage, callback);
        }
        return false;
    }

    /** Asks, from the activity in front, for the permissions; listener hears the answer. */
    public static void requestPermissions(String[] permissions, int requestCode, OnRequestListener listener) {
        Activity activity = APP.getCurrActivity();
        if (activity == null || permissions == null || permissions.length == 0) {
            if (listener != null) {
                listener.onRequested(permissions == null || getDeniedPermissions(permissions).length == 0);
            }
            return;
        }
        request(activity, permissions, listener);
    }

    /** Runs then (which makes the real request) on the main thread, after the current work. */
    public static void requestPermissionsWithCallback(String[] permissions, Runnable then) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(then);
    }

    /** Whether every one of the permissions is granted. */
    public static boolean isGranted(Activity activity, String[] permissions) {
        return getDeniedPermissions(permissions).length == 0;
    }

    /** Where the start-up permission request stands (1 asked, 2 waiting for a retry). */
    public static void recordRequestState(Activity activity, int state) {
        SPHelper.getInstance().setInt("permission_request_state", state);
    }

    /** True when storage may be used now; otherwise it is asked for and callback hears the answer. */
    public static boolean checkPermission(Activity activity, PermissionCallback callback) {
        String[] denied = getDeniedPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        if (denied.length == 0) {
            return true;
        }
        if (activity != null && canRequest()) {
            request(activity, denied, callback);
        }
        return false;
    }

    /** From the activity's onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = results.length > 0;
        for (int r : results) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        OnRequestListener listener = sPending;
        sPending = null;
        sRequesting = false;
        if (!granted) {
            markAsked();
        }
        if (listener != null) {
            listener.onRequested(granted);
        }
    }
}
