/*
 * Holds one shared constant: a maximum gesture value of 100.
 */
package ui.compat;

public final class GestureConstants {
    public static final int MAX_GESTURE_VALUE = 100;
}
