package com.alritra.gamesdk.event;

/**
 * Listens to one EventBus topic.
 */
public interface EventHandler<T> {
    void call(T data);
}
