/*
 * Holds one process-wide mutable flag, which is false until some code sets it.
 */
package app.webdownload;

public class GlobalFlags {
    public static boolean enabled = false;
}
