/*
 * Request body for MomentsService.momentsInfo: one course's moments, paged by offset and limit.
 */
package com.fenratia.gkid.network.moments;

public class MomentsInfoReq {
    private String general_course_id;
    private int offset;
    private int limit;

    public MomentsInfoReq(String general_course_id, int offset, int limit) {
        this.general_course_id = general_course_id;
        this.offset = offset;
        this.limit = limit;
    }
}
