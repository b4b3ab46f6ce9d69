package hook;

import java.lang.reflect.Field;

/**
 * Sets a field by reflection, looking for it in the object's class and then in its superclasses;
 * the first field found with that name is set. Any failure is ignored.
 */
public class AppDirectory {

    public static boolean setFieldValue(Object obj, String fieldName, Object value) {
        if (obj == null || fieldName == null) {
            return false;
        }
        for (Class<?> type = obj.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return true;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }
}
