/*
 * Returns a scaled slop from a ViewConfiguration through one provider object. slopProvider is
 * fixed to PagingSlopImpl, so getPagingSlop returns the paging touch slop. TouchSlopImpl would
 * return the ordinary touch slop instead.
 */
package ui.compat;

import android.view.ViewConfiguration;

public class ViewConfigCompat {
    public static final SlopProvider slopProvider = new PagingSlopImpl();

    /**
     * {@link ViewConfiguration#getScaledPagingTouchSlop()}
     *
     * @see PagingSlopHelper#getPagingSlop(ViewConfiguration)
     */
    public static int getPagingSlop(ViewConfiguration config) {
        return slopProvider.getSlop(config);
    }

    public interface SlopProvider {
        int getSlop(ViewConfiguration config);
    }

    public static class TouchSlopImpl implements SlopProvider {
        @Override
        public int getSlop(ViewConfiguration config) {
            return config.getScaledTouchSlop();
        }
    }

    public static class PagingSlopImpl implements SlopProvider {

        @Override
        public int getSlop(ViewConfiguration config) {
            // Delegates to PagingSlopHelper, which reads the scaled paging touch slop from the
            // configuration.
            return PagingSlopHelper.getPagingSlop(config);
        }
    }

    public static class PagingSlopHelper {
        public static int getPagingSlop(ViewConfiguration config) {
            return config.getScaledPagingTouchSlop();
        }
    }
}
