package com.devs.party.event;

/**
 * Marker interface for any subscriber.  Has no requirements.
 *
 */
public interface Subscriber {
}
