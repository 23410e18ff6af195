/*
 * Carries the id of the fest that gained a new FestDetail row, posted once a photo upload is
 * saved.
 */
package com.devs.party.event.customevents;

import com.devs.party.event.Event;

public class CommentAddedEvent implements Event {
    private String festId;

    public CommentAddedEvent(String festId){
        this.festId = festId;
    }
    /*A comment is added*/
    public String getFestId(){
        return this.festId;
    }
}
