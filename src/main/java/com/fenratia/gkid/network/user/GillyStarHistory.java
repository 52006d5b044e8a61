package com.fenratia.gkid.network.user;

/**
 * One change of the growing-star balance.
 */
public class GillyStarHistory {

    public String created_time;
    public int star_delta;
    public String type_description;
}
