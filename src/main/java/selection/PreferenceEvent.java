package selection;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Analytics events of the reading-preference picker; from is the enter mode. */
public class PreferenceEvent {
    private static void send(String name, String from, String mask) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("from", from);
        if (mask != null) {
            map.put("categories", mask);
        }
        BEvent.event(name, map);
    }

    public static void onEnter(String from) {
        send("preference_enter", from, null);
    }

    public static void onJump(String from) {
        send("preference_jump", from, null);
    }

    public static void onSelect(String from, String mask) {
        send("preference_select", from, mask);
    }
}
