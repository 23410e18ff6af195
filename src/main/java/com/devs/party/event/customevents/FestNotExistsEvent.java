package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Posted when no fest id equals the entered code.
 */
public class FestNotExistsEvent implements Event {
    /*When fest code is invalid the event will be fired*/
}
