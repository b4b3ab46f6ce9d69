package redirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Makes service intents explicit, as the platform requires: an intent without a component is
 * pointed at the app's own service that handles it, or else limited to the app's package.
 */
public class IntentRedirector {

    public static Intent redirect(Context context, Intent intent) {
        if (intent == null || intent.getComponent() != null) {
            return intent;
        }
        String pkg = context.getPackageName();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                if (info.serviceInfo != null && pkg.equals(info.serviceInfo.packageName)) {
                    Intent explicit = new Intent(intent);
                    explicit.setComponent(new ComponentName(pkg, info.serviceInfo.name));
                    return explicit;
                }
            }
        }
        if (intent.getPackage() == null) {
            Intent limited = new Intent(intent);
            limited.setPackage(pkg);
            return limited;
        }
        return intent;
    }
}
