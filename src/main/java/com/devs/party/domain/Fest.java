/*
 * Plain data holder for one party. Every field is read and written only through its getter and
 * setter, with no checks or links between fields, so each string stays null and guests stays 0
 * until something sets it. The same object is filled in, handed between screens and read back
 * field by field.
 */
package com.devs.party.domain;

import com.devs.party.activity.FestConfigurationAcitivity;

import java.io.Serializable;

/**
 * A party. id is the share code that guests type to join it; ownId is the key of its own row.
 * Serializable, as it travels between screens as the "fest" extra.
 */
public class Fest implements Serializable {

    private String id;
    private String userId;
    private String festName;
    private String festOrganizer;
    private String date;
    private String hour;
    private String photoUrl;
    private String photoId;
    private String ownId;
    /**
     * Number of guests; 0 until set, and the setter stores whatever value it is given.
     */
    private int guests;

    /**
     * A new share code: 20 letters and digits, case sensitive.
     */
    public static String randomString() {
        // Delegates to FestConfigurationAcitivity.randomString, so codes made here and on that
        // screen come from one generator and have one form.
        return FestConfigurationAcitivity.randomString();
    }

    public static Fest getNewParty() {
        // Returns a Fest with every string null and guests 0; no share code or row key is
        // generated here, so the caller must set id and ownId itself.
        return new Fest();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    public int getGuests() {
        return guests;
    }

    public void setGuests(int guests) {
        this.guests = guests;
    }
}
