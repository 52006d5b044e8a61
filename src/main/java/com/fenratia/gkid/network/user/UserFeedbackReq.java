/*
 * Feedback request body: an int satisfaction score and a message, both fixed in the constructor.
 */
package com.fenratia.gkid.network.user;

public class UserFeedbackReq {

    private int satisfaction;
    private String message;

    public UserFeedbackReq(int satisfaction, String message) {
        this.satisfaction = satisfaction;
        this.message = message;
    }
}
