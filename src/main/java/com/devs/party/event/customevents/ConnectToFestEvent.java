package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Posted once the UserFest row has been written.
 */
public class ConnectToFestEvent implements Event {
    /*lets view to go to fest activity*/
}
