// Stand-in for the Umeng push message service: no push server delivers here, so each intent is
// only logged.
package com.umeng.message;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class UmengIntentService extends IntentService {

    public UmengIntentService() {
        super("UmengIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("UmengIntentService", "message: " + intent);
    }
}
