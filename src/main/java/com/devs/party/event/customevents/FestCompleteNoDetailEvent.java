package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Carries no data; its type alone is the signal to subscribers.
 */
public class FestCompleteNoDetailEvent implements Event {
    /*Fest complete process but return no data*/
}
