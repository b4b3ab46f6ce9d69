package plugin.install;

import android.content.Context;

import com.torbedor.iReader.app.APP;

import java.util.HashSet;

/**
 * What the host hands a loaded plugin: the app's context. A plugin whose classes are in use is busy
 * until its classes are removed for a new install.
 */
public class PlatformAdapter implements com.torbedor.iReader.Plug.IPlatform {
    private static final HashSet<String> sInUse = new HashSet<>();
    public final String pluginName;

    public PlatformAdapter(String pluginName) {
        this.pluginName = pluginName;
    }

    /** The host itself, not a plugin. */
    public PlatformAdapter() {
        this("");
    }

    @Override
    public void event(String eventId, java.util.HashMap<String, String> params) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.event(eventId, params);
    }

    @Override
    public void startCaptureActivity(android.app.Activity activity) {
        if (activity != null) {
            activity.startActivity(new android.content.Intent(activity, com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity.class));
        }
    }

    public Context getAPPContext() {
        synchronized (sInUse) {
            sInUse.add(pluginName);
        }
        return APP.getAppContext();
    }

    public boolean isBusy() {
        synchronized (sInUse) {
            return sInUse.contains(pluginName);
        }
    }

    public static void removePluginClasses(String pluginName) {
        synchronized (sInUse) {
            sInUse.remove(pluginName);
        }
    }
}
