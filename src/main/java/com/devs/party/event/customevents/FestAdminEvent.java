/*
 * Wraps a Fest for the admin screen; getConnectionId reads the fest's id on each call, so it
 * throws when the fest is null.
 */
package com.devs.party.event.customevents;

import com.devs.party.domain.Fest;
import com.devs.party.event.Event;

public class FestAdminEvent implements Event {

    private Fest fest;

    public FestAdminEvent(Fest fest){
        this.fest = fest;
    }
    /*Refreshes fest admin interface*/
    public String getConnectionId(){
        return this.fest.getId();
    }

    public Fest getFest(){
        return fest;
    }
}
