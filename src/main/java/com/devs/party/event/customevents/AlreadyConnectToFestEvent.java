package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Posted by connectToFest when a UserFest row already links the user to the fest.
 */
public class AlreadyConnectToFestEvent implements Event {
    /*Informs activity that user is already connected to this fest*/
}
