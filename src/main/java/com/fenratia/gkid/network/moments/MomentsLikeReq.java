/*
 * Request body shared by both like and dislike, naming the user course and the numeric moment id.
 */
package com.fenratia.gkid.network.moments;

public class MomentsLikeReq {
    private String user_course_id;
    private int moments_id;

    public MomentsLikeReq(String user_course_id, int moments_id) {
        this.user_course_id = user_course_id;
        this.moments_id = moments_id;
    }
}
