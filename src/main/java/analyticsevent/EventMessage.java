package analyticsevent;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;

/** Posted to an event queue: an event to log, or a ready body to upload. */
public class EventMessage {
    public final AnalysisEvent event;
    public final String body;
    public final EventConfig config;

    public EventMessage(AnalysisEvent event, EventConfig config) {
        this.event = event;
        this.body = null;
        this.config = config;
    }

    public EventMessage(String body, EventConfig config) {
        this.event = null;
        this.body = body;
        this.config = config;
    }
}
