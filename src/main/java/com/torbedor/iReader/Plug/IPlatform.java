package com.torbedor.iReader.Plug;

import android.app.Activity;

import java.util.HashMap;

/**
 * What the host app offers a web page or a plugin: statistics events and the code scanner.
 */
public interface IPlatform {
    void event(String eventId, HashMap<String, String> params);

    void startCaptureActivity(Activity activity);
}
