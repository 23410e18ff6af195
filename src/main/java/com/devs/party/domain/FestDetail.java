/*
 * Plain data holder for one posted photo. It carries its own copies of the fest's id, name and
 * organizer beside the photo's fields, so those copies do not follow later changes to a Fest
 * unless they are set again. Every field is reached only through its accessor, with no checks.
 */
package com.devs.party.domain;

/**
 * One photo posted to a fest, with its comment; ownId is the key of its own row.
 */
public class FestDetail {

    /**
     * The fest this photo belongs to, held as a plain string; nothing here checks it against a
     * Fest's id or ownId.
     */
    private String festId;
    private String userId;
    private String festName;
    private String festOrganizer;
    private String photoComment;
    private String photoId;
    private String photoUrl;
    private String ownId;

    public String getFestId() {
        return festId;
    }

    public void setFestId(String festId) {
        this.festId = festId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFestName() {
        return festName;
    }

    public void setFestName(String festName) {
        this.festName = festName;
    }

    public String getFestOrganizer() {
        return festOrganizer;
    }

    public void setFestOrganizer(String festOrganizer) {
        this.festOrganizer = festOrganizer;
    }

    public String getPhotoComment() {
        return photoComment;
    }

    public void setPhotoComment(String photoComment) {
        this.photoComment = photoComment;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }
}
