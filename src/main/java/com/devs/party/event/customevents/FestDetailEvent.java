/*
 * Wraps a Fest whose detail should be loaded; getConnectionId returns that fest's id and throws
 * when the fest is null.
 */
package com.devs.party.event.customevents;

import com.devs.party.domain.Fest;
import com.devs.party.event.Event;

public class FestDetailEvent implements Event {

    private Fest fest;

    public FestDetailEvent(Fest fest){
        this.fest = fest;
    }
    /*Tells activity to load fest detail*/
    public String getConnectionId(){
        return this.fest.getId();
    }

    public Fest getFest(){
        return fest;
    }
}
