package plugin.install;

import android.content.res.Resources;

/**
 * Resources built over the host's assets, display metrics and configuration, as handed to loaded
 * plugins; the application tells them from its own resources by this type.
 */
public class ResourcesWrapper extends Resources {

    public final Resources host;

    public ResourcesWrapper(Resources host) {
        super(host.getAssets(), host.getDisplayMetrics(), host.getConfiguration());
        this.host = host;
    }
}
