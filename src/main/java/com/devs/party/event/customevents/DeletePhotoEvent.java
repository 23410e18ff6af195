package com.devs.party.event.customevents;

import com.devs.party.event.Event;

/**
 * Holds the database row key and the photo id that deletePhotoFromFest needs.
 */
public class DeletePhotoEvent implements Event {
    private String photoId;
    private String ownId;

    /**
     * The second argument is stored as the photo id.
     */
    public DeletePhotoEvent(String ownId, String festId){
        this.photoId = festId;
        this.ownId = ownId;
    }

    public String getOwnId(){
        return this.ownId;
    }

    public String getPhotoId(){
        return this.photoId;
    }
}
