package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Carries no data; its type alone is the signal to subscribers.
 */
public class SignoutEvent implements Event{
	/*The event is fired when admin completes the sign out process*/
}
