package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Carries no data; its type alone is the signal to subscribers.
 */
public class AdminListEvent implements Event {
    /*tells the view model to process list*/
    public AdminListEvent(){

    }
}
