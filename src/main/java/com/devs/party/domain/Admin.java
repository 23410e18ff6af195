package com.devs.party.domain;

/**
 * A user id listed under the Admin node; such a user sees every fest.
 */
public class Admin {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
