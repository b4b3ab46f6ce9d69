package hook;

import android.content.res.Resources;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Installs the application's resource routing while the base context is attached: the base
 * context's resources become both the base and the active resources, until a loaded resource set
 * replaces the active one.
 */
public class HookInstaller {

    public static void install(IreaderApplication application) {
        Resources base = application.getBaseContext().getResources();
        application.baseResources = base;
        if (IreaderApplication.getActiveResources() == null) {
            IreaderApplication.setActiveResources(base);
        }
    }
}
