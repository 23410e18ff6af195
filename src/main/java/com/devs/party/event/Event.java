package com.devs.party.event;

/**
 * Denotes a {@link com.devs.party.event.Event} that can be published to an {@link EventManager}.
 *
 */
public interface Event {
}
