package com.gardaria.android.f.event;

/**
 * Static methods over one shared instance, so every caller posts to and registers with the same
 * object.
 */
public class EventBus {
    private static final e.f.a.b bus = new e.f.a.b();

    /**
     * Fire an event to everyone.
     */
    public static void post(BaseEvent event) {
        bus.a(event);
    }

    /**
     * Start receiving events.
     */
    public static void register(Object subscriber) {
        bus.c(subscriber);
    }

    /**
     * Stop receiving events.
     */
    public static void unregister(Object subscriber) {
        bus.b(subscriber);
    }
}
