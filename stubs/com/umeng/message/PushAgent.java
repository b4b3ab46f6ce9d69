// Stand-in for the Umeng push SDK's agent: no push server is reached; it keeps the count and
// time of app starts it was told about.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {

    private static PushAgent instance;
    private final SharedPreferences sp;

    private PushAgent(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        sp.edit().putInt("app_starts", sp.getInt("app_starts", 0) + 1)
                .putLong("last_app_start", System.currentTimeMillis()).apply();
    }
}
