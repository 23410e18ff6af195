package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Carries no data; its type alone is the signal to subscribers.
 */
public class AdminEvent implements Event {
    /*tells the view to show admin interface*/
    public AdminEvent(){

    }
}
