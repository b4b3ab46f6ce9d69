/*
 * Uses reflection to clear references held in static caches of framework classes: the TextLine
 * cache array and two classes that exist only on some device builds. Each method catches its own
 * exceptions, so on a device where a class or field is missing the call only logs and returns.
 * removeHwActivityLeak finds the nested activity field through findField, which walks up the class
 * hierarchy.
 */
package app.clipboard;

import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;

public class HwLeakFixer {
    public static final String TAG = "FixHwLeak";

    /**
     * 反射清空TextLine的sCached缓存
     */
    public static void clearTextLineCache() {
        try {
            // TextLine keeps a small static array of reusable line objects. Setting every slot to
            // null drops the objects it holds and whatever those objects still reference.
            Class<?> clazz = Class.forName("android.text.TextLine");
            Field field = clazz.getDeclaredField("sCached");
            field.setAccessible(true);
            if (field == null) {
                return;
            }
            // Passing null as the receiver reads the field as a static field.
            Object cached = field.get(null);
            if (cached == null) {
                return;
            }
            int length = Array.getLength(cached);
            for (int i = 0; i < length; i++) {
                Array.set(cached, i, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解决华为的HwChangeButtonWindowCtrl定制类导致的内存泄漏bug
     *
     * @param hashCode
     */
    public static void removeHwActivityLeak(int hashCode) {
        // Rebuilds mInstanceMap, keeping every entry except those whose mActivity matches the
        // given hashCode.
        try {
            Class huaweiClass = Class.forName("android.app.HwChangeButtonWindowCtrl");
            Field field = huaweiClass.getDeclaredField("mInstanceMap");
            field.setAccessible(true);
            // The map is read through a freshly built instance of the field's own type. For a
            // static field that receiver is ignored by Field.get.
            HashMap<Object, Object> mInstanceMap = (HashMap<Object, Object>) field
                    .get(field.getType().newInstance());
            // An empty map of the same type, which gets every entry that does not match the given
            // hashCode.
            HashMap<Object, Object> newmInstanceMap = (HashMap<Object, Object>) field
                    .getType().newInstance();
            if (mInstanceMap == null || mInstanceMap.size() == 0) {
                return;
            }

            for (Object weak : mInstanceMap.keySet()) {
                // A null value in the map makes requireNonNull throw. The outer catch then logs it
                // and ends the whole method without writing any map back.
                Field fieldActivity = findField(Objects.requireNonNull(mInstanceMap.get(weak)), "mActivity");
                Object activityThread = null;
                if (fieldActivity != null) {
                    fieldActivity.setAccessible(true);
                    try {
                        Object obj = fieldActivity.get(mInstanceMap.get(weak));
                        // Entries are matched on the activity's hashCode. A matching entry has its
                        // mActivity cleared and is left out of the new map, and every other entry
                        // is copied over unchanged.
                        if (obj != null && obj.hashCode() == hashCode) {
                            fieldActivity.set(mInstanceMap.get(weak), null);
                            activityThread = obj;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (activityThread == null) {
                    newmInstanceMap.put(weak, mInstanceMap.get(weak));
                }
            }
            field.set(mInstanceMap, newmInstanceMap);
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * 解决华为的HwNsdImpl定制类导致的内存泄漏bug
     */
    public static void clearNsdAnalyzed() {
        try {
            Class clazz = Class.forName("android.view.HwNsdImpl");
            Field field = clazz.getDeclaredField("mEventAnalyzed");
            // getDefault is public and static, so invoke ignores the class object passed as
            // receiver and returns the shared instance.
            Method method = clazz.getMethod("getDefault");
            Object obj = method.invoke(clazz);
            field.setAccessible(true);
            // Nulls the mEventAnalyzed field on that shared instance.
            field.set(obj, null);
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * Checks declared fields, including private ones, starting at the instance's runtime class and
     * moving to each superclass. The search stops before Object. Each class that lacks the field
     * logs one error. Returns null when no class in the chain declares the name.
     */
    public static Field findField(Object instance, String name) {
        Class<?> clazz = instance.getClass();
        while (clazz != Object.class && clazz != null) {
            Field field = null;
            try {
                field = clazz.getDeclaredField(name);
                return field;
            } catch (NoSuchFieldException e) {
                LOG.E(TAG, e.getMessage());
                clazz = clazz.getSuperclass();
            }
        }

        return null;
    }
}
