package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Posted when at least one fest has an id equal to the entered code.
 */
public class FestExistsEvent implements Event {
	/*Tells the join activity that fest code is valid*/
}
