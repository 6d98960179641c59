// Stand-in for the event tracking library (events.core.analytics.api): keeps the events it is
// given, in order, and sends nothing.
package events.core.analytics.api;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private final List<String> events = new ArrayList<>();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(String eventName) {
        events.add(eventName);
    }

    /** The events tracked so far, oldest first (for a test to read). */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
