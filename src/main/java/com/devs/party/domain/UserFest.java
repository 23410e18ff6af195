package com.devs.party.domain;

/**
 * Links a user to a fest they joined or organise.
 */
public class UserFest {

    private String userId;
    private String festId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFestId() {
        return festId;
    }

    public void setFestId(String festId) {
        this.festId = festId;
    }
}
