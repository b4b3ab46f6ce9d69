/*
 * Static helpers for reading motion event actions and pointers. The action helpers decode the
 * packed action value with bit masks. The pointer helpers forward to one implementation object,
 * fixed to ModernPointerImpl, which goes through MotionEventPointers to the multi-pointer
 * MotionEvent methods. LegacyPointerImpl is an alternative that accepts only pointer index 0.
 */
package ui.compat;

import android.view.MotionEvent;

/**
 * MotionEvent 兼容辅助类
 */
public class MotionEventCompat {

    /**
     * In the action value, the low byte holds the action code and the next byte holds the pointer
     * index.
     */
    public static final int ACTION_MASK = 0xff;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_UP = 6;
    public static final int ACTION_MOVE_STATE = 7;
    public static final int ACTION_SCROLL = 8;
    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    public static final int ACTION_HOVER_ENTER = 9;
    public static final int ACTION_HOVER_EXIT = 10;
    /**
     * Set once when the class loads, so every pointer helper below goes through ModernPointerImpl.
     */
    public static final PointerCompatImpl impl = new ModernPointerImpl();

    public static int findPointerIndex(MotionEvent e, int i) {
        return impl.findPointerIndex(e, i);
    }

    /**
     * 低版本没有实现
     * {@link MotionEvent#getActionIndex()}
     */
    public static int getActionIndex(MotionEvent e) {
        // For example, an action of 0x0105 masks to 0x0100 and shifts right to pointer index 1.
        return (e.getAction() & ACTION_POINTER_INDEX_MASK)
                >> ACTION_POINTER_INDEX_SHIFT;
    }

    /**
     * 低版本没实现
     * {@link  MotionEvent#getActionMasked()}
     */
    public static int getActionMasked(MotionEvent e) {
        // The same 0x0105 action keeps the low byte 5, which is ACTION_POINTER_DOWN.
        return e.getAction() & ACTION_MASK;
    }

    public static int getPointerCount(MotionEvent e) {
        return impl.getPointerCount(e);
    }

    public static int getPointerId(MotionEvent e, int i) {
        return impl.getPointerId(e, i);
    }

    public static float getX(MotionEvent e, int i) {
        return impl.getX(e, i);
    }

    public static float getY(MotionEvent e, int i) {
        return impl.getY(e, i);
    }

    public interface PointerCompatImpl {

        int findPointerIndex(MotionEvent e, int i);

        int getPointerCount(MotionEvent e);

        int getPointerId(MotionEvent e, int i);

        float getY(MotionEvent e, int i);

        float getX(MotionEvent e, int i);
    }

    /**
     * Models a single pointer: any index other than 0 throws IndexOutOfBoundsException, and the
     * count is always 1.
     */
    public static class LegacyPointerImpl implements PointerCompatImpl {

        /**
         * 永远只有一个手指
         */
        @Override
        public int getPointerId(MotionEvent e, int i) {
            if (i != 0) {
                throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
            }
            return 0;
        }

        /**
         * 手指index在0的时候调用就没问题
         */
        @Override
        public float getX(MotionEvent e, int i) {
            if (i != 0) {
                throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
            }
            return e.getX();
        }

        /**
         * 手指index在0的时候调用就没问题
         */
        @Override
        public float getY(MotionEvent e, int i) {
            if (i != 0) {
                throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
            }
            return e.getY();
        }

        /**
         * 低版本只有一个手指
         */
        @Override
        public int getPointerCount(MotionEvent e) {
            return 1;
        }

        /**
         * 如果摁下的是第一个手指，一定是同一个手指。不是第一个手指，一定不是同一个手指
         */
        @Override
        public int findPointerIndex(MotionEvent e, int i) {
            if (i == 0) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Forwards each call unchanged through MotionEventPointers, so MotionEvent itself checks the
     * indices and ids.
     */
    public static class ModernPointerImpl implements PointerCompatImpl {
        @Override
        public int getPointerId(MotionEvent e, int i) {
            return MotionEventPointers.getPointerId(e, i);
        }

        @Override
        public float getX(MotionEvent e, int i) {
            return MotionEventPointers.getX(e, i);
        }

        @Override
        public int getPointerCount(MotionEvent e) {
            return MotionEventPointers.getPointerCount(e);
        }

        @Override
        public float getY(MotionEvent e, int i) {
            return MotionEventPointers.getY(e, i);
        }

        @Override
        public int findPointerIndex(MotionEvent e, int i) {
            return MotionEventPointers.findPointerIndex(e, i);
        }
    }
}
