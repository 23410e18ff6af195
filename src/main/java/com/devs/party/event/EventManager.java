package com.devs.party.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted {@link Event} to the registered {@link Subscriber}s that have a public
 * onEvent method taking that event's class. Every instance shares one registry, so a class that
 * makes its own EventManager still reaches the subscribers registered through any other.
 * Delivery is synchronous, on the posting thread.
 */
public class EventManager {

    private static final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    /**
     * Registering a subscriber that is already registered changes nothing.
     */
    public void register(Subscriber subscriber) {
        subscribers.addIfAbsent(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Event event) {
        for (Subscriber subscriber : subscribers) {
            Method onEvent;
            try {
                onEvent = subscriber.getClass().getMethod("onEvent", event.getClass());
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                onEvent.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            }
        }
    }
}
