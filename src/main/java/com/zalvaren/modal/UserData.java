/*
 * Holds the seller profile fields Gson fills in; it has only getters, so every value comes from
 * the reply.
 */
package com.zalvaren.modal;

/**
 * The seller profile, mapped by Gson from the "userdata" object of the seller info reply.
 */
public class UserData {

    /**
     * Each field name is the JSON key Gson reads it from; a key missing from the reply leaves that
     * field null.
     */
    private String profile;
    private String name;
    private String business_name;
    private String mobile;
    private String email;
    private String state;
    private String city;
    private String pincode;

    public String getProfile() {
        return profile;
    }

    public String getName() {
        return name;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }
}
