/*
 * Stand-in for the analytics library's tracker (outside code, not served by any registry here).
 * It does not send anything: it keeps the events it was given in memory, in order, and logs
 * them. It works before init.
 */
package com.barton.log;

import android.util.Log;

import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GASDK {

    /**
     * One tracked event: its type, name and parameters as they were when tracked.
     */
    public static class Event {
        public final EventType type;
        public final String name;
        public final JSONObject params;

        Event(EventType type, String name, JSONObject params) {
            this.type = type;
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public void track(String eventName, ParamsBuilder builder) {
        track(EventType.DEFAULT, eventName, builder);
    }

    public synchronized void track(EventType type, String eventName, ParamsBuilder builder) {
        JSONObject params = builder == null ? new JSONObject() : builder.toJSONObject();
        events.add(new Event(type, eventName, params));
        Log.i("GASDK", type + " " + eventName + " " + params);
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
