/*
 * Carries the FestDetail rows read for one fest, plus a flag that marks the post as an update
 * rather than a first load.
 */
package com.devs.party.event.customevents;

import com.devs.party.domain.FestDetail;
import com.devs.party.event.Event;

import java.util.ArrayList;

public class FestCompleteDetailEvent implements Event {
    private ArrayList<FestDetail> festDetail;
    /**
     * FestViewModel.getFest always posts this as false, including on later changes.
     */
    private boolean isUpdate;
    public FestCompleteDetailEvent(ArrayList<FestDetail> festDetail, boolean isUpdate){
        this.festDetail = festDetail;
        this.isUpdate = isUpdate;
    }
    /*Basically tells fest activity that it finish fetching fest detail*/
    public ArrayList<FestDetail> getFestDetail(){
        return this.festDetail;
    }

    public boolean isUpdate(){
        return isUpdate;
    }
}
