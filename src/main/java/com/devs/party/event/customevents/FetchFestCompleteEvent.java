/*
 * Result of a fest fetch: the Fest objects read, or an empty list when nothing matched or the
 * query was cancelled.
 */
package com.devs.party.event.customevents;

import com.devs.party.domain.Fest;
import com.devs.party.event.Event;

import java.util.ArrayList;

public class FetchFestCompleteEvent implements Event {
    private ArrayList<Fest> festList;

    public FetchFestCompleteEvent(ArrayList<Fest> festList){
        this.festList = festList;
    }
    public ArrayList<Fest> getFestList(){
        return this.festList;
    }

    /**
     * Replaces the list this event hands to subscribers.
     */
    public void setFestList(ArrayList<Fest> festList){
        this.festList = festList;
    }
}
