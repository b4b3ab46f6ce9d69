package video;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * Events of the videos shown in the reader: the scene and what happened.
 */
public class VideoEventTracker {
    private static final VideoEventTracker INSTANCE = new VideoEventTracker();

    public static VideoEventTracker getInstance() {
        return INSTANCE;
    }

    public void report(String scene, String action) {
        HashMap<String, String> values = new HashMap<>();
        values.put("scene", scene);
        values.put("action", action);
        BEvent.event("video", values);
    }
}
