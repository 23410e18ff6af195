/*
 * Carries the fests whose userId matches the signed-in user, posted on each change seen by
 * FestViewModel.getMyOwnFests.
 */
package com.devs.party.event.customevents;

import com.devs.party.domain.Fest;
import com.devs.party.event.Event;

import java.util.ArrayList;

public class MyFestDetailEvent implements Event {

    private ArrayList<Fest> myFests;

    public MyFestDetailEvent(ArrayList<Fest> myFests){
        this.myFests = myFests;
    }
    /*The view model collect my new festival data*/
    public ArrayList<Fest> getMyFests(){
       return this.myFests;
    }
}
