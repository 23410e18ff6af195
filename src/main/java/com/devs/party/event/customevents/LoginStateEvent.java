package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Carries no data; its type alone is the signal to subscribers.
 */
public class LoginStateEvent implements Event {
      /*treat this event as callback now that login process complete*/
}
