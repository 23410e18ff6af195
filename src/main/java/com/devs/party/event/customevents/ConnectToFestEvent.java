package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Posted once the UserFest row write completes, whether the write succeeded or not.
 */
public class ConnectToFestEvent implements Event {
    /*lets view to go to fest activity*/
}
