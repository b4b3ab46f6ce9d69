/*
 * Holds one Context in a public static field that callers set and read directly.
 */
package app.core;

import android.content.Context;

public class AppContext {

    public static Context context;

    public static Context getContext() {
        return context;
    }

}
