/*
 * Carries the two ids a photo delete needs: ownId finds the FestDetail row, and photoId finds the
 * stored image file.
 */
package com.devs.party.event.customevents;

import com.devs.party.event.Event;

public class DeletePhotoEvent implements Event {
    private String photoId;
    private String ownId;

    public DeletePhotoEvent(String ownId, String photoId){
        this.photoId = photoId;
        this.ownId = ownId;
    }

    public String getOwnId(){
        return this.ownId;
    }

    public String getPhotoId(){
        return this.photoId;
    }
}
