/*
 * A ContextWrapper whose getResources and getClassLoader return values captured when it is built:
 * the application context's resources and the wrapped context's class loader. Every other call
 * goes to the base context. Static helpers pass the application attach and create events on to
 * APP, and set fields by reflection.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.lang.reflect.Field;

public class HostContextWrapper extends ContextWrapper {

    private Resources hostResources = null;
    private ClassLoader hostClassLoader = null;

    public HostContextWrapper(Context context){
        super(context);
        // Captured once, so later changes to the wrapped context are not reflected.
        hostResources = context.getApplicationContext().getResources();
        hostClassLoader = context.getClassLoader();
    }

    public static void notifyAttachBaseContext(Application proxyAppContext) {
        APP.onApplicationAttachBaseContext(proxyAppContext);
    }

    public static void notifyApplicationCreated(Application proxyAppContext) {
        APP.onApplicationCreated(proxyAppContext);
    }

    /**
     * Climbs from the object's class through each superclass and sets every declared field with
     * that name, including shadowed ones. Failures such as a missing field or a wrong value type
     * are ignored. A null object or an empty name does nothing.
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        if (obj != null && !TextUtils.isEmpty(fieldName)) {
            Class classType = obj.getClass();
            while (classType != null) {
                try {
                    Field field = classType.getDeclaredField(fieldName);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(obj, value);
                    }
                } catch (Throwable ignored) {
                }

                classType = classType.getSuperclass();
            }
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        return hostClassLoader;
    }

    @Override
    public Resources getResources() {
        return hostResources;
    }
}
