package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/**
 * Reports a named event with its values to the behaviour log.
 */
public class EventReporter {
    public static void report(String event, Map<String, String> values) {
        BEvent.event(event, values);
    }
}
