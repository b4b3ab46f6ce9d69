package launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import router.PluginRouter;

/** Where a plugin url leads: startType 1 an activity, 2 a page; targetClass is its class. */
public class PluginTarget {
    public final int startType;
    public final Class<?> targetClass;
    private final String url;
    private final Bundle bundle;

    public PluginTarget(int startType, Class<?> targetClass, String url, Bundle bundle) {
        this.startType = startType;
        this.targetClass = targetClass;
        this.url = url;
        this.bundle = bundle;
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, targetClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("url", url);
        return intent;
    }

    public BaseFragment createFragment() {
        return PluginRouter.createFragment(url, bundle);
    }
}
