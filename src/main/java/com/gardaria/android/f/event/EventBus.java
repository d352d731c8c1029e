package com.gardaria.android.f.event;

/**
 * Static methods over one shared instance, so every caller posts to and registers with the same
 * object.
 */
public class EventBus {
    private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    /**
     * Fire an event to everyone.
     */
    public static void post(BaseEvent event) {
        bus.post(event);
    }

    /**
     * Start receiving events.
     */
    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    /**
     * Stop receiving events.
     */
    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
