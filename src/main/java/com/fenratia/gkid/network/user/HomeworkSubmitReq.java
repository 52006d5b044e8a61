/*
 * Request body for a homework submission that carries schedule_id, homework_id and a list of
 * strings. The constructor sets all three, and there are no accessors.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class HomeworkSubmitReq {

    /**
     * schedule_id : string
     * homework_id : string
     * list : [string]
     */

    private String schedule_id;
    private String homework_id;
    private List<String> list;

    public HomeworkSubmitReq(String schedule_id, String homework_id, List<String> list) {
        this.schedule_id = schedule_id;
        this.homework_id = homework_id;
        // Stores the caller's list object as given, without copying it.
        this.list = list;
    }
}
