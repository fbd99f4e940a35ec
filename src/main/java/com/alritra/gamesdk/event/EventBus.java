/*
 * Subscriptions live in a static map for the life of the process. Each topic's
 * CopyOnWriteArrayList lets publish iterate while another thread subscribes.
 */
package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topic-based publish and subscribe. Handlers run on the publishing thread, in the order they
 * subscribed.
 */
public class EventBus {
    private static final Map<String, List<EventHandler<Object>>> handlers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> void subscribe(String topic, EventHandler<T> handler) {
        handlers.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>()).add((EventHandler<Object>) handler);
    }

    public static void publish(String topic, Object data) {
        List<EventHandler<Object>> list = handlers.get(topic);
        if (list == null) {
            return;
        }
        // A handler whose type does not match the data throws ClassCastException, which is logged
        // and skipped so later handlers still run; any other exception stops the loop and reaches
        // the publisher.
        for (EventHandler<Object> handler : list) {
            try {
                handler.call(data);
            } catch (ClassCastException e) {
                SDKLog.e("EventBus " + topic + ": " + e.getMessage());
            }
        }
    }
}
